package com.quanevan.tyty.qpinst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 产品服务（机构购买的产品与服务）。The first commit only opens it: plain form that shows what it
 * was opened with.
 */
public class ProductServicesActivity_H extends ExtrasActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ProductServicesActivity_H.class));
    }
}
