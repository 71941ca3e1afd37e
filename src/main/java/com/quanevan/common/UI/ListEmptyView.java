package com.quanevan.common.UI;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表没有内容时显示的视图：一张图、标题、副标题、说明，以及一个可选的引导按钮。
 * 没有设置的部分不显示。
 */
public class ListEmptyView extends LinearLayout {
    private final ImageView imageView;
    private final TextView headerView;
    private final TextView header2View;
    private final TextView contentView;
    private final Button guideButton;

    public ListEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(24);
        setPadding(pad, pad, pad, pad);

        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        headerView = text(16, Color.parseColor("#333333"));
        header2View = text(14, Color.parseColor("#999999"));
        contentView = text(14, Color.parseColor("#999999"));

        guideButton = new Button(context);
        guideButton.setAllCaps(false);
        guideButton.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(16);
        addView(guideButton, lp);
    }

    public void setImage(int drawableId) {
        imageView.setImageResource(drawableId);
        imageView.setVisibility(drawableId != 0 ? VISIBLE : GONE);
    }

    public void setHeader(CharSequence header) {
        show(headerView, header);
    }

    public void setHeader(int stringId) {
        setHeader(getContext().getString(stringId));
    }

    public void setHeader2(CharSequence header2) {
        show(header2View, header2);
    }

    public void setContent(int stringId) {
        show(contentView, getContext().getString(stringId));
    }

    /** 引导按钮：文字 stringId，点击交给 listener。 */
    public void setGuideBtn(int stringId, View.OnClickListener listener) {
        guideButton.setText(stringId);
        guideButton.setOnClickListener(listener);
        guideButton.setVisibility(VISIBLE);
    }

    private void show(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(8);
        addView(view, lp);
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
