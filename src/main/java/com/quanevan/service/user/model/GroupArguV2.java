/*
 * Serializable argument describing a group. The five-argument constructor delegates to the
 * six-argument one with a null groupId, so create and update build the same shape.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * 创建或修改班级的参数。
 */
public class GroupArguV2 implements Serializable {
    public String groupId;
    public String groupType;
    public String groupName;
    public String photoUrl;
    public List<String> courseIds;
    public String managerId;

    /** 新建班级 */
    public GroupArguV2(String groupType, String groupName, String photoUrl, List<String> courseIds, String managerId) {
        // Passing null for groupId keeps a single assignment path, and the field stays null for a
        // new group.
        this(null, groupType, groupName, photoUrl, courseIds, managerId);
    }

    /** 修改已有班级 */
    public GroupArguV2(String groupId, String groupType, String groupName, String photoUrl, List<String> courseIds, String managerId) {
        // The list is stored as given, so later changes to the caller's courseIds list show up
        // here too.
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.photoUrl = photoUrl;
        this.courseIds = courseIds;
        this.managerId = managerId;
    }
}
