/*
 * A LinearLayout with no behaviour of its own; the two constructors let it be made in code or
 * inflated from layout XML.
 */
package com.quanevan.tyty.inst.ui.course.deal.way.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 购课单上一门课的一种课时价格。
 */
public class BuyCourseSingleItem extends LinearLayout {

    public BuyCourseSingleItem(Context context) {
        super(context);
    }

    public BuyCourseSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
