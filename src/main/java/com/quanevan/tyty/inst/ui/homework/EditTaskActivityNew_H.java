package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 编辑一份连续作业的内容（sourceId 是来源，standalone 单独编辑）。
 */
public class EditTaskActivityNew_H extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, String sourceId, SDorredexArgu argu, boolean standalone,
                                      ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, EditTaskActivityNew_H.class,
                "sourceId", sourceId, "argu", argu, "standalone", standalone), callback);
    }
}
