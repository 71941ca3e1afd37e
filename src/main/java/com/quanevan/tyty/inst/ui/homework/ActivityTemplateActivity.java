package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 打卡活动的模板：从模板新建一个打卡活动，或看一个模板集里的模板。
 */
public class ActivityTemplateActivity extends ExtrasActivity {

    /** preview：只看模板。 */
    public static void start(BaseActivity activity, boolean preview) {
        activity.startActivity(ScreenLauncher.intent(activity, ActivityTemplateActivity.class, "preview", preview));
    }

    /** 一个系统模板集里的模板。 */
    public static void start(BaseActivity activity, String collectorId, String title) {
        activity.startActivity(ScreenLauncher.intent(activity, ActivityTemplateActivity.class, "collectorId", collectorId, "title", title));
    }
}
