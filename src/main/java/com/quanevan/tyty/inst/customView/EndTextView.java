/*
 * Shows a content string followed by an end string, each with its own colour, and keeps the whole
 * end visible when the text is too long for the line limit. setText(String, String) stores both
 * parts and shows the full text; setTextAttrs sets the colours and size and rebuilds it. On each
 * measure pass, fit either keeps the full text or finds the longest head of the content that, with
 * "…" and the end, fits within getMaxLines(). It finds that head by binary search, counting lines
 * with a StaticLayout built like the view's own layout.
 */
package com.quanevan.tyty.inst.customView;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * 正文加结尾的文字，如“班级：A、B、C…(3个班)”：超过最多行数时截短正文并加“…”，结尾总是完整显示。
 */
public class EndTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "…";
    /**
     * Stays null until setText(String, String) is called; while null, onMeasure and setTextAttrs
     * leave the shown text alone.
     */
    private String content;
    private String end = "";
    /**
     * build adds a colour span only when the resolved colour is not 0, so a colour of 0 counts as
     * no colour.
     */
    private int contentColor;
    private int endColor;

    public EndTextView(Context context) {
        super(context);
    }

    public EndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the view takes focus (and touch focus). */
    public void setFocus(boolean focus) {
        setFocusable(focus);
        setFocusableInTouchMode(focus);
    }

    /** Colour resources of the content and of the end, and a dimen resource for the text size. */
    public void setTextAttrs(int contentColorRes, int endColorRes, int textSizeRes) {
        contentColor = ContextCompat.getColor(getContext(), contentColorRes);
        endColor = ContextCompat.getColor(getContext(), endColorRes);
        // getDimension already gives pixels, so the size is set in px.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeRes));
        if (content != null) {
            // Rebuilds the untruncated text; the next measure pass shortens it again if needed.
            super.setText(build(content, false));
        }
    }

    public void setText(String content, String end) {
        this.content = content == null ? "" : content;
        this.end = end == null ? "" : end;
        super.setText(build(this.content, false));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (content == null) {
            return;
        }
        // Text width inside the compound padding, which includes any compound drawables.
        int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence fitted = fit(width);
        // Measuring a second time makes the height follow the shortened text; comparing first
        // skips that when nothing changed.
        if (!TextUtils.equals(fitted, getText())) {
            super.setText(fitted);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** The longest head of the content that, with "…" and the end, fits in the maximum lines. */
    private CharSequence fit(int width) {
        CharSequence full = build(content, false);
        int maxLines = getMaxLines();
        // Without a positive width or line limit, or when everything already fits, the full text
        // is kept.
        if (width <= 0 || maxLines <= 0 || lineCount(full, width) <= maxLines) {
            return full;
        }
        // low is the longest known prefix length that fits and high the longest still possible.
        // Rounding middle up guarantees progress. For example, with length 10 and prefixes up to 6
        // fitting: middle 5 fits, 8 does not, 6 fits, 7 does not, giving 6.
        int low = 0;
        int high = content.length();
        while (low < high) {
            int middle = (low + high + 1) / 2;
            if (lineCount(build(content.substring(0, middle), true), width) <= maxLines) {
                low = middle;
            } else {
                high = middle - 1;
            }
        }
        // low can be 0, which leaves only "…" and the end.
        return build(content.substring(0, low), true);
    }

    private int lineCount(CharSequence text, int width) {
        // Uses the view's paint, line spacing and font padding, so the count matches what the view
        // draws.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }

    /**
     * The content colour covers the head and the "…"; the end colour is added only when the end is
     * not empty.
     */
    private CharSequence build(String head, boolean cut) {
        SpannableStringBuilder text = new SpannableStringBuilder(head);
        if (cut) {
            text.append(ELLIPSIS);
        }
        if (contentColor != 0) {
            text.setSpan(new ForegroundColorSpan(contentColor), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int start = text.length();
        text.append(end);
        if (endColor != 0 && text.length() > start) {
            text.setSpan(new ForegroundColorSpan(endColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
