/*
 * Response carrying one user. isNotFound separates a successful lookup that returned no user from
 * a failed request.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.user.model.SUser;

/**
 * 一个用户的信息
 */
public class UserInfoResponse extends ServiceResponse {
    public SUser user;

    /** 查询成功但没有这个用户 */
    public boolean isNotFound() {
        return isSucceeded() && user == null;
    }
}
