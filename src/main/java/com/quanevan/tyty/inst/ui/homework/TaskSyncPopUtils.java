/*
 * Shows a dialog for copying the current day's tasks to other days of a clock-in. It lists each
 * other day from startDay up to the larger of the duration and the existing day count as a
 * checkbox, and adds an "increment" box that starts from syncByIncrement. On confirm, the ticked
 * days go to the listener with the current day and the final state of the increment box.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * 把当天的任务同步到别的天：列出其他各天勾选，可选“追加”（不覆盖那天原有的任务）。
 * 草稿从某天开始时，只列那天及以后的天。
 */
public class TaskSyncPopUtils {

    /** 选好了：当前天，选中的各天（从 1 数），是否追加。 */
    public interface SyncListener {
        void onSync(int currentDay, List<Integer> selectedDays, boolean isIncrement);
    }

    private final BaseActivity activity;
    private final View anchor;
    /**
     * The first day offered. It defaults to 1, so every day is listed unless setStartDay narrows
     * it.
     */
    private int startDay = 1;
    private boolean syncByIncrement;

    public TaskSyncPopUtils(BaseActivity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    /** 从第几天（从 1 数）起可以同步。 */
    public void setStartDay(int startDay) {
        // Values below 1, such as 0 or -3, become 1.
        this.startDay = Math.max(1, startDay);
    }

    public void setSyncByIncrement(boolean syncByIncrement) {
        this.syncByIncrement = syncByIncrement;
    }

    /**
     * @param currentDay 当前是第几天（从 1 数）
     * @param duration   打卡总天数
     * @param dayCount   已有的天数（没有时为 0，按 duration 列）
     * @param dayMarks   各天（从 0 数）是否已有任务
     */
    public void show(int currentDay, int duration, int dayCount, List<Boolean> dayMarks, SyncListener listener) {
        // A zero dayCount simply loses to duration. For example, duration 7 with dayCount 0 gives
        // total 7.
        int total = Math.max(duration, dayCount);
        List<Integer> candidates = new ArrayList<>();
        // With startDay 1, total 7 and currentDay 3, the candidates are 1, 2, 4, 5, 6 and 7. The
        // current day is never offered.
        for (int day = startDay; day <= total; day++) {
            if (day != currentDay) {
                candidates.add(day);
            }
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // Padding is in pixels, not dp.
        content.setPadding(32, 16, 32, 16);
        List<CheckBox> dayChecks = new ArrayList<>();
        for (int day : candidates) {
            CheckBox box = new CheckBox(activity);
            box.setText(String.format(ResourceUtil.getString(R.string.g1_sync_day), day));
            content.addView(box);
            dayChecks.add(box);
        }
        CheckBox increment = new CheckBox(activity);
        increment.setText(ResourceUtil.getString(R.string.g1_sync_increment));
        // Only the initial tick comes from the field. The user's choice is read from the box at
        // confirm time and is not written back.
        increment.setChecked(syncByIncrement);
        content.addView(increment);
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        scroll.addView(content);
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getString(R.string.g1_sync_title))
                .setView(scroll)
                .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null)
                .setPositiveButton(ResourceUtil.getString(R.string.g1_sync_confirm), (d, w) -> {
                    List<Integer> selected = new ArrayList<>();
                    // dayChecks was filled in step with candidates, so index i of both refers to
                    // the same day.
                    for (int i = 0; i < candidates.size(); i++) {
                        if (dayChecks.get(i).isChecked()) {
                            selected.add(candidates.get(i));
                        }
                    }
                    // With nothing ticked, or no listener, confirming just closes the dialog and
                    // nothing is reported.
                    if (!selected.isEmpty() && listener != null) {
                        listener.onSync(currentDay, selected, increment.isChecked());
                    }
                })
                .show();
    }
}
