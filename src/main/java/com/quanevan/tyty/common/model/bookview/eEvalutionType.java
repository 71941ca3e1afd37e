/*
 * How a task is evaluated on completion; notSuport is the only value.
 */
package com.quanevan.tyty.common.model.bookview;

/**
 * 完成任务时的测评方式。
 */
public enum eEvalutionType {
    notSuport
}
