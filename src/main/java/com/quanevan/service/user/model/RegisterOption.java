/*
 * Argument passed to UserService.register, holding the mobile number and the eGroupRole for the
 * new account.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.social.model.eGroupRole;

import java.io.Serializable;

/**
 * 添加员工时的注册选项：手机号和角色。
 */
public class RegisterOption implements Serializable {
    public String mobile;
    public eGroupRole role;
}
