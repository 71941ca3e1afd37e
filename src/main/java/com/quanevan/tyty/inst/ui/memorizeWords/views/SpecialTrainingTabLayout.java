/*
 * A tab built in code, with no layout file: a vertical, centred column with a 20sp number above a
 * 13sp title. setSelect keeps three things in step: its own flag, the view's selected state and
 * the colour of both texts.
 */
package com.quanevan.tyty.inst.ui.memorizeWords.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 专项训练的一个标签：上面是单词数，下面是标签名，选中时高亮。
 */
public class SpecialTrainingTabLayout extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF1565C0;
    private static final int COLOR_NORMAL = 0xFF555555;

    private final TextView numberText;
    private final TextView titleText;
    private boolean select;

    public SpecialTrainingTabLayout(Context context) {
        this(context, null);
    }

    public SpecialTrainingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding is 8 density-independent pixels, so on a screen with density 2.0 this gives 16
        // px on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        numberText = new TextView(context);
        numberText.setTextSize(20);
        numberText.setGravity(Gravity.CENTER);
        addView(numberText);
        titleText = new TextView(context);
        titleText.setTextSize(13);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);
        // The tab starts unselected, so both texts get COLOR_NORMAL rather than the TextView
        // default colour.
        setSelect(false);
    }

    public void setNumber(String number) {
        numberText.setText(number);
    }

    /** The number shown, as set by setNumber; empty before that. */
    public String getNumber() {
        return numberText.getText().toString();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setSelect(boolean select) {
        this.select = select;
        // Setting the view's selected state as well lets drawables that depend on that state
        // follow the tab.
        setSelected(select);
        int color = select ? COLOR_SELECTED : COLOR_NORMAL;
        numberText.setTextColor(color);
        titleText.setTextColor(color);
    }

    public boolean isSelect() {
        // This is the flag last given to setSelect, which the constructor sets to false.
        return select;
    }
}
