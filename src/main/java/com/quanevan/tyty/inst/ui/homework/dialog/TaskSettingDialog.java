/*
 * Fills a WorkTypeDialog with one entry for each task type that TaskLabelProvider returns for the
 * fastOnly setting, each with its label and an icon from iconOf. The chosen type goes straight to
 * the presenter's selectTaskType.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.GroupContext;
import com.quanevan.tyty.inst.ui.homework.TaskLabelProvider;

import taskcreate.SongNameDialogHelper;

/**
 * 布置作业时选任务类型的对话框（WorkTypeDialog 的图标排列），选中的类型交给 presenter 生成任务。
 * fastOnly 时只列不用选内容的类型（听、读、录音）。groupContext 是布置的去处，选类型时用不到。
 */
public class TaskSettingDialog extends WorkTypeDialog {

    public TaskSettingDialog(BaseActivity activity, GroupContext groupContext, SongNameDialogHelper presenter, boolean fastOnly) {
        super(activity);
        TaskLabelProvider labels = new TaskLabelProvider();
        labels.setFastOnly(fastOnly);
        for (eTaskType type : labels.getTaskTypes()) {
            addWorkType(type, labels.getLabel(type), iconOf(type), true, false);
        }
        setSelectListener(presenter::selectTaskType);
    }

    private static int iconOf(eTaskType type) {
        // Several types share one icon: read, record and dubbing use the same one, and watchVideo
        // and video share another. Any type not listed here gets the default icon.
        switch (type) {
            case listen:
                return R.drawable.kjlx_yp;
            case read:
            case record:
            case dubbing:
                return R.drawable.kjlx_ly;
            case watchVideo:
            case video:
                return R.drawable.kjlx_sp;
            case practice:
                return R.drawable.kjlx_hb;
            default:
                return R.drawable.kjlx_tp;
        }
    }
}
