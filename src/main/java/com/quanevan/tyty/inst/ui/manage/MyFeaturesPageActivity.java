/*
 * Opens a feature page by name. start puts the feature name in the intent. onCreate builds a title
 * and an expiry notice in code, with no network call.
 */
package com.quanevan.tyty.inst.ui.manage;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * “我的”里的一个功能页，按功能名打开（如 "userCGJL" 闯关记录）：账号到期时功能锁着，页上是功能名和到期的提示。
 */
public class MyFeaturesPageActivity extends BaseActivity {

    public static void start(Context context, String feature) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, MyFeaturesPageActivity.class, "feature", feature));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        // The title is a string resource found by name: "feature_" plus the extra, so "userCGJL"
        // looks up feature_userCGJL.
        title.setText(getResources().getIdentifier("feature_" + getIntent().getStringExtra("feature"), "string", getPackageName()));
        root.addView(title);
        TextView locked = new TextView(this);
        // The date comes from the app-wide user through getEndDate(true) and fills the
        // description_expire_date format.
        locked.setText(getString(R.string.description_expire_date, AppContext.instance.user.getEndDate(true)));
        root.addView(locked);
        setContentView(root);
    }
}
