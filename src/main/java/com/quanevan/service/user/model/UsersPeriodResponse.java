/*
 * A common service response that adds each member's class-period record plus four headcounts, all
 * sent ready-made by the server.
 */
package com.quanevan.service.user.model;

import com.quanevan.service.common.ServiceResponse;

import java.util.List;

/**
 * 班级成员及其课时，以及各状态的人数。
 */
public class UsersPeriodResponse extends ServiceResponse {
    public List<SUserClassPeriod> userClassPeriods;
    public int total;
    /** 已激活、试听、未激活的人数 */
    public int activated;
    public int auditioned;
    public int unactivated;
}
