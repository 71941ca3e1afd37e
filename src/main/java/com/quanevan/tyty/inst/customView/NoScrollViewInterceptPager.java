/*
 * A ViewPager that neither intercepts nor handles touches, so a swipe never turns the page; pages
 * change only from code, and child views receive every touch.
 */
package com.quanevan.tyty.inst.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能用手滑动的 ViewPager：页面只由代码切换，触摸全部留给页面里的视图（如页面里自己的滚动列表）。
 */
public class NoScrollViewInterceptPager extends ViewPager {
    public NoScrollViewInterceptPager(Context context) {
        super(context);
    }

    public NoScrollViewInterceptPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never stealing the gesture lets scrolling children inside a page keep it.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
