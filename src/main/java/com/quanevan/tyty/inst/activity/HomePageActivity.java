package com.quanevan.tyty.inst.activity;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 主页（机构官网、个人主页、年度报告等网页）。Callers pass extras "url", "title", "canShare",
 * "canEdit", or "schoolId" and "userId". The first commit only opens it: plain form that shows
 * what it was opened with.
 */
public class HomePageActivity extends ExtrasActivity {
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
}
