/*
 * Lets subclasses build a list of labelled choices before the dialog is shown, then draws them in
 * onCreate. addOption and setDialogTitleText only store values, so they must run before onCreate;
 * options added later are not drawn. Each label becomes a centred text row, and a tap closes the
 * dialog before the listener gets that choice's code.
 */
package com.quanevan.tyty.inst.ui.course.courseDetail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import app.schedule.DialogActivityBase;
import resources.ResourceUtil;

/**
 * 一列选项的弹框：点一项就关掉弹框并把它的编号交给 listener。
 */
public class OptionListDialog extends DialogActivityBase {

    public interface ActionListener {
        void onAction(Integer action);
    }

    private final ActionListener listener;
    private final List<String> labels = new ArrayList<>();
    /**
     * Parallel to labels: entry i is the code sent when label i is tapped.
     */
    private final List<Integer> actions = new ArrayList<>();
    private String dialogTitle;

    OptionListDialog(Context context, ActionListener listener) {
        // The context must be a BaseActivity, or this cast throws.
        super((BaseActivity) context);
        this.listener = listener;
    }

    void addOption(int labelRes, int action) {
        labels.add(ResourceUtil.getString(labelRes));
        actions.add(action);
    }

    void setDialogTitleText(String title) {
        dialogTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(dialogTitle);
        LinearLayout list = (LinearLayout) setContentLayout(R.layout.area_g1_option_list);
        for (int i = 0; i < labels.size(); i++) {
            // Copied into a final local so that each row's listener sends its own code.
            final int action = actions.get(i);
            TextView option = new TextView(getContext());
            option.setText(labels.get(i));
            option.setTextSize(16);
            option.setGravity(Gravity.CENTER);
            option.setPadding(0, 28, 0, 28);
            option.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onAction(action);
                }
            });
            list.addView(option, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The cancel button only closes the dialog; the listener is not called.
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null);
    }
}
