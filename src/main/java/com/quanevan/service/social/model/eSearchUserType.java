/*
 * Member search condition; all is the only value defined.
 */
package com.quanevan.service.social.model;

/**
 * 成员搜索条件
 */
public enum eSearchUserType {
    all
}
