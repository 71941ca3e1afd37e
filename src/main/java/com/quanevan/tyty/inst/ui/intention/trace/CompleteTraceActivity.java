package com.quanevan.tyty.inst.ui.intention.trace;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 完成一条计划中的跟进（填写跟进结果）；完成后以 RESULT_OK 返回。
 */
public class CompleteTraceActivity extends ExtrasActivity {

    public static void start(BaseActivity activity, AddTraceArgu trace, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CompleteTraceActivity.class, "trace", trace), callback);
    }
}
