/*
 * Creation mode; isOnlyPaint is true only for paint and false for null.
 */
package com.quanevan.service.social.model;

/**
 * 创作作品的方式：不限，或只能画图
 */
public enum eWayCreationType {
    all,
    paint;

    /** 是否只能用画板创作 */
    public static boolean isOnlyPaint(eWayCreationType type) {
        return type == paint;
    }
}
