/*
 * An AppCompatTextView subclass whose two constructors, one for code and one for XML inflation
 * with attributes, only pass their arguments up and add nothing.
 */
package com.quanevan.tyty.inst.ui.common.header;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The header bar's title text.
 */
public class HeaderTextview extends AppCompatTextView {
    public HeaderTextview(Context context) {
        super(context);
    }

    public HeaderTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
