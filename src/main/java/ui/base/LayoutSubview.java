package ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;

import events.EventCallback;

/**
 * 由一个布局撑起的页面片段。布局在第一次放进容器时才创建，之后依次调用 initContent /
 * onBindViews / onInitViews / onInitView / initView / initViews / onViewCreated / loadWebView，
 * 子类按习惯覆盖其中一个。这是 BaseSubview 的非泛型主体：按原始类型继承 BaseSubview 的页面
 * 也能用到这里的泛型方法。
 */
public abstract class LayoutSubview extends SubviewBase {
    private final int layoutId;
    /** The screen the page was made for. */
    protected BaseActivity baseActivity;
    private boolean released;

    public LayoutSubview(BaseActivity activity, int layoutId) {
        super(activity);
        this.baseActivity = activity;
        this.layoutId = layoutId;
        bindPresenter();
    }

    /** Binds the page's presenter, if it has one; runs at creation and when the view is built. */
    protected void bindPresenter() {
    }

    /** Lets the presenter go; runs once on release. */
    protected void unbindPresenter() {
    }

    public BaseActivity getHostActivity() {
        return getActivity();
    }

    public BaseActivity getBaseActivity() {
        return getActivity();
    }

    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    /** The page's root view, null until it is first attached. */
    public View getContentRoot() {
        return getRootView();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    // ---------- 放进容器 ----------

    /** Builds the page on first use and shows it in the parent, leaving any former parent. */
    public void attachTo(ViewGroup parent) {
        attach(parent);
    }

    public void attachParent(ViewGroup parent) {
        attachTo(parent);
    }

    @Override
    protected void onLoadData() {
        if (containerView == null) {
            removeFromParent();
            return;
        }
        boolean created = ensureView(containerView);
        if (rootView.getParent() != containerView) {
            removeFromParent();
            containerView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (created) {
            initContent();
            onBindViews();
            onInitViews();
            onInitView();
            initView();
            initViews();
            onViewCreated();
            loadWebView();
        }
    }

    private boolean ensureView(ViewGroup parent) {
        if (rootView != null) {
            return false;
        }
        setRootView(LayoutInflater.from(activity).inflate(layoutId, parent, false));
        bindPresenter();
        return true;
    }

    private void removeFromParent() {
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    // ---------- 子类按需覆盖：视图建好之后 ----------

    protected void initContent() {
    }

    protected void onBindViews() {
    }

    protected void onInitViews() {
    }

    protected void onInitView() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    public void onViewCreated() {
    }

    protected void loadWebView() {
    }

    /** hidden is true while another page is shown in its place. */
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        onHiddenChanged(!visible);
    }

    // ---------- 释放 ----------

    /** Leaves the container; the page can be attached again. */
    public void onDetachView() {
        removeFromParent();
    }

    protected void onRelease() {
    }

    public void onDestroy() {
    }

    /** Frees the page for good: onRelease, onDestroy, onDetachView, then unbinds the presenter. Runs once. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        onRelease();
        onDestroy();
        onDetachView();
        unbindPresenter();
        onDestroyView();
    }

    public void onReleaseResources() {
        release();
    }

    // ---------- 加载与提示 ----------

    public void showLoading() {
        if (activity != null) {
            activity.showLoading();
        }
    }

    public void hideLoading() {
        if (activity != null) {
            activity.hideLoading();
        }
    }

    public void showLoadingView() {
        showLoading();
    }

    public void hideLoadingView() {
        hideLoading();
    }

    public void showToast(int stringId) {
        showToastRes(stringId);
    }

    /** duration 0 is short, anything else long. */
    public void showToast(String message, int duration) {
        if (duration == 0) {
            showToast(message);
        } else {
            showLongToast(message);
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public void showMessage(String message, int duration) {
        showToast(message, duration);
    }

    public void showWarning(String message) {
        showToast(message);
    }

    // ---------- 小工具 ----------

    public void showView(View view, boolean show) {
        setViewShown(view, show);
    }

    public void setTextRes(TextView view, int stringId) {
        setTextSkin(view, stringId);
    }

    public void setImageDrawableRes(ImageView view, int drawableId) {
        view.setImageResource(drawableId);
    }

    public void runOnUi(Runnable action) {
        runOnUiThread(action);
    }

    /** The callback runs on the main thread until the page is destroyed. */
    public void registerEvent(int eventId, EventCallback callback) {
        addPendingTask(eventId, callback);
    }

    public void registerMessage(int eventId, EventCallback callback) {
        registerEvent(eventId, callback);
    }
}
