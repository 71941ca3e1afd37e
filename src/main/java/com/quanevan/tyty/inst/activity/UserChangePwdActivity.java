/*
 * Reads the old and new passwords on submit, checks them locally, and sends them to
 * userService.changePassword. On success it hands the new password, with the current username and
 * photo URL, to accountManager.updateUser before returning.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

/**
 * 修改密码（没有绑定手机号时直接修改）：the old password, the new one twice; once the server has it, the
 * caller gets RESULT_OK.
 */
public class UserChangePwdActivity extends BaseActivity {
    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(new Intent(activity, UserChangePwdActivity.class), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_change_pwd);
        findViewById(R.id.change_pwd_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The old password is taken as typed, while the new ones are trimmed, so spaces at either
        // end of the new password are dropped.
        String old = ((EditText) findViewById(R.id.change_old_pwd)).getText().toString();
        String password = ((EditText) findViewById(R.id.change_new_pwd)).getText().toString().trim();
        String again = ((EditText) findViewById(R.id.change_new_pwd2)).getText().toString().trim();
        if (TextUtils.isEmpty(old)) {
            showToast(getString(R.string.i28_input_old_pwd));
            return;
        }
        // A mismatch is reported before strength, even when both entries are weak.
        if (!password.equals(again)) {
            showToast(R.string.message_tst_password_different_twice);
            return;
        }
        // checkPassword takes the activity and decides on its own; false stops the submit.
        if (!CommonUtils.checkPassword(this, password)) {
            return;
        }
        ServiceHub.userService.changePassword(old, password, (response, e) -> {
            if (ResponseChecker.check(this, response, e, getString(R.string.description_xgmm))) {
                // Runs only after the server accepts, so the stored entry never holds a password
                // the server refused.
                AppContext.accountManager.updateUser(AppContext.session.profile.username, password, AppContext.session.profile.photourl);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
