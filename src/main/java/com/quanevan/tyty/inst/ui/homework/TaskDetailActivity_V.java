/*
 * Opens the task detail of one homework by first loading the dorredex by id, then showing it in
 * the DorreDexPreviewHelper preview.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 一份作业（打卡）的任务详情（竖屏）：载入这份作业，在预览页里看它的任务（DorreDexPreviewHelper）。
 */
public class TaskDetailActivity_V {

    public static void start(Context context, eDorredexType dorredexType, String title, String dorredexId, String desc, String date, String days) {
        // The context is cast, so callers must pass a BaseActivity. Any other Context throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity) context;
        ServiceHub.socialService.getDorredex(dorredexId, (r, e) -> {
            if (ResponseChecker.check(activity, r, e)) {
                // The preview opens only if the load passes ResponseChecker.check. A failed load
                // opens nothing.
                DorreDexPreviewHelper.open(activity, false, null, r.dorredex);
            }
        });
    }
}
