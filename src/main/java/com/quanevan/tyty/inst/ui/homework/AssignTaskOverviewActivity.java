/*
 * Holds the assignment form. It finds the views and forwards each edit, tap and dialog choice to
 * AssignTaskOverviewPresenter, and it implements AssignTaskOverviewView so the presenter can write
 * values and modes back. The binding flag separates these two directions: while it is set, the
 * text watchers do not call the presenter, so the presenter's own setText calls do not come back
 * as edits. Targets are either groups or chosen members of one group. Confirming saves first and
 * then either resubmits a share or assigns, and onAssigned sends the targets one request at a time
 * until the list empties or a request fails.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SGroupDorredexArguV2;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.eGroupQueryType;
import com.quanevan.service.social.model.eQueryActiveType;
import com.quanevan.service.social.model.eSearchUserType;
import com.quanevan.service.social.model.task.UpdateShareResponse;
import com.quanevan.service.user.model.GroupUserListMode;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.header.HeaderTitleBar;
import callback.ResultCallback;
import overview.AssignTaskOverviewView;
import resources.ResourceUtil;

/**
 * 布置作业（或打卡）：标题、说明、备注、对象（班级或学员）、天数与起止日期、任务内容、
 * 补交与自动检查等开关、发布方式。逻辑都在 AssignTaskOverviewPresenter 里，这里是它的界面。
 */
public class AssignTaskOverviewActivity extends ViewBaseActivity<AssignTaskOverviewView, AssignTaskOverviewPresenter>
        implements AssignTaskOverviewView {
    /**
     * Event code posted on the app event bus after a successful assignment.
     */
    private static final int EVENT_ASSIGNMENTS_CHANGED = 33;

    private EditText titleEdit;
    private EditText descEdit;
    private EditText remarkEdit;
    private ImageView snapshotView;
    private TextView targetText;
    private View daysRow;
    private EditText daysEdit;
    private TextView validDaysText;
    private View quickDates;
    private TextView oneDayChip;
    private TextView tomorrowChip;
    private TextView sevenDaysChip;
    private TextView startDateText;
    private TextView endDateText;
    private LinearLayout taskList;
    private View addTaskButton;
    private CheckBox lateCheck;
    private CheckBox autoCheck;
    private CheckBox autoEvaluateCheck;
    private CheckBox saveTemplateCheck;
    private RadioButton pushNowRadio;
    private RadioButton pushFollowRadio;
    /** 填界面时不把改动再交回 presenter。 */
    private boolean binding;

    // ---------- 打开 ----------

    /** 新建一份作业（打卡）并布置。 */
    public static void start(BaseActivity activity, eDorredexType dorredexType, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignTaskOverviewActivity.class);
        // A null type leaves the dorredexType extra out of the intent.
        if (dorredexType != null) {
            intent.putExtra("dorredexType", dorredexType.name());
        }
        activity.startForResult(intent, callback);
    }

    /** 布置一份现成的作业；fastAssign：快速布置，fromPreview：从预览来。 */
    public static void start(BaseActivity activity, SDorredex dorredex, SGroupInfo group, boolean fastAssign, boolean fromPreview,
                             ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignTaskOverviewActivity.class);
        // The dorredex is always written to the intent; the group is written only when one is
        // given.
        CommonUtils.putExtra(intent, dorredex);
        if (group != null) {
            CommonUtils.putExtra(intent, group);
        }
        intent.putExtra("isFastAssign", fastAssign);
        intent.putExtra("activitiesPreview", fromPreview);
        activity.startForResult(intent, callback);
    }

    /** 改一次已布置的分享（在班级里）。 */
    public static void start(BaseActivity activity, SShareAssignment assignment, SGroupInfo group, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignTaskOverviewActivity.class);
        CommonUtils.putExtra(intent, assignment);
        if (group != null) {
            CommonUtils.putExtra(intent, group);
        }
        activity.startForResult(intent, callback);
    }

    /**
     * Opens the share with no group, exactly as startForEdit below does.
     */
    public static void startForResult(BaseActivity activity, SShareAssignment assignment, ActivityHost.ActivityResultCallback callback) {
        start(activity, assignment, null, callback);
    }

    public static void startForEdit(BaseActivity activity, SShareAssignment assignment, ActivityHost.ActivityResultCallback callback) {
        start(activity, assignment, null, callback);
    }

    /** 把刚编辑好的作业布置下去；forGroup：布置给这个班。 */
    public static void startForResult(BaseActivity activity, SDorredex dorredex, SGroupInfo group, boolean forGroup,
                                      ActivityHost.ActivityResultCallback callback) {
        // Always a fast assignment that does not come from preview. The group is dropped unless
        // forGroup is true.
        start(activity, dorredex, forGroup ? group : null, true, false, callback);
    }

    /** 新建并布置；clockInInlet：从打卡活动进来。 */
    public static void startForCreate(BaseActivity activity, eDorredexType dorredexType, boolean clockInInlet,
                                      ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, AssignTaskOverviewActivity.class);
        // dorredexType must not be null here, because name() is called on it.
        intent.putExtra("dorredexType", dorredexType.name());
        intent.putExtra("clockInActivitiesInlet", clockInInlet);
        activity.startForResult(intent, callback);
    }

    // ---------- 界面 ----------

    @Override
    protected AssignTaskOverviewPresenter createPresenter() {
        return new AssignTaskOverviewPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(ResourceUtil.getString(R.string.g1_assign_title)));
        setContentLayout(R.layout.area_g1_assign_overview, true);
        findViews();
        bindListeners();

        // binding is raised before the presenter fills the form, so the watchers on title,
        // description, remark and days do not send those values straight back. It is cleared once
        // the initial fill is done.
        binding = true;
        presenter.readIntent(getIntent());
        presenter.initPlanOrDuration();
        presenter.refreshHeader();
        if (presenter.initialGroup == null) {
            presenter.refreshGroupLabel();
        }
        // The task list is drawn only when the presenter already holds a dorredex; otherwise it
        // stays empty until addTask creates one.
        if (presenter.dorredex != null) {
            refreshTaskList(null, presenter.dorredex);
        }
        binding = false;
        ((TextView) findView(R.id.g1_assign_confirm)).setText(presenter.getConfirmText());
    }

    private void findViews() {
        titleEdit = findView(R.id.g1_assign_title);
        descEdit = findView(R.id.g1_assign_desc);
        remarkEdit = findView(R.id.g1_assign_remark);
        snapshotView = findView(R.id.g1_assign_snapshot);
        targetText = findView(R.id.g1_assign_target);
        daysRow = findView(R.id.g1_assign_days_row);
        daysEdit = findView(R.id.g1_assign_days);
        validDaysText = findView(R.id.g1_assign_valid_days);
        quickDates = findView(R.id.g1_assign_quick_dates);
        oneDayChip = findView(R.id.g1_assign_one_day);
        tomorrowChip = findView(R.id.g1_assign_tomorrow);
        sevenDaysChip = findView(R.id.g1_assign_seven_days);
        startDateText = findView(R.id.g1_assign_start_date);
        endDateText = findView(R.id.g1_assign_end_date);
        taskList = findView(R.id.g1_assign_tasks);
        addTaskButton = findView(R.id.g1_assign_add_task);
        lateCheck = findView(R.id.g1_assign_late);
        autoCheck = findView(R.id.g1_assign_auto_check);
        autoEvaluateCheck = findView(R.id.g1_assign_auto_evaluate);
        saveTemplateCheck = findView(R.id.g1_assign_save_template);
        pushNowRadio = findView(R.id.g1_assign_push_now);
        pushFollowRadio = findView(R.id.g1_assign_push_follow);
    }

    private void bindListeners() {
        // Each text edit goes to the presenter with false as the second argument. The watcher
        // wrapper skips the call while binding is set.
        titleEdit.addTextChangedListener(watcher(text -> presenter.setTitle(text, false)));
        descEdit.addTextChangedListener(watcher(text -> presenter.setDescription(text, false)));
        remarkEdit.addTextChangedListener(watcher(text -> presenter.setRemark(text, false)));
        // Empty days text is ignored, so clearing the field to type a new number does not reach
        // onDaysChanged.
        daysEdit.addTextChangedListener(watcher(text -> {
            if (!TextUtils.isEmpty(text)) {
                presenter.onDaysChanged(text);
            }
        }));
        targetText.setOnClickListener(v -> chooseTarget());
        oneDayChip.setOnClickListener(v -> presenter.setOneDay());
        tomorrowChip.setOnClickListener(v -> presenter.setTomorrowOnly());
        sevenDaysChip.setOnClickListener(v -> presenter.setSevenDays());
        // The pickers open on the presenter's current start or end date, or on today when that
        // date is null.
        startDateText.setOnClickListener(v -> pickDate(presenter.startDate, this::onStartPicked));
        endDateText.setOnClickListener(v -> pickDate(presenter.endDate, this::onEndPicked));
        addTaskButton.setOnClickListener(v -> addTask());
        // One listener serves all three switches and sends their combined states, so clicking any
        // one of them saves all three.
        View.OnClickListener switches = v -> presenter.saveSwitches(lateCheck.isChecked(), autoCheck.isChecked(), autoEvaluateCheck.isChecked());
        lateCheck.setOnClickListener(switches);
        autoCheck.setOnClickListener(switches);
        autoEvaluateCheck.setOnClickListener(switches);
        saveTemplateCheck.setOnClickListener(v -> presenter.saveTemplateFlag(saveTemplateCheck.isChecked()));
        pushNowRadio.setOnClickListener(v -> presenter.setImmediatePush());
        pushFollowRadio.setOnClickListener(v -> presenter.setFollowTaskPush());
        findView(R.id.g1_assign_confirm).setOnClickListener(v -> confirm());
    }

    private interface TextChange {
        void onText(String text);
    }

    /**
     * Only afterTextChanged acts, and only while binding is false.
     */
    private TextWatcher watcher(TextChange change) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!binding) {
                    change.onText(s.toString());
                }
            }
        };
    }

    private interface DatePicked {
        void onPicked(Calendar date);
    }

    /**
     * The picked day is returned with hour, minute and second set to zero. The month is zero-based
     * on both sides, because DatePickerDialog and Calendar share that convention.
     */
    private void pickDate(Calendar current, DatePicked picked) {
        Calendar c = current != null ? current : Calendar.getInstance();
        new DatePickerDialog(this, (view, year, month, day) -> {
            Calendar result = Calendar.getInstance();
            result.set(year, month, day, 0, 0, 0);
            picked.onPicked(result);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Changing the start re-derives the range. A plan type resets to a single day; any other type
     * keeps the current day count and lets setDuration recompute the end from the new start.
     */
    private void onStartPicked(Calendar date) {
        presenter.startDate = date;
        if (presenter.isPlanType()) {
            presenter.setOneDay();
        } else {
            presenter.setDuration(presenter.days);
        }
    }

    private void onEndPicked(Calendar date) {
        // The end is pushed to 23:59:59 so the whole picked day falls inside the range.
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        presenter.setEndDate(date);
    }

    /** 布置给班级，或某个班里选出的学员。 */
    private void chooseTarget() {
        // Index 0 picks whole groups, and any other index picks students.
        String[] modes = {ResourceUtil.getString(R.string.button_xzbj), ResourceUtil.getString(R.string.button_xzxy)};
        new AlertDialog.Builder(this)
                .setItems(modes, (d, which) -> {
                    if (which == 0) {
                        chooseGroups();
                    } else {
                        chooseStudents();
                    }
                })
                .show();
    }

    /** 先选一个班，再从它的学员里多选；选中的交给 presenter.addUserMode。 */
    private void chooseStudents() {
        // The presenter switches to user mode before the groups load, so the mode changes even if
        // no group or member is picked afterwards.
        presenter.switchToUserMode();
        loadGroups(groups -> {
            String[] names = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                names[i] = groups.get(i).title;
            }
            new AlertDialog.Builder(this)
                    .setTitle(ResourceUtil.getString(R.string.g1_assign_choose_groups))
                    .setItems(names, (d, which) -> chooseMembers(groups.get(which)))
                    .show();
        });
    }

    private void chooseMembers(SGroupInfo group) {
        showLoading();
        ServiceHub.socialService.getGroupUsers(group.id, eGroupQueryType.groupMember, eQueryActiveType.all,
                eSearchUserType.all, null, false, null, null, 0, 0, (response, e) -> {
                    hideLoading();
                    // A failed request, or a group with no members, shows no dialog.
                    if (!ResponseChecker.check(this, response, e) || response.users == null || response.users.isEmpty()) {
                        return;
                    }
                    String[] names = new String[response.users.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = response.users.get(i).getShowName();
                    }
                    // Members start unchecked every time, and an empty pick adds nothing.
                    chooseSome(R.string.button_xzxy, response.users, names, new boolean[names.length], chosen -> {
                        if (!chosen.isEmpty()) {
                            GroupUserListMode mode = new GroupUserListMode();
                            mode.groupId = group.id;
                            mode.groupTitle = group.title;
                            mode.userList = chosen;
                            presenter.addUserMode(mode);
                        }
                    });
                });
    }

    /** 从自己的班级里多选。 */
    private void chooseGroups() {
        loadGroups(groups -> {
            String[] names = new String[groups.size()];
            boolean[] checked = new boolean[groups.size()];
            for (int i = 0; i < groups.size(); i++) {
                names[i] = groups.get(i).title;
                // Groups already in the presenter's list start checked, matched by non-null id.
                for (SGroupInfo selected : presenter.groupList) {
                    if (selected.id != null && selected.id.equals(groups.get(i).id)) {
                        checked[i] = true;
                    }
                }
            }
            chooseSome(R.string.g1_assign_choose_groups, groups, names, checked, chosen -> {
                // The chosen set replaces the old one: the list is cleared before setGroups, so
                // unchecking a group removes it from the targets.
                presenter.groupList.clear();
                presenter.setGroups(chosen);
                presenter.refreshGroupLabel();
            });
        });
    }

    /** 自己的班级。 */
    private void loadGroups(ResultCallback<List<SGroupInfo>> callback) {
        showLoading();
        // Requests the session user's groups. The callback runs only on a successful, non-empty
        // answer, so with no groups nothing opens after the loading indicator hides.
        ServiceHub.groupService.getGroups(AppContext.session.user.userId, 0, 99, (response, e) -> {
            hideLoading();
            if (ResponseChecker.check(this, response, e) && response.groups != null && !response.groups.isEmpty()) {
                callback.onResult(response.groups);
            }
        });
    }

    /** 多选对话框：确定时交回勾上的几项。 */
    private <T> void chooseSome(int titleId, List<T> items, String[] names, boolean[] checked, ResultCallback<List<T>> chosen) {
        new AlertDialog.Builder(this)
                .setTitle(ResourceUtil.getString(titleId))
                .setMultiChoiceItems(names, checked, (d, which, isChecked) -> checked[which] = isChecked)
                .setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), null)
                .setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (d, which) -> {
                    // Picked items keep the order they had in items.
                    List<T> picked = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (checked[i]) {
                            picked.add(items.get(i));
                        }
                    }
                    chosen.onResult(picked);
                })
                .show();
    }

    /** 还没有作业时先建一份，再选任务类型。 */
    private void addTask() {
        // With no dorredex yet, a template is created and applied first. The task type chooser
        // opens only if that answer carries a dorredex.
        if (presenter.dorredex == null) {
            presenter.createTemplate(response -> {
                if (response != null && response.dorredex != null) {
                    presenter.applyDorredex(response.dorredex);
                    presenter.chooseTaskType();
                }
            });
        } else {
            presenter.chooseTaskType();
        }
    }

    private void confirm() {
        // Which target list is checked depends on the mode: groups when isSingleGroup is true,
        // user modes otherwise. An empty list shows a toast and sends nothing.
        if (presenter.isSingleGroup ? presenter.groupList.isEmpty() : presenter.userModeList.isEmpty()) {
            showToast(ResourceUtil.getString(R.string.g1_assign_no_target));
            return;
        }
        // Resubmitting or assigning runs only after the save reports success.
        presenter.saveAssignment(success -> {
            if (success && presenter.fromShare) {
                // An assignment being edited is sent again under its share id.
                presenter.submitChanges();
            } else if (success) {
                presenter.assignNow();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through confirmAssign and finishes only when it calls back, instead of closing
        // at once.
        presenter.confirmAssign(done -> finish());
    }

    /** Each answer takes its class (or class's members) off the list and sends the next; restoreGroups puts the picked ones back. */
    private void onAssigned(UpdateShareResponse response, Exception e) {
        boolean success = ResponseChecker.check(this, response, e);
        List<?> pending = presenter.isSingleGroup ? presenter.groupList : presenter.userModeList;
        // The head of the list is always the request in flight. With three groups queued,
        // successive successes remove them in turn, and after the third the list is empty, so
        // control falls through to finish. A failure on the second skips the remaining group,
        // clears the list, and leaves the screen open without calling onAssignFinished.
        pending.remove(0);
        if (success && !pending.isEmpty()) {
            if (presenter.isSingleGroup) {
                presenter.sendGroupUpdate(presenter.groupList.get(0));
            } else {
                presenter.sendUserGroupUpdate(presenter.userModeList.get(0));
            }
            return;
        }
        // Busy is turned off only here, once the whole queue has ended, whether it succeeded or
        // failed.
        setBusy(false);
        pending.clear();
        presenter.restoreGroups();
        if (success) {
            onAssignFinished(true);
        }
    }

    // ---------- AssignTaskOverviewView ----------

    public void setPlanMode(boolean planMode) {
        // Plan mode hides both the days row and the seven-day chip.
        daysRow.setVisibility(planMode ? View.GONE : View.VISIBLE);
        sevenDaysChip.setVisibility(planMode ? View.GONE : View.VISIBLE);
    }

    public void refreshDateViews() {
        // A null date shows only the label.
        startDateText.setText(ResourceUtil.getString(R.string.g1_assign_start) + "  "
                + (presenter.startDate == null ? "" : DateUtils.dateTimeFormat.format(presenter.startDate)));
        endDateText.setText(ResourceUtil.getString(R.string.g1_assign_end) + "  "
                + (presenter.endDate == null ? "" : DateUtils.dateTimeFormat.format(presenter.endDate)));
    }

    public void setDaysText(String days) {
        // Text is written only on a real change. binding is raised for the write so onDaysChanged
        // is not called back, and its earlier value is restored so a call made during onCreate
        // leaves it set.
        if (!TextUtils.equals(daysEdit.getText(), days)) {
            boolean wasBinding = binding;
            binding = true;
            daysEdit.setText(days);
            binding = wasBinding;
        }
    }

    public void showDaysInput() {
        daysRow.setVisibility(View.VISIBLE);
    }

    public void setDaysBackground(int drawableId) {
        daysEdit.setBackgroundResource(drawableId);
    }

    public void setValidDays(int validDays) {
        // validDays fills the format placeholder in the resource string.
        validDaysText.setText(String.format(ResourceUtil.getString(R.string.g1_assign_valid_days), validDays));
    }

    public void setSwitches(boolean supportLate, boolean autoCheckOn, boolean autoEvaluate) {
        // setChecked does not fire the click listeners, so values written here by the presenter
        // are not saved back.
        lateCheck.setChecked(supportLate);
        autoCheck.setChecked(autoCheckOn);
        autoEvaluateCheck.setChecked(autoEvaluate);
    }

    public boolean isSupportLateTask() {
        return lateCheck.isChecked();
    }

    public boolean isAutoCheck() {
        return autoCheck.isChecked();
    }

    public boolean isAutoEvaluate() {
        return autoEvaluateCheck.isChecked();
    }

    public void setSaveTemplateChecked(boolean checked) {
        saveTemplateCheck.setChecked(checked);
    }

    public void showImmediatePush() {
        pushNowRadio.setChecked(true);
    }

    public void showFollowTaskPush() {
        pushFollowRadio.setChecked(true);
    }

    public void setTaskEditable(boolean editable) {
        addTaskButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void setSnapshot(boolean uploading, String url) {
        if (TextUtils.isEmpty(url)) {
            snapshotView.setImageDrawable(null);
        } else {
            AppContext.imageLoader.display(url, snapshotView);
        }
    }

    public void clearTaskContent() {
        taskList.removeAllViews();
    }

    /** 列出作业的各个任务。 */
    public void refreshTaskList(eTaskType type, SDorredex dorredex) {
        // Rows are rebuilt from scratch. A null dorredex or a null task list leaves the list
        // empty.
        taskList.removeAllViews();
        if (dorredex == null || dorredex.taskSettings == null) {
            return;
        }
        for (STaskSetting setting : dorredex.taskSettings) {
            TextView row = new TextView(this);
            // A non-empty task title wins, and otherwise the media title is used. A null name
            // shows only the type.
            String name = !TextUtils.isEmpty(setting.taskTitle) ? setting.taskTitle : setting.mediaTitle;
            row.setText((setting.taskType != null ? setting.taskType.name() + "  " : "") + (name == null ? "" : name));
            row.setPadding(0, 12, 0, 12);
            taskList.addView(row);
        }
    }

    public void setTargetText(String text) {
        targetText.setText(text);
    }

    public void showGroupMode() {
        quickDates.setVisibility(View.VISIBLE);
    }

    public void showUserMode() {
        quickDates.setVisibility(View.VISIBLE);
    }

    public void selectOneDay() {
        highlight(oneDayChip);
    }

    public void selectTomorrow() {
        highlight(tomorrowChip);
    }

    public void selectSevenDays() {
        highlight(sevenDaysChip);
    }

    private void highlight(TextView chip) {
        // Exactly one chip is selected and given the highlight colour; the other two get the plain
        // colour.
        for (TextView c : new TextView[]{oneDayChip, tomorrowChip, sevenDaysChip}) {
            c.setSelected(c == chip);
            c.setTextColor(c == chip ? 0xFF1565C0 : 0xFF555555);
        }
    }

    public String getTitleText() {
        return titleEdit.getText().toString();
    }

    public void setTitleText(String title) {
        // Uses the same save-and-restore of binding as setDaysText, so the title watcher does not
        // echo this value back.
        boolean wasBinding = binding;
        binding = true;
        titleEdit.setText(title);
        binding = wasBinding;
    }

    public String getDescriptionText() {
        return descEdit.getText().toString();
    }

    public void setDescriptionText(String desc) {
        boolean wasBinding = binding;
        binding = true;
        descEdit.setText(desc);
        binding = wasBinding;
    }

    public void setRemarkText(String remark) {
        boolean wasBinding = binding;
        binding = true;
        remarkEdit.setText(remark);
        binding = wasBinding;
    }

    /** 布置给一个班。 */
    public void assignToGroup(SGroupInfo group, SGroupDorredexArguV2 argu) {
        // Both kinds of target send through assignDorredex and share onAssigned, which drives the
        // rest of the queue.
        ServiceHub.dorredexService.assignDorredex(argu, this::onAssigned);
    }

    /** 布置给一个班里的几位学员。 */
    public void assignToUsers(GroupUserListMode users, SGroupDorredexArguV2 argu) {
        ServiceHub.dorredexService.assignDorredex(argu, this::onAssigned);
    }

    /** 布置完：成功时通知作业列表刷新，以 RESULT_OK 关闭。 */
    public void onAssignFinished(boolean success) {
        // Only success posts the event, sets RESULT_OK and finishes; false leaves the screen as it
        // is.
        if (success) {
            AppContext.instance.eventBus.post(EVENT_ASSIGNMENTS_CHANGED, null);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
