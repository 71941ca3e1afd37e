/*
 * Shows an attendance table for one arranged course, with one text row per lecture. onCreate reads
 * the course from the intent as JSON and fetches its lectures. It seeds each row with the
 * lecture's start time and starts one student request per lecture. Each reply rewrites only its
 * own row and refreshes the list. The rows list is shared by the adapter and all these callbacks,
 * so a row's index is its lecture's position in the course reply.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.course.SArrangedCourse;
import com.quanevan.service.social.model.course.SUserLecture;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.LectureStatusHelper;

import java.util.ArrayList;
import java.util.List;

import app.common.JsonUtils;
import util.NicknameUtils;

/**
 * 一个排课的考勤表：每节课一行，列出各学员的出勤状态。
 */
public class AttendanceTableActivity extends BaseActivity {
    /**
     * Backing list of the adapter; index i holds the row for lecture i in the order the course
     * reply listed the lectures.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void start(Activity activity, SArrangedCourse arrangedCourse) {
        // The course is stored under the key "arrangedCourse", and onCreate reads that same key
        // back as a JSON string.
        activity.startActivity(ScreenLauncher.intent(activity, AttendanceTableActivity.class, "arrangedCourse", arrangedCourse));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SArrangedCourse course = JsonUtils.fromJson(getIntent().getStringExtra("arrangedCourse"), SArrangedCourse.class);
        setTitle(course.title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        setContentView(list);
        // Asks for page 0 with Integer.MAX_VALUE as the size, so all lectures arrive in one reply.
        ApiRequests.courseService.getArrangedCourse(course.id, 0, Integer.MAX_VALUE, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.course.lectures != null) {
                for (int i = 0; i < response.course.lectures.size(); i++) {
                    // The row must exist before loadRow is called, because its callback reads and
                    // sets rows at this index.
                    rows.add(response.course.lectures.get(i).startTime);
                    loadRow(i, String.valueOf(response.course.lectures.get(i).id));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * One call per lecture; replies may come back in any order, and each one touches only its own
     * index.
     */
    private void loadRow(int index, String lectureId) {
        ServiceHub.courseService.getLectureUsers("", lectureId, 0, 0, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.lectureUsers != null) {
                // Starts from the row's current text (the start time) and appends "  name：status"
                // for each student.
                StringBuilder row = new StringBuilder(rows.get(index));
                for (SUserLecture u : response.lectureUsers) {
                    row.append("  ").append(NicknameUtils.getDisplayName(u.getUser())).append("：")
                            .append(LectureStatusHelper.getStatusText(u.getLectureStatus()));
                }
                rows.set(index, row.toString());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
