/*
 * Pairs a user with a point total in a plain serializable holder.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一个用户的积分汇总
 */
public class SSummaries implements Serializable {
    public SUser user;
    public int points;
}
