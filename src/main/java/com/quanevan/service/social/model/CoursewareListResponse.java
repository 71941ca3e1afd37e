/*
 * Response that holds a list of coursewares, each an SCoursewares.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 课件列表
 */
public class CoursewareListResponse extends ServiceResponse {
    public List<SCoursewares> coursewares;
}
