/*
 * Fills OptionListDialog with the delete choices and the given title, and the chosen code reaches
 * the listener through onAction. A cancel listener is attached only when onCancel is given.
 */
package com.quanevan.tyty.inst.ui.course.courseDetail;

import android.content.Context;

import com.quanevan.tyty.inst.R;

/**
 * 删除课节：0 只删本节，1 删本节及之后的课（showFollowing 为 false 时没有这一项）。
 * 取消时执行 onCancel（可为 null）。
 */
public class LectureActionDialog extends OptionListDialog {

    public LectureActionDialog(Context context, ActionListener listener, String title, boolean showFollowing, Runnable onCancel) {
        super(context, listener);
        setDialogTitleText(title);
        addOption(R.string.g1_lecture_delete_this, 0);
        if (showFollowing) {
            addOption(R.string.g1_lecture_delete_following, 1);
        }
        if (onCancel != null) {
            setOnCancelListener(d -> onCancel.run());
        }
    }
}
