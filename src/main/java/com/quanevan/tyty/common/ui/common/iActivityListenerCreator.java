/*
 * A serializable factory that builds a listener of type T for a given host screen.
 */
package com.quanevan.tyty.common.ui.common;

import com.quanevan.common.UI.activity.ActivityHost;

import java.io.Serializable;

/**
 * 放进 Intent 传给被打开的页面，由那个页面用它建出自己的监听者（T）。
 */
public interface iActivityListenerCreator<T> extends Serializable {
    T create(ActivityHost host);
}
