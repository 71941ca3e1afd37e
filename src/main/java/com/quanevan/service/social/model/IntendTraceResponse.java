/*
 * Response that wraps a prospective student's follow-up records, planned and done, in an
 * SIntendTraceList.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 意向学员的跟进记录
 */
public class IntendTraceResponse extends ServiceResponse {
    public SIntendTraceList data;
}
