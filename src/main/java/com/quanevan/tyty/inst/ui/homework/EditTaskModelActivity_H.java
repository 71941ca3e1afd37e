package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 新建或编辑作业模板（可在某个模板合集里）。callback 为 null 时不等结果。
 */
public class EditTaskModelActivity_H extends ExtrasActivity {

    public static void startCreate(BaseActivity activity, eDorredexType dorredexType, String groupId, String instId, String groupName,
                                   ActivityHost.ActivityResultCallback callback) {
        open(activity, ScreenLauncher.intent(activity, EditTaskModelActivity_H.class, "dorredexType", dorredexType,
                "groupId", groupId, "instId", instId, "groupName", groupName), callback);
    }

    public static void startEdit(BaseActivity activity, SDorredex dorredex, String groupId, String groupName,
                                 ActivityHost.ActivityResultCallback callback) {
        open(activity, ScreenLauncher.intent(activity, EditTaskModelActivity_H.class, "dorredex", dorredex,
                "groupId", groupId, "groupName", groupName), callback);
    }

    /** 编辑复制出来的模板 */
    public static void startEditCopy(BaseActivity activity, SDorredex dorredex, boolean copied, String groupId, String groupName,
                                     ActivityHost.ActivityResultCallback callback) {
        open(activity, ScreenLauncher.intent(activity, EditTaskModelActivity_H.class, "dorredex", dorredex,
                "copied", copied, "groupId", groupId, "groupName", groupName), callback);
    }

    public static void start(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo, String collectionId,
                             boolean groupMode, ActivityHost.ActivityResultCallback callback) {
        open(activity, ScreenLauncher.intent(activity, EditTaskModelActivity_H.class, "dorredexType", dorredexType,
                "groupInfo", groupInfo, "collectionId", collectionId, "groupMode", groupMode), callback);
    }

    private static void open(BaseActivity activity, Intent intent, ActivityHost.ActivityResultCallback callback) {
        if (callback != null) {
            activity.startForResult(intent, callback);
        } else {
            activity.startActivity(intent);
        }
    }
}
