/*
 * Shows the tasks of one calendar day in a scrolling list, with previous and next buttons that
 * shift the shared day Calendar by one day and reload. Each load fetches the assignment for that
 * date and flattens it through a DailyTask into text rows. Tapping a row opens TodayTaskActivity
 * for that element together with the whole DailyTask, and an empty day shows a single placeholder
 * row.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.ActivityLauncher;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import java.util.Calendar;

/**
 * 全部任务（按日历看学员的任务）：一天的全部任务，可换前后一天；点一项在今日任务里打开那一天（kFromTaskCalendar）。
 */
public class AllTasksActivity extends BaseActivity {

    /**
     * The user is passed as an intent extra under the key user.
     */
    public static void startForResult(BaseActivity activity, SUser user, ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, AllTasksActivity.class, "user", user), callback);
    }

    /**
     * The displayed day starts at the current time and is changed in place by the day buttons, so
     * every load reads this one instance.
     */
    private final Calendar day = Calendar.getInstance();
    private TextView dateText;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.addView(dayButton(R.string.all_tasks_prev_day, -1));
        dateText = new TextView(this);
        bar.addView(dateText);
        bar.addView(dayButton(R.string.all_tasks_next_day, 1));
        root.addView(bar);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll);
        setContentView(root);
        loadDay();
    }

    /**
     * The offset is added to the day field, so -1 goes back one day and 1 goes forward one day;
     * Calendar.add handles month and year rollovers.
     */
    private Button dayButton(int text, int offset) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> {
            day.add(Calendar.DATE, offset);
            loadDay();
        });
        return button;
    }

    private void loadDay() {
        String date = DateUtils.day.format(day);
        dateText.setText(date);
        // Old rows are cleared before the request, so the list stays empty until the answer
        // arrives.
        list.removeAllViews();
        ServiceHub.dorredexApi.getAssignment(0, 0, date, (response, e) -> {
            // Drops an answer for a day that is no longer shown. If the user taps next twice
            // quickly, the first answer's date no longer equals the date text, so that answer is
            // ignored.
            if (!ResponseChecker.check(this, response, e) || !date.equals(dateText.getText().toString())) {
                return;
            }
            DailyTask task = new DailyTask();
            task.addElements(response.assignment);
            task.addElements();
            for (SElement element : task.getElements()) {
                TextView row = new TextView(this);
                row.setText(element.title + "  " + element.taskTitle);
                row.setOnClickListener(v -> TodayTaskActivity.startForResult(new ActivityLauncher(this), true,
                        new TaskElement(element, ""), task, null));
                list.addView(row);
            }
            // Only the placeholder row is added when the DailyTask yields no elements.
            if (task.getElements().isEmpty()) {
                TextView empty = new TextView(this);
                empty.setText(R.string.all_tasks_none);
                list.addView(empty);
            }
        });
    }
}
