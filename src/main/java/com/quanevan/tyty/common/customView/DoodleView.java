/*
 * Drawing layer over an image: a touch that starts inside the reference view begins a stroke,
 * moves extend it, and lift or cancel ends it. While a stroke is drawn, the pager and the parent
 * are asked not to intercept touches. Each stroke keeps its own paint, whose width is divided by
 * the scale set in attach. onDraw redraws all strokes in the order they were made.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 盖在图片上的涂鸦层：手指在参照视图（图片）范围内画线。attach 后画线时翻页器不翻页。
 * 笔迹以涂鸦层自己的坐标保存，缩放由调用者用 setScaleX/Y 设置。
 */
public class DoodleView extends View {

    /**
     * Each stroke has its own Paint, so later colour or size changes do not restyle strokes
     * already drawn.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final Rect referRect = new Rect();
    private final int[] location = new int[2];
    /**
     * The stroke being drawn; null between gestures and after clear().
     */
    private Stroke current;
    private int penColor = Color.RED;
    private float paintSize = 6;
    private boolean enable = true;
    private View pager;
    private View referView;
    private float scale = 1f;

    public DoodleView(Context context) {
        super(context);
    }

    /**
     * 放到翻页器 pager 的一页上，笔迹以 slateView（底板图）为参照；scale 为当前的缩放。
     */
    public void attach(View pager, View slateView, float scale) {
        this.pager = pager;
        this.referView = slateView;
        // A scale of zero or below falls back to 1, so newPaint never divides by zero.
        this.scale = scale > 0 ? scale : 1f;
    }

    /** 笔迹只画在这个视图的范围内。 */
    public void setReferView(View referView) {
        this.referView = referView;
    }

    public void setPaintSize(float paintSize) {
        this.paintSize = paintSize;
    }

    /** 橡皮擦的粗细：本涂鸦层只有画笔，不用。 */
    public void setEraserSize(float eraserSize) {
    }

    public void setPenColor(int color) {
        this.penColor = color;
    }

    /** false 时不能画（已有的笔迹仍显示）。 */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** 清掉全部笔迹。 */
    public void clear() {
        strokes.clear();
        current = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled layer does not consume touches, so they reach the views below it.
        if (!enable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down outside the reference view is not consumed, so the rest of that gesture
                // does not come here either.
                if (!insideRefer(event)) {
                    return false;
                }
                // Stops the pager from taking over the gesture as a page swipe while the line is
                // drawn.
                holdPager(true);
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                strokes.add(current);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // current is null if clear() ran during the gesture, so moves then draw nothing.
                if (current != null) {
                    current.path.lineTo(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    current = null;
                    invalidate();
                }
                // Released on both up and cancel, so the pager can page again even when the
                // gesture is taken away.
                holdPager(false);
                return true;
            default:
                // Other actions, such as extra fingers, are consumed without drawing.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(penColor);
        // 放大显示时笔画按缩放变细，看起来与设定的粗细一致
        paint.setStrokeWidth(paintSize / scale);
        return paint;
    }

    /** 按下点在参照视图的屏幕范围内（没有参照视图时都算）。 */
    private boolean insideRefer(MotionEvent event) {
        // With no reference view, or one not visible, a touch anywhere may start a stroke.
        if (referView == null || referView.getVisibility() != VISIBLE) {
            return true;
        }
        referView.getLocationOnScreen(location);
        // The screen rectangle uses the view's size times its own scale, so a 400-wide view at
        // scaleX 1.5 covers 600 pixels from its left edge.
        referRect.set(location[0], location[1], location[0] + Math.round(referView.getWidth() * referView.getScaleX()),
                location[1] + Math.round(referView.getHeight() * referView.getScaleY()));
        return referRect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    private void holdPager(boolean hold) {
        // The pager is used when it is a ViewParent, otherwise the layer's own parent; the own
        // parent is always told as well.
        ViewParent parent = pager instanceof ViewParent ? (ViewParent) pager : getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(hold);
        }
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
    }
}
