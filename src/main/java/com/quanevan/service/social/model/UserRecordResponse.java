/*
 * Extends ServiceResponse with a list of usage records for one user.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 用户最近的使用（播放）记录
 */
public class UserRecordResponse extends ServiceResponse {
    public List<SUserUsageRecord> records;
}
