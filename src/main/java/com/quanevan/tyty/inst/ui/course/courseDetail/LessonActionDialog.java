/*
 * Fills OptionListDialog with a fixed title and always both choices, whose codes reach the
 * listener through onAction.
 */
package com.quanevan.tyty.inst.ui.course.courseDetail;

import android.content.Context;

import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * 修改一节课：0 修改本节课，1 重新排课。
 */
public class LessonActionDialog extends OptionListDialog {

    public LessonActionDialog(Context context, ActionListener listener) {
        super(context, listener);
        setDialogTitleText(ResourceUtil.getString(R.string.g1_lesson_action_title));
        addOption(R.string.g1_lesson_action_edit, 0);
        addOption(R.string.g1_lesson_action_reschedule, 1);
    }
}
