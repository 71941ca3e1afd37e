/*
 * Request arguments that name the user, course and lecture, plus a deduction type that chooses how
 * the hours are handled.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.social.model.course.eDeductionType;

import java.io.Serializable;

/**
 * 给学员扣（或忽略扣）课时的参数
 */
public class UserPeriodArgu implements Serializable {
    public String userId;
    public String courseId;
    public String lectureId;
    public eDeductionType deductionType;
}
