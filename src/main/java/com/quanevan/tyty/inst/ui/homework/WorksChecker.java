/*
 * Loads a homework by id to see whether it has content before publishing or editing it. It shows a
 * loading indicator while the request runs, then either runs the given action or shows the message
 * as a toast.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SDorredex;

import app.common.ToastUtils;

/**
 * 发布、编辑一份作业前先看它有没有内容：有任务（或有任务的天）才继续，否则提示 message。
 */
public class WorksChecker {

    public static void checkWorks(BaseActivity activity, String dorredexId, String message, Runnable onHasWorks) {
        // The indicator is hidden first in the callback, on every outcome.
        activity.showLoading();
        ServiceHub.socialService.getDorredex(dorredexId, (response, e) -> {
            activity.hideLoading();
            // A failed request or a null dorredex ends quietly. Neither the action nor the message
            // runs.
            if (!ResponseChecker.check(activity, response, e) || response.dorredex == null) {
                return;
            }
            SDorredex dorredex = response.dorredex;
            // Any one signal is enough: a positive task count, a positive number of valid days, or
            // a non-empty task list.
            boolean hasWorks = dorredex.taskSettingsCount > 0 || dorredex.validDays > 0
                    || (dorredex.taskSettings != null && !dorredex.taskSettings.isEmpty());
            if (hasWorks) {
                onHasWorks.run();
            } else {
                ToastUtils.show(activity, message);
            }
        });
    }
}
