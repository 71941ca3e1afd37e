/*
 * Chooses between editing a template and only viewing it. Editable templates go to the shared
 * template opener, and the rest go to a read-only task detail page stamped with the current time.
 * openNewEditor starts a blank serial template through the same opener.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.tools.DateUtils;

/**
 * 智能编辑一份作业（打卡）模板：可改时在它的编辑页里（EditTaskModelActivity_H），不可改时看它的任务详情。
 */
public class EditTaskModelSmartActivity_H {

    /** editable：可以改内容。 */
    public static void openEditor(BaseActivity activity, SDorredex dorredex, boolean editable, ActivityHost.ActivityResultCallback callback) {
        if (editable) {
            EditTaskModelActivity_H.open(activity, dorredex, callback);
        } else {
            // The detail page receives the homework's type, title, id and description, the current
            // time, and a dash as the last text. No callback is attached on this path.
            TaskDetailActivity_V.start(activity, dorredex.dorredexType, dorredex.title, dorredex.dorredexId, dorredex.desc,
                    DateUtils.shared.now(), "-");
        }
    }

    /** 新建一份。 */
    public static void openNewEditor(BaseActivity activity, boolean editable, ActivityHost.ActivityResultCallback callback) {
        SDorredex dorredex = new SDorredex();
        // New templates are always serial, so open sends them to the card-practice editor, marked
        // as new and custom.
        dorredex.dorredexType = eDorredexType.serial;
        EditTaskModelActivity_H.open(activity, dorredex, callback);
    }
}
