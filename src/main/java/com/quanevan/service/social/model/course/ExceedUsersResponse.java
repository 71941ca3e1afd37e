/*
 * Extends ServiceResponse with the lecture-user entries whose class hours have run out.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 一节课中课时已用完（超出）的学员
 */
public class ExceedUsersResponse extends ServiceResponse {
    public List<SUserLecture> exceedUsers;
}
