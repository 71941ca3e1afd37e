package com.quanevan.tyty.qpinst.ui.task;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

/**
 * 布置系列（按天）作业。Extras: "courseId", "classId", and for an existing homework "dorredexId" and
 * "canEdit" (the homework is not from a template). The first commit only opens it: plain form that
 * shows what it was opened with.
 */
public class AssignSerialTaskMainActivity extends ExtrasActivity {
    public static void startNew(BaseActivity activity, String courseId, String classId,
                                ActivityHost.ActivityResultCallback callback) {
        // A new one is made in the serial template editor, with no dorredex yet.
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V.start(activity, false, null, true, true, callback);
    }

    public static void startForDorredex(BaseActivity activity, String dorredexId, boolean canEdit, String courseId,
                                        String classId, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignSerialTaskMainActivity.class);
        intent.putExtra("dorredexId", dorredexId);
        intent.putExtra("canEdit", canEdit);
        intent.putExtra("courseId", courseId);
        intent.putExtra("classId", classId);
        activity.startForResult(intent, callback);
    }
}
