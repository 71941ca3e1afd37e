package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 编辑一份作业（布置到 groupContext 的班级）。
 */
public class EditTaskActivity_H extends ExtrasActivity {

    public static void start(BaseActivity activity, GroupContext groupContext, eDorredexType dorredexType, String dorredexId,
                             String title, boolean isNew) {
        Intent intent = ScreenLauncher.intent(activity, EditTaskActivity_H.class, "dorredexType", dorredexType,
                "dorredexId", dorredexId, "title", title, "isNew", isNew);
        CommonUtils.putGroupContext(intent, groupContext);
        activity.startActivity(intent);
    }
}
