/*
 * Leaderboard types; task is the only value defined here.
 */
package com.quanevan.service.social.model;

/**
 * 排行榜类型
 */
public enum eRankType {
    task
}
