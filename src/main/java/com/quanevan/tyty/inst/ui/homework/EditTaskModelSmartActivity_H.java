package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 智能编辑一份作业（打卡）模板。
 */
public class EditTaskModelSmartActivity_H extends ExtrasActivity {

    /** editable：可以改内容。 */
    public static void openEditor(BaseActivity activity, SDorredex dorredex, boolean editable, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, EditTaskModelSmartActivity_H.class,
                "dorredex", dorredex, "editable", editable), callback);
    }

    /** 新建一份。 */
    public static void openNewEditor(BaseActivity activity, boolean editable, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, EditTaskModelSmartActivity_H.class, "editable", editable), callback);
    }
}
