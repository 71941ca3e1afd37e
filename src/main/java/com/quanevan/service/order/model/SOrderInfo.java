/*
 * Serializable order line: course or card, period type, price id, a fallback price type, a switch
 * for price checks, and where the line came from.
 */
package com.quanevan.service.order.model;

import java.io.Serializable;

/**
 * 订单中的一项：买的课程/课卡、课时类型和价格。
 */
public class SOrderInfo implements Serializable {
    public String courseId;
    public eGoodsSourceType courseGoodsType;
    /** 按课时或按时长 */
    public String periodType;
    public String coursePriceId;
    /** 没有标价时用的价格类型 */
    public String noPriceType;
    /** 关闭了价格检查 */
    public boolean switchOff;
    /**
     * Passed to eOrderSourceType.isFilter to tell whether this line is left out of price checks.
     */
    public eOrderSourceType sourceType;

    public String getPeriodType() {
        return periodType;
    }

    public String getNoPriceType() {
        return noPriceType;
    }

    public void setNoPriceType(String noPriceType) {
        this.noPriceType = noPriceType;
    }
}
