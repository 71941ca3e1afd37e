/*
 * Lists teachers in a plain list and returns the one tapped. onCreate builds the list and asks
 * loadTeachers for data; its callback appends each user to teachers and that user's display name
 * to the adapter, in step. A tap indexes teachers by row position and hands the user to onPicked.
 * loadTeachers and onPicked are the hooks a subclass overrides to change the data source and the
 * way the result is returned.
 */
package com.quanevan.tyty.inst.ui.group.addUser;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.UserListResponse;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;
import util.NicknameUtils;

/**
 * 选一位老师（学校的老师）：以 RESULT_OK 返回，EXTRA_TEACHER 是老师（SUser）的 JSON。
 */
public class AddTeacherActivity extends BaseActivity {
    public static final String EXTRA_TEACHER = "teacher";

    /**
     * Same order as the adapter rows, so a row position indexes this list.
     */
    private final List<SUser> teachers = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(BaseActivity activity, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, AddTeacherActivity.class), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onPicked(teachers.get(position)));
        setContentView(list);
        // Called last, after the adapter exists, because the callback writes into it.
        loadTeachers(this::onTeachersLoaded);
    }

    protected void loadTeachers(ResponseCallback<UserListResponse> callback) {
        ServiceHub.instService.getTeachers(0, 0, callback);
    }

    private void onTeachersLoaded(UserListResponse response, Exception e) {
        // A failed check or a null user list leaves the list empty.
        if (ResponseChecker.check(this, response, e) && response.users != null) {
            for (SUser u : response.users) {
                teachers.add(u);
                adapter.add(NicknameUtils.getDisplayName(u));
            }
        }
    }

    protected void onPicked(SUser teacher) {
        // The user goes back as a JSON string, not as an object.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEACHER, JsonUtils.toJson(teacher)));
        finish();
    }
}
