/*
 * Pairs each screen with a presenter. onCreate creates the presenter and attaches this screen as
 * its view, onDestroy detaches it, and onExitActivity forwards to onExit for subclasses. A null
 * presenter is allowed throughout.
 */
package com.quanevan.common.UI.activity;

import android.os.Bundle;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.UI.base.BaseView;

/**
 * 带 presenter 的页面：onCreate 时用 createPresenter 建好并把本页面交给它，销毁时收回。
 * 页面本身要实现 V。
 */
public abstract class BaseMVPActivity<V extends BaseView, P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    /** 本页面的 presenter；可以为 null。 */
    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            // The cast is unchecked, so it does not verify that this screen really implements the
            // particular V.
            presenter.attachView((V) this);
        }
    }


    /** 页面关闭离开时（finish 后销毁时）调用一次。 */
    protected void onExit() {
    }

    @Override
    protected void onExitActivity() {
        super.onExitActivity();
        onExit();
    }

    @Override
    protected void onDestroy() {
        // Detaching makes BasePresenter.getView return null, so the presenter keeps no reference
        // to a destroyed screen.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
