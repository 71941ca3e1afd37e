/*
 * Builds each screen's layout from a generated view binding. In onCreate it creates the binding
 * with createBinding, looks up the binding's root view by reflection and sets it as the content,
 * then calls initView. The binding stays available through getBinding.
 */
package com.quanevan.common.UI.activity;

import android.os.Bundle;
import android.view.View;

/**
 * 用视图绑定（ViewBinding）的页面：onCreate 时用 createBinding 建好绑定、以它的根视图为内容，再调 initView。
 */
public abstract class BaseKtActivity<VB> extends BaseActivity {
    private VB binding;

    /** 建本页面的视图绑定（如 XxxBinding.inflate(getLayoutInflater())）。 */
    protected abstract VB createBinding();

    /** 内容视图设好后初始化各视图。 */
    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView runs only after setContentView, so the binding's views are already attached to
        // the screen when a subclass sets them up.
        binding = createBinding();
        setContentView(rootOf(binding));
        initView();
    }

    public VB getBinding() {
        return binding;
    }

    /** 绑定类的 getRoot()（生成的绑定类都有它）。 */
    private static View rootOf(Object binding) {
        try {
            // Reflection is needed because VB has no bound type. The binding must have a public
            // no-argument getRoot that returns a View, or this fails with IllegalStateException.
            return (View) binding.getClass().getMethod("getRoot").invoke(binding);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(binding.getClass().getName() + " has no getRoot()", e);
        }
    }
}
