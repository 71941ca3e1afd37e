/*
 * Reuses the single-teacher picker, changing only where teachers come from and how the pick is
 * returned, and titles the screen from "title_name".
 */
package com.quanevan.tyty.inst.ui.group.addUser;

import android.content.Intent;
import android.os.Bundle;

import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.UserListResponse;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.user.model.SUser;

/**
 * 选几位老师（extras：groupId、show_all_teacher、title_name）：show_all_teacher 时列学校的老师，
 * 否则列这个班的老师；选中的老师（SUser）以结果码 161 返回。
 */
public class AddTeachersActivity extends AddTeacherActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title_name"));
    }

    @Override
    protected void loadTeachers(ResponseCallback<UserListResponse> callback) {
        // A missing extra counts as true, so the school-wide list is the default.
        if (getIntent().getBooleanExtra("show_all_teacher", true)) {
            super.loadTeachers(callback);
        } else {
            ServiceHub.socialService.getGroupUsers(getIntent().getStringExtra("groupId"), eGroupQueryType.adminAndTeacher,
                    null, null, null, false, null, null, 0, 0, callback);
        }
    }

    @Override
    protected void onPicked(SUser teacher) {
        // Unlike the parent, this puts the SUser object itself into the extra, under the same key,
        // and returns result code 161 instead of RESULT_OK.
        setResult(161, new Intent().putExtra("teacher", teacher));
        finish();
    }
}
