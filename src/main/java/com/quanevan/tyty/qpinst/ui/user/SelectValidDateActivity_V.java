package com.quanevan.tyty.qpinst.ui.user;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.model.eValidityType;

import java.io.Serializable;

/**
 * 设置账号有效期（extra "SUser"）；选好后以 ValidDateResult 返回。The first commit only opens it:
 * plain form that shows what it was opened with.
 */
public class SelectValidDateActivity_V extends ExtrasActivity {
    public static void start(BaseActivity activity, SUser user, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectValidDateActivity_V.class);
        intent.putExtra("SUser", user);
        activity.startForResult(intent, callback);
    }

    /**
     * 选定的有效期：方式，以及到期日或天数的文字。
     */
    public static class ValidDateResult implements Serializable {
        public eValidityType validityType;
        public String validDate;
    }
}
