/*
 * Handling state of exceeded hours; unHandle is the only value defined.
 */
package com.quanevan.service.social.model.course;

/**
 * 超课时处理状态
 */
public enum eExceedPeriodStatus {
    unHandle
}
