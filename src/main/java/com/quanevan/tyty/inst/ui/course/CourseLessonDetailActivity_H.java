/*
 * Shows one lecture of a course as a form built in code: the course title, start and end time
 * fields, and the teacher. The lecture and course are read as JSON strings from the intent extras,
 * and the isOpen flag decides whether the times are editable and whether a teacher picker and save
 * button exist. Saving checks the times, writes them into the lecture, sends it to the course
 * service and, on success, returns the updated lecture with RESULT_OK.
 */
package com.quanevan.tyty.inst.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.deal.SelectUserDelegate;

import app.common.JsonUtils;
import util.NicknameUtils;

/**
 * 一节课的详情（可改时间、老师等）。
 */
public class CourseLessonDetailActivity_H extends BaseActivity {
    /**
     * The lecture on screen; the teacher picker and save both change this object, and save hands
     * it back to the caller.
     */
    private SLecture lecture;
    private TextView teacherText;

    /** isOpen：这节课还能修改。 */
    public static void start(BaseActivity activity, SLecture lecture, boolean isOpen, SCourseArgu course, ActivityHost.ActivityResultCallback callback) {
        // The extra keys here must match those onCreate reads: lecture, isOpen and course.
        activity.startForResult(ScreenLauncher.intent(activity, CourseLessonDetailActivity_H.class,
                "lecture", lecture, "isOpen", isOpen, "course", course), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lecture = JsonUtils.fromJson(getIntent().getStringExtra("lecture"), SLecture.class);
        SCourseArgu course = JsonUtils.fromJson(getIntent().getStringExtra("course"), SCourseArgu.class);
        // A missing flag defaults to false, so the form is read-only.
        boolean isOpen = getIntent().getBooleanExtra("isOpen", false);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(course.title);
        form.addView(title);
        EditText start = new EditText(this);
        start.setHint(R.string.e1_start_time);
        start.setText(lecture.startTime);
        EditText end = new EditText(this);
        end.setHint(R.string.e1_end_time);
        end.setText(lecture.endTime);
        teacherText = new TextView(this);
        showTeacher();
        form.addView(start);
        form.addView(end);
        form.addView(teacherText);
        // When the lecture can no longer change, the time fields are disabled but still show the
        // stored times.
        start.setEnabled(isOpen);
        end.setEnabled(isOpen);
        if (isOpen) {
            teacherText.setOnClickListener(v -> SelectUserDelegate.selectUser(this, user -> {
                // A null result from the picker keeps the current teacher.
                if (user != null) {
                    lecture.teacher = user;
                    showTeacher();
                }
            }));
            Button save = new Button(this);
            save.setText(R.string.button_b_cun);
            // Both texts are trimmed before the check, so surrounding spaces do not affect the
            // comparison.
            save.setOnClickListener(v -> save(start.getText().toString().trim(), end.getText().toString().trim()));
            form.addView(save);
        }
        setContentView(form);
    }

    private void showTeacher() {
        // With no teacher, only the label and separator are shown.
        teacherText.setText(getString(R.string.i32_teacher) + "：" + (lecture.teacher == null ? "" : NicknameUtils.getDisplayName(lecture.teacher)));
    }

    /** 时间写作 yyyy-MM-dd HH:mm:ss，同样长度的文字按字面比较先后。 */
    private void save(String startTime, String endTime) {
        // An empty start is rejected outright; an empty end with a non-empty start compares below
        // it and is rejected too, as is an end equal to the start.
        if (startTime.isEmpty() || endTime.compareTo(startTime) <= 0) {
            Toast.makeText(this, R.string.message_tst_end_must_greater_start_again, Toast.LENGTH_SHORT).show();
            return;
        }
        lecture.startTime = startTime;
        // Both start fields get the same text.
        lecture.startDateTime = startTime;
        lecture.endTime = endTime;
        // The lecture is changed before the request, so if the update fails the screen stays open
        // with the edited times already in this object.
        ApiRequests.courseService.updateLecture(lecture, (response, e) -> {
            if (ResponseChecker.check(this, response, e)) {
                // The caller gets the updated lecture back as a JSON string under the same key it
                // was passed in.
                setResult(RESULT_OK, new Intent().putExtra("lecture", JsonUtils.toJson(lecture)));
                finish();
            }
        });
    }
}
