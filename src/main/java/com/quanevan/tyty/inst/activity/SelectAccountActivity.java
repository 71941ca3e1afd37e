/*
 * Fills a pick list with one row per account from accountManager.getUserList(). A tap compares the
 * row's name with the current profile's username, and any other account goes to
 * SessionManager.loginWithAccount.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.UserBean;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

/**
 * 切换账号：选择本机登录过的账号。The account tapped signs in with its stored password and the login
 * goes on as from the login screen; the signed-in one only says so.
 */
public class SelectAccountActivity extends BaseActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, SelectAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.pick_title)).setText(R.string.description_change_app_account);
        LinearLayout list = findViewById(R.id.pick_list);
        // An empty account list leaves the list blank, with only the title.
        for (UserBean user : AppContext.accountManager.getUserList()) {
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_pick_row, list, false);
            row.setText(user.name);
            row.setOnClickListener(v -> {
                // An exact, case-sensitive match on the name is what counts as the current
                // account.
                if (user.name.equals(AppContext.session.profile.username)) {
                    showToast(getString(R.string.i28_current_account));
                } else {
                    // A null stored password is sent as an empty string.
                    new SessionManager(this).loginWithAccount(false, user.name, user.password == null ? "" : user.password);
                }
            });
            list.addView(row);
        }
    }
}
