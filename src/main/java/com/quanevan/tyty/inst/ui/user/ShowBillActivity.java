/*
 * Shows the current user's bills under a header titled with the bill string. The
 * BillDetailFragment is created and attached to the content container in onCreate, and released in
 * onDestroy.
 */
package com.quanevan.tyty.inst.ui.user;

import android.app.Activity;
import android.os.Bundle;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import userpages.BillDetailFragment;

/**
 * 机构的账单：BillDetailFragment 列出当前用户的账单。
 */
public class ShowBillActivity extends ViewBaseActivity {
    private BillDetailFragment bills;

    public static void start(Activity activity) {
        activity.startActivity(ScreenLauncher.intent(activity, ShowBillActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.button_z_dan)));
        bills = new BillDetailFragment(this);
        bills.attachTo(getContentContainer());
    }

    @Override
    protected void onDestroy() {
        // The fragment is released before super.onDestroy runs, so it is freed while the activity
        // it was given is still being torn down.
        bills.release();
        super.onDestroy();
    }
}
