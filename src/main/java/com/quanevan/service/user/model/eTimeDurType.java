/*
 * Three duration units, declared in the order day, month and year.
 */
package com.quanevan.service.user.model;

/**
 * 按激活天数计算的有效期的单位。
 */
public enum eTimeDurType {
    day,
    month,
    year
}
