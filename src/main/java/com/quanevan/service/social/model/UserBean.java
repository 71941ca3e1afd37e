/*
 * Plain serializable holder keeping an account name and password as fields.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 本机保存的一个登录过的账号
 */
public class UserBean implements Serializable {
    public String name;
    public String password;
}
