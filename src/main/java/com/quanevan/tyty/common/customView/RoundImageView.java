/*
 * Clips only the image drawing to a rounded rectangle. onSizeChanged rebuilds the clip path at the
 * view's size, and onDraw applies that path around the ImageView's own drawing.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 绘制图片时裁成圆角矩形的 ImageView（背景不裁剪）。
 */
public class RoundImageView extends AppCompatImageView {

    private static final float RADIUS_DP = 8f;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels: at density 3 the corner radius is 24 px.
        radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the path is empty; clipping to it would hide the image, so
        // drawing runs unclipped.
        if (clipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        // The path is in view coordinates, while the canvas arrives shifted by the scroll.
        // Shifting back before clipping keeps the corners on the visible bounds, and undoing the
        // shift lets the image draw as usual.
        canvas.translate(getScrollX(), getScrollY());
        canvas.clipPath(clipPath);
        canvas.translate(-getScrollX(), -getScrollY());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
