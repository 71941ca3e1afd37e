/*
 * Builds one cell in code: a 48dp icon in a FrameLayout with a red NEW label pinned to its
 * top-right corner, and a 13sp caption below it. The enable flag only changes transparency and is
 * kept for callers to read back; click handling belongs to whoever owns the item.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 作业类型对话框里的一项：图标、名字，右上角可带“NEW”；不可用时变淡。
 */
public class WorkTypeItem extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final TextView newTag;
    private boolean enable = true;

    public WorkTypeItem(BaseActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = getResources().getDisplayMetrics().density;
        // Converts 48dp to pixels; at density 3.0 the icon is 144px square.
        int size = Math.round(48 * density);

        FrameLayout iconBox = new FrameLayout(activity);
        imageView = new ImageView(activity);
        iconBox.addView(imageView, new FrameLayout.LayoutParams(size, size));
        newTag = new TextView(activity);
        newTag.setText("NEW");
        newTag.setTextSize(9);
        newTag.setTextColor(Color.WHITE);
        newTag.setBackgroundColor(Color.parseColor("#FF3B30"));
        // Stays hidden until setNewTag(true); GONE means it takes no space.
        newTag.setVisibility(GONE);
        iconBox.addView(newTag, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        addView(iconBox);

        textView = new TextView(activity);
        textView.setTextSize(13);
        textView.setTextColor(Color.parseColor("#212121"));
        textView.setGravity(Gravity.CENTER);
        // Adds 4dp of space between the icon and the caption.
        textView.setPadding(0, Math.round(4 * density), 0, 0);
        addView(textView);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setTextView(String text) {
        textView.setText(text);
    }

    /** 不可用时仍可点（点了提示功能未开放），只是变淡 */
    public void setEnable(boolean enable) {
        this.enable = enable;
        // A disabled item is drawn at 40% opacity. getEnable returns the flag, not the alpha.
        setAlpha(enable ? 1f : 0.4f);
    }

    public boolean getEnable() {
        return enable;
    }

    public void setNewTag(boolean show) {
        // GONE rather than INVISIBLE, so a hidden tag takes no space in the icon box.
        newTag.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
