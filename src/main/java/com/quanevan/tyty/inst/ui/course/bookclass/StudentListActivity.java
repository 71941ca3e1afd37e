/*
 * Shows every member of every group found for the teacher id, one row each, and returns the tapped
 * member to the caller. The teacher id travels as the "teacherId" extra from startForResult to the
 * groups query. Each group then gets its own member query, whose answer appends to students and to
 * the adapter in the same order.
 */
package com.quanevan.tyty.inst.ui.course.bookclass;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.ArrayList;
import java.util.List;

import util.NicknameUtils;

/**
 * 选一位老师的学员来约课：以 RESULT_OK 返回，"KEY_STUDENT" 是选中的学员（SUser）。
 * 老师的学员是他所带班级的学员。
 */
public class StudentListActivity extends BaseActivity {
    /**
     * Kept in step with the adapter rows, so a click position indexes straight into this list. A
     * member of two groups is listed twice.
     */
    private final List<SUser> students = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void startForResult(BaseActivity activity, String teacherId, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, StudentListActivity.class, "teacherId", teacherId), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Leaving by back sets no result, so the caller gets the default cancelled code and no
            // student.
            setResult(RESULT_OK, new Intent().putExtra("KEY_STUDENT", students.get(position)));
            finish();
        });
        setContentView(list);
        // Groups that fail, or that have no user list, add no rows; the others fill in as each
        // answer arrives.
        ServiceHub.socialService.getGroups(getIntent().getStringExtra("teacherId"), 0, 100, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.groups != null) {
                for (SGroupInfo group : response.groups) {
                    ServiceHub.socialService.getGroupUsers(group.id, eGroupQueryType.groupMember, null, null, null, false, null, null, 0, 0,
                            (users, error) -> {
                                if (ResponseChecker.check(this, users, error) && users.users != null) {
                                    for (SUser u : users.users) {
                                        students.add(u);
                                        adapter.add(NicknameUtils.getDisplayName(u));
                                    }
                                }
                            });
                }
            }
        });
    }
}
