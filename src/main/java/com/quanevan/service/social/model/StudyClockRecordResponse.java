package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 用户的学习打卡记录
 */
public class StudyClockRecordResponse extends ServiceResponse {
    /** 累计打卡天数 */
    public int totalDays;
    /** 连续打卡天数 */
    public int continuousDays;
    /** 累计学习时长（分钟） */
    public int totalMinutes;
}
