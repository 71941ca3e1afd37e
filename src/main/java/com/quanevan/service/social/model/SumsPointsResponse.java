/*
 * Extends ServiceResponse with a list of per-user point summaries.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 积分汇总列表
 */
public class SumsPointsResponse extends ServiceResponse {
    public List<SSummaries> summaries;
}
