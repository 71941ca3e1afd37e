/*
 * Sets up a text view in code as a centred, single-line, clickable label with the search drawable
 * at the start of its text.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.quanevan.tyty.common.R;

/**
 * 列表页的搜索按钮：放大镜图标加文字，可点击。
 */
public class SearchButton extends AppCompatTextView {

    public SearchButton(Context context) {
        this(context, null);
    }

    public SearchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setClickable(true);
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ls_new_style_search_btn, 0, 0, 0);
        // The cast truncates: at density 2.625, 4 dp is 10.5, which gives 10 px between icon and
        // text.
        setCompoundDrawablePadding((int) (4 * getResources().getDisplayMetrics().density));
    }
}
