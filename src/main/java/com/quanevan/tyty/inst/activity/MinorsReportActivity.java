package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 未成年人举报。The first commit only opens it: plain form that shows what it was opened with.
 */
public class MinorsReportActivity extends ExtrasActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, MinorsReportActivity.class));
    }
}
