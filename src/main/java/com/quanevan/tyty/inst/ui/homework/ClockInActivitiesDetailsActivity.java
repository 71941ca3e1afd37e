/*
 * Shows the clock-in details of one shared assignment, which is read from the intent as JSON; the
 * screen finishes at once if it cannot be parsed. For personal assignments the header title gets
 * the student names appended, and two header buttons open the daily and report ranking posters.
 * The last counted day is today, or the end day once that has passed. That day bounds both the
 * poster arguments and the report range loaded into ClockInDetailsSubView, which is released along
 * with the screen.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import com.quanevan.tyty.inst.R;
import time.TimeFormatter;

/**
 * 一个打卡活动的打卡明细，内容是 ClockInDetailsSubView：统计从开始到今天（已结束的到结束日）。
 * 按个人布置时标题后面列出学员名字。
 */
public class ClockInActivitiesDetailsActivity extends ViewBaseActivity {
    private ClockInDetailsSubView subview;

    public static void start(BaseActivity activity, SShareAssignment assignment, ArrayList<String> userIds,
                             ArrayList<String> userNames, int total, boolean personal) {
        // The assignment, total and personal go through ScreenLauncher.intent, and the id and name
        // lists are added as string array extras.
        Intent intent = ScreenLauncher.intent(activity, ClockInActivitiesDetailsActivity.class,
                "assignment", assignment, "total", total, "personal", personal);
        intent.putStringArrayListExtra("userIds", userIds);
        intent.putStringArrayListExtra("userNames", userNames);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SShareAssignment assignment = JsonUtils.fromJson(getIntent().getStringExtra("assignment"), SShareAssignment.class);
        // A missing or unparsable assignment closes the screen before any view is built.
        if (assignment == null) {
            finish();
            return;
        }
        String title = assignment.title != null ? assignment.title : "";
        ArrayList<String> names = getIntent().getStringArrayListExtra("userNames");
        // Names are appended only when personal is true and the list is non-empty. They are joined
        // with 、 inside full-width parentheses.
        if (getIntent().getBooleanExtra("personal", false) && names != null && !names.isEmpty()) {
            title = title + "（" + TextUtils.join("、", names) + "）";
        }
        HeaderTitleBar header = new HeaderTitleBar(title);
        setHeaderBar(header);

        String today = DateUtils.instance.getCurrentDate();
        // An end day earlier than today is used as it is. An empty end, or one not before today,
        // falls back to today, so a running activity is counted up to today.
        String endDay = !TextUtils.isEmpty(assignment.endDateTime) && DateUtils.instance.isBefore(assignment.endDateTime, today)
                ? assignment.endDateTime : today;
        // The ranking posters: the last day counted (today, or the end day once over), or the whole range.
        String start = TimeFormatter.format(assignment.startDateTime, "yyyy-MM-dd");
        String last = TimeFormatter.format(endDay, "yyyy-MM-dd");
        // The day index is the start's day offset minus the last day's offset, plus one. It is
        // computed once here and shared by both posters.
        int dayIndex = DateUtils.instance.getDayOffset(start) - DateUtils.instance.getDayOffset(last) + 1;
        // Both posters receive the same day index, with last serving as both the shown day and the
        // end of the range.
        header.addRightButton(R.string.hw5_daily_poster).setOnClickListener(v -> ClockInRankingPosterActivity.startDailyPoster(
                this, assignment.id, assignment.title, dayIndex, last, assignment.totalDays, start, last));
        header.addRightButton(R.string.hw5_report_poster).setOnClickListener(v -> ClockInRankingPosterActivity.Companion.startReportPoster(
                this, assignment.id, assignment.title, dayIndex, last, assignment.totalDays, start, last));
        subview = new ClockInDetailsSubView(this, assignment, endDay);
        subview.attachTo(getContentContainer());
        // Reports load from the start up to the same endDay the subview was built with.
        subview.loadReports(true, assignment.startDateTime, endDay);
    }

    @Override
    protected void onRelease() {
        // Guards against a release after onCreate finished early, before the subview was created.
        if (subview != null) {
            subview.release();
        }
    }
}
