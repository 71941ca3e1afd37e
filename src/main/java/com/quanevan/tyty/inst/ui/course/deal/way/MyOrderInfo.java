package com.quanevan.tyty.inst.ui.course.deal.way;

import com.quanevan.service.order.model.SOrderInfo;

/**
 * 购课单里的一门课（课程、课时类型、价格）。
 */
public class MyOrderInfo extends SOrderInfo {
}
