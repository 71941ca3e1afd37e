/*
 * Passed as the topic argument of LogService.upload and log.
 */
package com.quanevan.common.log.model;

/**
 * 上传日志的主题
 */
public enum eLogTopic {
    crash,
    infoCollection
}
