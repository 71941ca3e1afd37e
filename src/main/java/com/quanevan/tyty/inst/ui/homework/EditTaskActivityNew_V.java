/*
 * Lets a user edit the task list of one homework and return the homework to the caller. The start
 * that takes a group context fetches the homework and opens the editor that matches its stored
 * type; the other start opens this page. onCreate builds a header with add, course-lessons and
 * confirm buttons over a plain list, then loads the homework named by the dorredexId extra. Every
 * server reply goes through onDorredex, which replaces the dorredex field and redraws the list.
 * addTask keeps tasks in memory while the homework has no id and otherwise saves each one on the
 * server; confirm returns the current homework with RESULT_OK.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseActivity_V;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseCreateHomework;

import java.util.ArrayList;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 编辑一份作业（打卡）的任务（竖屏）；改过时以 RESULT_OK 返回，带回作业（SDorredex）。
 * 列出作业的任务，“添加”选一个任务类型、“课程”选一门课程的课文加到作业上（有 dorredexId 时存到服务器），“确定”带回。
 */
public class EditTaskActivityNew_V extends ViewBaseActivity {
    /**
     * Starts as an empty homework with no id, so tasks stay in memory until onDorredex swaps in a
     * loaded homework.
     */
    private SDorredex dorredex = new SDorredex();
    /**
     * Holds one label per task, in the same order as dorredex.taskSettings; showTasks rebuilds it
     * each time.
     */
    private ArrayAdapter<String> adapter;

    /** 刚建好的作业：在 groupContext 的班级里编辑 dorredexId 的作业（当天作业或连续作业的编辑页）。 */
    public static void start(BaseActivity activity, GroupContext groupContext, eDorredexType dorredexType, String dorredexId,
                             String title, boolean isNew) {
        // The editor is chosen by the type stored on the server, so the homework is fetched before
        // anything opens.
        ServiceHub.socialService.getDorredex(dorredexId, (r, e) -> {
            // On a failed reply nothing is opened.
            if (!ResponseChecker.check(activity, r, e)) {
                return;
            }
            // Plan homework goes to the plan task-model editor; every other type opens the
            // card-practice editor, using the homework's own custom flag.
            if (r.dorredex.dorredexType == eDorredexType.plan) {
                EditPlanTaskModelActivity_V.start(activity, groupContext, r.dorredex, null);
            } else {
                CreateCardPracticeActivity_V.start(activity, false, r.dorredex, r.dorredex.checkIsCustom(), isNew, null);
            }
        });
    }

    /** needsPages：任务按课文页布置。 */
    public static void start(BaseActivity activity, eDorredexType dorredexType, String dorredexId, boolean needsPages, String groupId,
                             boolean editable, boolean returnResult, ActivityHost.ActivityResultCallback callback) {
        // All arguments travel as named intent extras; callback later receives whatever confirm
        // sets as the result.
        activity.startForResult(ScreenLauncher.intent(activity, EditTaskActivityNew_V.class,
                "dorredexType", dorredexType, "dorredexId", dorredexId, "needsPages", needsPages, "groupId", groupId,
                "editable", editable, "returnResult", returnResult), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any reply arrives, so adding a task or confirming works on a page opened
        // without a dorredexId.
        dorredex.taskSettings = new ArrayList<>();
        HeaderTitleBar header = new HeaderTitleBar(ResourceUtil.getString(R.string.i30_edit_tasks));
        setHeaderBar(header);
        // The picker yields a task type; initTaskSetting turns it into a fresh setting, which
        // addTask then stores.
        header.addTextButton(R.string.button_t_jia).setOnClickListener(v ->
                new TaskLabelProvider().show(this, true, type -> addTask(STaskSetting.initTaskSetting(type))));
        header.addTextButton(R.string.i30_course_lessons).setOnClickListener(v -> pickCourseLessons());
        header.addTextButton(R.string.button_q_ding).setOnClickListener(v -> confirm());
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        getContentContainer().addView(list);
        // Without a dorredexId extra, the page edits the empty local homework.
        String dorredexId = getIntent().getStringExtra("dorredexId");
        if (!TextUtils.isEmpty(dorredexId)) {
            ServiceHub.socialService.getDorredex(dorredexId, this::onDorredex);
        }
    }

    /**
     * Without an id, the setting is appended and taskSettingsCount is kept equal to the list size,
     * e.g. a third add sets it to 3. With an id, the setting is sent to the server and the
     * returned homework replaces the local one through onDorredex, so the list shows what the
     * server holds.
     */
    private void addTask(STaskSetting setting) {
        if (TextUtils.isEmpty(dorredex.dorredexId)) {
            dorredex.taskSettings.add(setting);
            dorredex.taskSettingsCount = dorredex.taskSettings.size();
            showTasks();
        } else {
            ServiceHub.socialService.addTaskSetting(dorredex.dorredexId, setting, this::onDorredex);
        }
    }

    /** Lessons of a textbook course, each a lecture task (SelectCourseCreateHomework). */
    private void pickCourseLessons() {
        // Asks the course picker for plan-type lecture tasks, built from a blank setting.
        iActivityListenerCreator creator = SelectCourseCreateHomework.of(eDorredexType.plan, new STaskSetting(), eTaskType.lecture);
        ActivityHost.ActivityResultCallback picked = (resultCode, data) -> {
            if (resultCode == RESULT_OK) {
                // Each picked setting goes through addTask on its own, so a saved homework gets
                // one server call per lesson, and the list is redrawn after each reply.
                for (STaskSetting setting : CommonUtils.getExtra(data, SelectCourseCreateHomework.Parameter.class).taskSettings) {
                    addTask(setting);
                }
            }
        };
        // Portrait and landscape use different picker screens, fed with the same creator and
        // callback.
        if (AppContext.isPortrait()) {
            SelectCourseActivity_V.launch(this, creator, picked);
        } else {
            SelectCourseActivity.launch(this, creator, picked);
        }
    }

    /**
     * Shared reply handler, used both for the first load and for each server-side add.
     */
    private void onDorredex(DorredexResponse r, Exception e) {
        if (ResponseChecker.check(this, r, e)) {
            dorredex = r.dorredex;
            // A homework can come back with no task list; an empty list keeps showTasks, addTask
            // and confirm from reading null.
            if (dorredex.taskSettings == null) {
                dorredex.taskSettings = new ArrayList<>();
            }
            showTasks();
        }
    }

    private void showTasks() {
        // Cleared first, so repeated calls rebuild the rows instead of appending duplicates.
        adapter.clear();
        TaskLabelProvider labels = new TaskLabelProvider();
        for (STaskSetting setting : dorredex.taskSettings) {
            adapter.add(labels.getLabel(setting.taskType));
        }
    }

    private void confirm() {
        // A homework with no tasks is not returned; a prompt is shown and the page stays open.
        if (dorredex.taskSettings.isEmpty()) {
            showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }
        Intent data = new Intent();
        // The whole homework travels back, including its id when it was loaded from the server.
        CommonUtils.putExtra(data, dorredex);
        setResult(RESULT_OK, data);
        finish();
    }
}
