/*
 * Read-only view of a student's exceeded hours, the per-hour price and the hours still available.
 * Nothing in the class assigns these fields, and the three getters return them as raw strings that
 * may be null.
 */
package com.quanevan.service.social.model.course;

import java.io.Serializable;

/**
 * 学员超出的课时要补扣时的情况：超出多少、按什么价格、还能用多少
 */
public class SCourseDeductionArgu implements Serializable {
    private String exceedPeriod;
    /** 每课时的价格 */
    private String consumePeriodPrice;
    private String availablePeriod;

    public String getExceedPeriod() {
        return exceedPeriod;
    }

    public String getConsumePeriodPrice() {
        return consumePeriodPrice;
    }

    public String getAvailablePeriod() {
        return availablePeriod;
    }
}
