/*
 * Check box drawn through ColorFiltPaint, so it appears darker while pressed and faded while
 * disabled.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * 按下时变暗、禁用时变淡的复选框控件。
 */
public class ColorFiltCheckBox extends AppCompatCheckBox {

    public ColorFiltCheckBox(Context context) {
        super(context);
    }

    public ColorFiltCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        // Redraw on each state change, because draw() chooses the filter from the current pressed
        // and enabled state.
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int saveCount = ColorFiltPaint.begin(this, canvas);
        super.draw(canvas);
        ColorFiltPaint.end(canvas, saveCount);
    }
}
