/*
 * Member activity filter: all, active only, or inactive only.
 */
package com.quanevan.service.social.model;

/**
 * 成员活跃状态筛选
 */
public enum eQueryActiveType {
    all,
    active,
    inactive
}
