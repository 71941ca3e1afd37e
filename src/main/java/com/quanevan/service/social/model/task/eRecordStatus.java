/*
 * Four states declared in the order wait, ing, success, fail; ordinal() follows this order.
 */
package com.quanevan.service.social.model.task;

/**
 * 录制（合成）状态
 */
public enum eRecordStatus {
    wait,
    ing,
    success,
    fail
}
