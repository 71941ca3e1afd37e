/*
 * Response whose dates come as a plain string array named points.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 学员有任务的日期，在日历上打点用
 */
public class UserTaskDateResponse extends ServiceResponse {
    public String[] points;
}
