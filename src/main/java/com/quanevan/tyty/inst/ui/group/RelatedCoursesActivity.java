package com.quanevan.tyty.inst.ui.group;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 班级关联的课程；返回时 "related_courses" 是选好的课程列表（ArrayList&lt;SCourseArgu&gt;）。
 */
public class RelatedCoursesActivity extends ExtrasActivity {

    /** isEdit：班级已经建好（改关联）。 */
    public static void start(ActivityHost host, SGroupInfo groupInfo, boolean isEdit, ActivityHost.ActivityResultCallback callback) {
        host.startForResult(ScreenLauncher.intent(host.getContext(), RelatedCoursesActivity.class, "group_info", groupInfo, "isEdit", isEdit), callback);
    }
}
