/*
 * Response that carries one assignment, holding the content of a single day.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 某一天的作业内容
 */
public class AssignmentResponse extends ServiceResponse {
    public SAssignment assignment;
}
