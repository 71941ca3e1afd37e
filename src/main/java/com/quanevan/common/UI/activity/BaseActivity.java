package com.quanevan.common.UI.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.quanevan.common.app.AppGlobals;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import app.common.ToastUtils;
import events.EventCallback;
import events.Subscription;
import skin.SkinAttrs;
import theme.SkinApplier;

/**
 * The base of the app's screens: results by callback, one loading dialog, event subscriptions
 * that end with the screen, skin setters and a swipe-from-the-left-edge back gesture.
 */
public class BaseActivity extends AppCompatActivity implements ActivityHost, SkinApplier {
    /** How the screen was entered, from the Intent's "entryType" extra. */
    public static final String EXTRA_ENTRY_TYPE = "entryType";
    /** True when the screen was opened by the login flow. */
    public static final String EXTRA_FROM_LOGIN = "fromLogin";
    private static final int FIRST_RESULT_REQUEST = 0x4000;

    public final BaseActivity activity = this;
    /** 同一个对象的几个旧名字 */
    protected final BaseActivity context = this;
    protected final BaseActivity mActivity = this;
    protected final BaseActivity mContext = this;
    protected final BaseActivity hostActivity = this;
    /** The view laid over the content while it is blocked, if any. */
    protected View overlay;
    /** The content root (android.R.id.content) once a content view is set. */
    public View rootContainer;
    private boolean requestingPermission;
    private final SparseArray<ActivityResultCallback> resultCallbacks = new SparseArray<>();
    private int nextRequestCode = FIRST_RESULT_REQUEST;
    private final LoadingHelper loadingHelper = new LoadingHelper(this);
    private final List<Subscription> subscriptions = new ArrayList<>();
    private GestureDetector swipeDetector;
    private boolean exited;
    private boolean released;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useImmersiveMode()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    public BaseActivity getBaseActivity() {
        return this;
    }

    public BaseActivity getHostActivity() {
        return this;
    }

    public BaseActivity currentActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /** The screen as the starter of other screens. */
    public ActivityHost getActivityHost() {
        return this;
    }

    public ActivityHost getHost() {
        return this;
    }

    public ActivityHost getResultHelper() {
        return this;
    }

    public ActivityHost getActivityForResult() {
        return this;
    }

    public int getEntryType() {
        return getIntent().getIntExtra(EXTRA_ENTRY_TYPE, 0);
    }

    public boolean isFromLogin() {
        return getIntent().getBooleanExtra(EXTRA_FROM_LOGIN, false);
    }

    public void setRequestingPermission(boolean requesting) {
        requestingPermission = requesting;
    }

    /** Neither finishing nor destroyed. */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Resumed: the screen is the one the user sees and works with. */
    public boolean isForeground() {
        return getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED);
    }

    /** The screen's name as other screens and the tracker record where the user came from. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** One of ActivityInfo.SCREEN_ORIENTATION_*. */
    public void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootContainer = findViewById(android.R.id.content);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        rootContainer = findViewById(android.R.id.content);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        rootContainer = findViewById(android.R.id.content);
    }

    public void finishPage() {
        finish();
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // ---------- 启动界面并回调结果 ----------

    @Override
    public void startForResult(Intent intent, ActivityResultCallback callback) {
        int requestCode = nextRequestCode++;
        if (callback != null) {
            resultCallbacks.put(requestCode, callback);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void launch(Intent intent, ActivityResultCallback callback) {
        startForResult(intent, callback);
    }

    public void launchForResult(Intent intent, ActivityResultCallback callback) {
        startForResult(intent, callback);
    }

    public void startActivityForCallback(Intent intent, ActivityResultCallback callback) {
        startForResult(intent, callback);
    }

    public void startActivityWithCallback(Intent intent, ActivityResultCallback callback) {
        startForResult(intent, callback);
    }

    public void startWithCallback(Intent intent, ActivityResultCallback callback) {
        startForResult(intent, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.get(requestCode);
        if (callback != null) {
            resultCallbacks.remove(requestCode);
            callback.onActivityResult(resultCode, data);
        }
    }

    // ---------- 加载框 ----------

    public LoadingHelper getLoadingHelper() {
        return loadingHelper;
    }

    public void showLoading() {
        loadingHelper.showLoading();
    }

    public void hideLoading() {
        loadingHelper.hideLoading();
    }

    public void showLoadingDialog() {
        showLoading();
    }

    public void hideLoadingDialog() {
        hideLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void showProgress() {
        showLoading();
    }

    /** cancelable: whether Back closes the loading dialog. */
    public void showProgress(boolean cancelable) {
        loadingHelper.showLoading(cancelable);
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    public void dismissProgress() {
        hideLoading();
    }

    public void hideWaiting() {
        hideLoading();
    }

    /** Busy screens show the loading dialog. */
    public void setBusy(boolean busy) {
        if (busy) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    public void setLoading(boolean loading) {
        setBusy(loading);
    }

    // ---------- 提示 ----------

    public void showToast(String message) {
        ToastUtils.show(this, message);
    }

    public void showToast(int stringId) {
        ToastUtils.show(this, getString(stringId));
    }

    // ---------- 事件 ----------

    /** The callback runs on the main thread until the screen is destroyed. */
    public void registerEvent(int eventId, EventCallback callback) {
        subscriptions.add(AppGlobals.app.events.subscribe(eventId, callback));
    }

    /** A result that arrives as an event, e.g. a saved file. */
    public void registerResultCallback(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    public void registerEventHandler(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    public void addRequestHandler(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }

    public void registerEventListener(EventCallback callback, int... eventIds) {
        for (int eventId : eventIds) {
            registerEvent(eventId, callback);
        }
    }

    // ---------- 换肤 ----------

    @Override
    public void applySkin(View view, String type, int resId) {
        switch (type) {
            case SkinAttrs.BACKGROUND:
                view.setBackgroundResource(resId);
                break;
            case SkinAttrs.DRAWABLE:
                ((ImageView) view).setImageResource(resId);
                break;
            case SkinAttrs.TEXT:
                ((TextView) view).setText(resId);
                break;
            case SkinAttrs.TEXT_COLOR:
                ((TextView) view).setTextColor(ContextCompat.getColor(this, resId));
                break;
        }
    }

    public void applyText(TextView view, int stringId) {
        applySkin(view, SkinAttrs.TEXT, stringId);
    }

    public void setTextRes(TextView view, int stringId) {
        applyText(view, stringId);
    }

    public void applyImage(ImageView view, int drawableId) {
        applySkin(view, SkinAttrs.DRAWABLE, drawableId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    // ---------- 子类可覆盖 ----------

    /** Draws under the system bars. */
    protected boolean useImmersiveMode() {
        return false;
    }

    /** Whether a swipe from the left edge goes back. */
    protected boolean enableSwipeBack() {
        return true;
    }

    protected boolean isSwipeEnabled() {
        return enableSwipeBack();
    }

    /**
     * Shows the screen's data afresh, e.g. after a setting it depends on changed. By default the
     * screen is rebuilt from its Intent; screens that can reload in place override this.
     */
    public void refreshPage() {
        recreate();
    }

    /** Frees what the screen holds; runs once while the screen is destroyed. */
    protected void onRelease() {
    }

    /** The screen is leaving for good (finishing); runs once after onRelease. */
    protected void onExitActivity() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeEnabled()) {
            if (swipeDetector == null) {
                swipeDetector = new GestureDetector(this, new SwipeBackListener());
            }
            swipeDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Frees what the screen holds (its event subscriptions, its loading dialog, then onRelease)
     * ahead of its destruction; runs once, and onDestroy does not run it again.
     */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        for (Subscription subscription : subscriptions) {
            subscription.cancel();
        }
        subscriptions.clear();
        loadingHelper.hideLoading();
        onRelease();
    }

    @Override
    protected void onDestroy() {
        release();
        if (isFinishing() && !exited) {
            exited = true;
            onExitActivity();
        }
        super.onDestroy();
    }

    /** A fling to the right that starts within 24dp of the left edge. */
    private class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
            if (down == null || up == null) {
                return false;
            }
            float edge = 24 * getResources().getDisplayMetrics().density;
            float dx = up.getX() - down.getX();
            float dy = Math.abs(up.getY() - down.getY());
            if (down.getX() < edge && dx > edge * 4 && dx > dy * 2) {
                onBackPressed();
                return true;
            }
            return false;
        }
    }

    /**
     * 界面的加载框：显示中再显示不会叠加。
     */
    public static class LoadingHelper {
        private final Activity activity;
        private LoadingDialog dialog;

        public LoadingHelper(Activity activity) {
            this.activity = activity;
        }

        public void showLoading() {
            showLoading(false);
        }

        public void showLoading(boolean cancelable) {
            if (activity.isFinishing()) {
                return;
            }
            if (dialog == null) {
                dialog = new LoadingDialog(activity);
            }
            dialog.setCancelable(cancelable);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        public void hideLoading() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

    }
}
