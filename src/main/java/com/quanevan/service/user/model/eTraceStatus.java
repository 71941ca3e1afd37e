/*
 * Each constant's mState is its own name, so HANGING gives "HANGING".
 */
package com.quanevan.service.user.model;

/**
 * 跟进记录的状态；mState 是服务器上的值。
 */
public enum eTraceStatus {
    HANGING,
    OVERDUE;

    /** 服务器上的状态值 */
    public final String mState = name();
}
