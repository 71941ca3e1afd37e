package com.quanevan.tyty.qpinst.ui.msgcenter;

import android.content.Intent;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 通知公告。The first commit only opens it: plain form that shows what it was opened with.
 */
public class NoticeActivity extends ExtrasActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, NoticeActivity.class));
    }
}
