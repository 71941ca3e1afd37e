package com.quanevan.tyty.inst.ui.user;

import android.app.Activity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 机构的账单。
 */
public class ShowBillActivity extends ExtrasActivity {

    public static void start(Activity activity) {
        activity.startActivity(ScreenLauncher.intent(activity, ShowBillActivity.class));
    }
}
