/*
 * Builds a dialog in code: a centered title, a header, a subject line, then groups of icon buttons
 * laid out in horizontal rows. Each text view starts hidden; setTitle, setHeader and setSubject
 * show their text only when it is non-empty. addGroup appends a caption and resets currentRow, so
 * the next addItem opens a fresh row, and items in one row share its width equally. show applies
 * the width given to the constructor.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 选择创建方式的对话框：标题、说明，下面按组（如“视频模式”“画板模式”）排列带图标的选项。
 * addGroup 开始新的一组，addItem/addOption 往当前组里加一项。
 */
public class CreateTypeDialog extends Dialog {
    private final LinearLayout root;
    private final TextView titleView;
    private final TextView headerView;
    private final TextView subjectView;
    /**
     * Pixels or a LayoutParams constant such as MATCH_PARENT; applied in show.
     */
    private final int width;
    /**
     * Row that addItem appends to; null means the next item starts a new row.
     */
    private LinearLayout currentRow;

    public CreateTypeDialog(BaseActivity activity) {
        this(activity, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** width：对话框宽度（像素） */
    public CreateTypeDialog(BaseActivity activity, int width) {
        super(activity);
        this.width = width;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // dp(16) is 32 px at density 2.0.
        int pad = dp(16);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        titleView = text(17, Color.parseColor("#212121"));
        titleView.setGravity(Gravity.CENTER);
        headerView = text(15, Color.parseColor("#212121"));
        subjectView = text(13, Color.parseColor("#888888"));
        root.addView(titleView);
        root.addView(headerView);
        root.addView(subjectView);
        setContentView(root);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only root's white visible; width and layout
            // are set after super.show().
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(titleView, title);
    }

    public CreateTypeDialog setHeader(String header) {
        setText(headerView, header);
        return this;
    }

    public void setSubject(String subject) {
        setText(subjectView, subject);
    }

    public CreateTypeDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** 开始新的一组 */
    public CreateTypeDialog addGroup(int titleRes) {
        TextView groupTitle = text(13, Color.parseColor("#888888"));
        groupTitle.setText(titleRes);
        groupTitle.setVisibility(View.VISIBLE);
        groupTitle.setPadding(0, dp(12), 0, dp(4));
        root.addView(groupTitle);
        currentRow = null;
        return this;
    }

    public CreateTypeDialog addItem(int textRes, int iconRes, View.OnClickListener listener) {
        // The first item after addGroup, or with no group at all, creates the row.
        if (currentRow == null) {
            currentRow = new LinearLayout(getContext());
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            root.addView(currentRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        TextView item = text(13, Color.parseColor("#212121"));
        item.setVisibility(View.VISIBLE);
        item.setGravity(Gravity.CENTER);
        item.setText(textRes);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        item.setCompoundDrawablePadding(dp(4));
        item.setPadding(dp(8), dp(8), dp(8), dp(8));
        item.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row equally, e.g. three items each get a third.
        currentRow.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return this;
    }

    public CreateTypeDialog addOption(int textRes, int iconRes, View.OnClickListener listener) {
        // Alias of addItem.
        return addItem(textRes, iconRes, listener);
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(sp);
        view.setTextColor(color);
        // Hidden until setText, addGroup or addItem makes it visible.
        view.setVisibility(View.GONE);
        return view;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view so a blank line takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        // Rounds dp to pixels, e.g. dp(12) at density 1.5 is 18.
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
