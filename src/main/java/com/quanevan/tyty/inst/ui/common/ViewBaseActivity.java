package com.quanevan.tyty.inst.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.tyty.inst.R;

import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;
import headerview.HeaderViewBuilder;

/**
 * A screen made of a header bar and a content area below it (root id base_view_parentview).
 * The header comes from a HeaderBarBuilder (setHeaderBar), the content from a layout
 * (setContentLayout) or from subviews attached to getContentContainer(). V and P are the MVP
 * view and presenter: createPresenter()'s presenter is bound to this screen while it lives.
 */
public class ViewBaseActivity<V, P> extends BaseActivity {
    protected P presenter;
    /** The layout set by setContentLayout. */
    protected View contentView;
    private LinearLayout rootLayout;
    private FrameLayout headerContainer;
    private FrameLayout contentLayout;
    private View headerView;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        rootLayout.setId(R.id.base_view_parentview);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xFFF5F5F5);
        headerContainer = new FrameLayout(this);
        rootLayout.addView(headerContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout = new FrameLayout(this);
        rootLayout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(rootLayout);
        layoutListener = createLayoutListener();
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }

        presenter = createPresenter();
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
    }

    /** The screen's presenter; null when it has none. */
    protected P createPresenter() {
        return null;
    }

    // ---------- 页头 ----------

    /** Puts a fresh header_base bar in the header area and lets the builder fill it. */
    public void setHeaderBar(HeaderBarBuilder builder) {
        headerContainer.removeAllViews();
        headerView = LayoutInflater.from(this).inflate(R.layout.header_base, headerContainer, false);
        headerContainer.addView(headerView);
        builder.attach(headerView);
    }

    public void setHeader(HeaderBarBuilder builder) {
        setHeaderBar(builder);
    }

    public void setTitleBar(HeaderTitleBar titleBar) {
        setHeaderBar(titleBar);
    }

    /** Adds the builder's view into the header bar (or the bare header area when there is no bar). */
    public void setHeaderView(HeaderViewBuilder builder) {
        builder.attach(headerView instanceof ViewGroup ? (ViewGroup) headerView : headerContainer);
    }

    /** The area above the content that holds the header bar. */
    protected FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    // ---------- 内容 ----------

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    public FrameLayout getNewContentLayout() {
        return contentLayout;
    }

    public ViewGroup getContentContainer() {
        return contentLayout;
    }

    /** Replaces the content with the layout, sized as the layout says. */
    public View setContentLayout(int layoutId) {
        contentLayout.removeAllViews();
        contentView = LayoutInflater.from(this).inflate(layoutId, contentLayout, false);
        contentLayout.addView(contentView);
        return contentView;
    }

    /** As setContentLayout(int); fill makes the layout fill the whole content area whatever it says. */
    public View setContentLayout(int layoutId, boolean fill) {
        View view = setContentLayout(layoutId);
        if (fill) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(lp);
        }
        return view;
    }

    /** As setContentLayout(int), with the content area's padding in pixels. */
    public View setContentLayout(int layoutId, int left, int top, int right, int bottom) {
        contentLayout.setPadding(left, top, right, bottom);
        return setContentLayout(layoutId);
    }

    public void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // ---------- 子类可覆盖 ----------

    /**
     * A listener told of every global layout of the screen, from onCreate until onDestroy; null
     * (the default) for none.
     */
    public ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return null;
    }

    /** Each time the screen comes back, before the subject-dependent parts refresh. */
    protected void onPrepareSubject() {
    }

    /** The screen is closing for good; subclasses let the screens below refresh. */
    protected void onResetViews() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPrepareSubject();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDestroy() {
        if (layoutListener != null) {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
        if (isFinishing()) {
            onResetViews();
        }
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).detachView();
        }
        super.onDestroy();
    }
}
