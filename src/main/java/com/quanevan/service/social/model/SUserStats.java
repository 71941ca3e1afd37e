/*
 * Pairs a user with an int count used for one leaderboard entry.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一个用户在排行榜上的统计
 */
public class SUserStats implements Serializable {
    public SUser user;
    public int count;
}
