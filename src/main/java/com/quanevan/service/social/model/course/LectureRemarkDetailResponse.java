/*
 * Extends ServiceResponse with one existing remark record.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一个学员在一节课上已有的点评
 */
public class LectureRemarkDetailResponse extends ServiceResponse {
    public LectureRemarkContent record;
}
