/*
 * Carries the query for the class-hour warning list. startPos and endPos page the results, and the
 * text fields act as optional filters.
 */
package com.quanevan.service.social.model;

import java.io.Serializable;

/**
 * 课时预警列表的筛选条件。空字符串表示不按这一项筛选。
 */
public class SWarningFilter implements Serializable {
    public String groupId;
    /** 课时预警值 */
    public String classHour;
    public int startPos;
    public int endPos;
    /** 是否已提醒 */
    public String remind;
    public String classId;
    public String teacherId;
    public String courseId;
    /** 是否已超课时 */
    public String exceeded;
    /** 跟进人 */
    public String tracerId;
}
