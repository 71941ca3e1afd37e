package com.quanevan.service.social.model.course;

/**
 * 按课时售卖的商品的一种价格
 */
public interface IClassHourCommodityPrice {
}
