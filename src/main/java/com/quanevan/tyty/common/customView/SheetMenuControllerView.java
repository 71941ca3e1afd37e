/*
 * Acts as the anchor and trigger for a SheetMenuHelper menu: a text view with a triangle drawable
 * after its text, pointing up while the menu is open. SheetMenuHelper binds the menu through
 * bindMenu and reports when it is shown and dismissed, which flips the arrow. performClick marks
 * the span of the click listener. A show() called from that listener pops the menu at once.
 * Otherwise the view pops the bound menu itself after the listener returns, so one click opens it
 * only once.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;

/**
 * 下拉菜单按钮：文字后面一个箭头（菜单打开时朝上）。SheetMenuHelper 的菜单以它为锚点 show/build 后，
 * 点它弹出那个菜单。
 */
public class SheetMenuControllerView extends AppCompatTextView {
    private final Arrow arrow = new Arrow();
    private SheetMenuHelper.SheetMenuBuilder menu;
    private boolean handlingClick;
    private boolean shownInClick;

    public SheetMenuControllerView(Context context) {
        this(context, null);
    }

    public SheetMenuControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        // Default text size and colour apply only when the view is built in code; from XML the
        // attributes decide.
        if (attrs == null) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            setTextColor(ContextCompat.getColor(context, R.color.ls_color_black));
        }
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        // The arrow is size wide and three quarters as tall: at density 3, size is 24 and the
        // bounds are 24 by 18.
        arrow.setBounds(0, 0, size, size / 2 + size / 4);
        setCompoundDrawablePadding(size / 2);
        setCompoundDrawablesRelative(null, null, arrow, null);
    }

    /** 箭头朝上（菜单打开）或朝下。 */
    public void setArrowUp(boolean up) {
        arrow.up = up;
        arrow.invalidateSelf();
    }

    /** 文字大小取自尺寸资源 dimenId。 */
    public void setTextSize(int dimenId) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(dimenId));
    }

    /** 任务筛选的样式：浅灰圆角底。 */
    public void setTaskStyle() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFF2F3F5);
        bg.setCornerRadius(16 * density);
        setBackground(bg);
        int h = Math.round(12 * density);
        int v = Math.round(4 * density);
        setPadding(h, v, h, v);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        // The arrow follows the text colour. arrow is assigned only after the superclass
        // constructor finishes, so a call made during that constructor finds null.
        if (arrow != null) {
            arrow.paint.setColor(color);
            arrow.invalidateSelf();
        }
    }

    @Override
    public boolean performClick() {
        // The flags bracket the click listener. If the listener calls show() on the bound builder,
        // isHandlingClick is true, so the menu pops during the click and onMenuShown records this
        // in shownInClick.
        handlingClick = true;
        shownInClick = false;
        boolean handled;
        try {
            handled = super.performClick();
        } finally {
            // Cleared in finally so that a listener that throws does not leave later show() calls
            // popping as if inside a click.
            handlingClick = false;
        }
        // The bound menu pops here only if the listener did not already show it. popup returns
        // early while the window is showing, so a click on an open menu does not open a second
        // one.
        if (menu != null && !shownInClick) {
            menu.popup();
            handled = true;
        }
        return handled;
    }

    // ---- 由 SheetMenuHelper 调用 ----

    void bindMenu(SheetMenuHelper.SheetMenuBuilder builder) {
        menu = builder;
    }

    /** 正在处理本按钮的点击。 */
    boolean isHandlingClick() {
        return handlingClick;
    }

    void onMenuShown() {
        // A show outside a click writes false, so only a show during the current click suppresses
        // the pop in performClick.
        shownInClick = handlingClick;
        setArrowUp(true);
    }

    void onMenuDismissed() {
        setArrowUp(false);
    }

    /** 小三角箭头。 */
    private static class Arrow extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        boolean up;

        Arrow() {
            paint.setColor(0xFF757575);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            path.reset();
            if (up) {
                // Pointing up: the base runs along the bottom edge and the tip is at the top
                // centre. Pointing down mirrors this.
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.lineTo(w / 2, 0);
            } else {
                path.moveTo(0, 0);
                path.lineTo(w, 0);
                path.lineTo(w / 2, h);
            }
            path.close();
            // The path is built from 0,0 and then moved to the bounds' origin, so bounds that do
            // not start at zero still draw in place.
            path.offset(getBounds().left, getBounds().top);
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
