/*
 * Holds twelve constants. Ordinals follow declaration order, so inserting a constant shifts every
 * one after it.
 */
package com.quanevan.service.apppages.model;

/**
 * 首页模块的动作类型
 */
public enum eMainItemActionType {
    instMoment,
    oxfordInterestingReadingCourse,
    seriesCourses,
    organizationStructure,
    notice,
    mineCourses,
    member_period,
    leaveOverLiveTime,
    task_example,
    task_statistics,
    create_task,
    task_ranking
}
