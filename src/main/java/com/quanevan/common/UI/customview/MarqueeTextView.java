/*
 * Keeps the text on one line and scrolls it only when asked, not on focus.
 */
package com.quanevan.common.UI.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 单行跑马灯文字：startMarquee 开始滚动（文字超出宽度时），stopMarquee 停下。
 */
public class MarqueeTextView extends AppCompatTextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marquee ellipsizing only takes effect on a single-line TextView.
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 means repeat forever, so the scroll never stops by itself.
        setMarqueeRepeatLimit(-1);
        setHorizontalFadingEdgeEnabled(true);
    }

    public void startMarquee() {
        // A marquee TextView scrolls only while it is selected or focused, so toggling selection
        // starts and stops it.
        setSelected(true);
    }

    public void stopMarquee() {
        setSelected(false);
    }
}
