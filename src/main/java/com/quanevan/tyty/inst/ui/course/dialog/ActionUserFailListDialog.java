/*
 * Dialog that lists the students a batch action failed for, one per line. The lines come from the
 * DeleteStudentMessage given at construction and are shown in the shared text layout with a single
 * confirm button.
 */
package com.quanevan.tyty.inst.ui.course.dialog;

import android.os.Bundle;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.DeleteStudentMessage;
import com.quanevan.service.user.model.FailItem;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;
import resources.ResourceUtil;

/**
 * 批量操作后，列出没有成功的学员和原因。
 */
public class ActionUserFailListDialog extends DialogActivityBase {
    private final DeleteStudentMessage message;

    public ActionUserFailListDialog(BaseActivity activity, DeleteStudentMessage message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ResourceUtil.getString(R.string.g1_fail_list_title));
        TextView text = (TextView) setContentLayout(R.layout.area_g1_dialog_text);
        StringBuilder lines = new StringBuilder();
        // A null message or list leaves the text empty instead of failing.
        if (message != null && message.studentMessageList != null) {
            for (FailItem item : message.studentMessageList) {
                // A newline goes before every line except the first, so there is no trailing
                // break.
                if (lines.length() > 0) {
                    lines.append('\n');
                }
                // Falls back to the userId when no failure message came back.
                lines.append(item.failMessage == null ? item.userId : item.failMessage);
            }
        }
        text.setText(lines);
        setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), null);
    }
}
