package com.quanevan.tyty.qpinst.ui.task;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 布置系列（按天）作业。Extras: "courseId", "classId", and for an existing homework "dorredexId" and
 * "canEdit" (the homework is not from a template). The assign overview does it, with the custom or
 * template homework loaded.
 */
public class AssignSerialTaskMainActivity {
    public static void startNew(BaseActivity activity, String courseId, String classId,
                                ActivityHost.ActivityResultCallback callback) {
        // A new one is made in the serial template editor, with no dorredex yet.
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V.start(activity, false, null, true, true, callback);
    }

    public static void startForDorredex(BaseActivity activity, String dorredexId, boolean canEdit, String courseId,
                                        String classId, ActivityHost.ActivityResultCallback callback) {
        AssignTaskMainActivity.openLoaded(activity, dorredexId, canEdit, false, classId, callback);
    }
}
