/*
 * Runs a two-step password recovery screen: the user enters a phone number, requests an SMS code
 * and submits it, and once the server accepts the code the same screen swaps to two new-password
 * fields. The step field drives both the confirm button and back navigation through handleStep, so
 * back first undoes the swap before leaving. A code request first looks up the user's servers and
 * sets the global domain from the first one, then sends the code. A successful reset chains into
 * login, saving the account, an auth check, an optional config refresh and navigation to the mall
 * or home screen. If the screen exits before loginSuccess is set, the session state is cleared.
 */
package com.quanevan.tyty.inst.activity;

import app.common.FinishTracker;
import app.common.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.user.UserService;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.service.user.model.SServer;
import com.quanevan.service.user.model.UserServerResponse;
import com.quanevan.tyty.common.activity.MallActivity;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.LoadingDialog.TextLoadingDialog;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.common.ui.base.GetVerificationButton;
import com.quanevan.tyty.qpinst.activity.RetrievePasswordPortV2Activity;
import com.quanevan.service.common.global.GlobalConfig;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import callback.FinishCallback;

import tracking.ClickTracker;

import resources.ResourceUtil;

import ui.ActivityTracker;

/**
 * One onClick handles four view ids: confirm, the return button and its parent, and the
 * verification button.
 */
public class RetrievePasswordLandV2Activity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText newPwdEt;
    private EditText newPwdEt2;
    private AutoRelativeLayout inputPwdLayout, inputPwdLayout2;

    private EditText phoneEt, codeEt;
    private GetVerificationButton verificationBtn;
    private ColorFiltButton confirmBtn;
    private InputMethodManager inputMethodManager;
    private ColorFiltImageView returnBtn;
    private AutoLinearLayout getVerificationLayout;
    /**
     * Current stage of the flow. onCreate sets it to GetCode, and only handleStep and its
     * code-check callback change it. handleStep reads it to decide what confirm and back do.
     */
    private eRetrieveStep step;
    private ColorFiltImageView clearPhoneBtn, clearNewPwdBtn, clearSecondPwdBtn;

    private TextLoadingDialog loadingDialog;


    /**
     * First set to the number entered when a code is requested, then replaced by the number whose
     * code passed the check. resetPassword and login use this field and do not read phoneEt again.
     */
    private String phone = null;
    /**
     * Read from codeEt on each confirm in GetCode, and set to null when back returns to GetCode.
     * The reset therefore sends the code that was read on the confirm that led into ResetPwd.
     */
    private String verifyCode;
    private String newPassword = null;
    private String confirmPassword = null;

    /**
     * Set to true only after the login response passes its check. onExitActivity reads it to
     * decide whether to clear the session.
     */
    boolean loginSuccess;

    /**
     * GetCode shows the phone and code layout. ResetPwd hides it and shows both password layouts.
     */
    private enum eRetrieveStep {
        GetCode,
        ResetPwd,
    }


    /**
     * Passed to setContentView in onCreate.
     */
    protected int getLayoutId() {
        return R.layout.activity_retrieve_pwd_v2;
    }

    /**
     * The portrait flag picks which screen class starts. The phone extra is added only when
     * non-empty, and initViews reads it back to prefill the phone field.
     */
    public static void launch(BaseActivity activity, String phone, boolean portrait) {
        Intent intent = new Intent(activity, (portrait ? RetrievePasswordPortV2Activity.class : RetrievePasswordLandV2Activity.class));
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone", phone);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onExitActivity() {
        // Clears the login state whenever the screen is left without a completed login, for
        // example after a reset whose follow-up login failed.
        if (!loginSuccess) {
            SessionManager.clearLoginState();
            SessionManager.release();
        }
        super.onExitActivity();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through handleStep with autoClickReturnButton set to true. In ResetPwd
        // it returns to GetCode; in GetCode it finishes the screen.
        handleStep(true);
    }

    @Override
    public void onClick(View v) {
        ClickTracker.onClick(v);
        int i = v.getId();
        // Confirm advances the current step, while both return ids behave like the back key.
        if (i == R.id.conform_btn) {
            handleStep(false);

        } else if (i == R.id.return_btn_parent) {
            handleStep(true);

        } else if (i == R.id.return_btn) {
            handleStep(true);

        } else if (i == R.id.verification_btn) {
            AppConfig.globalState.reset();

            // Stored in the phone field before the number is validated, so an invalid number also
            // overwrites it.
            phone = phoneEt.getText().toString().trim();
            if (!CommonUtils.isPhoneNumber(phone)) {
                ToastUtils.makeText(this, ResourceUtil.getString(R.string.message_tst_input_correct_phone_num), Toast.LENGTH_SHORT).show();
            } else {
                // Two requests run in a chain. The server lookup must succeed, which sets the
                // global domain, before the code is sent. The countdown of 60 starts only when
                // both succeed.
                checkUserServers(phone, new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            sendVerifyCode(phone, new FinishCallback() {
                                @Override
                                public void onFinish(boolean success) {
                                    if (success) {
                                        verificationBtn.startCountdown(60);
                                    }
                                }
                            });
                        }
                    }
                });
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layoutId = getLayoutId();
        setContentView(layoutId);

        // The flow always starts at GetCode. initViews must run after setContentView because it
        // looks views up by id.
        step = eRetrieveStep.GetCode;
        initViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a press outside the focused EditText, hides the keyboard. The event still goes on to
        // super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (isTouchOutside(v, event)) {
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    if (token != null) {
                        this.hideKeyboard(v.getWindowToken());
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }


    private void initViews() {
        // Kept for hideKeyboard.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        titleView = (TextView) findView(R.id.retrieve_title);
        titleView.setText(ResourceUtil.getString(R.string.title_czmm));
        clearNewPwdBtn = (ColorFiltImageView) findView(R.id.cfiv_clear_newpwd);
        clearSecondPwdBtn = (ColorFiltImageView) findView(R.id.cfiv_clear_second_pwd);
        clearPhoneBtn = (ColorFiltImageView) findView(R.id.cfiv_clear1);
        getVerificationLayout = (AutoLinearLayout) findView(R.id.retrieve_get_verification);
        inputPwdLayout = (AutoRelativeLayout) findView(R.id.retrieve_input_pwd_layout);
        inputPwdLayout2 = (AutoRelativeLayout) findView(R.id.retrieve_input_pwd_layout2);

        newPwdEt = (EditText) findView(R.id.new_pwd);
        newPwdEt.setHint(ResourceUtil.getString(R.string.description_qsrxmm));

        newPwdEt2 = (EditText) findView(R.id.new_pwd2);
        newPwdEt2.setHint(ResourceUtil.getString(R.string.description_qqrxmm));

        phoneEt = (EditText) findViewById(R.id.name_et);
        phoneEt.setHint(ResourceUtil.getString(R.string.description_qsrsjh));
        // Prefills the number passed by launch, if there was one.
        phoneEt.setText(getIntent().getStringExtra("phone"));

        codeEt = (EditText) findViewById(R.id.code_et);
        codeEt.setHint(ResourceUtil.getString(R.string.description_qsryzm));

        verificationBtn = (GetVerificationButton) findViewById(R.id.verification_btn);

        confirmBtn = (ColorFiltButton) findViewById(R.id.conform_btn);
        confirmBtn.setText(ResourceUtil.getString(R.string.button_xyb));


        returnBtn = (ColorFiltImageView) findViewById(R.id.return_btn);

        verificationBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        returnBtn.setOnClickListener(this);
        findView(R.id.return_btn_parent).setOnClickListener(this);

        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ClickTracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    phoneEt.setHint("");
                } else {
                    phoneEt.setHint(ResourceUtil.getString(R.string.description_qsrsjh));
                }
            }
        });

        codeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ClickTracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    codeEt.setHint("");
                } else {
                    codeEt.setHint(ResourceUtil.getString(R.string.description_qsryzm));
                }
            }
        });

        setupInputValidation();

        // Replaces the phone listener above and also toggles the clear button
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ClickTracker.onFocusChange(view, b);
                if (b) {
                    phoneEt.setHint("");
                    // The clear button shows only while the field is focused and non-empty, and it
                    // is always hidden when focus leaves.
                    clearPhoneBtn.setVisibility(phoneEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    clearPhoneBtn.setVisibility(View.INVISIBLE);
                    phoneEt.setHint(ResourceUtil.getString(R.string.description_qsrsjh));
                }
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the number also wipes the code, so a code typed for one number is not
                // kept once that number is erased.
                if (TextUtils.isEmpty(phoneEt.getText().toString())) {
                    codeEt.setText("");
                }

                // Runs on every edit, focused or not, so typing or deleting keeps the clear button
                // in step with the text.
                clearPhoneBtn.setVisibility(phoneEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.onClick(view);
                // Setting empty text also fires the watcher above, which hides this button and
                // clears codeEt.
                phoneEt.setText("");
                codeEt.setText("");
            }
        });

        newPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ClickTracker.onFocusChange(view, b);
                if (b) {
                    newPwdEt.setHint("");
                    // Same show-when-focused-and-non-empty rule as the phone field, applied to the
                    // first password field.
                    clearNewPwdBtn.setVisibility(newPwdEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    clearNewPwdBtn.setVisibility(View.INVISIBLE);
                    newPwdEt.setHint(ResourceUtil.getString(R.string.description_qsrxmm));
                }
            }
        });

        newPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the clear button visible while the first password field has text.
                clearNewPwdBtn.setVisibility(newPwdEt.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearNewPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.onClick(view);
                // Clears only the first password field; the confirmation field keeps its text.
                newPwdEt.setText("");
            }
        });

        newPwdEt2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                ClickTracker.onFocusChange(view, b);
                if (b) {
                    newPwdEt2.setHint("");
                    // Same focus rule as the other fields, applied to the confirmation password
                    // field.
                    clearSecondPwdBtn.setVisibility(newPwdEt2.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    clearSecondPwdBtn.setVisibility(View.INVISIBLE);
                    newPwdEt2.setHint(ResourceUtil.getString(R.string.description_qqrxmm));
                }
            }
        });

        newPwdEt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the clear button visible while the confirmation field has text.
                clearSecondPwdBtn.setVisibility(newPwdEt2.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearSecondPwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracker.onClick(view);
                // Clears only the confirmation field.
                newPwdEt2.setText("");
            }
        });
    }

    /**
     * Returns false for a null focus or a non-EditText focus, so the keyboard hides only while an
     * EditText has focus. Otherwise it tests the touch point against the view's rectangle in the
     * window, with exclusive bounds. Example: a view with left 100 and width 200 gives right 300,
     * so a touch at x=150 is inside (returns false), while x=300 counts as outside (returns true).
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if ((v == null) || (!(v instanceof EditText))) {
            return false;
        }
        int[] loc = new int[]{0, 0};
        v.getLocationInWindow(loc);
        int left = loc[0];
        int top = loc[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        boolean result = (event.getX() > left) && (event.getX() < right) && (event.getY() > top) && (event.getY() < bottom);
        return !result;
    }

    public void setupInputValidation() {
        // Registers the two password fields, the verification button, the phone field and the code
        // field with ActivityTracker. It is public and is called once from initViews.
        ActivityTracker.register(this, newPwdEt, newPwdEt2, verificationBtn, phoneEt, codeEt);
    }

    /**
     * Confirm calls this with false and every back path calls it with true. Each branch either
     * returns early or makes one async request. Only the GetCode branch changes step on success,
     * and only the ResetPwd branch changes it on back.
     */
    private void handleStep(boolean autoClickReturnButton) {
        switch (step) {
            case GetCode:

                if (autoClickReturnButton) {
                    // 返回上一层
                    finish();
                    return;
                }

                // Both values are trimmed, so a code of "  " counts as empty and gets the toast
                // below.
                verifyCode = codeEt.getText().toString().trim();
                String account = phoneEt.getText().toString().trim();

                if (verifyCode != null && verifyCode.length() > 0) {
                    // The check is async and step changes only in the callback. Confirming again
                    // before the reply arrives sends another check.
                    ServiceHub.userService.checkVerifyCode(account, verifyCode, false, new ResponseCallback<ServiceResponse>() {
                        @Override
                        public void onResponse(ServiceResponse data, Exception ex) {
                            boolean bOK = ResponseChecker.check(mActivity, data, ex, ResourceUtil.getString(R.string.description_jyyzm));
                            if (bOK) {
                                // Ties the reset to the number the code was checked against, not
                                // the one typed when the code was requested.
                                phone = account;
                                getVerificationLayout.setVisibility(View.GONE);
                                inputPwdLayout.setVisibility(View.VISIBLE);
                                inputPwdLayout2.setVisibility(View.VISIBLE);
                                step = eRetrieveStep.ResetPwd;
                                confirmBtn.setText(ResourceUtil.getString(R.string.button_q_ding));
                            }
                        }
                    });

                } else {
                    ToastUtils.makeText(RetrievePasswordLandV2Activity.this, ResourceUtil.getString(R.string.description_qsryzm), Toast.LENGTH_SHORT).show();
                }
                break;

            case ResetPwd:
                if (autoClickReturnButton) {
                    // Going back discards the checked code, so a new check must pass before
                    // ResetPwd is reached again. The phone and code fields keep their text.
                    verifyCode = null;
                    inputPwdLayout.setVisibility(View.GONE);
                    inputPwdLayout2.setVisibility(View.GONE);
                    getVerificationLayout.setVisibility(View.VISIBLE);
                    step = eRetrieveStep.GetCode;
                    confirmBtn.setText(ResourceUtil.getString(R.string.button_xyb));
                    return;
                }

                // Both entries are trimmed before the empty and equality tests. For example, "abc
                // " and "abc" count as matching, and "abc" is what gets sent.
                newPassword = newPwdEt.getText().toString().trim();
                confirmPassword = newPwdEt2.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
                    showToast(R.string.message_mmbnwk);
                    return;
                }
                if (!newPassword.equals(confirmPassword)) {
                    showToast(R.string.message_tst_password_different_twice);
                    return;
                }
                // Sends the number the code was checked against, together with the code that
                // passed the check.
                resetPassword(phone, verifyCode, newPassword);
                break;
        }
    }

    private void resetPassword(String phone, String code, final String password) {
        // If CommonUtils.checkPassword rejects the password, no request is made and the step stays
        // at ResetPwd.
        if (!CommonUtils.checkPassword(getActivity(), password)) {
            return;
        }

        ServiceHub.userService.resetPassword(phone, code, password, (response, ex) -> {
            onResetPasswordResult(password, response, ex);
        });
    }

    private void onResetPasswordResult(final String password, ServiceResponse response, Exception ex) {
        // On success, logs in with the stored phone and the new password. On failure the screen
        // stays at ResetPwd.
        if (ResponseChecker.checkAndReport(RetrievePasswordLandV2Activity.this, response, ex, ResourceUtil.getString(R.string.description_czmm), true)) {
            login(phone, password);
        }
    }

    private void login(final String account, final String password) {

        // The dialog shown here is dismissed first thing in onLoginResult, whatever the outcome.
        showLoading(ResourceUtil.getString(R.string.message_dia_logining));

        ServiceHub.userService.login(AppConfig.getAppType(), account, password, (response, ex) -> {
            onLoginResult(account, password, response, ex);
        });
    }

    private void onLoginResult(final String account, final String password, AuthResponse response, Exception ex) {
        // Dismissed before the check, so a failed login does not leave the dialog up.
        // onLoginSuccess may show it again with another message.
        dismissLoading();
        if (ResponseChecker.checkAndReport(RetrievePasswordLandV2Activity.this, response, ex, ResourceUtil.getString(R.string.description_d_lu), true)) {

            // An active session is cleared and the upload state reset before the new account is
            // stored.
            if ((AppConfig.session != null) && AppConfig.session.isActive()) {
                SessionManager.clearLoginState();
                CommonUtils.resetUploadState(getApplication(), false);
            }

            // Set before the auth check, so leaving the screen after a failed auth check no longer
            // clears the login state.
            loginSuccess = true;

            // Saves the account, together with its password and the user fields from the response,
            // before the auth check.
            AppConfig.accountManager.addUser(
                    account,
                    password,
                    response.user.photourl,
                    response.user.getMemberShowName(),
                    response.user.role,
                    response.user.adminRole);

            CommonUtils.checkAuth(mActivity, response, (boolean bCheckOK) -> {
                onAuthChecked(bCheckOK);
            });
        }
    }

    private void onAuthChecked(boolean authCheckOK) {
        // A failed check does nothing more, and the user stays on this screen.
        if (authCheckOK) {
            onLoginSuccess();
        }
    }


    private void onLoginSuccess() {
        // Either refreshes the config before navigating, or navigates right away and then
        // dismisses the dialog.
        if (AppConfig.needsUpdateConfig()) {
            showLoading(ResourceUtil.getString(R.string.description_gxjgxx));
            // The refresh result is passed on but onConfigReady does not read it, so the flow
            // continues on success and on failure alike.
            AppConfig.session.refreshInfo((response, ex) -> {
                onConfigReady(response, ex);
            });

        } else {
            navigateAfterLogin();
            dismissLoading();
        }
    }

    /**
     * Shared tracker for the two post-login tasks. Both waits are created before the pending
     * callback is set, and the callback hides waiting, navigates and dismisses the dialog.
     */
    private FinishTracker waitTask = new FinishTracker("logInSuccess");
    private void onConfigReady(ServiceResponse response, Exception ex) {
        CommonUtils.updateCustomConfig(mActivity, waitTask.newWaiting("mWaitUpdateCustomConfig"));
        CommonUtils.checkActiveCourse(waitTask.newWaiting("mWaitCheckActiveCourse"));

        waitTask.setPendingCallback(new FinishCallback() {
            @Override
            public void onFinish(boolean success) {
                hideWaiting();
                navigateAfterLogin();
                dismissLoading();
            }
        });
    }

    /**
     * Mall mode starts MallActivity and does not finish this screen. Otherwise it opens the home
     * activity without animation, finishes this screen, and passes 0 and 0 to
     * overridePendingTransition to suppress the exit transition too.
     */
    private void navigateAfterLogin() {
        if (AppConfig.session.isMallMode()) {
            MallActivity.start(getActivity());
        } else {
            Intent intent = new Intent(getActivity(), AppConfig.appEntry.getHomeActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    private void showLoading(String hintString) {
        // Created once and reused; only the message changes between calls.
        if (loadingDialog == null) {
            loadingDialog = new TextLoadingDialog(this, R.layout.dialog_login_layout);
        }
        loadingDialog.setMessage(hintString);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Does nothing if the dialog was never created or is not showing, so it can be called on
        // any path.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void sendVerifyCode(String phone, FinishCallback callback) {
        // Requests a code of the password SMS type with null as the second argument. The checked
        // result goes to the callback as a boolean.
        ServiceHub.userService.sendVerifyCode(phone, null, UserService.eSMSType.password, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse data, Exception ex) {
                boolean bSuc = ResponseChecker.checkAndReport(mActivity, data, ex, ResourceUtil.getString(R.string.message_tst_send_verify_code), true);
                callback.onFinish(bSuc);
            }
        });
    }

    /**
     * The check passes a null message. A failed check or an empty or null server list reports
     * false. Otherwise the first server's domain is set globally and true is reported.
     */
    private void checkUserServers(String csPhone, FinishCallback callback) {
        ServiceHub.serverService.getUserServers(csPhone, new ResponseCallback<UserServerResponse>() {
            @Override
            public void onResponse(UserServerResponse data, Exception ex) {
                boolean bOK = ResponseChecker.check(RetrievePasswordLandV2Activity.this, data, ex, null);
                if (bOK) {
                    if (data.servers != null && data.servers.size() > 0) {
                        SServer server = data.servers.get(0);
                        GlobalConfig.setDomain(server.domain, true);
                        callback.onFinish(true);
                    } else {
                        callback.onFinish(false);
                    }
                } else {
                    callback.onFinish(false);
                }
            }
        });
    }

    private void hideKeyboard(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS is passed as the hide flag.
        if (token != null) {
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
