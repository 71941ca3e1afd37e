package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 打卡练习的设置。
 */
public class CreateCardPracticeSettingActivity extends ExtrasActivity {

    public static void start(BaseActivity activity, SDorredex dorredex, boolean editable, boolean fromCollection,
                             ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, CreateCardPracticeSettingActivity.class,
                "dorredex", dorredex, "editable", editable, "fromCollection", fromCollection), callback);
    }
}
