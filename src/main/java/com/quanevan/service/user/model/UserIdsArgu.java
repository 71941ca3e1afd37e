/*
 * Argument naming one group and an array of user ids. The constructor keeps the caller's array
 * itself, not a copy.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 对一个班级中的一批用户的操作参数。
 */
public class UserIdsArgu implements Serializable {
    public String groupId;
    public String[] userIds;

    public UserIdsArgu(String groupId, String[] userIds) {
        this.groupId = groupId;
        this.userIds = userIds;
    }
}
