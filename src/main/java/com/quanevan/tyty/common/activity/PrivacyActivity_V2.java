/*
 * Opens the web page screen for one of two documents, the service agreement or the privacy policy.
 * Each public launcher funnels into the private start. That method puts the type and source page
 * into the Intent, builds the address from the app domain and the type, and picks the title string
 * by type. startAgreement is just another name for startServiceAgreement.
 */
package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

import resources.ResourceUtil;

/**
 * 用户服务协议、隐私政策页。打开时带上文档种类和来源页面。
 */
public class PrivacyActivity_V2 extends WebViewActivityPort {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_SOURCE_PAGE = "sourcePage";
    public static final String TYPE_AGREEMENT = "agreement";
    public static final String TYPE_PRIVACY = "privacy";

    /** 用户服务协议。 */
    public static void startServiceAgreement(Activity activity, String sourcePage) {
        start(activity, TYPE_AGREEMENT, sourcePage);
    }

    public static void startAgreement(Activity activity, String sourcePage) {
        startServiceAgreement(activity, sourcePage);
    }

    /** 隐私政策。 */
    public static void startPrivacy(Activity activity, String sourcePage) {
        start(activity, TYPE_PRIVACY, sourcePage);
    }

    private static void start(Activity activity, String type, String sourcePage) {
        Intent intent = new Intent(activity, PrivacyActivity_V2.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SOURCE_PAGE, sourcePage);
        // The document's page on the app's server, under its name.
        intent.putExtra(".Url", GlobalConfig.getDomain() + "/" + type);
        // Any type other than privacy gets the service agreement title.
        intent.putExtra("title", ResourceUtil.getString(TYPE_PRIVACY.equals(type)
                ? R.string.description_privacy_policy : R.string.description_service_use_agreement));
        activity.startActivity(intent);
    }
}
