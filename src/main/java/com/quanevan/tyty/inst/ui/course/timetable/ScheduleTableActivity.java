/*
 * Shows the signed-in user's lectures one week at a time, starting today. weekStart is the only
 * moving state: each button shifts it by seven days. load then derives the seven-day range, shows
 * it, clears the list and requests that range's lectures.
 */
package com.quanevan.tyty.inst.ui.course.timetable;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.bookclass.eArrangeCourseSourseType;
import com.quanevan.service.social.model.course.SLecture;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 课表（由 SessionManager 按名字找到并打开）：自己的课，一次一周，从今天起；可翻到上一周、下一周。
 */
public class ScheduleTableActivity extends BaseActivity {
    /**
     * Formats both the label and the request dates as yyyy-MM-dd.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    /**
     * Starts at the current time and changes only in load, so the first range is today plus six
     * days.
     */
    private final Calendar weekStart = Calendar.getInstance();
    private TextView weekText;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button previous = new Button(this);
        previous.setText(R.string.i32_previous_week);
        // weekStart is changed in place, so repeated presses add up; two presses go back fourteen
        // days.
        previous.setOnClickListener(v -> load(-7));
        weekText = new TextView(this);
        Button next = new Button(this);
        next.setText(R.string.i32_next_week);
        next.setOnClickListener(v -> load(7));
        bar.addView(previous);
        bar.addView(weekText);
        bar.addView(next);
        page.addView(bar);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        page.addView(list);
        setContentView(page);
        load(0);
    }

    /** Moves the week by days, then loads its lectures. */
    private void load(int days) {
        // Example: from day 10, load(7) moves weekStart to day 17, and the range runs from day 17
        // to day 23.
        weekStart.add(Calendar.DAY_OF_MONTH, days);
        // Cloned so that adding six days to end does not move weekStart.
        Calendar end = (Calendar) weekStart.clone();
        end.add(Calendar.DAY_OF_MONTH, 6);
        String from = format.format(weekStart.getTime());
        String to = format.format(end.getTime());
        weekText.setText(from + " ~ " + to);
        // Cleared before the request, so the old week's rows never appear under the new label.
        adapter.clear();
        ServiceHub.courseService.getLectures(eArrangeCourseSourseType.all, AppContext.session.user.userId, null, null, from, to,
                (response, e) -> {
                    // The label check drops a reply that arrives after the user has moved to
                    // another week, because its from no longer starts the label.
                    if (ResponseChecker.check(this, response, e) && response.lectures != null && weekText.getText().toString().startsWith(from)) {
                        for (SLecture l : response.lectures) {
                            // The group name is appended only when it is present.
                            adapter.add(l.startTime + "  " + l.courseTitle + (l.groupName == null ? "" : "  " + l.groupName));
                        }
                    }
                });
    }
}
