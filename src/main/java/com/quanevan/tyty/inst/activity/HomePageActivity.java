package com.quanevan.tyty.inst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.tyty.qpinst.ui.opw.ui.WebViewActivityPort;

/**
 * 主页（机构官网、个人主页、年度报告等网页）。Callers pass extras "url", "title", "canShare",
 * "canEdit", or "schoolId" and "userId" (the user's home page on the app's server); the app's web
 * page screen shows it.
 */
public class HomePageActivity extends WebViewActivityPort {
    /** A user's home page in a school. */
    public static void start(BaseActivity activity, String schoolId, String userId) {
        Intent intent = new Intent(activity, HomePageActivity.class);
        intent.putExtra("schoolId", schoolId);
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    public static void startWithUser(BaseActivity activity, String schoolId, String userId) {
        start(activity, schoolId, userId);
    }

    /** A web page with a title. fullScreen: the page has no title bar. */
    public static void startWithUrl(Activity activity, String url, String title, boolean canShare, boolean canEdit,
                                    boolean fullScreen) {
        Intent intent = new Intent(activity, HomePageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("canShare", canShare);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("fullScreen", fullScreen);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        if (url == null && intent.hasExtra("userId")) {
            url = GlobalConfig.getDomain() + "/homepage?schoolId=" + intent.getStringExtra("schoolId")
                    + "&userId=" + intent.getStringExtra("userId");
        }
        // The web page screen loads the page from its ".Url" extra.
        intent.putExtra(".Url", url);
        super.onCreate(savedInstanceState);
    }
}
