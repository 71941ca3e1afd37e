/*
 * Opens AddTeacherActivity through the host and turns its result into an SUser parsed from the
 * EXTRA_TEACHER JSON extra.
 */
package com.quanevan.tyty.inst.ui.course.deal;

import android.app.Activity;
import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.ui.group.addUser.AddTeacherActivity;

import app.common.JsonUtils;
import callback.ResultCallback;

/**
 * 选一位老师（业绩归属人）：打开选老师界面，选中的老师交给 callback，取消时交 null。
 */
public class SelectUserDelegate {

    public static void selectUser(ActivityHost host, ResultCallback<SUser> callback) {
        Intent intent = new Intent(host.getContext(), AddTeacherActivity.class);
        host.startForResult(intent, (resultCode, data) -> {
            // user stays null on cancel or when no data came back, and the callback is still told
            // in both cases.
            SUser user = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                user = JsonUtils.fromJson(data.getStringExtra(AddTeacherActivity.EXTRA_TEACHER), SUser.class);
            }
            // With a null callback the result is simply dropped.
            if (callback != null) {
                callback.onResult(user);
            }
        });
    }
}
