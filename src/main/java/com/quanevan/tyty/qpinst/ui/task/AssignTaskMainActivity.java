package com.quanevan.tyty.qpinst.ui.task;

import android.content.Intent;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity;

/**
 * 布置计划作业。Extras: "courseId", "classId", and for an existing homework "dorredexId" and
 * "canEdit" (the homework is not from a template). The assign overview (AssignTaskOverviewActivity)
 * does it: these open it with the homework and the class loaded.
 */
public class AssignTaskMainActivity {
    /** From the main screen, with no class chosen yet. */
    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        AssignTaskOverviewActivity.start(activity, eDorredexType.plan, callback);
    }

    public static void startNew(BaseActivity activity, String courseId, String classId,
                                ActivityHost.ActivityResultCallback callback) {
        withGroup(activity, classId, group -> open(activity, null, group, false, callback));
    }

    public static void startForDorredex(BaseActivity activity, String dorredexId, boolean canEdit, String courseId,
                                        String classId, ActivityHost.ActivityResultCallback callback) {
        openLoaded(activity, dorredexId, false, false, classId, callback);
    }

    /** Loads the homework (custom: the teacher's own serial one) and the class, then opens the overview with them. */
    static void openLoaded(BaseActivity activity, String dorredexId, boolean custom, boolean fast, String classId,
                           ActivityHost.ActivityResultCallback callback) {
        ResponseCallback<DorredexResponse> loaded = (r, e) -> {
            if (ResponseChecker.check(activity, r, e)) {
                withGroup(activity, classId, group -> open(activity, r.dorredex, group, fast, callback));
            }
        };
        if (custom) {
            ServiceHub.socialService.getCustomDorredex(dorredexId, loaded);
        } else {
            ServiceHub.socialService.getDorredex(dorredexId, loaded);
        }
    }

    private static void open(BaseActivity activity, SDorredex dorredex, SGroupInfo group, boolean fast,
                             ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignTaskOverviewActivity.class);
        intent.putExtra("dorredexType", eDorredexType.plan.name());
        intent.putExtra("isFastAssign", fast);
        CommonUtils.putExtra(intent, dorredex);
        CommonUtils.putExtra(intent, group);
        activity.startForResult(intent, callback);
    }

    /** The teacher's class of this id (none without an id). */
    private static void withGroup(BaseActivity activity, String classId, callback.ResultCallback<SGroupInfo> then) {
        if (TextUtils.isEmpty(classId)) {
            then.onResult(null);
            return;
        }
        ServiceHub.socialService.getGroups(null, 0, 100, (r, e) -> {
            SGroupInfo found = null;
            if (ResponseChecker.check(activity, r, e) && r.groups != null) {
                for (SGroupInfo g : r.groups) {
                    if (classId.equals(g.id)) {
                        found = g;
                    }
                }
            }
            then.onResult(found);
        });
    }
}
