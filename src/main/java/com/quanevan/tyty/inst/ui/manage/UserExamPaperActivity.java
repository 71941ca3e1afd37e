package com.quanevan.tyty.inst.ui.manage;

import android.content.Context;

import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一位用户做过的试卷。
 */
public class UserExamPaperActivity extends ExtrasActivity {

    public static void start(Context context, SUser user) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, UserExamPaperActivity.class, "user", user));
    }
}
