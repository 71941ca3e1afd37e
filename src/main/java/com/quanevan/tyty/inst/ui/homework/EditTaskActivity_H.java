/*
 * Forwards to the task editor's loading start, which fetches the homework and opens the editor
 * that matches its stored type.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 编辑一份作业（布置到 groupContext 的班级）：载入作业后打开它的编辑页（同 EditTaskActivityNew_V）。
 */
public class EditTaskActivity_H {

    public static void start(BaseActivity activity, GroupContext groupContext, eDorredexType dorredexType, String dorredexId,
                             String title, boolean isNew) {
        // Every argument is handed on in the same order.
        EditTaskActivityNew_V.start(activity, groupContext, dorredexType, dorredexId, title, isNew);
    }
}
