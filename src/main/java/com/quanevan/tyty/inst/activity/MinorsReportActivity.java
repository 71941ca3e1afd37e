/*
 * Opens the minors report page by putting the full URL straight into the web screen's ".Url" extra
 * and a localized title into "title".
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

/**
 * 未成年人举报：app 服务器上的网页，由 app 的网页页面显示。
 */
public class MinorsReportActivity extends WebViewActivityPort {
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, MinorsReportActivity.class);
        // The domain is read when start runs, and a fixed path is appended.
        intent.putExtra(".Url", GlobalConfig.getDomain() + "/minors-report");
        intent.putExtra("title", activity.getString(R.string.ls_minors_report));
        activity.startActivity(intent);
    }
}
