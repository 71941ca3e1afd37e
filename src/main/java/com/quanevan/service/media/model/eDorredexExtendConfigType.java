/*
 * Four setting keys an ExtendConfig can carry, about study counts and scores.
 */
package com.quanevan.service.media.model;

/**
 * 作业扩展配置的类型
 */
public enum eDorredexExtendConfigType {
    studyCount,
    contentScore,
    bestScore,
    studyCompletedCount
}
