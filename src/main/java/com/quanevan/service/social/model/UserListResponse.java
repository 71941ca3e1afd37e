/*
 * Response carrying users in an ArrayList, the concrete type rather than the List interface.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.user.model.SUser;

import java.util.ArrayList;

/**
 * 用户列表
 */
public class UserListResponse extends ServiceResponse {
    public ArrayList<SUser> users;
}
