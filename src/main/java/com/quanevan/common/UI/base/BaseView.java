package com.quanevan.common.UI.base;

/**
 * The view half of a screen or page, as its presenter knows it.
 */
public interface BaseView {
}
