/*
 * Collects name, phone, SMS code and password, and submits them to
 * userService.registerInInstitution under the institution id held by AppContext.loginSession. A
 * separate button asks the user service for a register-type verification code for the typed phone.
 * Validation runs field by field in a fixed order and stops at the first failure with a toast. The
 * screen finishes only after the server call passes ResponseChecker.
 */
package com.quanevan.tyty.inst.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.UserService;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

/**
 * Self-service registration of an institution user, opened from the login screen: name, phone
 * with the code sent to it, and a password; the account joins the institution the start looked up,
 * and the user then signs in with the phone.
 */
public class INSTUserRegistActivity extends BaseActivity {
    /**
     * Set once in onCreate; sendCode and register read their current text on each click.
     */
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;

    /**
     * phone only prefills the phone field.
     */
    public static void start(Activity activity, String phone, boolean fromLogin) {
        activity.startActivity(new Intent(activity, INSTUserRegistActivity.class)
                .putExtra("phone", phone).putExtra("fromLogin", fromLogin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inst_user_regist);
        nameEdit = findViewById(R.id.regist_name);
        phoneEdit = findViewById(R.id.regist_phone);
        codeEdit = findViewById(R.id.regist_code);
        passwordEdit = findViewById(R.id.regist_password);
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.regist_get_code).setOnClickListener(v -> sendCode());
        findViewById(R.id.regist_submit).setOnClickListener(v -> register());
    }

    private void sendCode() {
        // Trimmed so surrounding spaces do not fail isMobileNumber.
        String phone = phoneEdit.getText().toString().trim();
        if (!CommonUtils.isMobileNumber(phone)) {
            showToast(getString(R.string.message_tst_input_correct_phone_num));
            return;
        }
        // The phone is checked before anything is sent, so an invalid number never reaches the
        // service.
        ServiceHub.userService.sendVerifyCode(phone, null, UserService.eSMSType.register, (response, e) ->
                ResponseChecker.check(this, response, e, getString(R.string.message_tst_send_verify_code)));
    }

    private void register() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        // Unlike the other fields the password is not trimmed, so spaces at either end are part of
        // it.
        String password = passwordEdit.getText().toString();
        // Checks run name, phone, code, password; only the first failing one is reported.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.i28_input_name));
            return;
        }
        if (!CommonUtils.isMobileNumber(phone)) {
            showToast(getString(R.string.message_tst_input_correct_phone_num));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(getString(R.string.description_qsryzm));
            return;
        }
        // checkPassword takes the activity and decides on its own; false stops the submit.
        if (!CommonUtils.checkPassword(this, password)) {
            return;
        }
        // The institution comes from AppContext.loginSession rather than from the intent, so that
        // session and its institution must already be set.
        ServiceHub.userService.registerInInstitution(AppContext.loginSession.institution.id, name, phone, code, password,
                (response, e) -> {
                    // On failure the screen stays open with the fields as typed.
                    if (ResponseChecker.check(this, response, e, getString(R.string.i28_regist))) {
                        showToast(getString(R.string.i28_regist_done));
                        finish();
                    }
                });
    }
}
