package com.quanevan.tyty.inst.activity.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.tyty.common.ui.webview.main.ActionParameter;
import com.quanevan.tyty.inst.R;

import ui.dialog.TeacherMainItemHandler;

/**
 * The teacher's main screen: one entry for each of the home actions, and the settings.
 */
public class MainActivity extends BaseActivity {
    private final TeacherMainItemHandler itemHandler = new TeacherMainItemHandler() {
    };
    private LinearLayout entries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_teacher);
        entries = findViewById(R.id.main_entries);
        itemHandler.setHostActivity(this);
        addAction(eMainItemActionType.notice, R.string.main_notice);
        addAction(eMainItemActionType.mineCourses, R.string.main_mine_courses);
        addAction(eMainItemActionType.create_task, R.string.main_create_task);
        addAction(eMainItemActionType.task_statistics, R.string.main_task_statistics);
        addAction(eMainItemActionType.task_ranking, R.string.main_task_ranking);
        addAction(eMainItemActionType.task_example, R.string.main_task_example);
        addAction(eMainItemActionType.member_period, R.string.main_member_period);
        addAction(eMainItemActionType.leaveOverLiveTime, R.string.main_live_time);
        addAction(eMainItemActionType.organizationStructure, R.string.main_organization);
        addAction(eMainItemActionType.instMoment, R.string.main_moments);
        addEntry(R.string.main_workcells, () -> app.homework.assign.AssignDorredexActivity.start(this,
                com.quanevan.service.social.model.eDorredexType.plan, null, null));
        addEntry(R.string.main_serial_workcells, () -> app.homework.assign.AssignDorredexActivity.start(this,
                com.quanevan.service.social.model.eDorredexType.serial, null, null));
        addEntry(R.string.main_clock_in, () -> com.quanevan.tyty.inst.ui.homework.ClockInActivitiesActivity.start(this));
        addEntry(R.string.main_assigned_homework, () -> com.quanevan.tyty.inst.ui.homework.AssignedHomeworkActivity.start(this));
        addEntry(R.string.main_templates, () -> com.quanevan.tyty.inst.ui.homework.TaskTemplateLibraryActivity.startForType(this,
                com.quanevan.service.social.model.eDorredexType.serial, false));
        addEntry(R.string.main_pub_homework, () -> com.quanevan.tyty.inst.ui.homework.CollectionHomeworkActivity.start(this));
        addEntry(R.string.main_group_homework, () -> dorredex.list.GroupDorredexListActivity.start(this, null, null));
        addEntry(R.string.main_settings, () -> SystemSettingActivity.start(this));
    }

    private void addAction(eMainItemActionType type, int titleRes) {
        addEntry(titleRes, () -> {
            ActionParameter parameter = new ActionParameter();
            parameter.title = getString(titleRes);
            parameter.pageName = getClass().getSimpleName();
            itemHandler.onItemAction(type, parameter);
        });
    }

    private void addEntry(int titleRes, Runnable action) {
        Button button = new Button(this);
        button.setText(titleRes);
        button.setOnClickListener(v -> action.run());
        entries.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
