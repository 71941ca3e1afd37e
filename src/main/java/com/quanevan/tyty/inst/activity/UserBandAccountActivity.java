package com.quanevan.tyty.inst.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

/**
 * 账号绑定：a guest account gets a user name and a password of its own. Opened with a plain Intent
 * for a result; once the server has them and the profile is read anew, RESULT_OK.
 */
public class UserBandAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_band_account);
        findViewById(R.id.band_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        String username = ((EditText) findViewById(R.id.band_username)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.band_password)).getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast(getString(R.string.description_qsrsjhhyhm));
            return;
        }
        if (!CommonUtils.checkPassword(this, password)) {
            return;
        }
        ServiceHub.userService.bindAccount(username, password, (response, e) -> {
            if (ResponseChecker.check(this, response, e, getString(R.string.i28_band_account))) {
                AppContext.session.updateMyProfile((profile, ex) -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }
        });
    }
}
