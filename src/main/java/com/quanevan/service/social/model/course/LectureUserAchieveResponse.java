/*
 * Response with the lecture's student count and its list of students to remark on.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一节课需要点评的学员
 */
public class LectureUserAchieveResponse extends ServiceResponse {
    /** 这节课的学员总数 */
    public int studentNumber;
    public List<LectureUserAchieve> lectureUserAchieves;
}
