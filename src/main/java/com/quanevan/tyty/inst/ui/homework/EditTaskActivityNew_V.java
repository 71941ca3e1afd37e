package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 编辑一份作业（打卡）的任务（竖屏）；改过时以 RESULT_OK 返回，带回作业（SDorredex）。
 */
public class EditTaskActivityNew_V extends ExtrasActivity {

    /** 刚建好的作业：在 groupContext 的班级里编辑 dorredexId 的任务。 */
    public static void start(BaseActivity activity, GroupContext groupContext, eDorredexType dorredexType, String dorredexId,
                             String title, boolean isNew) {
        Intent intent = ScreenLauncher.intent(activity, EditTaskActivityNew_V.class,
                "dorredexType", dorredexType, "dorredexId", dorredexId, "title", title, "isNew", isNew);
        if (groupContext != null) {
            CommonUtils.putGroupContext(intent, groupContext);
        }
        activity.startActivity(intent);
    }

    /** needsPages：任务按课文页布置。 */
    public static void start(BaseActivity activity, eDorredexType dorredexType, String dorredexId, boolean needsPages, String groupId,
                             boolean editable, boolean returnResult, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, EditTaskActivityNew_V.class,
                "dorredexType", dorredexType, "dorredexId", dorredexId, "needsPages", needsPages, "groupId", groupId,
                "editable", editable, "returnResult", returnResult), callback);
    }
}
