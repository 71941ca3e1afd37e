/*
 * Two kinds of goods, also sent as goodsType to getCourseCardSystemPrice in CourseService.
 */
package com.quanevan.service.order.model;

/**
 * 购买的是课程还是课卡。
 */
public enum eGoodsSourceType {
    course,
    courseCard
}
