package com.quanevan.common.UI.base;

/**
 * The presenter half of a screen or page: it holds its view while the view is attached
 * (the base screens and subviews attach and detach it).
 */
public class BasePresenter<V> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    /** Null once the view is gone. */
    public V getView() {
        return view;
    }
}
