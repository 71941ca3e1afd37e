/*
 * Response from the one-click assignment check, holding the count of records that still need
 * confirming.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一键检查作业的结果：还有多少条作业记录需要确认
 */
public class CheckDorredexResponse extends ServiceResponse {
    public int recordCount;
}
