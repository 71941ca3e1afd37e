/*
 * Extends ServiceResponse with the list of warning entries, one per student and course.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 课时预警列表
 */
public class WarningResponse extends ServiceResponse {
    public List<SWarningInfo> users;
}
