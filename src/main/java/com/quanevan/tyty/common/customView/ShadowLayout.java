/*
 * Holds AutoShadowLayout, a FrameLayout that paints a white rounded card with a drop shadow inside
 * its padding and lets its children draw on top of it.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的布局。
 */
public class ShadowLayout {

    /**
     * 在子视图后面画圆角阴影的 FrameLayout：四周留出阴影的空间，子视图放在白色圆角卡片上。
     */
    public static class AutoShadowLayout extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF card = new RectF();
        private final float radius;
        private final float shadow;

        public AutoShadowLayout(Context context) {
            this(context, null);
        }

        public AutoShadowLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            radius = 8 * density;
            shadow = 4 * density;
            // Padding of 1.5 times the shadow radius is added on every side, on top of any padding
            // from attributes, to leave room for the blur: at density 2 the shadow is 8 px and
            // each side grows by 12 px.
            int pad = Math.round(shadow * 1.5f);
            setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
            // FrameLayout skips onDraw by default; without this the card would not be painted.
            setWillNotDraw(false);
            // Shadow layers on shapes are not drawn with hardware acceleration on older platform
            // levels, so the whole layout renders in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            paint.setColor(Color.WHITE);
            // The shadow is shifted down by half its radius, in black at alpha 0x40.
            paint.setShadowLayer(shadow, 0, shadow / 2, Color.argb(0x40, 0, 0, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The card fills the padded content area, so the shadow spreads into the padding
            // around it.
            card.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            canvas.drawRoundRect(card, radius, radius, paint);
            super.onDraw(canvas);
        }
    }
}
