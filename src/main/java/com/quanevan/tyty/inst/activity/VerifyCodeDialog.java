/*
 * Shows a dialog for entering the SMS code sent to a phone number and binding that number to the
 * account. On creation it displays the masked number, then either resumes the countdown from the
 * expiry in the shared VerifyCodeCache or sends a fresh code, and only then wires the listeners.
 * When the split code input is complete it calls the bind API. On success it stores the mobile in
 * the session, dispatches event 129, and then continues the SessionManager flow chosen by flowType
 * or notifies OnVerifiedListener, depending on which constructor built the dialog. Detaching when
 * no login token existed at creation reloads the global config and clears the login state.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.schedule.DialogActivityBase;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.global.GlobalConfig;
import com.quanevan.service.user.UserService;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.SplitEditTextActivity;
import com.quanevan.tyty.common.ui.base.GetVerificationButton;
import com.quanevan.tyty.inst.R;

import callback.FinishCallback;

import tracking.ClickTracker;

import verify.VerifyCodeCache;

import resources.ResourceUtil;

/**
 * 输入验证码弹框
 */
public class VerifyCodeDialog extends DialogActivityBase {
    public interface OnVerifiedListener {
        void onVerified();
    }

    private BaseActivity hostActivity;
    private String phone;
    private OnVerifiedListener listener;
    /**
     * Holds the intent extra name that onCreate uses to read the target passed to
     * SessionManager.setAccount.
     */
    private String targetKey;
    private String pendingAction = "";
    private GetVerificationButton resendButton;
    private ColorFiltImageView backImage;
    private boolean keepOpen;
    private SplitEditTextActivity codeInput;
    private TextView accountText;
    private boolean landscape;
    /**
     * Set in onCreate from whether a user token exists; when false, onDetach runs the logout
     * cleanup.
     */
    private boolean loggedIn;
    private String actionKey;
    private AuthResponse authResponse;
    private int flowType;
    private boolean forceBind;
    private SessionManager verifyFlow;
    /**
     * False with the listener constructor and true without it; onTextComplete uses it to choose
     * between proceedFlow and listener.onVerified.
     */
    private boolean useBindApi;
    private InputMethodManager inputMethod;

    /**
     * Sets useBindApi to false, so a successful bind reports to the given listener instead of
     * continuing the flow.
     */
    public VerifyCodeDialog(BaseActivity hostActivity, boolean landscape, String phone,
                            AuthResponse authResponse, int desFlow, boolean profileNameNotEmpty,
                            String action, OnVerifiedListener listener) {
        super(hostActivity, R.style.DiscoverDialog);
        this.hostActivity = hostActivity;
        this.phone = phone;
        this.landscape = landscape;
        this.keepOpen = true;
        this.forceBind = profileNameNotEmpty;
        this.flowType = desFlow;
        this.listener = listener;
        this.useBindApi = false;
        this.actionKey = action;
        this.authResponse = authResponse;
    }

    /**
     * Takes no listener, so listener stays null; useBindApi is set to true so completion goes to
     * proceedFlow and the listener is never used.
     */
    public VerifyCodeDialog(BaseActivity hostActivity, boolean landscape, String phone,
                            AuthResponse authResponse, int desFlow, boolean profileNameNotEmpty,
                            String action) {
        super(hostActivity, R.style.DiscoverDialog);
        this.hostActivity = hostActivity;
        this.phone = phone;
        this.landscape = landscape;
        this.keepOpen = true;
        this.forceBind = profileNameNotEmpty;
        this.flowType = desFlow;
        this.useBindApi = true;
        this.actionKey = action;
        this.authResponse = authResponse;
    }

    /**
     * Needs a non-null phone longer than 10 characters. It keeps indices 0–2 and 7–10 and puts "
     * **** " in place of 3–6; e.g. "12345678901" becomes "123 **** 8901". Characters past index 10
     * are dropped, and an input of 10 or fewer characters gives an empty string.
     */
    public static String maskPhone(String phone) {
        StringBuffer maskedPhone = new StringBuffer();
        if (phone.length() > 10) {
            maskedPhone.append(phone.substring(0, 3))
                    .append(phone.substring(3, 7).replace(phone.substring(3, 7), " **** "))
                    .append(phone.substring(7, 11));
            return maskedPhone.toString();
        }
        return "";
    }

    /** 验证码未过期时继续倒计时，否则重新发送验证码 */
    private void startOrResumeCountdown() {
        long expiredTime = VerifyCodeCache.getInstance().expireTime;
        String verifyPhone = VerifyCodeCache.getInstance().phone;
        int count = VerifyCodeCache.getInstance().count;
        // The null checks protect the equals call; this branch is taken when the cache belongs to
        // another number or its count is 0.
        if (verifyPhone == null || phone == null || !verifyPhone.equals(phone) || count == 0) {
            // While the cached expiry is ahead, the countdown resumes from the whole seconds left;
            // e.g. 42700 ms remaining gives startCountdown(42), because the division truncates.
            if (expiredTime > System.currentTimeMillis()) {
                long diff = expiredTime - System.currentTimeMillis();
                resendButton.startCountdown((int) (diff / 1000));

            } else {
                // Otherwise a new code is requested. Only a successful send stamps the cache with
                // this phone, count 0 and an expiry 60000 ms ahead, and starts a 60-second
                // countdown.
                sendSmsCode(phone, new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            VerifyCodeCache.getInstance().phone = phone;
                            VerifyCodeCache.getInstance().count = 0;
                            VerifyCodeCache.getInstance().expireTime = System.currentTimeMillis() + 60 * 1000;
                            resendButton.startCountdown(60);
                        }
                    }
                });
            }
        } else {
            if (expiredTime > System.currentTimeMillis()) {
                long diff = expiredTime - System.currentTimeMillis();
                resendButton.startCountdown((int) (diff / 1000));
            } else {
                sendSmsCode(phone, new FinishCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            VerifyCodeCache.getInstance().phone = phone;
                            VerifyCodeCache.getInstance().count = 0;
                            VerifyCodeCache.getInstance().expireTime = System.currentTimeMillis() + 60 * 1000;
                            resendButton.startCountdown(60);
                        }
                    }
                });
            }
        }
    }

    private void proceedFlow() {
        // With no AuthResponse, or with a flowType outside 1–3, it calls onDetach directly. This
        // runs the logged-out cleanup there rather than going through dismiss.
        if (authResponse == null) {
            onDetach();
            return;
        }
        if (flowType == 1) {
            // flowType 1 runs the profile step, and onVerifyResult may then open the switch
            // dialog.
            verifyFlow.routeAfterProfile(authResponse, null, forceBind, actionKey,
                    (userNameExist, modified) -> onVerifyResult(userNameExist, modified));
        } else if (flowType == 2) {
            // flowType 2 hands off to subject selection without closing this dialog.
            verifyFlow.chooseSubject(authResponse, actionKey);
        } else if (flowType == 3) {
            // flowType 3 opens the switch dialog, whose completion ends in onSkipped.
            verifyFlow.showSwitchDialog(authResponse, true, finished -> onFlowFinished(finished));
        } else {
            onDetach();
        }
    }

    private void bindListeners() {
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // A resend tap does not always send: while the cached expiry is ahead it only
                // restarts the countdown from the time left.
                startOrResumeCountdown();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                // Back does not just close the dialog; it continues the flow the same way a
                // completed bind does.
                proceedFlow();
            }
        });

        codeInput.setOnTextInputListener(new SplitEditTextActivity.OnTextInputListener() {
            @Override
            public void onTextChanged(String text, int position) {

            }

            @Override
            public void onTextComplete(String text) {
                String registPhone = phone;
                if (useBindApi) {
                    bindPhone(registPhone, text, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            // bindPhone calls back only after a successful check, so these updates
                            // run only after the mobile is bound.
                            AppContext.session.userInfo.mobile = phone;
                            AppContext.hub.eventBus.dispatch(129, null);
                            proceedFlow();
                        }
                    });
                } else {
                    bindPhone(registPhone, text, new FinishCallback() {
                        @Override
                        public void onFinish(boolean success) {
                            AppContext.session.userInfo.mobile = phone;
                            AppContext.hub.eventBus.dispatch(129, null);
                            // Only the listener constructor reaches this branch, which is why
                            // listener is non-null here.
                            listener.onVerified();
                        }
                    });
                }
            }
        });

    }

    private void bindPhone(String registPhone, String verificationCode, FinishCallback callback) {
        // The callback is invoked only when ResponseChecker.check passes, and always with true;
        // after a failure nothing in this dialog reacts. The session mobile is set before the
        // callback runs.
        ServiceHub.apiRequests.bindMobile(registPhone, verificationCode, null, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception e) {
                boolean isSuccess = ResponseChecker.check(hostActivity, response, e, ResourceUtil.getString(R.string.message_tst_bind_phone), true);
                if (isSuccess) {
                    AppContext.session.userInfo.mobile = registPhone;
                    callback.onFinish(true);
                }
            }
        });
    }

    private void bindViews() {
        resendButton = (GetVerificationButton) findViewById(R.id.verification_btn);
        backImage = (ColorFiltImageView) findViewById(R.id.user_back_img);
        accountText = (TextView) findViewById(R.id.tv_account);
        codeInput = (SplitEditTextActivity) findViewById(R.id.split_edit_text);
        // A phone of 10 or fewer characters produces an empty masked string, so the account line
        // shows blank.
        String maskedPhone = maskPhone(phone);
        accountText.setText(maskedPhone);


    }

    private void sendSmsCode(String phone, FinishCallback callback) {
        // Requests a bind-type SMS and forwards ResponseChecker's verdict, which can be false, to
        // the callback.
        ServiceHub.apiRequests.requestSmsCode(phone, null, UserService.eSMSType.bind, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception e) {
                boolean isSuccess = ResponseChecker.check(hostActivity, response, e, ResourceUtil.getString(R.string.message_tst_send_verify_code), true);
                callback.onFinish(isSuccess);
            }
        });
    }

    private void hideKeyboard(IBinder windowToken) {
        // Skips the call when there is no window token to hide the keyboard from.
        if (windowToken != null) {
            inputMethod.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On ACTION_DOWN outside the focused EditText the keyboard is hidden; the event still
        // reaches the base handler.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (isTouchOutside(focused, event)) {
                hideKeyboard(focused.getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(View focused, MotionEvent event) {
        // Anything other than a focused EditText reports false. Strict bounds mean a touch exactly
        // on an edge of the field's window rectangle counts as outside.
        if (focused != null && focused instanceof EditText) {
            int[] locations = {0, 0};
            focused.getLocationInWindow(locations);
            int left = locations[0], top = locations[1];
            int bottom = top + focused.getHeight(), right = left + focused.getWidth();
            boolean inside = event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom;
            if (inside) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void onFlowFinished(boolean finished) {
        // The finished flag is ignored; completion is always reported to SessionManager as
        // skipped.
        verifyFlow.onSkipped();
    }

    private void onVerifyResult(boolean userNameExist, AuthResponse modified) {
        // Only a missing user name continues to the switch dialog, using the modified response
        // when present and otherwise the original.
        if (!userNameExist) {
            AuthResponse nextResponse = modified == null ? authResponse : modified;
            verifyFlow.showSwitchDialog(nextResponse, true, finished -> onFlowCompleted(finished));
        }
    }

    private void onFlowCompleted(boolean finished) {
        verifyFlow.onSkipped();
    }

    @Override
    public void onDetach() {
        // loggedIn is false until onCreate sets it, so a detach before creation also runs this
        // cleanup. The cleanup happens before the base detach.
        if (!loggedIn) {
            SessionManager.loadGlobalConfig();
            SessionManager.clearLoginState();
        }
        super.onDetach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(landscape
                ? R.layout.layout_input_verification_dialog_v2_land
                : R.layout.layout_input_verification_dialog_v2);
        this.inputMethod = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Captured once at creation, so a token that appears later does not stop the cleanup in
        // onDetach.
        this.loggedIn = !TextUtils.isEmpty(GlobalConfig.config.user.token);
        this.verifyFlow = new SessionManager(getBaseActivity());
        this.targetKey = "targetClassName";
        // The login screen's target and action, as UserLoginV2Activity passes them.
        this.verifyFlow.setAccount(hostActivity.getIntent().getStringExtra(targetKey), hostActivity.getIntent().getStringExtra("login_action_key"));
        this.pendingAction = "login_action_key";
        // Order matters here: bindViews must find resendButton before startOrResumeCountdown can
        // start it, and verifyFlow must exist before the listeners can reach proceedFlow.
        bindViews();
        startOrResumeCountdown();
        bindListeners();
    }
}
