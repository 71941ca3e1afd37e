/*
 * Base for a UI piece that lives inside a host BaseActivity rather than being one. It holds the
 * activity, an optional container and a root view, and forwards toasts, navigation, threading and
 * skin calls to that activity. Subclasses set rootView through setRootView and implement
 * onLoadData, which attach and detach both call after bindContainer. Skin calls go through
 * skinHandler, which starts as the activity itself. Event subscriptions added with addPendingTask
 * are kept until onDestroyView cancels them and drops the activity and skin handler; after that,
 * the null-checked helpers quietly do nothing.
 */
package ui.base;

import app.common.ToastUtils;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.quanevan.common.UI.activity.ActivityHost.ActivityResultCallback;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.AppGlobals;

import events.EventCallback;
import events.Subscription;

import resources.ResourceUtil;

import skin.SkinAttrs;

import theme.SkinApplier;
import theme.ThemeHelper;

import java.util.ArrayList;

/**
 * UI基础类，加了一些自己的方法
 */
public abstract class SubviewBase implements ThemeHelper {

    protected ViewGroup containerView;
    protected View rootView;
    protected BaseActivity activity;

    /**
     * Subscriptions made through addPendingTask; onDestroyView cancels each one and then empties
     * the list.
     */
    private ArrayList<Subscription> pendingTasks = new ArrayList<>();

    private SkinApplier skinHandler;

    public SubviewBase(BaseActivity activity) {
        this.activity = activity;
        // The activity itself serves as the skin applier, so BaseActivity must be a SkinApplier
        // for this assignment to compile.
        skinHandler = activity;
    }

    /**
     * 设置背景换肤
     */
    public void setBackgroundSkin(View view, @DrawableRes int defaultRes) {
        applySkin(view, SkinAttrs.BACKGROUND, defaultRes);
    }

    /**
     * 设置背景换肤
     */
    public void setBackgroundSkinSafe(View view, @DrawableRes int defaultRes) {
        // Applies the DRAWABLE skin type rather than BACKGROUND, and a ClassCastException raised
        // while applying it is ignored, so the call returns without effect.
        try {
            applySkin(view, SkinAttrs.DRAWABLE, defaultRes);
        } catch (ClassCastException e) {
        }
    }

    /**
     * 设置文字换肤
     */
    @Override
    public void setTextSkin(TextView view, @StringRes int defaultRes) {
        applySkin(view, SkinAttrs.TEXT, defaultRes);
    }

    /**
     * 设置文字颜色换肤
     */
    @Override
    public void setTextColorSkin(TextView view, @ColorRes int defaultColor) {
        applySkin(view, SkinAttrs.TEXT_COLOR, defaultColor);
    }

    private void applySkin(View view, String type, int resId) {
        // skinHandler is null after onDestroyView or when the subview was built with a null
        // activity; skin requests then log an error instead of failing.
        if (skinHandler != null) {
            skinHandler.applySkin(view, type, resId);
        } else {
            Log.e("UISubviewBase", "当前UI不支持更换皮肤");
        }

    }

    public void runOnUiThread(Runnable action) {
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    public void attach(ViewGroup viewGroup) {
        bindContainer(viewGroup);
        onLoadData();
    }

    public void detach() {
        // Clears the container and then runs onLoadData again, so subclasses get a load call on
        // both attach and detach and can tell them apart by whether containerView is null.
        bindContainer(null);
        onLoadData();
    }

    public boolean hasRootView() {

        return rootView != null;
    }

    public void showToastRes(int stringId) {
        ToastUtils.show(activity, ResourceUtil.getString(stringId));

    }

    public void postDelayed(Runnable action, int delayMillis) {
        // Posts on the app-wide handler; the runnable is not tracked in pendingTasks, so
        // onDestroyView does not remove it.
        AppGlobals.app.handler.postDelayed(action, delayMillis);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    public void showToast(String msg) {
        ToastUtils.show(getActivity(), msg);
    }

    public <TYPE> TYPE findViewById(int id) {
        // Unchecked cast to whatever type the caller assigns the result to; a mismatch fails with
        // ClassCastException at the call site, and rootView must already be set.
        return (TYPE) rootView.findViewById(id);
    }

    public void showToastResId(int stringId) {
        ToastUtils.showLong(activity, ResourceUtil.getString(stringId));

    }

    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public void showLongToast(String msg) {
        ToastUtils.showLong(getActivity(), msg);
    }

    protected View bindContainer(ViewGroup viewGroup) {
        this.containerView = viewGroup;
        // Only records the container and returns the current rootView unchanged, which is null
        // before setRootView.
        return rootView;
    }

    public void setViewShown(View view, boolean show) {
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public View getRootView() {
        return rootView;
    }

    public String getStringRes(int resourceId) {
        return getActivity().getString(resourceId);
    }

    protected abstract void onLoadData();

    public void onDestroyView() {
        activity = null;
        skinHandler = null;
        // Cancels every subscription made through addPendingTask so no event callback reaches this
        // subview after it is destroyed.
        for (Subscription subscription : pendingTasks) {
            subscription.cancel();
        }
        pendingTasks.clear();
    }

    public void onStart() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onStop() {

    }

    public void onRefresh() {

    }

    public void onVisibilityChanged(boolean visible) {
    }

    protected void addPendingTask(int requestCode, EventCallback callback) {
        Subscription task = AppGlobals.app.events.subscribe(requestCode, callback);
        pendingTasks.add(task);
    }

    public boolean isRootViewReady() {
        return rootView != null;
    }

    /**
     * 设置根布局
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void startActivityForResult(Intent intent, ActivityResultCallback callback) {
        if (activity != null) {
            activity.startForResult(intent, callback);
        }
    }
}
