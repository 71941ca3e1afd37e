/*
 * A single-line, centred, clickable text view used as a button; the one-argument constructor
 * passes null attributes to the two-argument one, which does all the setup.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * “批量操作”按钮：居中的一行文字，可点击。
 */
public class BatchButton extends AppCompatTextView {

    public BatchButton(Context context) {
        this(context, null);
    }

    public BatchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
    }
}
