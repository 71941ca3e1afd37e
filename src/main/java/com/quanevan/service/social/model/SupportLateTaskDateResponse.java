/*
 * Extends ServiceResponse with the dates as a list of plain strings.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 可以补交任务的日期
 */
public class SupportLateTaskDateResponse extends ServiceResponse {
    public List<String> dateList;
}
