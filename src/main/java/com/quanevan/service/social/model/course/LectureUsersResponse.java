/*
 * Extends ServiceResponse with one lecture and the user entries attached to it.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一节课和这节课的学员
 */
public class LectureUsersResponse extends ServiceResponse {
    public SLecture lecture;
    public List<SUserLecture> lectureUsers;
}
