/*
 * Shows a student's lesson records for one arranged course, with two buttons that settle the
 * overdue lessons. start opens the screen for a result and turns the result code into a boolean
 * for the FinishCallback. onCreate builds the page in code, parses searchParam from the intent and
 * fetches the records. Each button sends a UserPeriodArgu built from that same searchParam. A
 * successful deduct or ignore sets RESULT_OK and finishes, so the callback gets true; any other
 * result code gives false.
 */
package com.quanevan.tyty.inst.ui.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.social.model.UserPeriodArgu;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.service.social.model.course.SPeriodSearchParam;
import com.quanevan.service.social.model.course.eDeductionType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.course.LectureStatusHelper;

import java.util.ArrayList;

import app.common.JsonUtils;
import callback.FinishCallback;

/**
 * 学员的上课（消课）记录，按条件筛选；超时的课时可补扣或不再提醒，有改动时以 RESULT_OK 返回，callback 得到 true。
 */
public class LessonRecordActivity extends BaseActivity {
    /**
     * Parsed once in onCreate and read again by argu() on every button press, so both requests
     * name the course and user whose records are listed.
     */
    private SPeriodSearchParam searchParam;

    public static void start(Context context, String userId, SPeriodSearchParam searchParam, LessonRecordParams params, FinishCallback callback) {
        ScreenLauncher.openForResult(context, ScreenLauncher.intent(context, LessonRecordActivity.class,
                "userId", userId, "searchParam", searchParam, "params", params),
                (resultCode, data) -> {
                    // The callback is optional, and a null one is skipped. Only RESULT_OK maps to
                    // true, and onHandled is where that result is set.
                    if (callback != null) {
                        callback.onFinish(resultCode == Activity.RESULT_OK);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The searchParam extra is parsed from JSON text here, before the title or any request
        // uses it.
        searchParam = JsonUtils.fromJson(getIntent().getStringExtra("searchParam"), SPeriodSearchParam.class);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(searchParam.getArrangeCourseName());
        page.addView(title);
        ListView list = new ListView(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the space left above the two buttons added
        // after it.
        page.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button deduct = new Button(this);
        deduct.setText(R.string.button_bkks);
        // Both buttons post the same argu() and report to onHandled; only the service method
        // differs.
        deduct.setOnClickListener(v -> ServiceHub.periodService.deductPeriod(argu(), this::onHandled));
        Button ignore = new Button(this);
        ignore.setText(R.string.button_course_tscsbztx);
        ignore.setOnClickListener(v -> ServiceHub.periodService.ignoreDeduction(argu(), this::onHandled));
        page.addView(deduct);
        page.addView(ignore);
        setContentView(page);
        // Records load after setContentView, so the page shows an empty list until the response
        // comes. Each lecture becomes one row: start time, status text and classPeriod, joined by
        // two spaces. A failed check or a null lectures list leaves the list empty.
        ServiceHub.courseService.getLessonRecords(searchParam, (response, e) -> {
            if (ResponseChecker.check(this, response, e) && response.lectures != null) {
                for (SLecture l : response.lectures) {
                    adapter.add(l.startTime + "  " + LectureStatusHelper.getStatusText(l.lectureUserStatus) + "  " + l.classPeriod);
                }
            }
        });
    }

    /**
     * A new argument object is built on each press from searchParam's user and arranged course,
     * with deduction type course.
     */
    private UserPeriodArgu argu() {
        UserPeriodArgu argu = new UserPeriodArgu();
        argu.userId = searchParam.getUserId();
        argu.courseId = searchParam.getArrangeCourseId();
        argu.lectureId = "";
        argu.deductionType = eDeductionType.course;
        return argu;
    }

    /**
     * Only a passing check sets the result and closes the screen; on failure the screen stays open
     * and both buttons still work.
     */
    private void onHandled(ServiceResponse response, Exception e) {
        if (ResponseChecker.check(this, response, e)) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
