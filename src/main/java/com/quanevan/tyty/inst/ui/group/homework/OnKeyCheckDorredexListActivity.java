package com.quanevan.tyty.inst.ui.group.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 一键检查之后，确认一次打卡里各份作品的得分。
 */
public class OnKeyCheckDorredexListActivity extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, String shareAssignmentId, String date, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, OnKeyCheckDorredexListActivity.class,
                "shareAssignmentId", shareAssignmentId, "date", date), callback);
    }
}
