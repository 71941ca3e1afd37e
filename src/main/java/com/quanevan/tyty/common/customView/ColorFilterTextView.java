/*
 * Text view drawn through ColorFiltPaint, so it appears darker while pressed and faded while
 * disabled.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 按下时变暗、禁用时变淡的文字控件。
 */
public class ColorFilterTextView extends AppCompatTextView {

    public ColorFilterTextView(Context context) {
        super(context);
    }

    public ColorFilterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        // The filter is chosen in draw(), so the view must be invalidated when its pressed or
        // enabled state changes.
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
