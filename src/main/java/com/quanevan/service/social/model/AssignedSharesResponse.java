/*
 * Response that lists the shares that were assigned, each as an SShareAssignment.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 布置出去的作业（打卡活动）列表
 */
public class AssignedSharesResponse extends ServiceResponse {
    public List<SShareAssignment> shares;
}
