package com.quanevan.service.social.model.course;

/**
 * 按课时售卖的商品（课程、课时卡等）
 */
public interface IClassHourCommodity {
}
