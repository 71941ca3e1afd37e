/*
 * Opens the product-services page in WebViewActivityPort's portrait web screen. It sets the same
 * ".Url" and "title" extras that WebViewActivityPort.openPage sets.
 */
package com.quanevan.tyty.qpinst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

/**
 * 产品服务（机构购买的产品与服务）：app 服务器上的网页，由 app 的网页页面显示。
 */
public class ProductServicesActivity_H extends WebViewActivityPort {
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, ProductServicesActivity_H.class);
        // The page address is the configured domain with "/product-services" appended.
        intent.putExtra(".Url", GlobalConfig.getDomain() + "/product-services");
        intent.putExtra("title", activity.getString(R.string.description_product_service));
        activity.startActivity(intent);
    }
}
