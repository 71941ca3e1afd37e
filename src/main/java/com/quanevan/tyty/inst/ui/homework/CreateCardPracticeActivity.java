/*
 * Picks the content for a practice task, and asks for a book first when the task has none, then
 * hands off to the quick-add rule screen. That screen's result reaches the given callback.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.STaskSetting;

import helper.TaskHelper;

/**
 * 给作业的某个练习任务设置内容，结果回调给调用方：内容是一本书的课，在 SetAssignQuickAddRuleActivity 里按天排好，
 * 以 111 带回任务（dorredex_update）和天数（dorredexDuration）。还没选书的任务先选书。
 */
public class CreateCardPracticeActivity {

    public static void launch(BaseActivity activity, String dorredexId, SDorredex dorredex, STaskSetting setting,
                              ActivityHost.ActivityResultCallback callback) {
        // With no contentId, the pick step runs first and the rule screen gets the picked setting.
        // Otherwise the existing setting goes straight through.
        if (TextUtils.isEmpty(setting.contentId)) {
            new TaskHelper(activity, activity).selectQuickAddContent(setting,
                    picked -> SetAssignQuickAddRuleActivity.launch(activity, dorredexId, dorredex, picked, callback));
        } else {
            SetAssignQuickAddRuleActivity.launch(activity, dorredexId, dorredex, setting, callback);
        }
    }
}
