/*
 * Builds a vertical list of centred, single-line text rows in code: an optional bold grey title,
 * one row per option and an optional cancel row, with thin divider views between them. Only option
 * rows are kept in items, so setChecked counts options alone and never the title or cancel row.
 * The class is package-private and is filled by SheetMenuHelper in this order: title, items,
 * cancel, then setChecked.
 */
package com.quanevan.tyty.common.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单的内容：可选的标题，一行一个选项（选中的高亮），可选的“取消”行。由 SheetMenuHelper 的 builder 建。
 */
public class LSSheetMenu extends LinearLayout {

    /** 菜单的样式 */
    public enum Style {
        /** 白底的选项行，行间细线。 */
        itemStyle,
        /** 任务筛选：带标题，选项行无分隔线。 */
        taskStyle
    }

    private final Style style;
    private final List<TextView> items = new ArrayList<>();
    /**
     * True by default, so a selected index is highlighted unless the builder turns this off before
     * setChecked runs.
     */
    private boolean showCheck = true;

    LSSheetMenu(Context context, Style style) {
        super(context);
        // A null style falls back to itemStyle, so the divider check in addItem never sees null.
        this.style = style != null ? style : Style.itemStyle;
        setOrientation(VERTICAL);
    }

    void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // The title row takes the shared row setup and then overrides it with bold, grey, 13sp
        // text; its own divider follows it.
        TextView view = row(title);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setTextColor(color(R.color.ls_color_gray));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(view, rowParams());
        addLine();
    }

    void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    /** 加一个选项行。 */
    void addItem(String title, View.OnClickListener listener) {
        // In itemStyle a divider goes before every option except the first. After a title, the
        // title's own divider still sits between it and the first option, so only one line
        // separates them.
        if (style == Style.itemStyle && !items.isEmpty()) {
            addLine();
        }
        TextView view = row(title);
        view.setOnClickListener(listener);
        items.add(view);
        addView(view, rowParams());
    }

    /** 加“取消”行。 */
    void addCancel(View.OnClickListener listener) {
        // The cancel row always gets a divider above it, in taskStyle as well.
        addLine();
        TextView view = row(getContext().getString(R.string.button_q_xiao));
        view.setTextColor(color(R.color.ls_color_gray));
        view.setOnClickListener(listener);
        addView(view, rowParams());
    }

    /** 高亮第 index 项（-1 不高亮）。 */
    void setChecked(int index) {
        for (int i = 0; i < items.size(); i++) {
            // With showCheck off nothing is highlighted whatever the index. An index of -1, or one
            // past the last option, matches no row, so every row returns to black and unselected.
            boolean checked = showCheck && i == index;
            TextView view = items.get(i);
            view.setSelected(checked);
            view.setTextColor(color(checked ? R.color.ls_color_theme : R.color.ls_color_black));
        }
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setTextColor(color(R.color.ls_color_black));
        view.setGravity(Gravity.CENTER);
        int pad = dp(16);
        view.setPadding(pad, 0, pad, 0);
        return view;
    }

    private LayoutParams rowParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44));
    }

    private void addLine() {
        View line = new View(getContext());
        line.setBackgroundColor(color(R.color.ls_color_userlist_loop_light_gray));
        line.setAlpha(0.4f);
        // Half a dp, but never under one pixel: at density 1.5, dp(1) is 2 (1.5 rounded up),
        // halved to 1.
        addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1) / 2)));
    }

    private int color(int id) {
        return ContextCompat.getColor(getContext(), id);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(44) at density 2.75 gives 121.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
