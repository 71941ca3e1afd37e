/*
 * Holds one static address builder for the exchange page, using the H5 base url or, when that is
 * empty, the app domain.
 */
package com.quanevan.tyty.common.activity.exchangeCode;

import android.app.Activity;
import android.text.TextUtils;

import com.quanevan.service.common.global.GlobalConfig;

/**
 * 付费书的兑换（激活码）页面。
 */
public class SuperExchangeBase {

    /** 这种付费书的兑换页地址（在 H5 页面的服务器上）；没有类型时为普通书的兑换页。 */
    public static String getExchangeUrl(String paidBookType, Activity activity) {
        String base = GlobalConfig.current.WeworkBaseUrl;
        if (TextUtils.isEmpty(base)) {
            base = GlobalConfig.getDomain();
        }
        // Example: base B and type T give "B/exchange/T"; a null or empty type gives
        // "B/exchange/book".
        return (base == null ? "" : base) + "/exchange/" + (TextUtils.isEmpty(paidBookType) ? "book" : paidBookType);
    }
}
