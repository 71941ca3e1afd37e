/*
 * Pairs a user with a flag showing whether a remark exists.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 一个学员在一节课上的表现（点评时用）
 */
public class LectureUserAchieve implements Serializable {
    public SUser user;
    /** 是否已点评 */
    public boolean hasRemark;
}
