/*
 * Backs both the assigned-homework list and the clock-in activity page with the same queries and
 * actions. Filter state (scope, status index, search text) is set first and read by
 * loadAssignments, which pages through shared assignments and caches each returned share by id in
 * loaded. Rule display and day-index lookups read that cache, and deleting a share removes it.
 * Each result goes to whichever of the two view types is attached; any other view gets nothing.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.text.TextUtils;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.UI.base.BaseView;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.eAssignmentReportType;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.eDorredexDoneStatus;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.social.model.eQueryScope;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.books.PunchCardruleDialog;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.ResultCallback;
import clockin.ClockInView;
import contract.HomeworkListView;
import dialog.ConfirmDialog;
import resources.ResourceUtil;

/**
 * 已布置作业的 presenter，作业列表页（HomeworkListView）和打卡活动页（ClockInView）共用：
 * 按范围、状态、关键字分页查询，预览、分享打卡、检查、删除、修改时间。
 * 查到的作业按分享 id 记下来，只凭 id 的操作（分享、序号）从这里取。
 */
public class InstHomeworkPresenter extends BasePresenter<BaseView> {
    /** 状态筛选的顺序，与页面上的筛选文字一一对应 */
    private static final eDorredexStatus[] STATUSES = {
            eDorredexStatus.all, eDorredexStatus.publishing, eDorredexStatus.ongoing,
            eDorredexStatus.done, eDorredexStatus.expired
    };
    /**
     * Same order as STATUSES, so the index of a matched label selects the matching status.
     */
    private static final int[] STATUS_LABELS = {
            R.string.description_q_bu, R.string.description_wks, R.string.description_jxz,
            R.string.description_ywj, R.string.description_ygq
    };

    /**
     * Fixed for the presenter's life; it decides the type queried and which rule dialog type is
     * used.
     */
    private final eDorredexType dorredexType;
    /**
     * Never null: the constructor defaults it to onlyMyself and setQueryScope ignores null.
     */
    private eQueryScope queryScope;
    /**
     * Index into STATUSES, where 0 means all.
     */
    private int statusIndex;
    private String searchText;
    /**
     * Every share returned by any page load, keyed by share id. Later loads overwrite entries with
     * the same id, and only a delete removes one.
     */
    private final Map<String, SShareAssignment> loaded = new HashMap<>();

    public InstHomeworkPresenter(eDorredexType dorredexType, eQueryScope queryScope) {
        this.dorredexType = dorredexType;
        this.queryScope = queryScope != null ? queryScope : eQueryScope.onlyMyself;
    }

    public void setQueryScope(eQueryScope queryScope) {
        if (queryScope != null) this.queryScope = queryScope;
    }

    /** 当前状态筛选在筛选菜单里的位置 */
    public int getStatusFilter() {
        return statusIndex;
    }

    /** 按菜单文字设置状态筛选；认不出的文字按“全部” */
    public void setStatusFilter(String label) {
        // Matches against the localized label text, so the label passed in must come from the same
        // string resources.
        for (int i = 0; i < STATUS_LABELS.length; i++) {
            if (ResourceUtil.getString(STATUS_LABELS[i]).equals(label)) {
                statusIndex = i;
                return;
            }
        }
        statusIndex = 0;
    }

    public void setStatusIndex(int index) {
        // Out-of-range indexes such as -1 or 5 fall back to 0 (all), so loadAssignments never
        // indexes outside STATUSES.
        statusIndex = index >= 0 && index < STATUSES.length ? index : 0;
    }

    /** 空文字表示不按关键字搜索 */
    public void setSearchText(String text) {
        // Sends null, not an empty string, when there is no keyword.
        searchText = TextUtils.isEmpty(text) ? null : text;
    }

    /** 只看自己时按当前用户查，同班级时不限布置人 */
    public void loadAssignments(int start, int count, ListCallback<SShareAssignment> callback) {
        eDorredexStatus status = STATUSES[statusIndex];
        // The all filter is sent as an empty status text; other statuses are sent by name.
        String statusText = status == eDorredexStatus.all ? "" : status.toString();
        // Only the onlyMyself scope sends a user id; other scopes query with null.
        String userId = queryScope == eQueryScope.onlyMyself ? currentUserId() : null;
        // The range end is inclusive: start 20 with count 10 asks for items 20 through 29.
        ServiceHub.shareService.queryAssignedShares(userId, start, start + count - 1, statusText, searchText,
                dorredexType, null, eDorredexDoneStatus.all, null, "", (response, e) -> {
                    // On failure, the callback gets null items and either the thrown exception or
                    // a new one carrying the response's error message.
                    if (!ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_hqsj))) {
                        callback.onLoaded(null, e != null ? e : new Exception(ResponseChecker.getErrorMessage(response, e, "")));
                        return;
                    }
                    // Cached before the page is handed on, so later share and index lookups find
                    // any row the view shows. Shares without an id are not cached.
                    if (response.shares != null) {
                        for (SShareAssignment share : response.shares) {
                            if (share.id != null) loaded.put(share.id, share);
                        }
                    }
                    // shares may still be null after a successful check, and it is passed on as
                    // is.
                    callback.onLoaded(response.shares, null);
                });
    }

    /** 打卡活动页删除后，列表里只剩分组标题行（或什么都没有）就算空了 */
    public boolean hasNoAssignments(List<SShareAssignment> assignments) {
        // Item type 1 marks a heading row, and any other type is a real assignment. For example,
        // [heading, heading] counts as empty, while [heading, assignment] does not.
        if (assignments == null) return true;
        for (SShareAssignment assignment : assignments) {
            if (assignment.getItemType() != 1) return false;
        }
        return true;
    }

    public boolean isOwnedBy(String userId) {
        return isCurrentUser(userId);
    }

    public boolean isCurrentUser(String userId) {
        // False when nobody is signed in, because currentUserId then returns null.
        return userId != null && userId.equals(currentUserId());
    }

    /** 打卡活动页打开详情；作业列表按类型打开作业内容（连续作业带起止日期） */
    public void previewAssignment(SShareAssignment assignment) {
        if (assignment == null) return;
        BaseView view = getView();
        // The clock-in page always opens the detail. The list opens plan homework by media, and
        // every other type with its period.
        if (view instanceof ClockInView) {
            ((ClockInView) view).openAssignmentDetail(assignment);
        } else if (view instanceof HomeworkListView) {
            if (assignment.dorredexType == eDorredexType.plan) {
                ((HomeworkListView) view).openMedia(assignment);
            } else {
                ((HomeworkListView) view).openMediaWithPeriod(assignment);
            }
        }
    }

    public void sharePunchCard(Activity activity, String shareId) {
        showRule(shareId);
    }

    public void shareAssignment(Activity activity, String shareId) {
        showRule(shareId);
    }

    /** 用记下的作业信息组成打卡规则；没查到过的作业再问一次天数 */
    private void showRule(String shareId) {
        // A cached share gives a full rule. Otherwise only the share id and the day count from the
        // share source are filled in.
        SShareAssignment assignment = loaded.get(shareId);
        if (assignment != null) {
            deliverRule(fillRule(new PunchCardruleDialog.ClockInCriteria(), assignment));
            return;
        }
        ServiceHub.shareService.getShareSource(shareId, (response, e) -> {
            if (!ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_hqsj))) return;
            PunchCardruleDialog.ClockInCriteria rule = new PunchCardruleDialog.ClockInCriteria();
            rule.shareId = shareId;
            // The duration number is turned into text for the rule's days field.
            rule.days = String.valueOf(response.duration);
            deliverRule(rule);
        });
    }

    private static PunchCardruleDialog.ClockInCriteria fillRule(PunchCardruleDialog.ClockInCriteria rule, SShareAssignment assignment) {
        rule.shareId = assignment.id;
        rule.title = assignment.title;
        rule.startDate = assignment.startDateTime;
        rule.endDate = assignment.endDateTime;
        rule.days = assignment.totalDays;
        rule.supportLateTask = assignment.hasSupportLateTask;
        return rule;
    }

    private void deliverRule(PunchCardruleDialog.ClockInCriteria rule) {
        // Serial homework uses the serial rule dialog; every other type uses plan.
        PunchCardruleDialog.Type type = dorredexType == eDorredexType.serial ? PunchCardruleDialog.Type.serial : PunchCardruleDialog.Type.plan;
        BaseView view = getView();
        if (view instanceof ClockInView) {
            ((ClockInView) view).showPunchCardRule(rule, type);
        } else if (view instanceof HomeworkListView) {
            ((HomeworkListView) view).showPunchCardRule(rule, type);
        }
    }

    /** 连续作业今天是第几天：没开始是 1 */
    public void querySerialIndex(String shareId, ResultCallback<Integer> callback) {
        // Defaults to day 1 for shares missing from the cache or without a start. Started
        // yesterday gives offset 1, so day 2; a future start gives a negative offset, which is
        // raised to 1.
        SShareAssignment assignment = loaded.get(shareId);
        int index = 1;
        if (assignment != null && !TextUtils.isEmpty(assignment.startDateTime)) {
            index = Math.max(1, DateUtils.instance.getDayOffset(assignment.startDateTime) + 1);
        }
        callback.onResult(index);
    }

    /** 已交的任务数；查不到时给 null（对话框就不显示这一行） */
    public void querySubmitCount(String shareId, ResultCallback<Integer> callback) {
        ServiceHub.socialService.getAssignmentReport(shareId, eAssignmentReportType.report, 0, 0, null, null, (response, e) -> {
            // When the check fails, the callback gets null instead of a count.
            boolean ok = ResponseChecker.checkQuietly(response, e, "");
            callback.onResult(ok ? response.shareTotalSubTaskDoneCount : null);
        });
    }

    /** 打开检查作业页 */
    public void checkComments(Activity activity, SShareAssignment assignment) {
        if (assignment == null) return;
        // A share without a user leaves both name and id null in the item.
        String userName = assignment.user != null ? assignment.user.nickname : null;
        String userId = assignment.user != null ? assignment.user.userId : null;
        DataItem item = new DataItem(assignment.id, assignment.title, assignment.dorredexType, assignment.startDateTime,
                assignment.endDateTime, null, userName, userId);
        // The start is set again as startDate, and the late-submission flag, cover, description
        // and total days are filled in after construction.
        item.startDate = assignment.startDateTime;
        item.hasSupportLateTask = assignment.hasSupportLateTask;
        item.coverUrl = assignment.snapshotUrl;
        item.desc = assignment.desc;
        item.duration = assignment.totalDays;
        BaseView view = getView();
        if (view instanceof ClockInView) {
            ((ClockInView) view).openCheckHomework(item);
        } else if (view instanceof HomeworkListView) {
            ((HomeworkListView) view).openCheckHomework(item);
        }
    }

    public void deleteAssignment(Activity activity, SShareAssignment assignment) {
        // -1 means no row position, so a clock-in page refreshes fully instead of removing one
        // row.
        deleteAssignment(activity, assignment, -1);
    }

    /** 问过之后删除布置；打卡活动页按位置移除，作业列表整页刷新 */
    public void deleteAssignment(Activity activity, SShareAssignment assignment, int position) {
        if (assignment == null) return;
        String message = String.format(ResourceUtil.getString(R.string.g1_delete_share_confirm), assignment.title == null ? "" : assignment.title);
        ConfirmDialog.showConfirm(activity, ResourceUtil.getString(R.string.title_t_shi), message,
                ResourceUtil.getString(R.string.button_q_xiao), ResourceUtil.getString(R.string.button_q_ding),
                v -> ServiceHub.shareService.deleteShare(assignment.id, (response, e) -> {
                    if (!ResponseChecker.check(activity, response, e)) return;
                    // Dropped from the cache, so later rule lookups for this id go back to the
                    // server.
                    loaded.remove(assignment.id);
                    BaseView view = getView();
                    // A clock-in page with a known position removes that row, and without one it
                    // asks for a refresh; the list page always reloads.
                    if (view instanceof ClockInView && position >= 0) {
                        ((ClockInView) view).onAssignmentDeleted(position);
                    } else if (view instanceof ClockInView) {
                        ((ClockInView) view).onRefreshNeeded();
                    } else if (view instanceof HomeworkListView) {
                        ((HomeworkListView) view).onRefresh();
                    }
                }));
    }

    /**
     * 修改作业信息。当天作业：second/third 是新的开始、结束时间，flag 表示时间改过；
     * 连续作业：second 是序号，third 是新的开始时间，flag 是是否允许补交。
     * originalStart 是修改前的开始时间：已经开始的作业，新的开始时间不能早于现在。
     */
    public void modifyAssignment(String originalStart, SShareAssignment assignment, String title, String second,
                                 String third, boolean flag) {
        if (assignment == null) return;
        if (TextUtils.isEmpty(title)) {
            showEditError(ResourceUtil.getString(R.string.g1_title_required));
            return;
        }
        // Any type other than serial is treated as plan.
        boolean plan = assignment.dorredexType != eDorredexType.serial;
        // Plan reads the new start from second and the new end from third. Serial reads the start
        // from third and keeps the share's end.
        String newStart = plan ? second : third;
        String newEnd = plan ? third : assignment.endDateTime;
        // An empty or unchanged start skips the too-early check, so a started homework can be
        // resubmitted with its past start.
        boolean startChanged = !TextUtils.isEmpty(newStart) && !newStart.equals(originalStart);
        // Example: an original start of yesterday resubmitted unchanged passes, but moving it to
        // an hour ago is rejected.
        if (startChanged && DateUtils.instance.isBefore(newStart, DateUtils.instance.now())) {
            showEditError(ResourceUtil.getString(R.string.g1_start_too_early));
            return;
        }
        // Only plan homework checks the end against the start.
        if (plan && !TextUtils.isEmpty(newEnd) && DateUtils.instance.isBefore(newEnd, newStart)) {
            showEditError(ResourceUtil.getString(R.string.g1_end_too_early));
            return;
        }
        // Works on a copy built from the share; the share itself changes only after the server
        // accepts the update.
        SDorredex dorredex = assignment.toDorredex();
        dorredex.title = title;
        // Marked modified only when the title differs from the share's current title.
        dorredex.hasModifyTitle = !title.equals(assignment.title);
        if (!TextUtils.isEmpty(newStart)) dorredex.startDateTime = newStart;
        if (!TextUtils.isEmpty(newEnd)) dorredex.endDateTime = newEnd;
        // Only serial homework sends flag, as the late-submission setting.
        if (!plan) dorredex.hasSupportLateTask = flag;
        ServiceHub.socialService.updateAssignmentDorredex(dorredex, (response, e) -> {
            if (!ResponseChecker.checkQuietly(response, e, "")) {
                showEditError(ResponseChecker.getErrorMessage(response, e, ResourceUtil.getString(R.string.title_xgzyxx)));
                return;
            }
            // The accepted values are written onto the share object before the view is told, so
            // the list shows the new title and dates.
            assignment.title = title;
            if (!TextUtils.isEmpty(newStart)) assignment.startDateTime = newStart;
            if (!TextUtils.isEmpty(newEnd)) assignment.endDateTime = newEnd;
            if (!plan) assignment.hasSupportLateTask = flag;
            notifyUpdated(assignment);
        });
    }

    /** 打卡活动改截止日期：天数按开始到新截止日算 */
    public void modifyDeadline(String originalStart, SShareAssignment assignment, String selectedTime, String startTimeStr,
                               String endTimeStr, boolean lateTask) {
        if (assignment == null || TextUtils.isEmpty(selectedTime)) return;
        // Falls back to the page's start text when no original start is given.
        String start = !TextUtils.isEmpty(originalStart) ? originalStart : startTimeStr;
        // A deadline before the start is rejected; if there is no start at all, the check is
        // skipped.
        if (!TextUtils.isEmpty(start) && DateUtils.instance.isBefore(selectedTime, start)) {
            deadlineText(ResourceUtil.getString(R.string.g1_end_too_early));
            return;
        }
        SDorredex dorredex = assignment.toDorredex();
        // Inclusive count: a start on the 1st and a deadline on the 10th gives 9 + 1 = 10 days.
        // Results of zero or less leave days and duration as the share had them.
        int days = DateUtils.dateTimeFormat.daysBetween(start, selectedTime) + 1;
        if (days > 0) {
            dorredex.days = days;
            dorredex.duration = days;
        }
        dorredex.endDateTime = selectedTime;
        dorredex.hasSupportLateTask = lateTask;
        ServiceHub.socialService.updateAssignmentDorredex(dorredex, (response, e) -> {
            if (!ResponseChecker.checkQuietly(response, e, "")) {
                deadlineText(ResponseChecker.getErrorMessage(response, e, ResourceUtil.getString(R.string.title_xgzyxx)));
                return;
            }
            assignment.endDateTime = selectedTime;
            assignment.hasSupportLateTask = lateTask;
            // totalDays is kept as text, so the count is converted, and it is set only when days
            // was positive.
            if (days > 0) assignment.totalDays = String.valueOf(days);
            notifyUpdated(assignment);
        });
    }

    /**
     * Shared by both modify paths, and called only after the server accepts the update.
     */
    private void notifyUpdated(SShareAssignment assignment) {
        BaseView view = getView();
        if (view instanceof ClockInView) {
            ((ClockInView) view).onAssignmentUpdated(assignment);
        } else if (view instanceof HomeworkListView) {
            ((HomeworkListView) view).onAssignmentUpdated(assignment);
        }
    }

    /**
     * On the clock-in page, edit errors are shown through its deadline-text update.
     */
    private void showEditError(String message) {
        BaseView view = getView();
        if (view instanceof HomeworkListView) {
            ((HomeworkListView) view).showEditError(message);
        } else if (view instanceof ClockInView) {
            ((ClockInView) view).onDeadlineTextUpdated(message);
        }
    }

    /**
     * Routes the same way as showEditError, with the two view checks in the opposite order.
     */
    private void deadlineText(String message) {
        BaseView view = getView();
        if (view instanceof ClockInView) {
            ((ClockInView) view).onDeadlineTextUpdated(message);
        } else if (view instanceof HomeworkListView) {
            ((HomeworkListView) view).showEditError(message);
        }
    }

    private static String currentUserId() {
        // Null when no account or user is loaded; onlyMyself queries then go out with a null user
        // id.
        return AppContext.account != null && AppContext.account.user != null ? AppContext.account.user.userId : null;
    }
}
