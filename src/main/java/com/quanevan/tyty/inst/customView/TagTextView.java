/*
 * Builds a spannable text in which each non-empty tag is covered by a TagSpan and followed by a
 * space, with the content after the tags. TagSpan replaces its characters: getSize reports the
 * tag's width at 75% text size plus padding on both sides, and draw fills a rounded block in the
 * tag colour, then writes the tag in white. Both work on a copy of the line's paint, so the
 * TextView's own paint is left unchanged.
 */
package com.quanevan.tyty.inst.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * 前面带彩色小标签的文字，如“[线下] 课程名”：标签是圆角色块上的白字。
 */
public class TagTextView extends AppCompatTextView {
    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the tags, then content. tagColors holds a colour resource per tag; a tag with no
     * colour uses the text colour.
     */
    public void setContentAndTag(String content, List<String> tags, List<Integer> tagColors) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                String tag = tags.get(i);
                // A skipped tag gets no span and no space, but i still advances, so colours stay
                // matched to tags by position.
                if (tag == null || tag.isEmpty()) {
                    continue;
                }
                // Colours are looked up by position; for tags [A, B] with one colour, B falls back
                // to the current text colour.
                int color = tagColors != null && i < tagColors.size() && tagColors.get(i) != null
                        ? ContextCompat.getColor(getContext(), tagColors.get(i)) : getCurrentTextColor();
                int start = text.length();
                text.append(tag);
                // Exclusive ends keep text inserted at either edge outside the tag block.
                text.setSpan(new TagSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The space lies outside the span, so it separates the block from what follows.
                text.append(' ');
            }
        }
        if (content != null) {
            text.append(content);
        }
        setText(text);
    }

    /** A tag drawn as white text, a little smaller, on a rounded block of its colour. */
    private class TagSpan extends ReplacementSpan {
        private final int color;

        TagSpan(int color) {
            this.color = color;
        }

        /**
         * 4 dp; at density 3 this is 12 px.
         */
        private float padding() {
            return 4 * getResources().getDisplayMetrics().density;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint tagPaint = tagPaint(paint);
            // Example: a tag measuring 40 px at the smaller size, at density 2, reserves 40 + 8 *
            // 2 = 56 px.
            return Math.round(tagPaint.measureText(text, start, end) + padding() * 2);
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                         int bottom, @NonNull Paint paint) {
            Paint tagPaint = tagPaint(paint);
            float width = tagPaint.measureText(text, start, end) + padding() * 2;
            Paint.FontMetrics metrics = tagPaint.getFontMetrics();
            // The block spans the smaller text's ascent to descent around the line baseline y,
            // grown by half the padding above and below.
            float textTop = y + metrics.ascent;
            float textBottom = y + metrics.descent;
            RectF block = new RectF(x, textTop - padding() / 2, x + width, textBottom + padding() / 2);
            Paint blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            blockPaint.setColor(color);
            float radius = padding();
            canvas.drawRoundRect(block, radius, radius, blockPaint);
            tagPaint.setColor(Color.WHITE);
            // The text starts one padding in from the block's left edge, matching the width
            // reported by getSize.
            canvas.drawText(text, start, end, x + padding(), y, tagPaint);
        }

        private Paint tagPaint(Paint paint) {
            // Copying keeps the size and white colour set here out of the paint the TextView goes
            // on using.
            Paint tagPaint = new Paint(paint);
            tagPaint.setTextSize(paint.getTextSize() * 0.75f);
            return tagPaint;
        }
    }
}
