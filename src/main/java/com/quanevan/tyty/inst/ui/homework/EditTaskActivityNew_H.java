/*
 * Opens the task editor for the homework described by argu, and hands the edited homework back
 * through callback when the editor finishes.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredexArgu;

/**
 * 编辑一份连续作业的内容（sourceId 是来源，standalone 单独编辑）：任务编辑页（EditTaskActivityNew_V）
 * 列出 argu 这份作业的任务并带回改过的作业。
 */
public class EditTaskActivityNew_H {

    public static void startForResult(BaseActivity activity, String sourceId, SDorredexArgu argu, boolean standalone,
                                      ActivityHost.ActivityResultCallback callback) {
        // Passes only argu's type and id, with needsPages false, no group id, and editable and
        // returnResult both true, so the editor loads that homework from the server.
        EditTaskActivityNew_V.start(activity, argu.dorredexType, argu.dorredexId, false, null, true, true, callback);
    }
}
