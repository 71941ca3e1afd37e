/*
 * Wraps one SUser under the capitalised field UserProfile and is passed to updateUserInfo.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 修改员工资料时提交的用户信息。
 */
public class Gson_UserInfo implements Serializable {
    public SUser UserProfile;
}
