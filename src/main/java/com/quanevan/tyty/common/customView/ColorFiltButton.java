/*
 * Button that wraps draw() in ColorFiltPaint.begin and end, so it is drawn dimmed while pressed
 * and faded while disabled. The reset methods clear a pressed state that was left behind and
 * redraw.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * 按下时变暗、不可点时变淡的按钮。
 */
public class ColorFiltButton extends AppCompatButton {

    public ColorFiltButton(Context context) {
        super(context);
    }

    public ColorFiltButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 可点时正常显示，不可点时变淡且不响应点击 */
    public void setCanClickable(boolean canClick) {
        setEnabled(canClick);
    }

    /** 清掉残留的按下状态（例如点击后弹出对话框，抬起事件丢失），恢复正常颜色 */
    public void resetState() {
        setPressed(false);
        invalidate();
    }

    /** 同 resetState() */
    public void resetColor() {
        resetState();
    }

    /** 同 resetState() */
    public void refreshFilter() {
        resetState();
    }

    /** 同 resetState() */
    public void refresh() {
        resetState();
    }

    @Override
    protected void drawableStateChanged() {
        // The filter is picked inside draw() from the current enabled and pressed state, so every
        // state change must trigger a redraw or the old look stays on screen.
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
