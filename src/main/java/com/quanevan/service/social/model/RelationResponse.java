/*
 * Response that says how the current user relates to another user, for now whether that user is
 * their student.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 当前用户和某个用户的关系
 */
public class RelationResponse extends ServiceResponse {
    public boolean isMyStudent;
}
