/*
 * Extends ServiceResponse with a single int count of tasks.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 可以补交的任务数
 */
public class SupportLateTaskCountResponse extends ServiceResponse {
    public int counts;
}
