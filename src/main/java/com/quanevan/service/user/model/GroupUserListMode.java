/*
 * Bean pairing a group id and title with a list of users. The fields are public and are also
 * reached through plain getters and setters that read and write those same fields.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;
import java.util.List;

/**
 * 按班级分组的学员：一个班级和从中选出的学员。
 */
public class GroupUserListMode implements Serializable {
    public String groupId;
    public String groupTitle;
    public List<SUser> userList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this object.
     */
    public List<SUser> getUserList() {
        return userList;
    }

    public void setUserList(List<SUser> userList) {
        this.userList = userList;
    }
}
