/*
 * Two constants, active_day and end, choose how use time is limited.
 */
package com.quanevan.service.user.model;

/**
 * 使用时间方式：按活跃天数或按截止日期
 */
public enum eTimeType {
    active_day,
    end
}
