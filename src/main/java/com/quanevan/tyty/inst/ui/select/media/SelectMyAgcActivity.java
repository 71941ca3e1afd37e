package com.quanevan.tyty.inst.ui.select.media;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 在一个课件组里选我的作品（结果码 1001 带回选中的）。
 */
public class SelectMyAgcActivity extends ExtrasActivity {

    public static void launch(ActivityHost host, String contentId, String title, SelectAgcCourseware.Parameter parameter,
                              ActivityHost.ActivityResultCallback callback) {
        launchWithType(host, contentId, null, title, parameter, callback);
    }

    /** 只列 agcType 这一种作品 */
    public static void launchWithType(ActivityHost host, String contentId, eAgcType agcType, String title,
                                      SelectAgcCourseware.Parameter parameter, ActivityHost.ActivityResultCallback callback) {
        host.startForResult(ScreenLauncher.intent(host.getContext(), SelectMyAgcActivity.class, "contentId", contentId,
                "agcType", agcType, "title", title, "parameter", parameter), callback);
    }
}
