/*
 * Supplies display names for homework task types and shows an AlertDialog listing types to choose
 * from. With fastOnly set, the list shrinks to listen, read and record. It also exposes the fixed
 * task-count choices, 1 to 10, and their formatted labels. The picker's title depends on the
 * editMode flag, which show overwrites on each call.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * 作业任务类型的名字，以及选任务类型的列表弹框。fastOnly 时只列不用选内容就能快速添加的类型
 * （听、读、录音）。还给出任务次数的可选值与文字。
 */
public class TaskLabelProvider {
    /**
     * The order here is the order the full picker lists the types. Some types that getLabel knows,
     * such as video, spell, book and lecture, are not offered in the picker.
     */
    private static final eTaskType[] ALL_TYPES = {
            eTaskType.listen, eTaskType.read, eTaskType.record, eTaskType.watchVideo, eTaskType.dubbing,
            eTaskType.exam, eTaskType.examinationPaper, eTaskType.practice, eTaskType.word, eTaskType.custom};
    /**
     * The reduced set used when fastOnly is true.
     */
    private static final eTaskType[] FAST_TYPES = {eTaskType.listen, eTaskType.read, eTaskType.record};
    /**
     * Index i holds the count i + 1, so index 0 is one time and index 9 is ten times.
     */
    private static final int[] COUNTS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    private boolean fastOnly;
    /**
     * Chooses the dialog title. A value set through setEditMode is replaced by the argument of the
     * next show call.
     */
    private boolean editMode;

    public void setFastOnly(boolean fastOnly) {
        this.fastOnly = fastOnly;
    }

    /** 编辑已有的作业（弹框标题是“添加任务”）。 */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public eTaskType[] getTaskTypes() {
        // A copy is returned, so callers changing the array cannot alter the shared constants.
        return fastOnly ? FAST_TYPES.clone() : ALL_TYPES.clone();
    }

    /** 任务次数的可选值。 */
    public int[] getCounts() {
        return COUNTS.clone();
    }

    public String getCountLabel(int index) {
        // The index runs from 0 to 9. For example, 2 formats the count 3 into the g1_count_times
        // string. Any index outside that range throws ArrayIndexOutOfBoundsException.
        return String.format(ResourceUtil.getString(R.string.g1_count_times), COUNTS[index]);
    }

    public String getLabel(eTaskType type) {
        // A null type yields an empty label rather than an exception.
        if (type == null) {
            return "";
        }
        switch (type) {
            case all:
                return ResourceUtil.getString(R.string.g1_task_all);
            case listen:
                return ResourceUtil.getString(R.string.g1_task_listen);
            case read:
                return ResourceUtil.getString(R.string.g1_task_read);
            case record:
                return ResourceUtil.getString(R.string.g1_task_record);
            case watchVideo:
                return ResourceUtil.getString(R.string.g1_task_watch_video);
            case video:
                return ResourceUtil.getString(R.string.g1_task_video);
            case dubbing:
                return ResourceUtil.getString(R.string.g1_task_dubbing);
            case exam:
                return ResourceUtil.getString(R.string.g1_task_exam);
            case examinationPaper:
                return ResourceUtil.getString(R.string.g1_task_paper);
            case practice:
                return ResourceUtil.getString(R.string.g1_task_practice);
            case spell:
                return ResourceUtil.getString(R.string.g1_task_spell);
            case word:
                return ResourceUtil.getString(R.string.g1_task_word);
            case book:
                return ResourceUtil.getString(R.string.g1_task_book);
            case lecture:
                return ResourceUtil.getString(R.string.g1_task_lecture);
            case custom:
                return ResourceUtil.getString(R.string.g1_task_custom);
            default:
                // Any type without a string resource falls back to its enum constant name.
                return type.name();
        }
    }

    /** 列出任务类型，选中的交给 callback。editMode：给已有的作业加任务。 */
    public void show(Activity activity, boolean editMode, ResultCallback<eTaskType> callback) {
        // The argument replaces the field before the title is chosen, so the title always follows
        // this call's editMode.
        this.editMode = editMode;
        // The same types array builds the labels and resolves the tapped row. Dialog index which
        // therefore maps straight to types[which].
        eTaskType[] types = getTaskTypes();
        List<String> labels = new ArrayList<>();
        for (eTaskType type : types) {
            labels.add(getLabel(type));
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString(this.editMode ? R.string.g1_task_type_edit_title : R.string.g1_task_type_title))
                .setItems(labels.toArray(new String[0]), (dialog, which) -> callback.onResult(types[which]))
                .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null)
                .show();
    }

    /**
     * An alias for show with identical arguments.
     */
    public void showPicker(Activity activity, boolean editMode, ResultCallback<eTaskType> callback) {
        show(activity, editMode, callback);
    }
}
