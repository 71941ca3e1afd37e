/*
 * Pairs a user with an int point count in a plain serializable holder.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 老师给一个学员的积分
 */
public class STeacherPoint implements Serializable {
    public SUser user;
    public int points;
}
