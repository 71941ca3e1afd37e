/*
 * Lays out the selectable media forms as a vertical stack of horizontal rows with four equal-width
 * cells per row, rebuilt on each setParameter call. An ITEMS entry appears only when the params
 * report its number as shown, and cells follow the order of ITEMS. Tapping a cell records the
 * click with ClickTracker, then passes that entry's number to the listener if one is set.
 */
package com.quanevan.tyty.inst.ui.homework.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.SelectMediaDialog;

import tracking.ClickTracker;

/**
 * 作品编辑页里的“添加内容”面板：按 SelectMediaDialog.Params 列出可选的作品形式，每行四个，
 * 点一项把它的编号（同 SelectMediaDialog）交给监听者。
 */
public class SelectCreateAgcTypeView extends LinearLayout {
    /**
     * Cells per row; also used to pad out the last row.
     */
    private static final int COLUMNS = 4;
    /** 编号、文字、图标，按显示顺序 */
    private static final int[][] ITEMS = {
            {0, R.string.description_t_pian, R.drawable.kjlx_tp},
            {1, R.string.description_p_zhao, R.drawable.kjlx_ps},
            {2, R.string.description_h_ban, R.drawable.kjlx_hb},
            {3, R.string.g1_media_attach, R.drawable.kjlx_tp},
            {4, R.string.description_l_yin, R.drawable.kjlx_ly},
            {10, R.string.description_yin_pin, R.drawable.kjlx_yp},
            {5, R.string.description_p_she, R.drawable.kjlx_ps},
            {6, R.string.description_s_pin, R.drawable.kjlx_sp},
            {7, R.string.g1_media_write, R.drawable.kjlx_tp},
            {9, R.string.g1_media_screen_record, R.drawable.kjlx_sp},
    };

    /** 点了某种形式 */
    public interface ItemListener {
        void onItemSelected(int index);
    }

    private ItemListener itemListener;

    public SelectCreateAgcTypeView(Context context) {
        this(context, null);
    }

    public SelectCreateAgcTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp in pixels; at density 2.0 that is 24 px on each side.
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    /** 按参数重新列出各项 */
    public void setParameter(SelectMediaDialog.Params params) {
        // Earlier rows are removed first, and a null params leaves the panel empty.
        removeAllViews();
        if (params == null) return;
        LinearLayout row = null;
        int count = 0;
        for (int[] item : ITEMS) {
            if (!params.isShown(item[0])) continue;
            // A new row starts at every fourth shown item (the 1st, 5th, 9th). Because count
            // starts at 0, row is set before it is first used.
            if (count % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItem(item[0], item[1], item[2]), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            count++;
        }
        // 最后一行补空位，各项宽度一致
        while (row != null && count % COLUMNS != 0) {
            row.addView(new TextView(getContext()), new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            count++;
        }
    }

    private TextView createItem(int index, int textRes, int iconRes) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(textRes);
        view.setTextSize(13);
        view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        // 8 dp of padding; the icon sits above the text with half that as its gap.
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setCompoundDrawablePadding(pad / 2);
        view.setOnClickListener(v -> {
            // The click is recorded before the listener check, so it is tracked even when no
            // listener is set.
            ClickTracker.onClick(v);
            if (itemListener != null) itemListener.onItemSelected(index);
        });
        return view;
    }
}
