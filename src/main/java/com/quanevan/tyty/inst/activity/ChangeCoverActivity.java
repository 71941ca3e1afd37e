package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 更换个人主页封面。The first commit only opens it: plain form that shows what it was opened with.
 */
public class ChangeCoverActivity extends ExtrasActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ChangeCoverActivity.class));
    }
}
