/*
 * How class hours are deducted; course is the only value.
 */
package com.quanevan.service.social.model.course;

/**
 * 扣课时方式
 */
public enum eDeductionType {
    course
}
