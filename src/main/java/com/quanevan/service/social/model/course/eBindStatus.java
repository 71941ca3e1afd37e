/*
 * Filter on binding state: all, bound only, or unbound only.
 */
package com.quanevan.service.social.model.course;

/**
 * 绑定状态筛选
 */
public enum eBindStatus {
    all,
    bind,
    unbind
}
