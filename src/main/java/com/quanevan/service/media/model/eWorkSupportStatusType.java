/*
 * Single-value status type held in SElmTask.workSupportStatus.
 */
package com.quanevan.service.media.model;

/**
 * 作业任务的辅导支持状态。
 */
public enum eWorkSupportStatusType {
    none
}
