/*
 * Service response carrying a single SUser; the updateUserInfo and updateUserRemark calls return
 * it.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 返回一个用户。
 */
public class GetUserResponse extends ServiceResponse {
    public SUser user;
}
