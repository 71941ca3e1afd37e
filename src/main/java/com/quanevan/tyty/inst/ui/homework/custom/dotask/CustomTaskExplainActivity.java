package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.model.bookview.task.CustomTask;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 自定义任务的说明，看完可以去做。
 */
public class CustomTaskExplainActivity extends ExtrasActivity {

    /** autoComplete：看完说明就算完成（或任务已过期）。 */
    public static void start(BaseActivity activity, CustomTask task, boolean autoComplete) {
        activity.startActivity(ScreenLauncher.intent(activity, CustomTaskExplainActivity.class,
                "taskId", task.getID(), "title", task.getTitle(), "autoComplete", autoComplete));
    }
}
