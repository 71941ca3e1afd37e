package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 管理作业模板：添加、删除、移动或排序（actionType），可限在一个模板合集里。
 */
public class TaskTemplateManageActivity extends ExtrasActivity {

    public static void startForAction(BaseActivity activity, eDorredexType dorredexType, eDorredexSource source,
                                      TaskTemplateManagePresenter.EActionType actionType, String collectionId,
                                      String collectionTitle, String title, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, TaskTemplateManageActivity.class, "dorredexType", dorredexType,
                "source", source, "actionType", actionType, "collectionId", collectionId,
                "collectionTitle", collectionTitle, "title", title), callback);
    }
}
