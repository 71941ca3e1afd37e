package com.quanevan.tyty.common.tools;

import android.widget.CompoundButton;

/**
 * Check box helpers.
 */
public class CheckBoxUtils {
    /** Takes the box's drawables off, before a new look is given to it. */
    public static void reset(CompoundButton box) {
        if (box == null) {
            return;
        }
        box.setButtonDrawable(null);
        box.setBackground(null);
        box.setCompoundDrawables(null, null, null, null);
    }
}
