/*
 * Extends ServiceResponse with one attendance and deduction detail.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.common.ServiceResponse;

/**
 * 一个学员一节课的点名课消详情
 */
public class ConsumptionDetailResponse extends ServiceResponse {
    public CourseConsumptionDetail detail;
}
