package com.quanevan.tyty.inst.ui.course.courselist;

import android.app.Activity;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import callback.FinishCallback;

/**
 * 课程的收费方式设置；改过时以 RESULT_OK 返回，callback 得到 true。
 */
public class ChargeModeSettingActivity extends ExtrasActivity {

    public static void start(BaseActivity activity, SCourseArgu course, FinishCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, ChargeModeSettingActivity.class, "course", course),
                (resultCode, data) -> {
                    if (callback != null) {
                        callback.onFinish(resultCode == Activity.RESULT_OK);
                    }
                });
    }
}
