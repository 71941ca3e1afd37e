/*
 * Builds a form from the lecture: a lecture-type button plus date, start and end fields cut from
 * the lecture's time strings. Confirm checks the times, computes one date per week, then makes a
 * two-step server change, a delete followed by an add. oldDeleted records that the delete
 * succeeded, so a retry skips straight to the add. The parameters, course and lecture are read as
 * JSON strings from the intent extras.
 */
package com.quanevan.tyty.inst.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiRequests;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.course.ArrangeTime;
import com.quanevan.service.social.model.course.SCourseArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SLectureArgu;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.model.ScheduleCourseParam;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.common.JsonUtils;
import app.schedule.ScheduleTypeDialog;

/**
 * 把一节课重新排课：这节课和之后的课节删去，从所选日期起每周一节、共 mNumber 节重新排上，以 171 返回。
 * 课程类型在班级人数允许的类型里选。删去之后添加失败时，再按确定只添加；这时离开，课程表也按删去后的课节重新加载。
 */
public class ScheduleToCourseV2Activity extends BaseActivity {
    private ScheduleCourseParam param;
    private SCourseArgu course;
    private SLecture lecture;
    private Button typeButton;
    private EditText dateInput;
    private EditText startInput;
    private EditText endInput;
    /** The lecture and those after it are deleted; only the new ones are still to add. */
    private boolean oldDeleted;

    /**
     * The extra keys here must match those onCreate reads: scheduleParam, course and lecture.
     */
    public static void start(Context context, ScheduleCourseParam param, SCourseArgu course, SLecture lecture, ActivityHost.ActivityResultCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, ScheduleToCourseV2Activity.class,
                "scheduleParam", param, "course", course, "lecture", lecture), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        param = JsonUtils.fromJson(getIntent().getStringExtra("scheduleParam"), ScheduleCourseParam.class);
        course = JsonUtils.fromJson(getIntent().getStringExtra("course"), SCourseArgu.class);
        lecture = JsonUtils.fromJson(getIntent().getStringExtra("lecture"), SLecture.class);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        typeButton = new Button(this);
        showType();
        typeButton.setOnClickListener(v -> chooseType());
        form.addView(typeButton);
        // For a time string in the form yyyy-MM-dd HH:mm:ss, substring(0, 10) is the date part and
        // substring(11, 16) is HH:mm, e.g. 08:30; a shorter string throws here.
        dateInput = input(form, lecture.startTime.substring(0, 10));
        startInput = input(form, lecture.startTime.substring(11, 16));
        endInput = input(form, lecture.endTime.substring(11, 16));
        Button confirm = new Button(this);
        confirm.setText(R.string.button_q_ding);
        confirm.setOnClickListener(v -> schedule());
        form.addView(confirm);
        setContentView(form);
    }

    private EditText input(LinearLayout form, String text) {
        EditText input = new EditText(this);
        input.setText(text);
        form.addView(input);
        return input;
    }

    /** 时刻写作 HH:mm（一位的钟点前补 0），按字面比较先后。 */
    private void schedule() {
        // A one-digit hour gets a leading zero, so 9:05 becomes 09:05 and compares correctly with
        // 10:00; without it, 9:05 would sort after 10:00.
        String start = startInput.getText().toString().trim().replaceFirst("^(\\d):", "0$1:");
        String end = endInput.getText().toString().trim().replaceFirst("^(\\d):", "0$1:");
        // Both times must be exactly HH:mm, and an end equal to the start is rejected.
        if (!start.matches("\\d{2}:\\d{2}") || !end.matches("\\d{2}:\\d{2}") || end.compareTo(start) <= 0) {
            Toast.makeText(this, R.string.message_tst_end_must_greater_start_again, Toast.LENGTH_SHORT).show();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar day = Calendar.getInstance();
        try {
            // parse reads from the start of the text, so characters after a valid date are
            // ignored.
            day.setTime(format.parse(dateInput.getText().toString().trim()));
        } catch (java.text.ParseException e) {
            Toast.makeText(this, R.string.message_tst_please_select_begin_date, Toast.LENGTH_SHORT).show();
            return;
        }
        SLectureArgu argu = new SLectureArgu();
        argu.arrangeCourseId = course.id;
        // The new lectures keep this lecture's teacher, so teacher must be non-null here.
        argu.teacherId = lecture.teacher.getID();
        argu.title = course.title;
        argu.lectureType = param.mLectureType;
        // One slot per new lecture: an mNumber of zero gives an empty array, a negative one
        // throws.
        argu.arrangeTimes = new ArrangeTime[param.mNumber];
        for (int i = 0; i < param.mNumber; i++) {
            // Each slot carries Calendar's day-of-week number (Sunday 1 to Saturday 7) and that
            // week's yyyy-MM-dd date; e.g. with mNumber 3 starting on a Monday, the slots are that
            // Monday and the Mondays 7 and 14 days later.
            argu.arrangeTimes[i] = new ArrangeTime(day.get(Calendar.DAY_OF_WEEK), start, end, null, format.format(day.getTime()));
            // Adding 7 to DAY_OF_MONTH rolls over into the next month or year as needed.
            day.add(Calendar.DAY_OF_MONTH, 7);
        }
        // After an earlier successful delete, a new confirm goes straight to adding, using the
        // freshly entered dates and times.
        if (oldDeleted) {
            addLectures(argu);
            return;
        }
        // The add starts only after the delete succeeds.
        ApiRequests.courseService.deleteLectureAndFollowing(String.valueOf(lecture.id), (deleted, e) -> {
            if (ResponseChecker.check(this, deleted, e)) {
                oldDeleted = true;
                // The result is set here rather than after the add, so the caller learns of the
                // deletion whatever happens next.
                setResult(171, new Intent().putExtra("course", course.id));
                addLectures(argu);
            }
        });
    }

    /** A failed add leaves the screen open; the next confirm adds again, the old lectures being gone already. */
    private void addLectures(SLectureArgu argu) {
        ApiRequests.courseService.addLectures(argu, (added, error) -> {
            if (ResponseChecker.check(this, added, error)) {
                finish();
            }
        });
    }

    private void chooseType() {
        // No group info or an empty count gives 0 students; a count that is not a number throws
        // NumberFormatException.
        int students = param.groupInfo == null || TextUtils.isEmpty(param.groupInfo.studentCount) ? 0
                : Integer.parseInt(param.groupInfo.studentCount);
        ScheduleTypeDialog dialog = new ScheduleTypeDialog(this, students);
        dialog.setRightButton(getString(R.string.button_q_ding), v -> {
            // Confirming with nothing selected keeps the current type but still closes the dialog.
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
