/*
 * Shows a login QR code and polls its state until another device completes or cancels the login.
 * onCreate calls loadQrCode, whose reply encodes the key into a bitmap, stores qrCodeKey and
 * expiryTime and starts checkQrStatus. While the server reports create or waiting, checkQrStatus
 * posts a message to ScanCodeHandler, whose handleMessage calls checkQrStatus again 500 ms later.
 * The qrCodeKey field works as the shared stop switch: cancelLogin and onDestroy set it to null,
 * and checkQrStatus returns at once when it is null. Leaving through back or either button cancels
 * a live code on the server before finishing.
 */
package com.quanevan.tyty.inst.activity;

import app.common.ToastUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.scanCode.model.QRCodeInfo;
import com.quanevan.service.scanCode.model.eQrCodeStatus;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.zhy.autolayout.AutoConstraintLayout;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import qrcode.QrCodeEncoder;

import java.lang.ref.WeakReference;

import tracking.ClickTracker;

import resources.ResourceUtil;

/**
 * 扫码登录
 * */
public class ScanCodeToLoginV2Activity extends BaseActivity {


    /**
     * Static nested handler that holds the activity only through a WeakReference, so a queued poll
     * does not keep a finished activity reachable; if the activity has been collected, the message
     * is dropped.
     */
    private static class ScanCodeHandler extends Handler {

        private WeakReference<ScanCodeToLoginV2Activity> activityRef;

        ScanCodeHandler(ScanCodeToLoginV2Activity activity) {
            activityRef = new WeakReference<ScanCodeToLoginV2Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // The message carries no data, so each poll re-reads the current fields; a refreshed
            // code is therefore polled with its own key and expiry.
            ScanCodeToLoginV2Activity activity = activityRef.get();
            if (activity != null) {
                activity.checkQrStatus(activity.qrCodeKey, activity.expiryTime);
            }
            super.handleMessage(msg);
        }
    }

    private String targetClassName;
    private SessionManager presenter;
    private String loginActionKey = "";

    /**
     * Key of the code on screen. Null or empty means there is no live code, and null stops the
     * polling loop in checkQrStatus.
     */
    private String qrCodeKey;

    /**
     * Expiry of the current code, compared against System.currentTimeMillis() in checkQrStatus; it
     * is reset to 0 when the code is cancelled or the activity is destroyed.
     */
    private long expiryTime;

    /**
     * Set in onDestroy so that a loadQrCode reply arriving afterwards returns before touching any
     * view.
     */
    private boolean destroyed;

    private TextView titleText;
    /**
     * Built during field initialisation with this activity. Every delayed poll goes through it,
     * and onDestroy clears its queue.
     */
    private ScanCodeHandler handler = new ScanCodeHandler(this);
    private ImageView codeImage, guideImage,scanCodeLoginButton;
    private View invalidView;
    private AutoLinearLayout refreshLayout;
    private AutoConstraintLayout createCodeLayout;
    private TextView codeTip;
    private AutoRelativeLayout backParent;


    /**
     * Only login_action_key is put in the intent, so on this path the targetClassName extra read
     * in onCreate is null.
     */
    public static void start(BaseActivity activity, String loginActionKey) {
        Intent intent = new Intent(activity, ScanCodeToLoginV2Activity.class);
        intent.putExtra("login_action_key", loginActionKey);
        activity.startActivity(intent);
    }

    /**
     * Asks the server to mark the code expired, then clears the key and expiry and finishes,
     * whatever the outcome. Only a non-null reply that reports failure shows its message as a
     * toast; a null reply finishes without one.
     */
    public void cancelLogin(String QrCodeKey) {
        showLoading();
        ServiceHub.scanCodeService.cancelLoginByScanCode(QrCodeKey, eQrCodeStatus.expired, new ResponseCallback<ServiceResponse>() {
            @Override
            public void onResponse(ServiceResponse response, Exception e) {
                if (response != null && !response.isSucess()) {
                    ToastUtils.show(ScanCodeToLoginV2Activity.this, response.message);
                }
                hideLoading();
                // Nulling the key here also makes any poll that is already queued stop at the null
                // check in checkQrStatus.
                qrCodeKey = null;
                expiryTime = 0;
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back area and the scan button: with no code there is nothing to cancel
        // on the server, so the screen closes at once.
        if (TextUtils.isEmpty(qrCodeKey)) {
            finish();
        } else {
            cancelLogin(qrCodeKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code_to_login_v2);

        targetClassName = getIntent().getStringExtra("targetClassName");
        loginActionKey = getIntent().getStringExtra("login_action_key");
        // The presenter receives targetClassName and loginActionKey here and is used later only
        // when the code reaches the done state.
        presenter = new SessionManager(getActivity());
        presenter.setAccount(targetClassName, loginActionKey);

        /***标题**/
        titleText = (TextView) findView(R.id.tv_title1);
        backParent = (AutoRelativeLayout) findView(R.id.user_back_parent);
        scanCodeLoginButton = (ImageView) findView(R.id.tv_scanning_code_login);

        backParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (TextUtils.isEmpty(qrCodeKey)) {
                    finish();
                } else {
                    cancelLogin(qrCodeKey);
                }
            }
        });

        // This button does not start a scan. Like the back area, it cancels any live code and
        // closes the screen.
        scanCodeLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                if (TextUtils.isEmpty(qrCodeKey)) {
                    finish();
                } else {
                    cancelLogin(qrCodeKey);
                }
            }
        });

        /**指示图片**/
        guideImage = (ImageView) findView(R.id.iv_guide);
        AppContext.prepareResources();
        ResourceUtil.loadImage(guideImage, R.drawable.login_tip_direction);

        codeImage = (ImageView) findView(R.id.iv_code);
        invalidView = findView(R.id.view_invalid);
        refreshLayout = (AutoLinearLayout) findView(R.id.ll_refresh_code);
        codeTip = (TextView) findView(R.id.ll_code_tip);
        createCodeLayout = (AutoConstraintLayout) findView(R.id.cl_code_create);

        // The first fetch happens during onCreate. refreshLayout, which is shown when a code
        // expires, runs the same fetch again.
        loadQrCode();

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClick(v);
                loadQrCode();
            }
        });
    }

    /**
     * Fetches a new code from the service. The loading indicator shown here is hidden only if the
     * reply arrives while the activity is still alive.
     */
    private void loadQrCode() {
        showLoading();
        ServiceHub.scanCodeService.loadQrCode(new ResponseCallback<QRCodeInfo>() {
            @Override
            public void onResponse(QRCodeInfo response, Exception e) {
                if (destroyed) {
                    return;
                }
                hideLoading();
                // A null reply, or one without a code, leaves the previous views and key in place,
                // so after a failed refresh the expired overlay and the refresh button stay
                // visible.
                if (response != null && response.getQrCode() != null) {
                    codeImage.setVisibility(View.VISIBLE);
                    guideImage.setVisibility(View.VISIBLE);
                    codeTip.setVisibility(View.VISIBLE);
                    invalidView.setVisibility(View.GONE);
                    titleText.setText("打开APP扫描二维码");
                    refreshLayout.setVisibility(View.GONE);
                    codeImage.setImageBitmap(QrCodeEncoder.encode(response.getQrCode().getQrCodeKey(), null));
                    // The key must be stored before checkQrStatus runs, because that method tests
                    // the field, not its argument, for null.
                    qrCodeKey = response.getQrCode().getQrCodeKey();
                    expiryTime = response.getQrCode().getExpiryTime();
                    checkQrStatus(qrCodeKey, expiryTime);
                }

            }
        });
    }

    /**
     * Decides one step of the polling loop. A null field key ends the loop. A locally expired code
     * shows the expired state without a network call. Otherwise the server status chooses between
     * polling again, showing expiry, reloading or logging in.
     */
    private void checkQrStatus(String qrCodeKey, long expiryTime) {

        if (this.qrCodeKey == null) {
            return;
        } else if ( expiryTime <= System.currentTimeMillis()-1000l){
            codeImage.setVisibility(View.VISIBLE);
            guideImage.setVisibility(View.VISIBLE);
            codeTip.setVisibility(View.VISIBLE);
            invalidView.setVisibility(View.VISIBLE);
            titleText.setText(ResourceUtil.getString(R.string.description_scan_code_overdue_tip));
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            ServiceHub.scanCodeService.checkQrCode(qrCodeKey, new ResponseCallback<QRCodeInfo>() {
                @Override
                public void onResponse(QRCodeInfo response, Exception e) {
                    // A null reply, a missing code or any status not handled below schedules
                    // nothing, so the loop ends there with no visible change.
                    if (response != null && response.getQrCode() != null) {

                        if (response.getQrCode().getQrCodeStatus() == eQrCodeStatus.create) {
                            // The code has not been scanned yet, so the handler asks again in 500
                            // ms, calling checkQrStatus with the current fields.
                            handler.sendEmptyMessageDelayed(0, 500);

                        } else if (response.getQrCode().getQrCodeStatus() == eQrCodeStatus.expired) {
                            // Server-side expiry shows the same overlay and refresh button as the
                            // local expiry check and posts no further poll.
                            codeImage.setVisibility(View.VISIBLE);
                            guideImage.setVisibility(View.VISIBLE);
                            codeTip.setVisibility(View.VISIBLE);
                            invalidView.setVisibility(View.VISIBLE);
                            titleText.setText(ResourceUtil.getString(R.string.description_scan_code_overdue_tip));
                            refreshLayout.setVisibility(View.VISIBLE);

                        } else if (response.getQrCode().getQrCodeStatus() == eQrCodeStatus.waiting) {
                            // A waiting code keeps polling at the same 500 ms interval and also
                            // reveals createCodeLayout.
                            createCodeLayout.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(0, 500);

                        } else if (response.getQrCode().getQrCodeStatus() == eQrCodeStatus.cancel) {
                            createCodeLayout.setVisibility(View.VISIBLE);
                            // On cancel a fresh code is fetched, which replaces the key and
                            // restarts the loop.
                            loadQrCode();

                        } else if (response.getQrCode().getQrCodeStatus() == eQrCodeStatus.done) {
                            // Terminal state: no further poll is posted, and the login is handed
                            // to the presenter with the scanned key.
                            presenter.loginWithScanCode(isFromLogin(), qrCodeKey);

                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Together with nulling qrCodeKey and clearing the handler queue, this ends the loop. A
        // pending checkQrCode reply may still post one message, but that poll returns at the null
        // key check.
        destroyed = true;
        qrCodeKey = null;
        expiryTime = 0;
        handler.removeCallbacksAndMessages(null);
    }
}
