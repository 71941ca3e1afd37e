/*
 * Holds one arranged course as plain public fields: teacher and assistant, the group, how its
 * times were chosen, its list of lectures, and separate counts of lectures already over, in
 * progress and still waiting.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.user.model.SUser;

import java.io.Serializable;
import java.util.List;

/**
 * 一个排好的课程：老师、班级、上课时间和它的课节
 */
public class SArrangedCourse implements Serializable {
    public String id;
    public String title;
    public eLectureType lectureType;
    public eCourseOpenType openType;
    public SUser teacher;
    public SUser assistant;
    public SGroupInfo group;
    /** 公开课关联的班级名 */
    public List<String> groupNameList;
    public eArrangeTimeType arrangeTimeType;
    public List<ArrangeTime> arrangeTimes;
    /** 最后一节课的日期 */
    public String lastCourseDate;
    /** 已上、上课中、待上的课节数 */
    public int classOver;
    public int inClass;
    public int waitingClass;
    /** 是否录制 */
    public boolean needRecord;
    public List<SLecture> lectures;
}
