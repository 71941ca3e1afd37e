/*
 * Service response with one field: the instId of the user's last login.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 用户上一次登录进入的机构。
 */
public class SUserLastLoginInfoResponse extends ServiceResponse {
    public String instId;
}
