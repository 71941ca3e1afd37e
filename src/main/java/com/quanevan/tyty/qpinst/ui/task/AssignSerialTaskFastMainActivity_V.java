package com.quanevan.tyty.qpinst.ui.task;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 快速布置不定制的系列作业（竖屏）。Extras: "dorredexId", "canEdit", "courseId", "classId". The assign
 * overview does it as a fast assign, with the homework loaded.
 */
public class AssignSerialTaskFastMainActivity_V {
    public static void startForDorredex(BaseActivity activity, String dorredexId, boolean canEdit, String courseId,
                                        String classId, ActivityHost.ActivityResultCallback callback) {
        AssignTaskMainActivity.openLoaded(activity, dorredexId, false, true, classId, callback);
    }
}
