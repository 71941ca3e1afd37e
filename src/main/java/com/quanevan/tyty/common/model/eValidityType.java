/*
 * Lists the three ways an account's validity period can be set.
 */
package com.quanevan.tyty.common.model;

/**
 * 账号有效期的设置方式：长期有效、按激活后的天数、到指定日期。
 */
public enum eValidityType {
    forever,
    activeDays,
    endDate
}
