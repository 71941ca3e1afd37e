// Stand-in for the AutoLayout library (com.zhy.autolayout.custom): only the members this app calls.
package com.zhy.autolayout.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ruffian.library.widget.helper.RBaseHelper;
import com.zhy.autolayout.AutoLinearLayout;

/** An AutoLinearLayout with an R-widget background helper. */
public class RAutoLinearLayout extends AutoLinearLayout {
    private final RBaseHelper<RAutoLinearLayout> helper = new RBaseHelper<>(this);

    public RAutoLinearLayout(Context context) {
        super(context);
    }

    public RAutoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RAutoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the background colour, keeping the background's shape. */
    public RBaseHelper<RAutoLinearLayout> getHelper() {
        return helper;
    }
}
