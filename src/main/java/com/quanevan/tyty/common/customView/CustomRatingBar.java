/*
 * Five-star rating bar drawn by hand. setStar clamps the value, redraws and may notify the
 * listener. A finger lifted on a clickable, enabled bar turns its x position into a star count
 * through setStar. onMeasure asks for five 24dp stars with gaps, and onDraw fills the first rating
 * stars in one colour and the rest in grey.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五颗星的评分条。可点击时点哪颗星就评几分，并告诉 OnRatingListener。
 */
public class CustomRatingBar extends View {
    private static final int STAR_COUNT = 5;

    /** 评分改变。 */
    public interface OnRatingListener {
        void onRatingChanged(Object view, int rating);
    }

    private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private int rating;
    private OnRatingListener listener;

    public CustomRatingBar(Context context) {
        this(context, null);
    }

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        onPaint.setColor(Color.parseColor("#FFB400"));
        offPaint.setColor(Color.parseColor("#DDDDDD"));
        // 星星默认可点；不让点时由使用者 setClickable(false)
        setClickable(true);
    }

    /** 设置星数（0 到 5）；notify 时告诉监听者。 */
    public void setStar(int stars, boolean notify) {
        // Clamped to 0..5, so -2 gives 0 and 7 gives 5; the listener is told even when the value
        // is unchanged.
        rating = Math.max(0, Math.min(STAR_COUNT, stars));
        invalidate();
        if (notify && listener != null) {
            listener.onRatingChanged(this, rating);
        }
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stars are 24dp, with a gap of a quarter star. At density 2 the size is 48 and the gap
        // 12, so the wanted width is 5×48 + 4×12 = 288 plus padding.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        int gap = size / 4;
        int w = resolveSize(getPaddingLeft() + getPaddingRight() + STAR_COUNT * size + (STAR_COUNT - 1) * gap, widthMeasureSpec);
        int h = resolveSize(getPaddingTop() + getPaddingBottom() + size, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed, so a read-only or disabled bar lets events
        // pass on.
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        // The rating changes only when the finger lifts; the other actions are consumed and
        // ignored.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) {
                // Each star owns width/5 of the bar, and ceil maps x to a one-based star. With
                // width 300, x = 61 gives ceil(61/60) = 2; x at or left of the padding gives 0,
                // and x past the end is clamped to 5.
                int stars = (int) Math.ceil((event.getX() - getPaddingLeft()) / (width / STAR_COUNT));
                setStar(stars, true);
            }
            // performClick runs any click listener and the accessibility click event for this tap.
            performClick();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cell = width / STAR_COUNT;
        // The radius is half the smaller of 80% of a cell and the content height, so a star fits
        // both across and down.
        float r = Math.min(cell * 0.8f, height) / 2f;
        float cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            buildStar(cx, cy, r);
            canvas.drawPath(star, i < rating ? onPaint : offPaint);
        }
    }

    /**
     * Builds the star from ten points spaced 36° apart, starting straight up and alternating
     * between the outer radius r and an inner radius of 0.4r. y is subtracted because screen y
     * grows downward.
     */
    private void buildStar(float cx, float cy, float r) {
        star.reset();
        float inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 + i * Math.PI / 5;
            float radius = i % 2 == 0 ? r : inner;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy - (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
