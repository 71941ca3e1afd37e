/*
 * Response whose courseware is nested two levels down, under papers and then lectureLiveContent,
 * so both levels may be null.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

import java.io.Serializable;

/**
 * 直播课节的课件
 */
public class LiveLectureResponse extends ServiceResponse {
    public Papers papers;

    public static class Papers implements Serializable {
        public LectureLiveContent lectureLiveContent;
    }
}
