/*
 * The outer class only wraps the nested search argument. That argument combines a paging window, a
 * title, enum filters, and string filters for duration, difficulty, grade, course type and age.
 */
package com.quanevan.service.social.model.task;

import com.quanevan.service.social.model.ePubDorredexTypeEnum;
import com.quanevan.service.social.model.ePubTempStatus;
import com.quanevan.service.social.model.ePubTempTypeEnum;
import com.quanevan.service.social.model.eQueryProjectType;

import java.io.Serializable;

/**
 * 查询公共作业库的条件。没有设置的条件不参与筛选。
 */
public class gson_PubDorreDexSearchArgu {

    public static class PubDorreDexSearchArgu implements Serializable {
        /**
         * startPos and endPos select the window of results to return.
         */
        public int startPos;
        public int endPos;
        public String title;
        public eQueryProjectType projectType;
        public ePubTempTypeEnum tempType;
        public ePubTempStatus tempStatus;
        /**
         * Uses the same ePubTempStatus type as tempStatus, but it is a separate filter.
         */
        public ePubTempStatus publisheStatus;
        public ePubDorredexTypeEnum pubDorredexType;
        /** 只查这个打卡集中的 */
        public String dorredexCollectorId;
        /** 天数 */
        public String duration;
        /** 难度 */
        public String difficultyLevel;
        /** 年级 */
        public String grade;
        /** 课程类型 */
        public String courseType;
        /** 年龄段 */
        public String ageStep;
    }
}
