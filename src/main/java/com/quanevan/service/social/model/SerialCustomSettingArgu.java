/*
 * Pairs a task setting with the day it goes to; the constructor stores both without checking the
 * day index.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 给连续作业的某一天（从 1 开始）添加任务
 */
public class SerialCustomSettingArgu implements Serializable {
    public STaskSetting taskSetting;
    public int dayIndex;

    public SerialCustomSettingArgu(STaskSetting taskSetting, int dayIndex) {
        this.taskSetting = taskSetting;
        this.dayIndex = dayIndex;
    }
}
