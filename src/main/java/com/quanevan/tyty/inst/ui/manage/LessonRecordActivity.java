package com.quanevan.tyty.inst.ui.manage;

import android.app.Activity;
import android.content.Context;

import com.quanevan.service.social.model.course.SPeriodSearchParam;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import callback.FinishCallback;

/**
 * 学员的上课（消课）记录，按条件筛选；有改动时以 RESULT_OK 返回，callback 得到 true。
 */
public class LessonRecordActivity extends ExtrasActivity {

    public static void start(Context context, String userId, SPeriodSearchParam searchParam, LessonRecordParams params, FinishCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, LessonRecordActivity.class,
                "userId", userId, "searchParam", searchParam, "params", params),
                (resultCode, data) -> {
                    if (callback != null) {
                        callback.onFinish(resultCode == Activity.RESULT_OK);
                    }
                });
    }
}
