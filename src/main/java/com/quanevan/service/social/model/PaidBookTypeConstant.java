/*
 * Known values of paidBookType and a check for them. The class cannot be instantiated.
 */
package com.quanevan.service.social.model;

/**
 * 付费书的类型（paidBookType 的取值）
 */
public class PaidBookTypeConstant {
    /** 素养类付费书 */
    private static final String ATTAINMENT = "attainment";

    private PaidBookTypeConstant() {
    }

    /**
     * Compares case-insensitively, so "Attainment" also matches. A null argument gives false
     * because equalsIgnoreCase returns false for null.
     */
    public static boolean isAttainmentType(String paidBookType) {
        return ATTAINMENT.equalsIgnoreCase(paidBookType);
    }
}
