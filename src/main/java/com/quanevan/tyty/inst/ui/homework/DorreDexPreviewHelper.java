package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 预览一份还没布置的作业：当天作业按作业内容预览，连续作业按天数预览。needAssign 时预览页可以直接布置。
 */
public class DorreDexPreviewHelper {

    public static void open(BaseActivity activity, Boolean needAssign, TaskAssignHelper assignHelper, SDorredex dorredex) {
        if (activity == null || dorredex == null) return;
        boolean assign = Boolean.TRUE.equals(needAssign);
        if (dorredex.dorredexType == eDorredexType.serial) {
            PreviewAndDoTaskActivity.startSerialWithArgu(activity, false, assignHelper, dorredex, null, dorredex.days,
                    true, false, assign);
        } else {
            PreviewAndDoTaskActivity.startWithArgu(activity, assignHelper, dorredex, null, dorredex.shareId, assign);
        }
    }
}
