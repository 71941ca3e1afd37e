/*
 * Builds a two-choice dialog in code: a bold title over one tappable row per choice, all spaced
 * with the same density-scaled padding. Each row's click passes its index to onChoiceClick: 0 for
 * the online choice and 1 for the samples choice. onChoiceClick dismisses the dialog and then
 * tells the listener set through setOnChoiceListener. The listener is optional and may be set
 * after construction; without one, a tap only closes the dialog.
 */
package com.quanevan.tyty.qpinst.ui.task.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 布置任务的方式：0 在线布置，1 从作业样例里选。点一项就关闭并告诉监听者选了第几项。
 */
public class SelectAssignTaskDialog extends Dialog {
    public interface OnChoiceListener {
        void onChoice(int which);
    }

    private OnChoiceListener onChoiceListener;

    public SelectAssignTaskDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp in pixels by screen density, e.g. 32px at density 2.0. It is used for the outer
        // padding, the title's bottom gap and each row's padding.
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(ContextCompat.getColor(activity, R.color.ls_color_white));

        TextView titleView = new TextView(activity);
        titleView.setText(ResourceUtil.getString(R.string.description_bzrw));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.ls_color_black));
        titleView.setPadding(0, 0, 0, padding);
        content.addView(titleView);

        String[] choices = {ResourceUtil.getString(R.string.area_g2_assign_online),
                ResourceUtil.getString(R.string.area_g2_homework_samples)};
        for (int i = 0; i < choices.length; i++) {
            // Copied to a final local so each row's lambda keeps its own index, 0 or 1, rather
            // than the loop counter.
            final int which = i;
            TextView item = new TextView(activity);
            item.setText(choices[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(ContextCompat.getColor(activity, R.color.ls_color_theme));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> onChoiceClick(which));
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        onChoiceListener = listener;
    }

    private void onChoiceClick(int which) {
        // The dialog closes before the listener runs, so anything the listener shows does not
        // appear under this dialog.
        dismiss();
        if (onChoiceListener != null) {
            onChoiceListener.onChoice(which);
        }
    }
}
