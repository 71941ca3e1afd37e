/*
 * Drives an assignment screen: it reads the launch intent into a dorredex, a date range and a
 * group or user selection, fills the view, and sends the result to the server through ServiceHub.
 * readIntent must run first, because it sets fromShare, the type and the start date that
 * initPlanOrDuration, refreshHeader and the date setters rely on. Editing a share runs a callback
 * chain: refreshHeader loads the share source, then deletes any uncommitted draft, then rebuilds
 * the day items and the group or user selection. Changing days on a share creates or updates a
 * draft, which submitChanges commits before it assigns. Most server answers replace the dorredex
 * field and redraw the view.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.app.CommonApp;
import com.quanevan.service.common.PagedDataSource;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SGroupDorredexArguV2;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SerialCustomSettingArgu;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.ePersonalType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.task.AutoAddSettingResponse;
import com.quanevan.service.social.model.task.CreateShareDraftResponse;
import com.quanevan.service.social.model.task.ShareSourceResponse;
import com.quanevan.service.social.model.task.UncommitShareDraftResponse;
import com.quanevan.service.social.model.task.UpdateShareResponse;
import com.quanevan.service.social.model.task.DorredexShareDraftArgu;
import com.quanevan.service.user.model.FailItem;
import com.quanevan.service.user.model.GroupUserListMode;
import com.quanevan.service.user.model.SUser;
import com.quanevan.service.user.model.DorreDexShareUsers;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.Assign.AssignPrefs;
import com.quanevan.tyty.qpinst.ui.task.DayTaskItem;

import callbacks.DaysCallback;
import callback.FinishCallback;
import callback.ResultCallback;

import app.collection.ListUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import overview.AssignTaskOverviewView;

import rules.AssignRule;

import dialog.ConfirmDialog;

import taskeditor.ApiRequests;
import taskeditor.PermissionHelper;
import taskeditor.PracticeTaskPresenter;
import taskeditor.TaskSettingListener;
import taskeditor.TraceStatusPopup;
import taskeditor.VideoTaskPresenter;

import resources.ResourceUtil;

/**
 * Presenter of the assignment overview screen. It keeps the dorredex, the date range, the day
 * count, the push mode and the group or user selection. Three modes shape most branches: editing a
 * share (fromShare), new fast assign, and plain creation.
 */
public class AssignTaskOverviewPresenter extends BasePresenter<AssignTaskOverviewView> implements TaskSettingListener {
    /**
     * Current template. readIntent, applyDorredex and most server callbacks replace it, and
     * resetSelection sets it to null, so the methods that read it need one to be loaded first.
     */
    public SDorredex dorredex;
    /**
     * Blocks markRefresh and title regeneration, and makes confirmAssign finish without deleting
     * anything.
     */
    public boolean isNewFastAssign;
    public boolean isFastAssign;
    public SGroupInfo initialGroup;
    /**
     * Set only when the intent carries a share. Its start, end, switches and push flag seed the
     * screen, and buildGroupArgu sends its id.
     */
    private SShareAssignment shareAssignment;
    public Calendar startDate;
    public Calendar endDate;
    /**
     * days is the working duration shown in the days field. totalDays is the count that
     * syncDayItems sizes dayItems to, and the editor results overwrite it with the returned
     * duration.
     */
    public int days;
    public int totalDays;
    public String taskTitle;
    private String remark;
    public String description;
    public String snapshotUrl;
    /**
     * Once set, confirmAssign no longer deletes the dorredex.
     */
    private boolean submitted;
    /**
     * Set by markRefresh and cleared by restoreGroups, resetSelection and saveAssignment; read
     * through isNeedRefresh.
     */
    private boolean pendingRefresh;
    public boolean isActivityTemplate;
    public boolean isClockInInlet;
    public boolean isActivitiesPreview;
    /**
     * False while the title equals one of the generated or placeholder titles, which lets
     * applyDorredex and refreshDescription regenerate it; see updateTitleModified.
     */
    protected boolean titleModified;
    /**
     * Created in initPresenters during readIntent, each with this presenter as its
     * TaskSettingListener.
     */
    private TraceStatusPopup readTaskPresenter;
    private PracticeTaskPresenter practiceTaskPresenter;
    private VideoTaskPresenter videoTaskPresenter;
    private ApiRequests examTaskPresenter;
    private AssignRule selectedRule;
    /**
     * Set by restoreGroups and cleared by resetSelection; read through isGroupsReady.
     */
    private boolean groupsReady;
    /**
     * Either push_mode_immediately or push_mode_follow_task. The follow mode makes getPublishTime
     * return the start date and sets timingPush in every request builder.
     */
    protected String pushTimeMode;
    /**
     * True only while the start mode is 0, that is today; readIntent sets it false for shares.
     */
    protected boolean isDaily = true;
    protected boolean fromShare;

    protected boolean isPubInstTemplate;
    /**
     * pushed and startedBeforeToday both come from the share; together with fromShare they let
     * validateDates keep a past start date instead of moving it forward.
     */
    protected boolean pushed;
    protected boolean startedBeforeToday;

    /**
     * Chooses the active selection: groupList when true, userModeList when false. assignNow,
     * buildGroupArgu and restoreGroups branch on it.
     */
    public boolean isSingleGroup = true;
    public List<SGroupInfo> groupList = new ArrayList<>();
    /**
     * The backups hold the selection that assignNow copies before sending, and restoreGroups
     * appends them back.
     */
    public List<SGroupInfo> groupListBackup = new ArrayList<>();
    public List<GroupUserListMode> userModeList = new ArrayList<>();
    public List<GroupUserListMode> userModeBackup = new ArrayList<>();
    public boolean showDefault = true;
    /**
     * One item per day of the run, numbered from 1. syncDayItems sizes it to totalDays and
     * onDaysLoaded marks the days that hold tasks.
     */
    private List<DayTaskItem> dayItems = new ArrayList<>();

    protected int assignMode;
    /**
     * Set when the screen opened with a dorredex or a share; while set, applyDorredex does not
     * call markRefresh.
     */
    public boolean hasInitialSelection;
    /**
     * Loaded only by initPlanOrDuration for a new plan. Until then saveStartMode updates the
     * fields but writes nothing. The editor is created once and reused.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Set when the intent carried a group. resetSelection keeps that group, and loadShareUsers
     * adds no share groups beside it.
     */
    public boolean hasPresetGroup;
    /**
     * Name and count of the current selection, written by the label refresh methods.
     */
    public String selectedName;
    public int selectedCount;
    private eDorredexType dorredexType;
    public String dorredexModel;
    protected boolean useQuickRule;
    public ArrayList<FailItem> failItems = new ArrayList<>();
    private TaskLabelProvider taskTypeChooser = new TaskLabelProvider();
    /**
     * Collect the outcome of each request in saveNextSetting; onSettingsSaved clears both after a
     * batch with at least one saved setting.
     */
    private List<STaskSetting> failedSettings = new ArrayList<>();
    private List<STaskSetting> savedSettings = new ArrayList<>();
    /**
     * Host for the sub-presenters, dialogs and editor launches; assignNow also marks it busy.
     */
    private BaseActivity activity;

    public AssignTaskOverviewPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Must run before the view is filled. Order matters: the share replaces dorredex before the
     * type and model are read from it, and fromShare is set before initStartDate picks the share's
     * start over today.
     */
    public void readIntent(Intent data) {
        isActivityTemplate = data.getBooleanExtra("activityTemplate", false);
        isClockInInlet = data.getBooleanExtra("clockInActivitiesInlet", false);
        isActivitiesPreview = data.getBooleanExtra("activitiesPreview", false);

        dorredex = CommonUtils.readExtra(data, SDorredex.class);
        isFastAssign = data.getBooleanExtra("isFastAssign", false);
        // True only when a dorredex was passed and the fast-assign flag is off.
        isNewFastAssign = dorredex != null && !isFastAssign;
        initialGroup = CommonUtils.readExtra(data, SGroupInfo.class);
        shareAssignment = CommonUtils.readExtra(data, SShareAssignment.class);
        String workType = data.getStringExtra("dorredexType");
        if (!TextUtils.isEmpty(workType)) {
            // Enum valueOf throws IllegalArgumentException for a name that is not an eDorredexType
            // constant.
            dorredexType = eDorredexType.valueOf(workType);
        }

        if (shareAssignment != null) {
            fromShare = true;
            // A share assignment replaces any dorredex passed in the intent.
            dorredex = shareAssignment.toDorredex();
            pushed = !shareAssignment.isUnpush();
            // A start that cannot be evaluated leaves startedBeforeToday false, so validateDates
            // will move a past start forward.
            try {
                startedBeforeToday = DateUtils.dayCalculator.isBeforeEqualToday(shareAssignment.startDateTime);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.d("isBeforeEqualToday", e.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            hasInitialSelection = true;
        }
        SDorredexArgu current = dorredex;
        if (current != null) {
            // The dorredex's own type and model override the type given as an extra.
            dorredexType = current.dorredexType;
            dorredexModel = current.dorredexModel;
            hasInitialSelection = true;
        }

        if (initialGroup != null) {
            groupList.add(initialGroup);
            hasPresetGroup = true;
        }
        // Shares start in non-daily mode; every other case starts daily.
        isDaily = !fromShare;
        initStartDate();
        initPresenters();
    }

    private void initPresenters() {
        readTaskPresenter = new TraceStatusPopup(activity, this);
        practiceTaskPresenter = new PracticeTaskPresenter(activity, this);
        videoTaskPresenter = new VideoTaskPresenter(activity, this);
        examTaskPresenter = new ApiRequests(activity, this);
    }

    /**
     * A share starts at its stored start time; everything else starts today at 00:00.
     */
    private void initStartDate() {
        if (fromShare) {
            startDate = parseDateTime(shareAssignment.startDateTime);
        } else {
            startDate = newTodayCalendar();
        }
    }

    /**
     * Plan types cover one day, ending at 23:59 of the start day unless taken from a share. Other
     * types use the dorredex's days, or 1 without a dorredex. Example: 3 days ends two days after
     * the start.
     */
    public void initPlanOrDuration() {
        if (dorredexType == eDorredexType.plan) {
            if (fromShare) {
                endDate = parseDateTime(shareAssignment.endDateTime);
            } else {
                // Only this branch loads prefs, so saveStartMode persists the start mode only for
                // a new plan.
                prefs = getView().getSharedPreferences("setting", 0);
                endDate = computeEndDate(startDate, 0);
            }
            days = 1;
            getView().setPlanMode(true);
            getView().refreshDateViews();
        } else {
            days = dorredex != null ? dorredex.days : 1;
            totalDays = days;
            getView().setDaysText(String.valueOf(days));
            endDate = computeEndDate(startDate, days - 1);
            getView().refreshDateViews();
            getView().showDaysInput();
        }

        initSwitches();
        initPushMode();
    }

    /**
     * A share uses its own switches. Otherwise the last values saved per user by saveSwitches are
     * shown, and the save-template box, set only outside shares, defaults to checked.
     */
    private void initSwitches() {
        if (fromShare) {
            getView().setSwitches(shareAssignment.hasSupportLateTask, shareAssignment.autoCheck, shareAssignment.autoEvaluate);
            return;
        }
        boolean supportLate = AppContext.prefs.getBooleanValueByKey(userScopedKey("hasSupportLateTask"));
        boolean autoCheck = AppContext.prefs.getBooleanValueByKey(userScopedKey("autoCheck"));
        boolean autoEvaluate = AppContext.prefs.getBooleanValueByKey(userScopedKey("autoEvaluate"));
        getView().setSwitches(supportLate, autoCheck, autoEvaluate);

        boolean saveTemplate = AppContext.prefs.getBooleanValueByKey(userScopedKey("saveTemplateAfterAssign"), true);
        getView().setSaveTemplateChecked(saveTemplate);
    }

    /**
     * For a share the mode follows timingPush, and setFollowTaskPush or setImmediatePush also
     * store it as the user's saved mode. Otherwise the saved mode is used, immediate when none is
     * saved; an unknown saved value shows neither push option.
     */
    private void initPushMode() {
        if (fromShare) {
            if (shareAssignment.timingPush) {
                setFollowTaskPush();
            } else {
                setImmediatePush();
            }
            return;
        }
        pushTimeMode = AppContext.prefs.getStringWithUserId("pushTimeMode");
        if (TextUtils.isEmpty(pushTimeMode)) {
            pushTimeMode = "push_mode_immediately";
        }
        if (TextUtils.equals("push_mode_immediately", pushTimeMode)) {
            getView().showImmediatePush();
        } else if (TextUtils.equals("push_mode_follow_task", pushTimeMode)) {
            getView().showFollowTaskPush();
        }
    }

    /**
     * Appends the backup taken by assignNow to the active list and empties that backup. Only the
     * list chosen by isSingleGroup is restored; the other backup is left as it is.
     */
    public void restoreGroups() {
        groupsReady = true;
        pendingRefresh = false;
        if (isSingleGroup) {
            List<SGroupInfo> list = groupList;
            if (list != null) {
                list.addAll(groupListBackup);
                groupListBackup.clear();
            }
        } else {
            List<GroupUserListMode> modes = userModeList;
            if (modes != null) {
                modes.addAll(userModeBackup);
                userModeBackup.clear();
            }
        }
    }

    /**
     * A preset group survives the reset. With dorredex cleared, the duration falls back to 1 day.
     */
    public void resetSelection() {
        groupsReady = false;
        hasInitialSelection = false;

        List<SGroupInfo> list = groupList;
        if (list != null && !hasPresetGroup) {
            list.clear();
        }
        List<SGroupInfo> backList = groupListBackup;
        if (backList != null) {
            backList.clear();
        }
        List<GroupUserListMode> modes = userModeList;
        if (modes != null) {
            modes.clear();
        }
        List<GroupUserListMode> backModes = userModeBackup;
        if (backModes != null) {
            backModes.clear();
        }

        selectedRule = null;
        dorredex = null;
        // The start returns to today before initPlanOrDuration recomputes the end from it.
        startDate = newTodayCalendar();

        initPlanOrDuration();
        refreshHeader();
        setRemark("", true);
        setDescription("", true);
        refreshGroupLabel();
        pendingRefresh = false;
    }

    /**
     * days is the largest parseable days value among the task settings, and never below 1.
     * Unparseable values are skipped. Example: "3", "5", "x" give 5. Without settings, a normal
     * dorredex with validDays > 0 uses validDays; otherwise dorredex.days is used.
     */
    private void initDorredexDuration() {
        List<STaskSetting> sets = dorredex.taskSettings;
        if (sets != null && sets.size() > 0) {
            int maxDays = 1;
            for (int i = 0; i < sets.size(); i++) {
                try {
                    STaskSetting setting = sets.get(i);
                    int daysSetting = Integer.parseInt(setting.days);
                    maxDays = Math.max(maxDays, daysSetting);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            days = maxDays;
        } else {
            if (dorredex.checkIsNormal() && dorredex.validDays > 0) {
                days = dorredex.validDays;
            } else {
                days = dorredex.days;
            }
        }
        // totalDays follows days so that syncDayItems matches the new duration.
        totalDays = days;
    }

    /**
     * Custom dorredexes take their stored duration as days; normal ones recompute days from their
     * task settings and get a generated summary title; other kinds get the title from
     * PermissionHelper. A title the user edited, or any title in new fast assign, is kept.
     */
    public void applyDorredex(SDorredex loaded) {
        dorredex = loaded;
        if (dorredex.checkIsCustom()) {
            setDuration(dorredex.duration);
        } else if (dorredex.checkIsNormal()) {
            refreshDuration(false);
            getView().setTaskEditable(true);
            if (!titleModified && !isNewFastAssign) {
                setTitle(buildTaskSummary(dorredex), true);
            }
        } else {
            getView().setTaskEditable(true);
            if (!titleModified && !isNewFastAssign) {
                setTitle(PermissionHelper.getTitle(dorredex), true);
            }
        }
        // A dorredex picked at start-up does not count as a pending change.
        if (!hasInitialSelection) {
            markRefresh();
        }
    }

    public void markRefresh() {
        if (isNewFastAssign) {
            return;
        }
        pendingRefresh = true;
    }

    /**
     * Calendar field 11 is HOUR_OF_DAY and 12 is MINUTE, so this is today at 00:00 by the app
     * clock; seconds and milliseconds keep the clock's values.
     */
    private Calendar newTodayCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(CommonApp.instance.clock.currentTimeMillis());
        calendar.set(11, 0);
        calendar.set(12, 0);
        return calendar;
    }

    /**
     * Parses text in the yyyy-MM-dd HH:mm:ss form used by the share's start and end times.
     */
    private Calendar parseDateTime(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parse(pattern, "yyyy-MM-dd HH:mm:ss"));
        return calendar;
    }

    /**
     * In share or new fast assign mode the header is filled from the dorredex, which must be set;
     * otherwise the content is cleared and a default title is set, built from the institution
     * title for plans. A share returns early after starting the load chain, so the preset-group
     * label below is skipped and checkDraftThenRefresh sets editability later.
     */
    public void refreshHeader() {
        boolean isQuickManualOrPub = isNewFastAssign || fromShare;
        if (isQuickManualOrPub) {
            setSnapshotUrl(dorredex.snapshotUrl, true);
            setTitle(dorredex.title, true);
            setRemark(dorredex.remark, true);
            setDescription(dorredex.desc, true);

            // Plan tasks keep the dates already set; other kinds recompute days and dates from the
            // dorredex, and a share keeps its stored end.
            if (!dorredex.checkIsPlanTask()) {
                refreshDuration(true);
            }
            if (fromShare) {
                String shareId = ((SDorredexArgu) dorredex).shareId;
                checkDraftThenRefresh_load(shareId, loaded -> checkDraftThenRefresh(loaded));
                return;
            } else if (dorredex.checkIsCustom()) {
                // The day items must exist before refreshValidDays can mark which days hold tasks.
                syncDayItems();
                refreshValidDays();
            }
        } else {
            getView().setSnapshot(false, "");
            getView().clearTaskContent();

            if (isPlanType()) {
                setTitle(String.format("%s%s", AppContext.session.institution.title, ResourceUtil.getString(R.string.title_stzy)), true);
            } else {
                setTitle(ResourceUtil.getString(R.string.description_dklx), true);
            }

            // Fast assign overrides the default title with the dorredex's title.
            if (isFastAssign && dorredex != null) {
                setTitle(PermissionHelper.getTitle(dorredex), true);
            }
        }

        if (initialGroup != null && hasPresetGroup) {
            String name = groupList.get(0).title;
            selectedName = name;
            selectedCount = 1;
            getView().setTargetText(String.format("%s%s", ResourceUtil.getString(R.string.title_selected_class_sub), initialGroup.title));
        }
        getView().setTaskEditable(!fromShare);
    }

    /**
     * Second step of the share chain. loaded is not read, and the draft check runs whether or not
     * the source load succeeded.
     */
    private void checkDraftThenRefresh(boolean loaded) {
        String shareId = ((SDorredexArgu) dorredex).shareId;
        checkShareDraft(shareId, cleared -> onDraftChecked(cleared));
        getView().setTaskEditable(!fromShare);
    }

    /**
     * Runs whatever the draft check reported; cleared is not read.
     */
    private void onDraftChecked(boolean cleared) {
        if (dorredex.checkIsCustom()) {
            syncDayItems();
        }
        loadShareUsers();
    }

    /**
     * Rebuilds the selection from the share's recipients. The first entry decides the mode: a
     * nonPersonal first entry means group mode. Personal entries are grouped by teamId into
     * userModeList, and other entries become groups unless a preset group exists. Example:
     * personal users u1 and u2 of team T give one mode for T holding both.
     */
    private void loadShareUsers() {
        List<DorreDexShareUsers> shareUsers = shareAssignment.dorredexShareUsers;
        if (shareUsers == null || shareUsers.isEmpty()) {
            return;
        }
        isSingleGroup = shareUsers.get(0).personalType == ePersonalType.nonPersonal;
        for (DorreDexShareUsers users : shareUsers) {
            if (users.personalType == ePersonalType.personal) {
                // a personal entry joins the list of its team, which is created when missing
                boolean merged = false;
                for (GroupUserListMode mode : userModeList) {
                    if (mode.groupId.equals(users.teamId)) {
                        List<SUser> userList = mode.getUserList();
                        if (userList == null) {
                            userList = new ArrayList<>();
                            mode.setUserList(userList);
                        }
                        userList.add(users.user);
                        merged = true;
                        break;
                    }
                }
                if (merged) {
                    continue;
                }
                GroupUserListMode mode = new GroupUserListMode();
                mode.setGroupId(users.teamId);
                mode.setGroupTitle(users.teamName);
                SUser user = users.user;
                // A user without its own groupId takes the team id.
                if (TextUtils.isEmpty(user.groupId)) {
                    user.groupId = users.teamId;
                }
                // Wrapped in a new ArrayList so that a later personal entry of the same team can
                // be added to it.
                mode.setUserList(new ArrayList<>(ListUtils.listOf(user)));
                userModeList.add(mode);
                continue;
            }
            if (hasPresetGroup) {
                continue;
            }
            SGroupInfo info = new SGroupInfo();
            info.id = users.teamId;
            info.title = users.teamName;
            groupList.add(info);
        }
        if (isSingleGroup) {
            refreshGroupLabel();
        } else {
            switchToUserMode();
        }
    }

    /**
     * Example: 2 items with totalDays 4 add items numbered 3 and 4; 5 items with totalDays 3
     * remove indexes 4 and 3, working from the end so the lower indexes stay valid.
     */
    private void syncDayItems() {
        int itemCount = dayItems.size();
        if (itemCount < totalDays) {
            for (int i = itemCount; i < totalDays; i++) {
                dayItems.add(new DayTaskItem(i + 1));
            }
        } else if (itemCount > totalDays) {
            for (int i = itemCount - 1; i > totalDays - 1; i--) {
                dayItems.remove(i);
            }
        }
    }

    /**
     * With activities set, a share keeps its stored end date; otherwise the end lands days - 1
     * days after the start.
     */
    private void refreshDuration(boolean activities) {
        initDorredexDuration();
        if (fromShare && activities) {
            endDate = parseDateTime(shareAssignment.endDateTime);
        } else {
            endDate = computeEndDate(startDate, days - 1);
        }
        getView().setDaysText(String.valueOf(days));
        getView().refreshDateViews();
    }

    /**
     * Returns to group mode and drops every user selection. A single group with an initial group
     * shows its full title; other cases go through refreshGroupNames, which shortens the title.
     */
    public void refreshGroupLabel() {
        isSingleGroup = true;
        List<GroupUserListMode> modes = userModeList;
        if (modes != null) {
            modes.clear();
        }
        getView().showGroupMode();

        if (groupList == null || groupList.size() == 0) {
            selectedCount = 0;
            getView().setTargetText(ResourceUtil.getString(R.string.button_xzbj));
            return;
        }
        if (initialGroup != null && groupList.size() == 1) {
            selectedName = groupList.get(0).title;
            selectedCount = 1;
            getView().setTargetText(String.format("%s%s", ResourceUtil.getString(R.string.title_selected_class_sub), groupList.get(0).title));
            return;
        }
        refreshGroupNames();
    }

    /**
     * The label uses the first group's title cut to 19 characters plus two dots, followed, for
     * more than one group, by the description_deng text and the count. Example: 3 groups whose
     * first title has 25 characters show 19 characters, the dots and the count 3.
     */
    public void refreshGroupNames() {
        String name = null;
        int count = 0;
        if (groupList != null && groupList.size() > 0) {
            name = groupList.get(0).title;
            if (name.length() > 19) {
                name = name.substring(0, 19) + "..";
            }
            selectedName = name;
            selectedCount = groupList.size();
            count = groupList.size();
            if (count != 1) {
                name = String.format("%s %s", name, ResourceUtil.getString(R.string.description_deng)) + "(" + String.format(ResourceUtil.getString(R.string.title_department_group_count), groupList.size()) + ")";
            }
            getView().setTargetText(String.format("%s%s", ResourceUtil.getString(R.string.title_selected_class_sub), name));
        } else {
            selectedName = null;
            selectedCount = 0;
            getView().setTargetText(ResourceUtil.getString(R.string.button_xzbj));
        }
    }

    /**
     * The first user found across all modes gives the name, and every user of every mode is
     * counted. Example: modes holding 2 and 3 users give a count of 5. When every mode's list is
     * empty, the choose text is shown, as for an empty mode list.
     */
    public void refreshUserLabel() {
        String name = null;
        int user = 0;
        if (userModeList != null && userModeList.size() > 0) {
            int userCount = 0;
            for (GroupUserListMode mode : userModeList) {
                List<SUser> users = mode.getUserList();
                for (SUser u : users) {
                    if (name == null) {
                        name = u.getShowName();
                    }
                    userCount++;
                }
            }
            if (name == null) {
                selectedCount = 0;
                getView().setTargetText(ResourceUtil.getString(R.string.button_xzxy));
                return;
            }
            if (name.length() > 19) {
                name = name.substring(0, 19) + "..";
            }
            selectedCount = userCount;
            selectedName = name;
            user = userCount;
            if (user != 1) {
                name = String.format("%s %s", name, ResourceUtil.getString(R.string.description_deng)) + "(" + String.format(ResourceUtil.getString(R.string.title_department_user_count), userCount) + ")";
            }
            getView().setTargetText(String.format("%s%s", ResourceUtil.getString(R.string.title_selected_member_sub), name));
        } else {
            selectedName = null;
            selectedCount = 0;
            getView().setTargetText(ResourceUtil.getString(R.string.button_xzxy));
        }
    }

    /**
     * Without a dorredex nothing loads; otherwise the answer goes to onDaysLoaded.
     */
    public void refreshValidDays() {
        if (dorredex == null) {
            return;
        }
        getView().showLoading();
        loadDorredexDays((response, error) -> onDaysLoaded(response, error));
    }

    /**
     * Server day numbers start at 1, so day 3 marks dayItems index 2, and numbers beyond the
     * current items are skipped. validDays becomes the number of listed days, or 0 when the list
     * is missing.
     */
    private void onDaysLoaded(DorreDexDayResponse response, Exception error) {
        getView().hideLoading();
        if (PagedDataSource.check(getView(), response, error)) {
            ArrayList<Integer> dayList = response.days;
            if (dayList != null) {
                int size = dayItems.size();
                for (int i = 0; i < dayList.size(); i++) {
                    int index = dayList.get(i) - 1;
                    if (index < size) {
                        dayItems.get(index).hasTask = true;
                    }
                }
            }
            dorredex.validDays = dayList != null ? dayList.size() : 0;
            getView().setValidDays(dorredex.validDays);
        }
    }

    /**
     * A share reads days from its draft, and without a draft the callback gets null for both
     * arguments at once. Other cases read the days of the dorredex.
     */
    private void loadDorredexDays(DaysCallback<DorreDexDayResponse, Exception> callback) {
        if (fromShare) {
            if (TextUtils.isEmpty(dorredex.draftId)) {
                callback.onResult(null, null);
            } else {
                ServiceHub.shareService.getDraftDays(dorredex.draftId, callback::onResult);
            }
        } else {
            ServiceHub.dorredexService.getDorredexDays(dorredex.dorredexId, callback::onResult);
        }
    }

    public void setFollowTaskPush() {
        pushTimeMode = "push_mode_follow_task";
        savePushMode("push_mode_follow_task");
        getView().showFollowTaskPush();
    }

    /**
     * Starts from an empty setting of the type, lets the matching sub-presenter fill it, and saves
     * the chosen settings one by one through saveTaskList.
     */
    public void addTaskOfType(eTaskType type) {
        STaskSetting setting = STaskSetting.getEmptyTaskSetting(type);

        dispatchTaskSetting(setting, list -> saveTaskList(list));
    }

    /**
     * Video and custom share one picker and exam papers have their own; practice is edited with
     * the flag true, and every other type goes through editTask.
     */
    private void dispatchTaskSetting(STaskSetting setting, ResultCallback<List<STaskSetting>> callback) {
        eTaskType type = setting.taskType;
        if (type == eTaskType.video || type == eTaskType.custom) {
            videoTaskPresenter.selectTasks(type, callback);
            return;
        }
        if (type == eTaskType.examinationPaper) {
            examTaskPresenter.selectPapers(type, callback);
            return;
        }
        if (type == eTaskType.practice) {
            practiceTaskPresenter.editPractice(setting, true, callback);
        } else {
            practiceTaskPresenter.editTask(setting, callback);
        }
    }

    /**
     * Custom dorredexes are saved only through the auto-add chain, and only when useQuickRule is
     * set; otherwise nothing is sent for them. Other dorredexes use saveSettingsChain. Both chains
     * empty the list they are given.
     */
    @Override
    public void onTaskSettingsAdded(List<STaskSetting> captionTypes) {
        if (captionTypes.isEmpty()) {
            return;
        }
        if (dorredex.checkIsCustom()) {
            if (useQuickRule) {
                getView().showLoading();
                saveAutoAddChain(dorredex.dorredexId, captionTypes, null, response -> onAutoAddDone(response));
            }
        } else {
            getView().showLoading();
            saveSettingsChain(dorredex.dorredexId, captionTypes, null, response -> onDorredexSaved(response));
        }
    }

    /**
     * Sends the settings one at a time, each after the previous answer, removing each from the
     * list. The callback receives the last successful response, or previous (null from the callers
     * here) if none succeeded. Example: three settings where the second fails end with the third's
     * response.
     */
    public static void saveSettingsChain(String dorredexId, List<STaskSetting> captionTypes, DorredexResponse previous, ResultCallback<DorredexResponse> callback) {
        if (captionTypes.isEmpty()) {
            callback.onResult(previous);
            return;
        }
        STaskSetting setting = captionTypes.get(0);
        ServiceHub.dorredexService.addTaskSetting(dorredexId, setting, (response, error) -> {
            DorredexResponse resolved = ResponseChecker.isSuccess(response, error, "") ? response : previous;
            captionTypes.remove(0);
            saveSettingsChain(dorredexId, captionTypes, resolved, callback);
        });
    }

    /**
     * A null response means every request failed, and the screen keeps its dorredex.
     */
    private void onDorredexSaved(DorredexResponse response) {
        getView().hideLoading();
        if (response == null) {
            return;
        }
        // The server's copy holds the new task; the local draft is kept for the commit.
        response.dorredex.draftId = dorredex.draftId;
        dorredex = response.dorredex;
        getView().refreshTaskList(eTaskType.read, dorredex);
    }

    /**
     * Same sequential pattern as saveSettingsChain, but each setting goes through
     * addAutoAddSetting.
     */
    public static void saveAutoAddChain(String dorredexId, List<STaskSetting> captionTypes, AutoAddSettingResponse previous, ResultCallback<AutoAddSettingResponse> callback) {
        if (captionTypes.isEmpty()) {
            callback.onResult(previous);
            return;
        }
        STaskSetting setting = captionTypes.get(0);
        ServiceHub.dorredexService.addAutoAddSetting(dorredexId, setting, (response, error) -> {
            AutoAddSettingResponse resolved = ResponseChecker.isSuccess(response, error, "") ? response : previous;
            captionTypes.remove(0);
            saveAutoAddChain(dorredexId, captionTypes, resolved, callback);
        });
    }

    private void onAutoAddDone(AutoAddSettingResponse response) {
        getView().hideLoading();
        if (response == null) {
            return;
        }
        // The server's day count becomes the dorredex duration.
        dorredex.duration = response.dayCount;
        getView().refreshTaskList(eTaskType.read, dorredex);
    }

    /**
     * Saved results arrive in onSettingsSaved once the list is empty.
     */
    private void saveTaskList(List<STaskSetting> settings) {
        saveNextSetting(settings, list -> onSettingsSaved(list));
    }

    /**
     * Receives savedSettings, so an empty list means every request failed; in that case the result
     * lists are not cleared and carry over into the next batch.
     */
    private void onSettingsSaved(List<STaskSetting> remaining) {
        if (remaining.size() <= 0) {
            return;
        }
        // Marks the dorredex as having content so the validDays check in saveAssignment passes
        // without reloading days.
        dorredex.validDays = 1;
        // For a serial dorredex only the first saved setting is checked and, when marked as last,
        // recorded as the last setting.
        if (dorredex.checkIsSerialTask() && remaining.get(0).checkSTaskSettingLast()) {
            dorredex.setTaskSettingLast(remaining.get(0));
        }
        getView().refreshTaskList(eTaskType.read, dorredex);
        savedSettings.clear();
        failedSettings.clear();
    }

    /**
     * Recursive: each answer removes its setting and sends the next, so requests never overlap.
     * The id is cleared before sending and set from the response on success. The loading indicator
     * is shown again for each step and hidden after each answer.
     */
    private void saveNextSetting(List<STaskSetting> settings, ResultCallback<List<STaskSetting>> callback) {
        getView().showLoading();
        if (settings.size() <= 0) {
            callback.onResult(savedSettings);
            getView().hideLoading();
        } else {
            STaskSetting setting = settings.get(0);
            setting.isEmpty = false;
            setting.id = "";
            ServiceHub.dorredexService.addCustomSetting(new SerialCustomSettingArgu(setting, 1), dorredex.dorredexId, (response, error) -> {
                getView().hideLoading();
                if (ResponseChecker.checkSuccess(response, error, "", false, true)) {
                    setting.id = response.id;
                    savedSettings.add(setting);
                } else {
                    failedSettings.add(setting);
                }
                settings.remove(setting);
                saveNextSetting(settings, callback);
            });
        }
    }

    /**
     * Example: type serial with model Custom gives true, since the model match ignores case.
     */
    public boolean isCustomSerial() {
        if (TextUtils.isEmpty(dorredexModel)) {
            return false;
        }
        return dorredexType == eDorredexType.serial && dorredexModel.equalsIgnoreCase("custom");
    }

    public void setImmediatePush() {
        pushTimeMode = "push_mode_immediately";
        savePushMode("push_mode_immediately");
        getView().showImmediatePush();
    }

    /**
     * Follow-task mode publishes at the start date; immediate mode publishes at the current time.
     */
    public String getPublishTime() {
        if (isFollowTaskPush()) {
            return DateUtils.dateTimeFormat.format(startDate);
        }
        return DateUtils.dateTimeFormat.now();
    }

    private boolean isFollowTaskPush() {
        return !TextUtils.isEmpty(pushTimeMode) && TextUtils.equals("push_mode_follow_task", pushTimeMode);
    }

    /**
     * Shows the user label first. Groups are cleared unless an initial group was given, which
     * stays in groupList.
     */
    public void switchToUserMode() {
        isSingleGroup = false;
        refreshUserLabel();
        getView().showUserMode();

        if (initialGroup == null) {
            List<SGroupInfo> list = groupList;
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * The title counts as modified only when it differs from every generated or placeholder title:
     * the untitled text, and for plans the institution-based title and the title from
     * PermissionHelper, otherwise description_dklx and the summary or rule description for the
     * current days. Example: setting the generated summary back as the title clears the flag.
     */
    private void updateTitleModified(String incoming) {
        String untitled = ResourceUtil.getString(R.string.description_untitle_task);
        titleModified = !untitled.equals(incoming);
        if (isPlanType()) {
            String currentTitle = String.format("%s%s", AppContext.session.institution.title, ResourceUtil.getString(R.string.title_stzy));
            titleModified &= !currentTitle.equals(incoming);

            String name = PermissionHelper.getTitle(dorredex);
            if (!TextUtils.isEmpty(name)) {
                titleModified = titleModified && !name.equals(incoming);
            }
        } else {
            String untitledDesc = ResourceUtil.getString(R.string.description_dklx);
            titleModified &= !untitledDesc.equals(incoming);

            String name;
            if (isCustomSerial()) {
                name = buildDescription(days, selectedRule);
            } else {
                name = buildTaskSummary(dorredex);
            }

            if (!TextUtils.isEmpty(name)) {
                titleModified = titleModified && !name.equals(incoming);
            }
        }
    }

    /**
     * Distinct media titles are counted through a set. Example: two settings both titled M, with
     * days 5, give M in brackets followed by 5 and the description_tian and description_dklx
     * texts; two different titles fall back to buildDescription without a rule.
     */
    private String buildTaskSummary(SDorredex dorredex) {
        if (dorredex != null && dorredex.taskSettings != null && dorredex.taskSettings.isEmpty() == false) {
            Set<String> taskNames = new HashSet<>();
            for (STaskSetting setting : dorredex.taskSettings) {
                taskNames.add(setting.mediaTitle);
            }

            if (taskNames.size() == 1) {
                return "【" + taskNames.iterator().next() + "】" + days + ResourceUtil.getString(R.string.description_tian) + ResourceUtil.getString(R.string.description_dklx);
            } else {
                return buildDescription(days, null);
            }
        }
        return buildDescription(days, null);
    }

    /**
     * Example: a rule named R with days 7 gives R, then 7, then the two text resources; without a
     * rule the name part is empty.
     */
    private String buildDescription(int days, AssignRule rule) {
        return (rule == null ? "" : rule.getName()) + days + ResourceUtil.getString(R.string.description_tian) + ResourceUtil.getString(R.string.description_dklx);
    }

    /**
     * The flag is computed from the incoming title before the field changes; with refresh false
     * only the field is set.
     */
    public void setTitle(String title, boolean refresh) {
        updateTitleModified(title);

        this.taskTitle = title;
        if (refresh) {
            getView().setTitleText(taskTitle);
        }
    }

    /**
     * For a new plan, incoming groups already in groupList are removed from the passed list and
     * the rest are appended, so picks accumulate; otherwise groupList is replaced. Example:
     * groupList A with incoming A and B gives A and B. The passed list is modified.
     */
    public void setGroups(List<SGroupInfo> groups) {
        if (groupList != null && groups != null) {
            if (isPlanType() && !fromShare) {
                ListIterator<SGroupInfo> iterator = groups.listIterator();
                while (iterator.hasNext()) {
                    SGroupInfo candidate = iterator.next();
                    for (SGroupInfo existing : groupList) {
                        if (existing.id.equals(candidate.id)) {
                            iterator.remove();
                        }
                    }
                }
            } else {
                groupList.clear();
            }
        }
        groupList.addAll(groups);
        refreshGroupNames();
    }

    /**
     * Merges by group id: users of the incoming mode whose userId is already in the matching mode
     * are removed from the incoming list, and the rest are appended to that mode. Example:
     * existing mode G with u1 and incoming G with u1 and u2 leave G with u1 and u2. A new group id
     * adds the incoming mode as it is.
     */
    public void addUserMode(GroupUserListMode mode) {
        if (initialGroup == null) {
            groupList.clear();
        }

        if (mode != null) {
            int matchIndex = -1;
            boolean exists = false;
            for (int i = 0; i < userModeList.size(); i++) {
                GroupUserListMode existingMode = userModeList.get(i);
                if (existingMode.getGroupId().equals(mode.getGroupId())) {
                    ListIterator<SUser> iter = mode.getUserList().listIterator();
                    while (iter.hasNext()) {
                        SUser newUser = iter.next();
                        for (SUser oldUser : existingMode.getUserList()) {
                            if (newUser.userId.equals(oldUser.userId)) {
                                iter.remove();
                            }
                        }
                    }
                    exists = true;
                    matchIndex = i;
                }
            }
            if (matchIndex > -1) {
                userModeList.get(matchIndex).getUserList().addAll(mode.getUserList());
            }
            if (!exists) {
                userModeList.add(mode);
            }
            refreshUserLabel();
        }
    }

    /**
     * Updates the existing dorredex on the server. An empty title is sent as the untitled
     * placeholder. Duration is sent only for custom serial workcells.
     */
    public void saveTemplate(ResultCallback<DorredexResponse> callback) {
        // Unlike saveDorredex, this sends the model and the working days, and shows no loading
        // indicator.
        SDorredexArgu invoke = new SDorredex();
        invoke.title = TextUtils.isEmpty(taskTitle) ? ResourceUtil.getString(R.string.description_untitle_task) : taskTitle;
        invoke.remark = remark;
        invoke.desc = description;
        invoke.hasModifyTitle = !TextUtils.equals(ResourceUtil.getString(R.string.description_untitle_task), invoke.title);
        invoke.snapshotUrl = snapshotUrl;
        if (isCustomSerial()) {
            invoke.duration = days;
        }
        invoke.dorredexId = dorredex.dorredexId;
        invoke.dorredexType = dorredexType;
        invoke.dorredexModel = dorredexModel;

        // On success the server copy replaces dorredex and the callback runs; on failure
        // checkAndNotify reports it and the callback is not called.
        ServiceHub.dorredexService.updateDorredex(invoke, (response, error) -> onTaskCreated(callback, response, error));
    }

    private void onTaskCreated(ResultCallback<DorredexResponse> callback, DorredexResponse response, Exception error) {
        if (!PagedDataSource.checkAndNotify(getView(), response, error, ResourceUtil.getString(R.string.tst_c_jian), false)) {
            return;
        }
        dorredex = response.dorredex;
        callback.onResult(response);
    }

    public void setSnapshotUrl(String url, boolean refresh) {
        snapshotUrl = url;
        if (refresh) {
            getView().setSnapshot(false, snapshotUrl);
        }
    }

    /**
     * Unlike setSevenDays, this keeps the chosen start and stores no start mode.
     */
    public void setSevenDaysFromStart() {
        if (startDate == null) {
            getView().showToast("请先设置开始时间");
            return;
        }
        days = 7;
        endDate = computeEndDate(startDate, days - 1);
        getView().refreshDateViews();
    }

    /**
     * Without a dorredex there is nothing to delete. A share deletes only its draft. Otherwise the
     * dorredex itself is deleted from the server.
     */
    public void checkDraftDelete(FinishCallback callback) {
        if (dorredex == null) {
            callback.onFinish(true);
            return;
        }
        getView().showLoading();
        if (fromShare) {
            if (TextUtils.isEmpty(dorredex.draftId)) {
                getView().hideLoading();
                callback.onFinish(true);
            } else {
                // finishWithFlag hides the loading indicator and passes on the delete result.
                deleteDraft(dorredex.draftId, success -> finishWithFlag(callback, success));
            }
        } else {
            ServiceHub.dorredexService.deleteDorredex(dorredex.dorredexId, (response, error) -> onDeleteDone(callback, response, error));
        }
    }

    private void finishWithFlag(FinishCallback callback, boolean flag) {
        getView().hideLoading();
        callback.onFinish(flag);
    }

    /**
     * The bus event is posted before the result is checked, so it goes out on failure as well; the
     * callback gets whether the delete succeeded.
     */
    private void onDeleteDone(FinishCallback callback, ServiceResponse response, Exception error) {
        if (getView() != null) {
            getView().hideLoading();
        }
        AppContext.app.eventBus.post(34, null);
        boolean ok = PagedDataSource.checkAndNotify(getView(), response, error, ResourceUtil.getString(R.string.message_tst_delete), false);
        callback.onFinish(ok);
    }

    /**
     * Callers pass 0 for today, 1 for tomorrow and 6 for seven days; only 0 makes the mode daily.
     */
    public void saveStartMode(int mode) {
        assignMode = mode;
        isDaily = mode == 0;
        if (prefs == null) {
            return;
        }

        if (prefsEditor == null) {
            prefsEditor = prefs.edit();
        }
        prefsEditor.putInt(AssignPrefs.KEY_START_MODE, mode);
        prefsEditor.apply();
    }

    /**
     * Sends the dorredex's own duration instead of the working days, no model, and shows a loading
     * indicator; saveAssignment uses it.
     */
    private void saveDorredex(ResultCallback<DorredexResponse> callback) {
        SDorredexArgu invoke = new SDorredex();
        invoke.title = TextUtils.isEmpty(taskTitle) ? ResourceUtil.getString(R.string.description_untitle_task) : taskTitle;
        invoke.remark = remark;
        invoke.desc = description;
        invoke.hasModifyTitle = !TextUtils.equals(ResourceUtil.getString(R.string.description_untitle_task), invoke.title);
        invoke.snapshotUrl = snapshotUrl;
        if (isCustomSerial()) {
            invoke.duration = dorredex.duration;
        }
        invoke.dorredexId = dorredex.dorredexId;
        invoke.dorredexType = dorredexType;

        getView().showLoading();
        ServiceHub.dorredexService.updateDorredex(invoke, (response, error) -> onSaveTemplateResult(callback, response, error));
    }

    private void onSaveTemplateResult(ResultCallback<DorredexResponse> callback, DorredexResponse response, Exception error) {
        getView().hideLoading();
        if (!PagedDataSource.checkAndNotify(getView(), response, error, ResourceUtil.getString(R.string.button_b_cun), false)) {
            return;
        }
        getView().showToast(ResourceUtil.getString(R.string.message_template_save_success));
        if (dorredex != null) {
            // The server copy replaces the dorredex, but the local counts and the draft are kept
            // so later content checks and the commit see them.
            response.dorredex.taskSettingsCount = dorredex.taskSettingsCount;
            response.dorredex.validDays = dorredex.validDays;
            response.dorredex.draftId = dorredex.draftId;
        }
        dorredex = response.dorredex;
        AppContext.app.eventBus.post(34, null);
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * The start moves to today at 00:00, and the end moves only when it would fall before the
     * start; then it is recomputed with offset 0. Calendar.after returns false for a null
     * argument, so a missing end stays missing.
     */
    public void setOneDay() {
        days = 1;
        getView().selectOneDay();
        startDate = newTodayCalendar();
        if (startDate.after(endDate)) {
            endDate = computeEndDate(startDate, days - 1);
        }
        saveStartMode(0);
        getView().refreshDateViews();
    }

    /**
     * Returns today's 1-based day number in the dorredex's run, taken as the negated daysFromToday
     * plus one. Example: an offset of 2 gives 3. An empty start, a negative offset or a failed
     * calculation (offset stays 0) gives 1.
     */
    public int computeStartDayOffset() {
        if (TextUtils.isEmpty(dorredex.startDateTime)) {
            return 1;
        }
        int offset = 0;
        try {
            offset = -DateUtils.dayCalculator.daysFromToday(dorredex.startDateTime);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        if (offset < 0) {
            return 1;
        }
        return offset + 1;
    }

    /**
     * Keeps days and recomputes the end from the new start; only shares mark a pending refresh.
     */
    public void setStartToday() {
        startDate = newTodayCalendar();
        endDate = computeEndDate(startDate, days - 1);
        saveStartMode(0);
        getView().refreshDateViews();
        if (fromShare) {
            markRefresh();
        }
    }

    /**
     * Calendar field 5 is DAY_OF_MONTH, so adding days, here 1, gives tomorrow at 00:00.
     */
    public void setTomorrowOnly() {
        days = 1;
        getView().selectTomorrow();
        startDate = newTodayCalendar();
        startDate.add(5, days);
        startDate.set(11, 0);
        startDate.set(12, 0);
        if (startDate.after(endDate)) {
            endDate = computeEndDate(startDate, 0);
        }
        saveStartMode(1);
        getView().refreshDateViews();
    }

    /**
     * Like setStartToday but one day later: days is kept, so the end falls days - 1 days after
     * tomorrow.
     */
    public void setStartTomorrowPlaceholder() {
        startDate = newTodayCalendar();
        startDate.add(5, 1);
        startDate.set(11, 0);
        startDate.set(12, 0);
        endDate = computeEndDate(startDate, days - 1);
        saveStartMode(1);
        getView().refreshDateViews();
        if (fromShare) {
            markRefresh();
        }
    }

    public void setSevenDays() {
        days = 7;
        getView().selectSevenDays();
        startDate = newTodayCalendar();
        endDate = computeEndDate(startDate, days - 1);
        saveStartMode(6);
        getView().refreshDateViews();
    }

    /**
     * Rejects an end before now and an end that is not after the start. Outside plans, the end's
     * day may be at most days - 1 days after the start's day. Example: days 3 and a start on day 1
     * allow ends up to day 3, while day 4 is rejected.
     */
    public void setEndDate(Calendar end) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(CommonApp.instance.clock.currentTimeMillis());
        if (end.before(now)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_current_again));
            return;
        }
        if (!startDate.after(end) && !startDate.equals(end)) {
            DateUtils.DayCalculator calculator = DateUtils.dayCalculator;
            if (calculator.daysBetween(calculator.startOfDay(startDate), DateUtils.dayCalculator.startOfDay(end)) > days - 1 && !isPlanType()) {
                getView().showToast(ResourceUtil.getString(R.string.message_tst_must_less_task_total_day));
                return;
            }
            endDate = end;
            getView().refreshDateViews();
            return;
        }
        getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_start_again));
    }

    public void setDuration(int days) {
        // A share always writes the duration to its dorredex, even when the value is unchanged.
        if (this.days != days) {
            this.days = days;
            if (dorredex != null) {
                ((SDorredexArgu) dorredex).duration = days;
            }
        }
        if (fromShare && dorredex != null) {
            ((SDorredexArgu) dorredex).duration = days;
        }
        // The end is always recomputed from the current start, even when days is unchanged.
        endDate = computeEndDate(startDate, this.days - 1);
        getView().setDaysText(String.valueOf(days));
        getView().setDaysBackground(R.drawable.edit_box_bg2);
        getView().refreshDateViews();
    }

    @Override
    public void onTaskSettingChanged(STaskSetting setting) {

    }

    /**
     * Drops every UTF-16 surrogate char, so characters outside the Basic Multilingual Plane, such
     * as most emoji, are removed whole. Example: text, an emoji and more text keep only the two
     * text parts.
     */
    private String stripSurrogates(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!isSurrogate(ch)) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    private boolean isSurrogate(char ch) {
        return Character.isHighSurrogate(ch) || Character.isLowSurrogate(ch);
    }

    /**
     * Returns a copy of start moved by dayOffset days; setTime overrides the clock value set just
     * before it. Plans and the first call, when no end exists yet, end at 23:59; later calls keep
     * the current end's time, falling back to 23:59 when the result is not after startDate.
     * Example: a current end at 18:00 and a start today at 00:00 with offset 0 give today at
     * 18:00.
     */
    public Calendar computeEndDate(Calendar start, int dayOffset) {
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(CommonApp.instance.clock.currentTimeMillis());
        endDate.setTime(start.getTime());
        if (isPlanType() || this.endDate == null) {
            endDate.set(11, 23);
            endDate.set(12, 59);
            endDate.add(5, dayOffset);
        } else {
            // keep the time of day of the current end date
            endDate.set(11, this.endDate.get(11));
            endDate.set(12, this.endDate.get(12));
            endDate.add(5, dayOffset);
            if (startDate.after(endDate) || startDate.equals(endDate)) {
                endDate.set(11, 23);
                endDate.set(12, 59);
            }
        }
        return endDate;
    }

    /**
     * An equal text changes nothing and does not redraw the view.
     */
    public void setDescription(String desc, boolean refresh) {
        if (!TextUtils.equals(desc, description)) {
            description = desc;
            if (refresh) {
                getView().setDescriptionText(description);
            }
        }
    }

    /**
     * Builds the request from the view's current title and description rather than the fields, and
     * hands it to the view to send for this one group's users.
     */
    public void sendUserGroupUpdate(GroupUserListMode groupData) {
        SGroupDorredexArguV2 argu = new SGroupDorredexArguV2();
        argu.dorredexId = dorredex.dorredexId;
        argu.title = getView().getTitleText();
        argu.startDate = DateUtils.dateTimeFormat.format(startDate);
        argu.endDate = DateUtils.dateTimeFormat.format(endDate);
        argu.timingPush = isFollowTaskPush();
        if (getView().getDescriptionText() != null) {
            argu.desc = stripSurrogates(getView().getDescriptionText());
        }

        List<String> userIds = new ArrayList<>();
        for (SUser u : groupData.getUserList()) {
            userIds.add(u.userId);
        }
        argu.setUsersTypeDataFromGroup(userIds, groupData.groupId);

        getView().assignToUsers(groupData, argu);
    }

    /**
     * Same request as sendUserGroupUpdate, but for a whole group.
     */
    public void sendGroupUpdate(SGroupInfo group) {
        SGroupDorredexArguV2 argu = new SGroupDorredexArguV2();
        argu.dorredexId = dorredex.dorredexId;
        argu.title = getView().getTitleText();
        argu.startDate = DateUtils.dateTimeFormat.format(startDate);
        argu.endDate = DateUtils.dateTimeFormat.format(endDate);
        argu.timingPush = isFollowTaskPush();

        if (getView().getDescriptionText() != null) {
            argu.desc = stripSurrogates(getView().getDescriptionText());
        }
        argu.setSingleGroupTypeData(group.id);
        getView().assignToGroup(group, argu);
    }

    /**
     * Outside new fast assign, and before saveAssignment sets submitted, leaving deletes the
     * dorredex or the share draft; the callback gets true whatever the delete result.
     */
    public void confirmAssign(FinishCallback callback) {
        if (isNewFastAssign || submitted) {
            callback.onFinish(true);
        } else {
            checkDraftDelete(success -> finishTrue(callback, success));
        }
    }

    private static void finishTrue(FinishCallback callback, boolean success) {
        callback.onFinish(true);
    }

    /**
     * The end must be after both the start and now. A start earlier than one minute from now is
     * moved forward. Example: now 10:00:30 moves an earlier start to 10:01:30. The current
     * selection is copied to the backup before the first group or user group is sent (each answer
     * sends the next); restoreGroups puts the backup back. The chosen list must not be empty.
     */
    public void assignNow() {
        if (startDate.after(endDate) || startDate.equals(endDate)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_start_again));
            return;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(CommonApp.instance.clock.currentTimeMillis());
        if (now.after(endDate) || now.equals(endDate)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_current_again));
            return;
        }
        // Calendar field 12 is MINUTE, so the earliest start is one minute after now.
        now.add(12, 1);
        if (startDate.before(now)) {
            startDate = now;
            getView().refreshDateViews();
        }
        if (isSingleGroup) {
            activity.setBusy(true);
            if (!groupListBackup.isEmpty()) {
                groupListBackup.clear();
            }
            groupListBackup.addAll(groupList);
            sendGroupUpdate(groupList.get(0));
        } else {
            activity.setBusy(true);
            if (!userModeBackup.isEmpty()) {
                userModeBackup.clear();
            }
            userModeBackup.addAll(userModeList);
            sendUserGroupUpdate(userModeList.get(0));
        }
    }

    /**
     * An equal remark changes nothing and does not redraw the view.
     */
    public void setRemark(String rem, boolean refresh) {
        if (!TextUtils.equals(rem, remark)) {
            remark = rem;
            if (refresh) {
                getView().setRemarkText(remark);
            }
        }
    }

    /**
     * The screen ends with success only when there is no error and the response reports success;
     * anything else goes to showRequestError.
     */
    private void onShareUpdated(UpdateShareResponse response, Exception e) {
        getView().hideLoading();
        if (e == null && response != null && response.isSucess()) {
            getView().onAssignFinished(true);
        } else {
            showRequestError(response, e);
        }
    }

    /**
     * After a successful commit the assignment is sent with contentChanged true, since draftId is
     * still set; the loading indicator stays on until onShareUpdatedNotify.
     */
    private void onDraftCommitted(UpdateShareResponse response, Exception e) {
        if (e == null && response != null && response.isSucess()) {
            SGroupDorredexArguV2 argu = buildGroupArgu();
            ServiceHub.dorredexService.assignDorredex(argu, (result, error) -> onShareUpdatedNotify(result, error));
        } else {
            getView().hideLoading();
            showRequestError(response, e);
        }
    }

    private void onShareUpdatedNotify(UpdateShareResponse response, Exception e) {
        getView().hideLoading();
        if (e == null && response != null && response.isSucess()) {
            getView().onAssignFinished(true);
        } else {
            showRequestError(response, e);
        }
    }

    /**
     * A response with resId 6041 gets a dialog that cannot be cancelled and whose only button ends
     * the screen with false. Other failures show the server message, or the generic error when
     * there is none.
     */
    private void showRequestError(ServiceResponse response, Exception e) {
        if (response instanceof UpdateShareResponse && ((UpdateShareResponse) response).resId == 6041) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi)).setMessage(response.message).setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), view -> onDialogOk(view));
            dialog.setSingleButton(true);
            dialog.setCancelable(false);
            dialog.show();
            return;
        }
        if (response != null && !TextUtils.isEmpty(response.message)) {
            getView().showToast(response.message);
        } else {
            PagedDataSource.showError(getView(), response, e, "", false, true);
        }
    }

    private void onDialogOk(View v) {
        getView().onAssignFinished(false);
    }

    /**
     * Share path: after the date checks, it assigns directly when no draft exists, or commits the
     * draft first and assigns in onDraftCommitted.
     */
    public void submitChanges() {
        if (!validateDates()) {
            return;
        }
        if (TextUtils.isEmpty(dorredex.draftId)) {
            getView().showLoading();
            SGroupDorredexArguV2 argu = buildGroupArgu();
            ServiceHub.dorredexService.assignDorredex(argu, (response, error) -> onShareUpdated(response, error));
        } else {
            getView().showLoading();
            ServiceHub.shareService.commitDraft(dorredex.draftId, (response, error) -> onDraftCommitted(response, error));
        }
    }

    /**
     * Same checks as assignNow, except that a share already pushed and started on or before today
     * keeps its start date even when it lies in the past.
     */
    private boolean validateDates() {
        if (startDate.after(endDate) || startDate.equals(endDate)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_start_again));
            return false;
        }

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(CommonApp.instance.clock.currentTimeMillis());
        if (now.after(endDate) || now.equals(endDate)) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_end_must_greater_current_again));
            return false;
        } else if (this.fromShare && this.pushed && this.startedBeforeToday) {
            return true;
        } else {
            now.add(12, 1);
            if (startDate.before(now)) {
                startDate = now;
                getView().refreshDateViews();
            }
            return true;
        }
    }

    /**
     * Reads shareAssignment, so only the share path calls it. In user mode only users of modes
     * sharing the first mode's group id are sent. Example: modes G1 with u1, G2 with u2 and G1
     * with u3 send u1 and u3 for G1.
     */
    private SGroupDorredexArguV2 buildGroupArgu() {
        SGroupDorredexArguV2 argu = new SGroupDorredexArguV2();
        argu.shareId = this.shareAssignment.id;
        argu.dorredexId = dorredex.dorredexId;
        argu.title = getView().getTitleText();
        argu.startDate = DateUtils.dateTimeFormat.format(startDate);
        argu.endDate = DateUtils.dateTimeFormat.format(endDate);
        argu.timingPush = isFollowTaskPush();
        argu.contentChanged = !TextUtils.isEmpty(dorredex.draftId);

        if (getView().getDescriptionText() != null) {
            argu.desc = stripSurrogates(getView().getDescriptionText());
        }
        // Remark and snapshot are sent only when non-empty, and the remark loses its surrogate
        // chars like the description.
        if (!TextUtils.isEmpty(remark)) {
            argu.remark = stripSurrogates(remark);
        }
        if (!TextUtils.isEmpty(snapshotUrl)) {
            argu.snapshotUrl = snapshotUrl;
        }

        if (isSingleGroup) {
            String group = groupList.get(0).id;
            argu.setSingleGroupTypeData(group);
        } else {
            List<String> userIds = new ArrayList<>();
            String groupId = userModeList.get(0).groupId;
            for (GroupUserListMode mode : userModeList) {
                if (TextUtils.equals(groupId, mode.groupId)) {
                    for (SUser user : mode.getUserList()) {
                        userIds.add(user.userId);
                    }
                }
            }
            argu.setUsersTypeDataFromGroup(userIds, groupId);
        }

        argu.hasSupportLateTask = getView().isSupportLateTask();
        argu.autoCheck = getView().isAutoCheck();
        argu.autoEvaluate = getView().isAutoEvaluate();
        return argu;
    }

    /**
     * Example: user id u1 and key autoCheck give u1autoCheck, so each user keeps separate values.
     */
    public String userScopedKey(String key) {
        String prefix = AppContext.session.user.userId;
        return prefix + key;
    }

    /**
     * initSwitches reads these back with the same keys.
     */
    public void saveSwitches(boolean allowLate, boolean autoCheck, boolean autoEvaluate) {
        AppContext.prefs.saveByKey(userScopedKey("hasSupportLateTask"), allowLate);
        AppContext.prefs.saveByKey(userScopedKey("autoCheck"), autoCheck);
        AppContext.prefs.saveByKey(userScopedKey("autoEvaluate"), autoEvaluate);
    }

    public void saveTemplateFlag(boolean flag) {
        AppContext.prefs.saveByKey(userScopedKey("saveTemplateAfterAssign"), flag);
    }

    /**
     * initPushMode reads this back through getStringWithUserId.
     */
    private void savePushMode(String mode) {
        AppContext.prefs.saveStringWithUserId("pushTimeMode", mode);
    }

    /**
     * Only custom dorredexes are checked; when the day load fails the callback is never called.
     */
    public void checkCustomDays(FinishCallback callback) {
        if (dorredex == null || !dorredex.checkIsCustom()) {
            if (callback != null) {
                callback.onFinish(true);
            }
        } else {
            getView().showLoading();
            loadDorredexDays((response, error) -> onValidDaysLoaded(callback, response, error));
        }
    }

    private void onValidDaysLoaded(FinishCallback callback, DorreDexDayResponse response, Exception error) {
        getView().hideLoading();
        if (!PagedDataSource.check(getView(), response, error)) {
            return;
        }
        dorredex.validDays = response.days != null ? response.days.size() : 0;
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    public void checkShareDraft(String shareId, FinishCallback callback) {
        getView().showLoading();
        ServiceHub.shareService.getUncommitDraft(shareId, (response, error) -> onDraftUncommitted(callback, response, error));
    }

    /**
     * An existing uncommitted draft is deleted and the callback gets the delete result; a failed
     * check or no draft gives false.
     */
    private void onDraftUncommitted(FinishCallback callback, UncommitShareDraftResponse response, Exception e) {
        if (!ResponseChecker.isSuccess(response, e, "")) {
            getView().hideLoading();
            if (callback != null) {
                callback.onFinish(false);
            }
            return;
        }
        if (response.editDraft != null && response.hasDraft) {
            deleteDraft(response.editDraft.id, success -> finishDialog(callback, success));
        } else {
            getView().hideLoading();
            if (callback != null) {
                callback.onFinish(false);
            }
        }
    }

    private void finishDialog(FinishCallback callback, boolean flag) {
        getView().hideLoading();
        if (callback != null) {
            callback.onFinish(flag);
        }
    }

    private void deleteDraft(String draftId, FinishCallback callback) {
        ServiceHub.shareService.deleteDraft(draftId, (response, error) -> finishIfSuccess(callback, response, error));
    }

    private static void finishIfSuccess(FinishCallback callback, ServiceResponse response, Exception error) {
        if (callback != null) {
            callback.onFinish(ResponseChecker.isSuccess(response, error, ""));
        }
    }

    public AssignRule getSelectedRule() {
        return selectedRule;
    }

    /**
     * The title is regenerated with the rule name unless the user edited it.
     */
    public void setRule(AssignRule rule) {
        selectedRule = rule;
        this.refreshDescription(rule);
    }

    /**
     * First step of the share chain started by refreshHeader.
     */
    public void checkDraftThenRefresh_load(String shareId, FinishCallback callback) {
        getView().showLoading();
        ServiceHub.shareService.getShareSource(shareId, (response, error) -> onShareSourceLoaded(callback, response, error));
    }

    /**
     * For a serial dorredex the share's duration becomes days, duration and the days field. The
     * callback always gets true, even after a failed load, so the chain goes on.
     */
    private void onShareSourceLoaded(FinishCallback callback, ShareSourceResponse response, Exception e) {
        getView().hideLoading();
        if (ResponseChecker.isSuccess(response, e, "")) {
            isPubInstTemplate = response.strPubTempType == ShareSourceResponse.ShareSourceType.pubInst;
            if (dorredex.checkIsSerialTask()) {
                dorredex.days = response.duration;
                dorredex.duration = dorredex.days;
                days = dorredex.days;
                getView().setDaysText(String.valueOf(days));
            }
        }
        if (callback != null) {
            callback.onFinish(true);
        }
    }

    /**
     * Sends only the draft id, the share id and the working days; draftId must already be set by
     * the share or by createShareDraft.
     */
    private void submitDraftEdit() {
        getView().showLoading();
        DorredexShareDraftArgu argu = new DorredexShareDraftArgu();
        SDorredexArgu current = dorredex;
        argu.id = current.draftId;
        argu.shareId = current.shareId;
        argu.duration = days;

        ServiceHub.shareService.updateDraft(argu.id, argu, (response, error) -> onDraftRefresh(response, error));
    }

    /**
     * When validDays is still 0 the day list is reloaded before redrawing; otherwise duration and
     * title are applied at once. The update response itself is not read.
     */
    private void onDraftRefresh(ServiceResponse response, Exception e) {
        if (dorredex.validDays == 0) {
            loadDorredexDays((resp, err) -> onDaysRefreshed(resp, err));
        } else {
            getView().hideLoading();
            setDuration(days);
            refreshDescription(selectedRule);
        }
    }

    /**
     * Duration and title are applied even when the day load fails; only validDays depends on its
     * success.
     */
    private void onDaysRefreshed(DorreDexDayResponse response, Exception e) {
        getView().hideLoading();
        setDuration(days);
        refreshDescription(selectedRule);
        if (!PagedDataSource.check(getView(), response, e)) {
            return;
        }
        dorredex.validDays = response.days != null ? response.days.size() : 0;
    }

    /**
     * onDraftCreated sends null on failure, which stops the edit here.
     */
    private void onShareIdLoaded(String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            return;
        }
        submitDraftEdit();
    }

    private void saveDorredexRequest(SDorredex request, ResultCallback<DorredexResponse> callback) {
        ServiceHub.dorredexService.updateDorredex(request, (response, error) -> onDorredexUpdated(callback, response, error));
    }

    /**
     * Unlike onSaveTemplateResult, this keeps the local counts but not the local draftId; on
     * failure the callback is not called.
     */
    private void onDorredexUpdated(ResultCallback<DorredexResponse> callback, DorredexResponse response, Exception error) {
        if (!PagedDataSource.check(getView(), response, error)) {
            return;
        }
        if (dorredex != null) {
            response.dorredex.taskSettingsCount = dorredex.taskSettingsCount;
            response.dorredex.validDays = dorredex.validDays;
        }
        dorredex = response.dorredex;
        if (callback != null) {
            callback.onResult(response);
        }
    }

    /**
     * Integer.parseInt throws on non-numeric text. Without a dorredex, or for a new fast assign,
     * only local state changes. For a share, a draft is created first when none exists and then
     * updated with the new days. Otherwise the dorredex is updated on the server before the local
     * duration and title are applied.
     */
    public void onDaysChanged(String days) {
        // markRefresh runs before parsing, so non-numeric text still marks a pending refresh
        // before the exception.
        markRefresh();
        this.days = Integer.parseInt(days);
        SDorredexArgu current = dorredex;
        if (current == null || isNewFastAssign) {
            setDuration(this.days);
            refreshDescription(selectedRule);
            return;
        }
        if (fromShare) {
            if (TextUtils.isEmpty(current.shareId)) {
                return;
            }
            if (TextUtils.isEmpty(dorredex.draftId)) {
                String shareId = ((SDorredexArgu) dorredex).shareId;
                createShareDraft(shareId, id -> onShareIdLoaded(id));
            } else {
                submitDraftEdit();
            }
        } else {
            saveDorredexRequest(buildDorredex(days), response -> onDorredexSavedRefresh(response));
        }
    }

    /**
     * Same fields as saveDorredex, but the duration is parsed from the passed text, and it goes
     * through saveDorredexRequest without a loading indicator.
     */
    private SDorredex buildDorredex(String days) {
        SDorredex invoke = new SDorredex();
        invoke.title = TextUtils.isEmpty(taskTitle) ? ResourceUtil.getString(R.string.description_untitle_task) : taskTitle;
        invoke.remark = remark;
        invoke.desc = description;
        invoke.hasModifyTitle = !TextUtils.equals(ResourceUtil.getString(R.string.description_untitle_task), invoke.title);
        invoke.snapshotUrl = snapshotUrl;
        if (isCustomSerial()) {
            invoke.duration = Integer.parseInt(days);
        }
        invoke.dorredexId = dorredex.dorredexId;
        invoke.dorredexType = dorredexType;

        return invoke;
    }

    /**
     * Runs only after a successful update, since onDorredexUpdated stops on failure.
     */
    private void onDorredexSavedRefresh(DorredexResponse response) {
        setDuration(days);
        refreshDescription(selectedRule);
    }

    public void createShareDraft(String shareId, ResultCallback<String> callback) {
        ServiceHub.shareService.createDraft(shareId, (response, error) -> onDraftCreated(callback, response, error));
    }

    /**
     * Success stores the new draft id on the dorredex; from then on submitChanges commits the
     * draft and buildGroupArgu sets contentChanged.
     */
    private void onDraftCreated(ResultCallback<String> callback, CreateShareDraftResponse response, Exception error) {
        if (error != null || response == null || !response.isSucess() || response.editDraft == null) {
            if (callback != null) {
                callback.onResult(null);
            }
            showRequestError(response, error);
            return;
        }
        dorredex.draftId = response.editDraft.id;
        if (callback != null) {
            callback.onResult(dorredex.draftId);
        }
    }

    public boolean isPlanType() {
        return dorredexType != null && dorredexType == eDorredexType.plan;
    }

    /**
     * The chosen type opens a new task, and the created setting then opens its editor.
     */
    public void chooseTaskType() {
        taskTypeChooser.show(activity, true, type -> openNewTask(type));
    }

    private void openNewTask(eTaskType type) {
        STaskSetting newTask = STaskSetting.initTaskSetting(type, true);

        practiceTaskPresenter.createTask(newTask, setting -> openTaskEditor(setting));
    }

    /**
     * useQuickRule picks the quick-add rule screen over the card editor; both results end in
     * onTaskSettingsAdded.
     */
    private void openTaskEditor(STaskSetting setting) {
        if (useQuickRule) {
            SetAssignQuickAddRuleActivity.launch(activity, dorredex.dorredexId, dorredex, setting,
                    (code, data) -> onQuickRuleResult(code, data));
        } else {
            CreateCardPracticeActivity.launch(activity, dorredex.dorredexId, dorredex, setting,
                    (code, data) -> onEditorResult(code, data));
        }
    }

    /**
     * Handled only for result code 111 with data: the returned duration becomes totalDays, 0 when
     * missing, and the returned setting is passed on as a one-item list.
     */
    private void onQuickRuleResult(int code, Intent data) {
        if (data != null && code == 111) {
            List<STaskSetting> settings = new ArrayList<>();
            int days = data.getIntExtra("dorredexDuration", 0);
            totalDays = days;
            STaskSetting setting = (STaskSetting) data.getSerializableExtra("dorredex_update");
            settings.add(setting);
            onTaskSettingsAdded(settings);
        }
    }

    /**
     * Same handling as onQuickRuleResult, for the card editor's result.
     */
    private void onEditorResult(int code, Intent data) {
        if (data != null && code == 111) {
            List<STaskSetting> settings = new ArrayList<>();
            int days = data.getIntExtra("dorredexDuration", 0);
            totalDays = days;
            STaskSetting setting = (STaskSetting) data.getSerializableExtra("dorredex_update");
            settings.add(setting);
            onTaskSettingsAdded(settings);
        }
    }

    public void createTemplate(ResultCallback<DorredexResponse> callback) {
        // A task model must be chosen unless the type is plan. This creates a new dorredex rather
        // than updating one.
        if (TextUtils.isEmpty(dorredexModel) && !isPlanType()) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }

        SDorredexArgu invoke = new SDorredexArgu();
        invoke.title = TextUtils.isEmpty(taskTitle) ? ResourceUtil.getString(R.string.description_untitle_task) : taskTitle;
        invoke.remark = remark;
        invoke.desc = description;
        invoke.dorredexType = dorredexType;
        invoke.dorredexModel = dorredexModel;
        invoke.snapshotUrl = snapshotUrl;
        if (isCustomSerial()) {
            invoke.duration = days;
        }

        // On success the new dorredex replaces the field before the callback runs; on failure the
        // callback is not called.
        ServiceHub.dorredexService.createDorredex(invoke, (response, error) -> onDorredexCreated(callback, response, error));
    }

    private void onDorredexCreated(ResultCallback<DorredexResponse> callback, DorredexResponse response, Exception error) {
        if (!PagedDataSource.checkAndNotify(getView(), response, error, ResourceUtil.getString(R.string.tst_c_jian), false)) {
            return;
        }
        dorredex = response.dorredex;
        callback.onResult(response);
    }

    /**
     * Requires a real title and content: custom and normal dorredexes need validDays above 0,
     * other kinds need taskSettingsCount above 0. submitted is set before the save is sent, so
     * confirmAssign no longer deletes even if the save then fails.
     */
    public void saveAssignment(FinishCallback callback) {
        if (TextUtils.isEmpty(taskTitle) || taskTitle.equals(ResourceUtil.getString(R.string.description_untitle_task))) {
            getView().showToast(ResourceUtil.getString(R.string.title_qsrzymc));
            return;
        }

        if (dorredex == null) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }

        if (dorredex.checkIsCustom() || dorredex.checkIsNormal()) {
            if (dorredex.validDays == 0) {
                getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
                return;
            }
        } else if (dorredex.taskSettingsCount == 0) {
            getView().showToast(ResourceUtil.getString(R.string.message_tst_select_task_content));
            return;
        }
        submitted = true;
        pendingRefresh = false;
        saveDorredex(response -> onSubmitFinished(callback, response));
    }

    /**
     * Stores the view's switches for the next screen; without a callback the view is finished.
     */
    private void onSubmitFinished(FinishCallback callback, DorredexResponse response) {
        saveSwitches(getView().isSupportLateTask(), getView().isAutoCheck(), getView().isAutoEvaluate());
        AppContext.app.eventBus.post(34, null);
        if (callback != null) {
            callback.onFinish(true);
        } else {
            getView().finish();
        }
    }

    public boolean isGroupsReady() {
        return groupsReady;
    }

    public boolean isFastAssign() {
        return isFastAssign;
    }

    /**
     * True for new fast assign, or for a share whose source was a pubInst template as found by
     * onShareSourceLoaded.
     */
    public boolean isFromShareOrFast() {
        return isNewFastAssign || isPubInstTemplate;
    }

    /**
     * Skipped once the user edited the title, and in new fast assign.
     */
    private void refreshDescription(AssignRule rule) {
        if (!titleModified && !isNewFastAssign) {
            setTitle(buildDescription(days, rule), true);
        }
    }

    public String getConfirmText() {
        return ResourceUtil.getString(isNewFastAssign ? R.string.btn_confirm_assign : R.string.description_assign);
    }

    public boolean isNeedRefresh() {
        return pendingRefresh;
    }

    public TraceStatusPopup getReadTaskPresenter() {
        return readTaskPresenter;
    }
}
