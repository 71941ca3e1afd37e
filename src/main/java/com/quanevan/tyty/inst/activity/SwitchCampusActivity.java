package com.quanevan.tyty.inst.activity;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 登录后选校区：列出账号所在的校区，选中一个后以 RESULT_OK 返回（返回前已切到该校区）。
 * "authResponse" 是登录的结果，"autoClose" 是登录流程的 autoClose，"landscape" 为真时用横屏的样子。
 */
public class SwitchCampusActivity extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, AuthResponse response, boolean autoClose, boolean landscape,
                                      ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, SwitchCampusActivity.class,
                "authResponse", response, "autoClose", autoClose, "landscape", landscape), callback);
    }
}
