package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 给作业的某个练习任务设置内容，结果回调给调用方。
 */
public class CreateCardPracticeActivity extends ExtrasActivity {

    public static void launch(BaseActivity activity, String dorredexId, SDorredex dorredex, STaskSetting setting,
                              ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CreateCardPracticeActivity.class,
                "workcellid", dorredexId, "dorredex", dorredex, "tasksetting", setting), callback);
    }
}
