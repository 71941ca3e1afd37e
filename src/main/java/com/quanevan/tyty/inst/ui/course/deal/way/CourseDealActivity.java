package com.quanevan.tyty.inst.ui.course.deal.way;

import android.app.Activity;
import android.content.Context;

import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.List;

import callback.FinishCallback;

/**
 * 给学员续费（购课）。办完以 RESULT_OK 返回，callback 得到 true（需要刷新）。
 */
public class CourseDealActivity extends ExtrasActivity {
    public static final Companion Companion = new Companion();

    public static class Companion {
        public void start(Context context, SUser user, List<SCourseArgu> courses, FinishCallback callback) {
            ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, CourseDealActivity.class, "user", user, "courses", courses),
                    (resultCode, data) -> {
                        if (callback != null) {
                            callback.onFinish(resultCode == Activity.RESULT_OK);
                        }
                    });
        }
    }
}
