/*
 * A LinearLayout with no behaviour of its own; the two constructors allow creating it in code and
 * inflating it from XML.
 */
package com.quanevan.tyty.inst.ui.course.deal.way.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 购课单上的一门课。
 */
public class BuyCourseItem extends LinearLayout {

    public BuyCourseItem(Context context) {
        super(context);
    }

    public BuyCourseItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
