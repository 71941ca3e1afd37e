/*
 * Institution details for the current user, extended with billing, payment, homepage and
 * mini-program settings.
 */
package com.quanevan.tyty.common.model.user;

import android.text.TextUtils;

import com.quanevan.service.user.model.SInstitution;

/**
 * 当前用户所在的机构：机构信息，以及支付、小程序等对本机构的设置。
 */
public class MyInstitution extends SInstitution {
    /** 隐藏账单 */
    public boolean hasHiddenBill;
    /** 机构的版本是高级版 */
    public boolean isQualityAdvanced;
    /** 续费（支付）页面的地址 */
    public String tytyPaymentAdUrl;
    /** 机构官网（主页） */
    public String homeUrl;
    /** 家长小程序 */
    public String wechatProgUrl;
    public String wechatProgTitle;

    public boolean hasPaymentUrl() {
        // True only when the payment URL is neither null nor empty.
        return !TextUtils.isEmpty(tytyPaymentAdUrl);
    }

    public boolean isQualityAdvanced() {
        return isQualityAdvanced;
    }
}
