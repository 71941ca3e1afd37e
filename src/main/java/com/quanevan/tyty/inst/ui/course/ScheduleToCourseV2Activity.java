package com.quanevan.tyty.inst.ui.course;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.model.ScheduleCourseParam;

import app.common.JsonUtils;
import app.schedule.ScheduleTypeDialog;

/**
 * 把一节课重新排课。课程类型在班级人数允许的类型里选。
 */
public class ScheduleToCourseV2Activity extends ExtrasActivity {
    private ScheduleCourseParam param;
    private Button typeButton;

    public static void start(Context context, ScheduleCourseParam param, SCourseArgu course, SLecture lecture, ActivityHost.ActivityResultCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, ScheduleToCourseV2Activity.class,
                "scheduleParam", param, "course", course, "lecture", lecture), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = JsonUtils.fromJson(getIntent().getStringExtra("scheduleParam"), ScheduleCourseParam.class);
        typeButton = new Button(this);
        showType();
        typeButton.setOnClickListener(v -> chooseType());
        addContentView(typeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void chooseType() {
        int students = param.groupInfo == null || TextUtils.isEmpty(param.groupInfo.studentCount) ? 0
                : Integer.parseInt(param.groupInfo.studentCount);
        ScheduleTypeDialog dialog = new ScheduleTypeDialog(this, students);
        dialog.setRightButton(getString(R.string.button_q_ding), v -> {
            if (dialog.getSelectedType() != null) {
                param.mLectureType = dialog.getSelectedType();
                showType();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showType() {
        typeButton.setText(getString(R.string.dialog_title_course_type) + "：" + LectureTypeNames.getTypeName(param.mLectureType));
    }
}
