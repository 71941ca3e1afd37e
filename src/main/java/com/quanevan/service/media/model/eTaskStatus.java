/*
 * Status values for tasks; SElement.isDone compares with done and the SElmAnswer factories set it.
 */
package com.quanevan.service.media.model;

/**
 * 任务的完成状态。
 */
public enum eTaskStatus {
    done
}
