/*
 * Shows a dialog where the user types a mobile number and requests an SMS code for binding it,
 * then passes control on through OnNextStepListener. The get-code button checks the number. It
 * reuses a code that has not expired when VerifyCodeCache holds the same phone; otherwise it sends
 * an SMS and records phone, count and expiry in that shared cache before calling the listener. The
 * skip, back and not-tip actions all go through proceed(), which either dismisses or sends the
 * stored AuthResponse into the SessionManager flow chosen by flowType. onCreate creates the
 * SessionManager and finds the views before bindListeners wires handlers that use them.
 */
package com.quanevan.tyty.inst.activity;

import app.common.ToastUtils;
import app.schedule.DialogActivityBase;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.user.UserService;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.ColorFilterTextView;
import com.quanevan.tyty.common.tools.ActivityHelper;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoLinearLayout;

import callback.FinishCallback;

import tracking.ClickTracker;

import verify.VerifyCodeCache;

import resources.ResourceUtil;

/**
 * 绑定手机号弹框
 */
public class BindMobileDialog extends DialogActivityBase {

    /** 验证码已发送（或仍在有效期内）后进入下一步的回调 */
    public interface OnNextStepListener {
        /**
         * Both call sites in this dialog pass true for userNameExist, and the seventh argument
         * receives forceBind.
         */
        void onNextStep(boolean userNameExist, BaseActivity hostActivity, boolean isLandscape, String phone,
                        AuthResponse authResponse, int fromType, boolean hideSkipButton, String pendingAction);
    }

    /**
     * Seconds a sent code counts as valid; onCodeSent multiplies it by 1000, so the cached expiry
     * becomes now plus 60000 ms.
     */
    private static final int SMS_INTERVAL = 60;

    private BaseActivity hostActivity;
    private boolean landscape;
    /**
     * Shown in accountText when non-empty; the not-tip action reads the account back from that
     * text.
     */
    private String presetPhone;
    private final OnNextStepListener listener;
    /**
     * False with the short constructor and true with the long one; when false, bindViews hides the
     * not-tip text, the skip text and the divider.
     */
    private boolean skipEnabled;
    /**
     * Passed to routeAfterProfile and as the listener's seventh argument.
     */
    private boolean forceBind;
    private String action;
    /**
     * Stays null with the short constructor, which makes every proceed() call just dismiss.
     */
    private AuthResponse authResponse;
    /**
     * Selects the branch in proceed(); with the short constructor it keeps its default 0, which
     * falls to dismiss.
     */
    private int flowType;
    /**
     * Null until onCreate creates it, so proceed() depends on onCreate having run.
     */
    private SessionManager verifyFlow;

    private ColorFiltImageView backImage;
    private TextView accountText;
    private EditText mobileInput;
    private ColorFiltButton getCodeButton;
    private View lineView;
    private ColorFilterTextView notTipText;
    private ColorFiltImageView clearImage;
    private ColorFilterTextView skipText;

    private AutoLinearLayout mainLayout;
    private InputMethodManager inputMethod;
    /**
     * Kept in a field so onDetach can remove the same instance that bindViews added to the decor
     * view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Leaves authResponse null, flowType 0 and skipEnabled false, so the skip row is hidden and
     * proceed() only dismisses.
     */
    public BindMobileDialog(BaseActivity hostActivity, boolean landscape, String phone,
                            OnNextStepListener listener) {
        super(hostActivity, R.style.DiscoverDialog);
        this.hostActivity = hostActivity;
        this.presetPhone = phone;
        this.listener = listener;
        this.landscape = landscape;
    }

    /**
     * Sets skipEnabled to true and stores the auth data that proceed() later routes through
     * SessionManager.
     */
    public BindMobileDialog(BaseActivity hostActivity, boolean landscape, String phone,
                            AuthResponse authResponse, int desFlow, boolean profileNameNotEmpty,
                            String action, OnNextStepListener listener) {
        super(hostActivity, R.style.DiscoverDialog);
        this.hostActivity = hostActivity;
        this.presetPhone = phone;
        this.landscape = landscape;
        this.listener = listener;
        this.skipEnabled = true;
        this.forceBind = profileNameNotEmpty;
        this.flowType = desFlow;
        this.action = action;
        this.authResponse = authResponse;
    }

    /**
     * 获取对应账号{account}的不再提示存储键
     *
     * @param account 账号
     * @return 存储键
     */
    public static String notTipKeyOf(String account) {
        // A null or empty account falls back to the bare suffix, so all such accounts share one
        // key. Otherwise the account is lower-cased first, e.g. "AbC" gives "abcNotTipBindMobile".
        if (TextUtils.isEmpty(account)) return "NotTipBindMobile";
        return account.toLowerCase() + "NotTipBindMobile";
    }

    private void requestVerifyCode(String inputPhone) {
        // An invalid number is rejected with a toast before any network call or cache lookup.
        if (!CommonUtils.isValidPhone(inputPhone)) {
            ToastUtils.makeText(hostActivity, ResourceUtil.getString(R.string.message_tst_input_correct_phone_num), 0)
                    .show();
            return;
        }
        // If the cache holds this exact phone and its expiry is still ahead, the listener runs at
        // once with no new SMS. For example, a code sent 20 s ago for the same phone has 40 s
        // left, so no request is made.
        long expiredTime = VerifyCodeCache.getInstance().expireTime;
        if (inputPhone.equals(VerifyCodeCache.getInstance().phone)
                && expiredTime > System.currentTimeMillis()) {
            listener.onNextStep(true, hostActivity, landscape, inputPhone, authResponse, flowType,
                    forceBind, action);
            return;
        }
        // Sending is asynchronous; the result reaches onCodeSent together with the phone that was
        // typed.
        sendSmsCode(inputPhone, success -> onCodeSent(inputPhone, success));
    }

    private void onCodeSent(String phone, boolean success) {
        // Only a successful send updates the cache and moves on; on failure nothing further
        // happens here.
        if (success) {
            VerifyCodeCache.getInstance().phone = phone;
            // A new code restarts count at 0; VerifyCodeDialog reads this count together with the
            // cached phone when it resumes its countdown.
            VerifyCodeCache.getInstance().count = 0;
            VerifyCodeCache.getInstance().expireTime = System.currentTimeMillis() + SMS_INTERVAL * 1000;
            listener.onNextStep(true, hostActivity, landscape, phone, authResponse, flowType,
                    forceBind, action);
        }
    }

    private void proceed() {
        // Without an AuthResponse there is no flow to continue, so the dialog just closes.
        if (authResponse == null) {
            dismiss();
            return;
        }
        if (flowType == 1) {
            // flowType 1 runs the profile step first; its result decides in onVerifyResult whether
            // the switch dialog follows.
            verifyFlow.routeAfterProfile(authResponse, null, forceBind, action,
                    (userNameExist, modified) -> onVerifyResult(userNameExist, modified));
        } else if (flowType == 2) {
            // flowType 2 hands off to subject selection; this branch does not dismiss the dialog
            // itself.
            verifyFlow.chooseSubject(authResponse, action);
        } else if (flowType == 3) {
            // flowType 3 goes straight to the switch dialog, and its finish ends in onSkipped.
            verifyFlow.showSwitchDialog(authResponse, true, finished -> onFlowFinished(finished));
        } else {
            dismiss();
        }
    }

    private void onVerifyResult(boolean userNameExist, AuthResponse modified) {
        // Continues only when userNameExist is false. It prefers the modified response from the
        // profile step and falls back to the original when that is null.
        if (!userNameExist) {
            AuthResponse nextResponse = modified == null ? authResponse : modified;
            verifyFlow.showSwitchDialog(nextResponse, true, finished -> onFlowCompleted(finished));
        }
    }

    /**
     * The finished flag is ignored; every completion of the switch dialog is reported to
     * SessionManager as skipped.
     */
    private void onFlowFinished(boolean finished) {
        verifyFlow.onSkipped();
    }

    private void onFlowCompleted(boolean finished) {
        verifyFlow.onSkipped();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check covers a detach before bindViews created the listener.
        if (layoutListener != null) {
            getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The landscape flag chosen at construction picks one of two layouts; both must contain
        // every view id that bindViews looks up.
        setContentView(landscape
                ? R.layout.layout_bind_mobile_dialog_v2_land
                : R.layout.layout_bind_mobile_dialog_v2);
        // Taken from the host activity and used by hideKeyboard; it is set before any listener can
        // call that method.
        this.inputMethod = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created before the listeners are wired, because skip, back and not-tip all reach
        // proceed(), which uses it.
        this.verifyFlow = new SessionManager(hostActivity);
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        // Skip and back behave the same: both go through proceed().
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                proceed();
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                proceed();
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                mobileInput.setText("");
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);

                String phone = mobileInput.getText().toString();
                // An empty field gets a different toast from the invalid-number check in
                // requestVerifyCode.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showText(hostActivity, ResourceUtil.getString(R.string.description_qsrsjhm));
                    return;
                }
                // The keyboard is hidden before the request; the text is read again from the field
                // when passed on.
                hideKeyboard(getCodeButton.getWindowToken());
                requestVerifyCode(mobileInput.getText().toString());
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every edit first resets the button to the empty style; afterTextChanged then
                // picks its final background.
                ResourceUtil.setTextColor(getCodeButton, R.color.ls_color_white);
                ResourceUtil.setBackground(getCodeButton, R.drawable.bg_login_empty_gradient_port);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is highlighted only when the text is longer than 10 characters and
                // CommonUtils.isValidPhone accepts it. For example, a 10-character entry always
                // keeps the empty background. The text colour is the same in both branches.
                if (s.length() > 10 && CommonUtils.isValidPhone(mobileInput.getText().toString())) {
                    ResourceUtil.setTextColor(getCodeButton, R.color.ls_color_white);
                    ResourceUtil.setBackground(getCodeButton, R.drawable.bg_login_gradient_port);
                } else {
                    ResourceUtil.setTextColor(getCodeButton, R.color.ls_color_white);
                    ResourceUtil.setBackground(getCodeButton, R.drawable.bg_login_empty_gradient_port);
                }
                // The clear icon shows only while there is text to clear.
                if (s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.GONE);
                }
            }
        });

        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ClickTracker.onFocusChange(v, hasFocus);
                // While focused, the hint is removed and the clear icon follows the text. On
                // losing focus, the icon is hidden and the hint comes back.
                if (hasFocus) {
                    mobileInput.setHint("");
                    clearImage.setVisibility(TextUtils.isEmpty(mobileInput.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                    mobileInput.setHint(ResourceUtil.getString(R.string.description_qsrsjhm));
                }
            }
        });

        notTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                String account = accountText.getText().toString();
                // The opt-out flag is saved under the key for the shown account only when that
                // text is non-empty; proceed() runs either way.
                if (!TextUtils.isEmpty(account)) {
                    AppContext.preferences.saveByKey(notTipKeyOf(account), true);
                }
                proceed();
            }
        });

        // Any event 129 delivered to the host activity dismisses this dialog. VerifyCodeDialog
        // dispatches the same code, 129, on AppContext.hub.eventBus after a successful bind.
        hostActivity.registerEventHandler(129, (what, data) -> onDismissRequest(what, data));
    }

    private void onDismissRequest(int what, Object data) {
        // Both the event code and the data are ignored.
        dismiss();
    }

    private void bindViews() {
        backImage = (ColorFiltImageView) findViewById(R.id.user_back_img);
        accountText = (TextView) findViewById(R.id.tv_account);
        mobileInput = (EditText) findViewById(R.id.input_mobile);
        mainLayout = (AutoLinearLayout) findView(R.id.acl_main);
        // Attached to the window's decor view rather than mainLayout itself, and stored so
        // onDetach can detach it.
        layoutListener = new ActivityHelper(getBaseActivity()).createLayoutListener(mainLayout, 0, null);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);


        getCodeButton = (ColorFiltButton) findViewById(R.id.cfb_get_verification_code);
        // This listener removes itself after the first layout pass that gives the button a
        // non-zero height, and takes no other action.
        getCodeButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getCodeButton.getHeight() > 0) {
                    getCodeButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        lineView = findViewById(R.id.v_line);
        notTipText = (ColorFilterTextView) findViewById(R.id.tv_not_tip);
        clearImage = (ColorFiltImageView) findViewById(R.id.cfiv_clear);
        skipText = (ColorFilterTextView) findViewById(R.id.cftv_skip);
        // With no preset phone, the account text keeps its layout default, so the not-tip action
        // may save nothing.
        if (!TextUtils.isEmpty(presetPhone)) {
            accountText.setText(presetPhone);
        }
        if (!skipEnabled) {
            notTipText.setVisibility(View.INVISIBLE);
            skipText.setVisibility(View.INVISIBLE);
            lineView.setVisibility(View.INVISIBLE);
        }

        // The back image is always shown with the close icon, and pressing it goes through
        // proceed() like skip.
        backImage.setVisibility(View.VISIBLE);
        ResourceUtil.setImage(backImage, R.drawable.ls_icon_login_close);
    }

    private void sendSmsCode(String phone, FinishCallback callback) {
        // Requests a code of the bind SMS type; the response goes to onSmsSent with the caller's
        // callback.
        ServiceHub.apiRequests.requestSmsCode(phone, null, UserService.eSMSType.bind,
                (response, e) -> onSmsSent(callback, response, e));
    }

    private void onSmsSent(FinishCallback callback, ServiceResponse response, Exception e) {
        // The callback receives ResponseChecker's verdict on the response and exception, with the
        // send-code message as the text passed for reporting.
        callback.onFinish(ResponseChecker.check(hostActivity, response, e, ResourceUtil.getString(R.string.message_tst_send_verify_code), true));
    }

    private void hideKeyboard(IBinder windowToken) {
        // A null token means there is no window to take the keyboard from, so the call is skipped.
        if (windowToken != null) {
            inputMethod.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial ACTION_DOWN is checked, and the event always goes on to the base
        // handler, whether or not the keyboard was hidden.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (isTouchOutside(focused, event)) {
                hideKeyboard(focused.getWindowToken());
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isTouchOutside(View focused, MotionEvent event) {
        // Returns false when nothing is focused or the focus is not an EditText, so no keyboard
        // hide happens then. Otherwise the touch is compared with the view's window rectangle
        // using strict bounds; for a field at left 100 and width 200, x = 300 counts as outside.
        if (focused != null && focused instanceof EditText) {
            int[] locations = {0, 0};
            focused.getLocationInWindow(locations);
            int left = locations[0], top = locations[1];
            int bottom = top + focused.getHeight(), right = left + focused.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }
}
