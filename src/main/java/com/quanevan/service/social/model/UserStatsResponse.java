/*
 * Extends ServiceResponse with the ordered list of per-user leaderboard entries.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 排行榜：每个用户的统计，排前的在前
 */
public class UserStatsResponse extends ServiceResponse {
    public List<SUserStats> stats;
}
