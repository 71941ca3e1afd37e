/*
 * Two order sources, with a helper telling whether a source skips price checks.
 */
package com.quanevan.service.order.model;

/**
 * 订单项的来源。
 */
public enum eOrderSourceType {
    /** 赠送 */
    gift,
    /** 转入 */
    transfer;

    /** 不计入价格检查的来源（赠送、转入）。null 不算。 */
    public static boolean isFilter(eOrderSourceType type) {
        return type == gift || type == transfer;
    }
}
