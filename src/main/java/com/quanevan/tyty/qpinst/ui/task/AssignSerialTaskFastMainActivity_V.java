package com.quanevan.tyty.qpinst.ui.task;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 快速布置不定制的系列作业（竖屏）。Extras: "dorredexId", "canEdit", "courseId", "classId". The first
 * commit only opens it: plain form that shows what it was opened with.
 */
public class AssignSerialTaskFastMainActivity_V extends ExtrasActivity {
    public static void startForDorredex(BaseActivity activity, String dorredexId, boolean canEdit, String courseId,
                                        String classId, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignSerialTaskFastMainActivity_V.class);
        intent.putExtra("dorredexId", dorredexId);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        activity.startForResult(intent, callback);
    }
}
