/*
 * Serializable bundle of public fields filled by the caller and read by the scheduling screen. It
 * holds no logic, and nothing here checks that the flags agree with each other.
 */
package com.quanevan.tyty.inst.ui.course.model;

import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.service.social.model.course.eScheduleCourseType;

import java.io.Serializable;
import java.util.List;

/**
 * 排课页面的参数：排哪门课、排给谁、排几节、怎么排。
 */
public class ScheduleCourseParam implements Serializable {
    public String mCourseId;
    public String mCourseName;
    /** 要排的节数 */
    public int mNumber;
    public eLectureType mLectureType;
    public eScheduleCourseType mScheduleCourseType;
    /** 公开课 */
    public boolean mIsPublic;
    /** 一对一：排给个人 */
    public boolean mScheduleToPerson;
    /** 排给全校 */
    public boolean mIsSchedule2AllSchool;
    /** 可以从 mGroupInfoLists 中批量选班级 */
    public boolean mCanBatchSelect;
    public List<SGroupInfo> mGroupInfoLists;
    public SGroupInfo groupInfo;
    /** 智慧课堂（系列课） */
    public boolean isSmartClassroom;
    /** 有赠送课时 */
    public boolean hasGratis;
    public eEntrance fromEntrance;
    /** 默认的开始日期（毫秒） */
    public long defaultStartDate;

    /** 从哪里进入排课 */
    public enum eEntrance {
        /**
         * The only entrance value; fromEntrance stays null when unset.
         */
        fromEditFollowCourse
    }
}
