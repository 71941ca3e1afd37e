/*
 * Shows a group's paged task list for one dorredex type, lets teachers and administrators filter
 * it by status and act on each row, and lets students open a detail screen per task. loadPage
 * fetches pages from the share service using the current keyword (mKeyword) and status filter
 * (curSearchName). The status menu, the search button, lifecycle callbacks and an event-bus
 * subscription all call refresh on the controller, which runs loadPage again. Editing a row leads
 * either to the assignment overview screen or to a title/time dialog; the dialog's result goes
 * through adjustDateTime and validateTimeRange before modifyDorredex sends the update. The
 * controller built in onCreate is released and nulled in onDestroy.
 */
package dorredex.list;

import app.common.ToastUtils;

import listener.SpeedDialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import pullrefresh.PullRefreshController;

import app.tabs.BaseGroupPage;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SGroupDorredexArgu;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.social.model.eDorredexDoneStatus;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuHelper.SheetMenuBuilder;
import com.quanevan.tyty.common.model.PagedDataCallback;
import com.quanevan.tyty.common.model.ResponseException;
import com.quanevan.tyty.common.model.ShareDialogHelper;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.MenuPanelUtils;
import com.quanevan.tyty.inst.ui.books.MediaLauncher;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.group.homework.CheckHomeworkNewActivity;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;
import com.quanevan.tyty.inst.ui.group.homework.StudentHomeworkDetailActivity;
import com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity;
import com.quanevan.tyty.inst.ui.homework.HomeworkMediaLauncher;

import holder.ShareViewHolder;

import dialogs.SkinManager;
import dialogs.SelectLessonListener;
import dialogs.SongLibraryManager;

import callback.ResultCallback;

import java.text.ParseException;
import java.util.Calendar;

import tracking.ClickTracker;

import events.Subscription;

import resources.ResourceUtil;

import util.NicknameUtils;

//提供作业列表内容，显示列表
public class DorredexListFragment extends BaseGroupPage implements UserSelectable<SShare>, SpeedDialog<SShare> {

    /**
     * Menu labels for the status filter. The order must stay parallel to wItemKeys: index 0 means
     * no filter, and index i > 0 maps to wItemKeys[i - 1], both in labelToStatus and in the
     * reverse lookup that picks the highlighted item.
     */
    private final String[] keywords = new String[]{
            ResourceUtil.getString(R.string.description_q_bu),//"全部",
            ResourceUtil.getString(R.string.description_wks),//"未开始",
            ResourceUtil.getString(R.string.description_jxz),//"进行中",
            ResourceUtil.getString(R.string.description_ywj),//"已完结",
            ResourceUtil.getString(R.string.description_ygq),//"已过期"
    };
    /**
     * Status values sent to the service as the filter; their order matches keywords shifted by
     * one.
     */
    private final String[] wItemKeys = {"publishing", "ongoing", "done", "expired"};
    /**
     * Current status filter passed to loadPage; null means all statuses. Example: choosing
     * keywords[2] stores "ongoing", and the next time the menu opens, item 2 is highlighted.
     */
    private String curSearchName = null;
    /**
     * Created in onCreate and set to null in onDestroy, so callbacks that run later check it for
     * null before refreshing.
     */
    private PullRefreshController<SShare, ListView, ShareViewHolder> shareListAdapter;
    private final SGroupInfo groupInfo;
    private final eDorredexType dorredexType;
    /**
     * True while a keyword search is active; onSearchClick uses it to decide between clearing the
     * search and opening the input dialog.
     */
    private boolean isSearched = false;

    private Subscription fresh_subscription;
    /**
     * Search keyword passed to loadPage; null when no search is active.
     */
    private String mKeyword;
    /**
     * The edit dialog most recently opened by editShare or showSerialModifyDialog, kept so
     * validateTimeRange can push a corrected start time back into it.
     */
    private SelectLessonListener dialog;

    public DorredexListFragment(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo) {
        super(activity);
        this.dorredexType = dorredexType;
        this.groupInfo = groupInfo;
    }

    /**
     * Builds the header, creates the pull-to-refresh list controller with this page as its data
     * source, binds each row, and subscribes to list-refresh events. The status filter button is
     * added only for teachers and administrators.
     */
    @Override
    protected void onCreate() {
        super.onCreate();
        addHeaderColumn(ResourceUtil.getString(R.string.title_task_title), 5.0F);

        if (isTeacherOrAdmin()) {

            //筛选
            addHeaderButton(ResourceUtil.getString(R.string.description_z_tai), 2.0F, 0, 0, view -> {//"状态"
                ClickTracker.onClick(view);

                MenuPanelUtils.setExpanded(true, view);

                // Each item maps its label to a status through labelToStatus, stores it and
                // refreshes, so the next loadPage uses the new filter.
                SheetMenuBuilder builder = new SheetMenuBuilder();
                for (int i = 0; i < keywords.length; i++) {
                    final int position = i;
                    builder.addItem(keywords[i], view1 -> {
                        ClickTracker.onClick(view1);

                        curSearchName = labelToStatus(keywords[position]);
                        shareListAdapter.refresh();
                        MenuPanelUtils.setExpanded(false, view1);
                    });
                }
                builder.setOnDismissListener(() -> MenuPanelUtils.setExpanded(false, view));
                builder.setStyle(LSSheetMenu.Style.itemStyle);
                builder.setWidth(180);//menu宽度
                builder.setAnchor(getHostActivity(), view);
                // Reverse-maps curSearchName to a menu index so the active filter is shown as
                // selected; an unknown or empty value falls back to index 0 ("all").
                int i;
                if (TextUtils.isEmpty(curSearchName)) {
                    i = 0;
                } else if (curSearchName.equals(wItemKeys[0])) {
                    i = 1;
                } else if (curSearchName.equals(wItemKeys[1])) {
                    i = 2;
                } else if (curSearchName.equals(wItemKeys[2])) {
                    i = 3;
                } else if (curSearchName.equals(wItemKeys[3])) {
                    i = 4;
                } else {
                    i = 0;
                }
                builder.showSelected(i);

            });

        }

        addHeaderColumn(ResourceUtil.getString(R.string.description_c_zuo_cao), 1.0F);//"操作"

        PullToRefreshListView gridView = (PullToRefreshListView) createContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        // Rows are bound by the view binder below; row clicks go to onItemClick.
        shareListAdapter = new PullRefreshController<>(getHostActivity(), this, ShareViewHolder.creator(),
                gridView, 20);
        shareListAdapter.setOnItemClickListener(this);
        shareListAdapter.setViewBinder((position1, data, convertView) -> {

            // The per-row action menu exists only for teachers and administrators; for other users
            // the button is hidden.
            if (isTeacherOrAdmin()) {
                convertView.menuButton.setVisibility(View.VISIBLE);
                convertView.menuButton.setOnClickListener(v -> {
                    ClickTracker.onClick(v);

                    SheetMenuBuilder builder = new SheetMenuBuilder();
                    // Which menu items appear depends on the task state: a task that is not
                    // publishing offers check/comment, plus edit while it is ongoing
                    // (editOngoingShare); a publishing task offers edit through
                    // editPublishingShare.
                    if (!data.isPublishing()) {
                        builder.addItem(ResourceUtil.getString(R.string.button_check_comment), view -> {//查看/点评
                            ClickTracker.onClick(view);

                            openHomeworkDetail(data);
                        });

                        if (data.isOngoing()) {
                            builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), view -> {//"编辑"
                                ClickTracker.onClick(view);

                                editOngoingShare(data);
                            });
                        }

                    } else {
                        builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), view -> {//"编辑"
                            ClickTracker.onClick(view);

                            editPublishingShare(data);
                        });
                    }

                    //预览
                    builder.addItem(ResourceUtil.getString(R.string.button_y_lan), view -> {
                        ClickTracker.onClick(view);

                        // A task without a type has no preview; serial tasks also pass their start
                        // time and status to the media screen.
                        if (data.dorredexType == null) {
                            return;
                        }
                        switch (data.dorredexType) {
                            case serial:
                                openDorredexMediaWithStatus(data);
                                break;
                            case plan:
                            case custom:
                                openDorredexMedia(data);
                                break;
                        }
                    });
                    builder.addItem(ResourceUtil.getString(R.string.button_s_chu), view -> {
                        ClickTracker.onClick(view);

                        shareDorredex(data);
                    });

                    builder.addItem(ResourceUtil.getString(R.string.button_share_punch_card), view -> {//分享打卡
                        ClickTracker.onClick(view);

                        MediaLauncher.launch(getHostActivity(), data.getID(), true, true);
                    });

                    builder.setStyle(LSSheetMenu.Style.itemStyle);
                    builder.setWidth(280);
                    builder.setShowCheck(false);
                    builder.setAnchor(getHostActivity(), convertView.menuButton);
                    builder.show();
                });
            } else {
                convertView.menuButton.setVisibility(View.GONE);
            }

            // lateMark is checked for null, so a holder without that view is still bound without
            // error.
            if (convertView.lateMark != null) {
                if (data.hasSupportLateTask) {
                    convertView.lateMark.setVisibility(View.VISIBLE);
                } else {
                    convertView.lateMark.setVisibility(View.GONE);
                }
            }

            //查看
            if (AppContext.user.isStudent()) {
                // The listener reads the row's task from the view tag at click time rather than
                // capturing data, so a recycled row opens the task it was bound to last.
                convertView.checkButton.setOnClickListener(v -> {
                    ClickTracker.onClick(v);

                    if (v.getTag() instanceof SShare) {
                        openHomeworkDetail((SShare) v.getTag());
                    }
                });
                convertView.checkButton.setTag(data);
                convertView.checkButton.setVisibility(View.VISIBLE);
            } else {
                convertView.checkButton.setVisibility(View.GONE);
            }

            //状态
            convertView.statusLabel.setText(data.getDorredexStatus());

        });
        // Refreshes the list on every event posted on this channel, until onDestroy cancels the
        // subscription.
        fresh_subscription = AppContext.core.eventBus.subscribe(33, (pos, data) -> {
            if (shareListAdapter != null) {
                shareListAdapter.refresh();
            }
        });

        // Students get an empty-state message with no extra text, while other users get a message
        // with a content line and an action hint.
        if (AppContext.user.isStudent()) {
            shareListAdapter.setEmptyView(R.drawable.ls_default_homework_icon,
                    ResourceUtil.getString(R.string.nodata_message_header_no_homework_in_class_yet),
                    "");
        } else {
            shareListAdapter.setEmptyViewRes(R.drawable.ls_default_homework_icon,
                    R.string.nodata_message_header_no_homework_in_class_yet,
                    R.string.nodata_message_content_no_homework_in_class_yet,
                    R.string.nodata_message_content_arrange_stx);
        }
    }

    /**
     * Students open the student detail screen, which has a separate entry point for serial tasks.
     * Other users get a DataItem built from the task and open the check screen. The completion
     * value passed to DataItem is the start time for any status other than ongoing, and null for
     * ongoing tasks.
     */
    private void openHomeworkDetail(SShare data) {
        if (AppContext.user.isStudent()) {//学生
            if (data.dorredexType == eDorredexType.serial) {
                StudentHomeworkDetailActivity.startSerial(getHostActivity(), data, groupInfo.id);
            } else {
                StudentHomeworkDetailActivity.start(getHostActivity(), data, groupInfo.id);
            }
        } else {
            String compeleteData = data.dorredexStatus != eDorredexStatus.ongoing ? data.startDateTime : null;

            DataItem item = new DataItem(data.shareId, data.title, data.dorredexType, data.date, data.endDateTime, compeleteData,
                    NicknameUtils.getNickname(data.user), data.user.userId);
            item.teamId = groupInfo.id;
            item.setStartDate(data.startDateTime);
            item.setHasSupportLateTask(data.hasSupportLateTask);
            item.withCoverUrl(data.snapshotUrl).withDesc(data.desc);
            CheckHomeworkNewActivity.start(getHostActivity(), item);
        }
    }

    public void refresh() {
        //刷新数据
        shareListAdapter.refresh();
    }

    /**
     * True for a group admin or teacher, or for an institution owner, admin or manager. This gates
     * the status filter button and the per-row menu.
     */
    public boolean isTeacherOrAdmin() {
        return groupInfo.amIAdmin()
                || groupInfo.amITeacher()
                || (AppContext.user.isInstOwner())
                || (AppContext.user.isInstAdmin())
                || (AppContext.user.isInstManager());
    }

    public boolean isSearched() {
        return isSearched;
    }

    /**
     * Data source for the controller: queries one page (skip/limit) of this group's dorredex
     * shares, filtered by keyword, status and type, for any done status. On success the shares go
     * to the callback; on failure it gets a null list and a ResponseException wrapping the
     * response and error.
     */
    @Override
    public void loadPage(final int skip, final int limit, final PagedDataCallback<SShare> callback) {
        ServiceHub.shareService.queryGroupShares(
                groupInfo.id,
                eQueryMeidaType.dorredex,
                mKeyword, skip, limit,
                curSearchName,
                dorredexType,
                eDorredexDoneStatus.all,
                (shareItemData, exception) -> {
                    if (ResponseChecker.check(getHostActivity(), shareItemData, exception, ResourceUtil.getString(R.string.description_hqzy))) {//获取作业
                        callback.onLoaded(shareItemData.shares, null);
                    } else {
                        callback.onLoaded(null, new ResponseException(shareItemData, exception));
                    }
                });

    }

    /**
     * Both teachers and students go through openHomeworkDetail, which chooses the screen by role.
     */
    @Override
    public boolean onItemClick(int position, SShare student) {
        //查看作品,去点评
        openHomeworkDetail(student);
        return false;
    }

    private void shareDorredex(SShare entry) {
        // Refreshes the list only when the share dialog reports true.
        ShareDialogHelper.show(getHostActivity(), entry.shareId, entry.title, b -> {
            if (b) refresh();
        });
    }

    private void openDorredexMedia(SShare data) {
        HomeworkMediaLauncher.openMedia(getHostActivity(), data.shareId, data.mediaId, data.title);
    }

    private void openDorredexMediaWithStatus(SShare data) {
        HomeworkMediaLauncher.openSerialMedia(getHostActivity(), data.shareId, data.mediaId, data.title, data.startDateTime, data.dorredexStatus);
    }

    /**
     * Editing an ongoing task: tasks that are neither plan nor normal serial go to the assignment
     * overview screen, which reloads the list whatever result it returns. Plan and normal serial
     * tasks go to the title/time dialog through editShare.
     */
    private void editOngoingShare(SShare data) {
        if (data.dorredexType != eDorredexType.plan && !data.isNormalSerial()) {
            SShareAssignment assignment = data.toShareAssignment();
            // totalDays counts both ends, so a task starting and ending on the same day gives 0 +
            // 1 = 1.
            assignment.totalDays = String.valueOf(DateUtils.dayFormat.daysBetween(data.startDateTime, data.endDateTime) + 1);
            AssignTaskOverviewActivity.start(getHostActivity(), assignment, groupInfo, (resultCode, intent) -> {
                shareListAdapter.reload();
            });
        } else {
            editShare(data);
        }
    }

    /**
     * Editing a publishing task. An unpushed task always goes to the overview screen. Otherwise, a
     * plan or normal serial task that has already started goes to the dialog, and anything else
     * goes to the overview screen.
     */
    private void editPublishingShare(SShare data) {
        if (data.isUnpush()) {
            SShareAssignment assignment = data.toShareAssignment();
            assignment.totalDays = String.valueOf(DateUtils.dayFormat.daysBetween(data.startDateTime, data.endDateTime) + 1);
            AssignTaskOverviewActivity.start(getHostActivity(), assignment, groupInfo, (resultCode, intent) -> {
                // -1 is Activity.RESULT_OK: the list reloads and an edit-success toast is shown.
                // Result 1 reloads the list without a toast.
                if (resultCode == -1) {
                    shareListAdapter.reload();
                    ToastUtils.showText(getHostActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
                }
                if (resultCode == 1) {
                    shareListAdapter.reload();
                }
            });
        } else {
            boolean started;
            try {
                // If the start time cannot be parsed, the task is treated as not started and goes
                // to the overview screen.
                started = DateUtils.timeCheck.isPassed(data.startDateTime);
            } catch (ParseException e) {
                LSLogUtils.d(e);
                started = false;
            }
            if (started && (data.dorredexType == eDorredexType.plan || data.isNormalSerial())) {
                editShare(data);
            } else {
                SShareAssignment assignment = data.toShareAssignment();
                assignment.totalDays = String.valueOf(DateUtils.dayFormat.daysBetween(data.startDateTime, data.endDateTime) + 1);
                AssignTaskOverviewActivity.start(getHostActivity(), assignment, groupInfo, (resultCode, intent) -> {
                    if (resultCode == -1) {
                        shareListAdapter.reload();
                        ToastUtils.showText(getHostActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
                    }
                });
            }
        }
    }

    /**
     * Opens the title/time edit dialog that fits the task type; a type other than serial, plan or
     * custom opens nothing.
     */
    private void editShare(SShare data) {
        String title = ResourceUtil.getString(R.string.title_xgzyxx);//修改作业信息

        // data.dorredexType must not be null here, because switching on a null enum throws
        // NullPointerException. The preview menu guards against this, but this path does not.
        switch (data.dorredexType) {
            case serial:
                // A serial task's day count comes from the server first, so the dialog opens only
                // after that call succeeds.
                loadSerialDays(data.shareId, (integer) -> {
                    showSerialModifyDialog(data, title, integer);
                });
                break;
            case plan:
            case custom:
                String desc = ResourceUtil.getString(R.string.description_xgzysjw_sub) + "  ";

                SongLibraryManager dialog = new SongLibraryManager(getHostActivity());
                // Kept in the field so validateTimeRange can update this dialog's start time.
                this.dialog = dialog;
                dialog.open(title, desc, data.title, true, data.startDateTime, data.endDateTime, data.hasSupportLateTask, (newTitle, sTime, eTime, hasSupportLateTask) -> {
                            updateShareTimesFromDialog(data, newTitle, sTime, eTime, hasSupportLateTask);
                        }
                );
                break;

        }
    }

    /**
     * isOnlyModifyTitle is false only when the task has been pushed and supports late submission;
     * in every other case it is true. The dialog result goes to updateShareTimes.
     */
    private void showSerialModifyDialog(SShare data, String title, Integer integer) {
        SkinManager dialog = new SkinManager(getHostActivity());
        this.dialog = dialog;
        boolean isOnlyModifyTitle = data.isUnpush() ? true : (!data.isUnpush() && !data.hasSupportLateTask);
        dialog.open(title,//title
                data.title,
                true,
                integer,
                data.startDateTime,
                data.endDateTime,
                data.hasSupportLateTask,//是否开启滞后提交
                isOnlyModifyTitle,
                (newTitle, sTime, eTime, hasSupportLateTask) -> {
                    updateShareTimes(data, newTitle, sTime, eTime, hasSupportLateTask);
                });
    }

    /**
     * Calls back with the day count only when ResponseChecker accepts the response; on failure no
     * callback runs and no dialog opens.
     */
    private void loadSerialDays(String shareId, ResultCallback<Integer> integerCallback) {
        ServiceHub.shareService.getSerialDays(shareId, (response, exception) -> {
                    if (ResponseChecker.check(getHostActivity(), response, exception, ResourceUtil.getString(R.string.description_hqxlzyts))) {//获取系列作业天数
                        integerCallback.onResult(response.days);
                    }
                }
        );
    }

    /**
     * Passes the task's stored start time as the original start that validateTimeRange compares
     * against.
     */
    private void updateShareTimesFromDialog(SShare data, String title, String sTime, String eTime, boolean hasSupportLateTask) {
        submitShareTimes(data.startDateTime, data, title, sTime, eTime, hasSupportLateTask);

    }

    /**
     * Same delegation as updateShareTimesFromDialog, used by the serial dialog.
     */
    private void updateShareTimes(SShare data, String title, String mSTime, String mETime, boolean hasSupportLateTask) {
        submitShareTimes(data.startDateTime, data, title, mSTime, mETime, hasSupportLateTask);

    }

    /**
     * Normalizes both new times to millisFormat, borrowing millisecond values from the stored
     * times, then validates and submits them.
     */
    private void submitShareTimes(String oldCalender, SShare data, String title, String sTime, String eTime, boolean hasSupportLateTask) {
        sTime = adjustDateTime(sTime, data.startDateTime);
        eTime = adjustDateTime(eTime, data.endDateTime);

        validateTimeRange(oldCalender, data, title, sTime, eTime, hasSupportLateTask);
    }

    /**
     * Rejects a range whose start is not strictly before its end, or whose end is not strictly
     * after now, with a toast. If the task had not started yet and the new start falls before now
     * plus one minute, the start is moved to now plus one minute. Example: now 10:00, old start
     * 12:00, new start 09:30 gives a new start of 10:01. On a ParseException nothing is shown and
     * false is returned.
     */
    private boolean validateTimeRange(String oldCalender, SShare data, String title, String sTime, String eTime, boolean hasSupportLateTask) {
        try {
            Calendar oldStarTime = DateUtils.dateTimeFormat.parse(oldCalender);
            Calendar startTime = DateUtils.dateTimeFormat.parse(sTime);
            Calendar endTime = DateUtils.dateTimeFormat.parse(eTime);

            if (startTime.after(endTime) || startTime.equals(endTime)) {
                ToastUtils.showTextRes(getHostActivity(), R.string.message_tst_end_must_greater_start_again);
                return false;
            }

            Calendar now = Calendar.getInstance();
            if (now.after(endTime) || now.equals(endTime)) {
                ToastUtils.showTextRes(getHostActivity(), R.string.message_tst_end_must_greater_current_again);
                return false;
            }

            //exchange limit time

            now.add(Calendar.MINUTE, 1);
            // The one-minute shift is applied to now before this comparison, so both checks use
            // now plus one minute.
            if (oldStarTime.after(now) && startTime.before(now)) {

                // The shifted time is normalized like the other values and also written into the
                // open dialog so the dialog shows the start time that is sent.
                sTime = adjustDateTime(DateUtils.dateTimeFormat.format(now), data.startDateTime);

                if (dialog != null) {
                    dialog.setStartTime(sTime);
                }
            }

            //here realize update
            modifyDorredex(data, title, sTime, eTime, hasSupportLateTask);
            return true;

        } catch (ParseException e) {
        }
        return false;
    }

    /**
     * Maps a menu label back to a status value by comparing it with the label strings. "All" and
     * any label that matches nothing both return null, which means no status filter.
     */
    private String labelToStatus(String keywords) {
        int index = 0;
        if (keywords.equals(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_q_bu))) {
            index = 0;
        } else if (keywords.equals(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_wks))) {
            index = 1;
        } else if (keywords.equals(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_jxz))) {
            index = 2;
        } else if (keywords.equals(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_ywj))) {
            index = 3;
        } else if (keywords.equals(ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_ygq))) {
            index = 4;
        }

        switch (index) {
            case 0:
                return null;
            case 1:
                return wItemKeys[0];
            case 2:
                return wItemKeys[1];
            case 3:
                return wItemKeys[2];
            case 4:
                return wItemKeys[3];
        }
        return null;
    }

    /**
     * If timeString already parses with millisFormat, it is returned as is. Otherwise it is parsed
     * with dateTimeFormat, given the millisecond field of oldTimeString (0 if that cannot be
     * read), and reformatted with millisFormat. If neither parse works, the string is returned
     * unchanged after the error is logged.
     */
    private String adjustDateTime(String timeString, String oldTimeString) {

        boolean isChange = false;

        try {
            DateUtils.millisFormat.parse(timeString);
        } catch (ParseException e) {
            isChange = true;
        }

        if (isChange) {
            try {
                Calendar time = DateUtils.dateTimeFormat.parse(timeString);
                time.set(Calendar.MILLISECOND, getMillisecond(oldTimeString));

                timeString = DateUtils.millisFormat.format(time);
            } catch (ParseException e) {
                LSLogUtils.d(e);
            }
        }
        return timeString;
    }

    /**
     * Any exception while parsing yields 0, so a missing or malformed old time never stops the
     * adjustment.
     */
    private int getMillisecond(String timeString) {
        try {
            Calendar time = DateUtils.millisFormat.parse(timeString);
            return time.get(Calendar.MILLISECOND);
        } catch (Exception e) {
            LSLogUtils.d(e);
            return 0;
        }
    }

    /**
     * Sends the new title, start, end and late-submission flag for the task. Only when
     * ResponseChecker accepts the response does it refresh the list and show a success toast.
     */
    public void modifyDorredex(final SShare data, String title, String sTime, String eTime, boolean hasSupportLateTask) {
        SGroupDorredexArgu argu = new SGroupDorredexArgu();
        argu.shareId = data.shareId;
        argu.startDate = sTime;
        argu.endDate = eTime;
        argu.hasSupportLateTask = hasSupportLateTask;
        argu.title = title;

        ServiceHub.dorredexService.updateGroupDorredex(argu, (response, exception) -> {

            if (ResponseChecker.check(getHostActivity(), response, exception, ResourceUtil.getString(R.string.description_xgzy))) {//修改作业
                shareListAdapter.refresh();

                ToastUtils.makeText(getHostActivity(), ResourceUtil.getString(R.string.message_tst_successfully_modified), 1).show();//修改成功
            }

        });

    }

    /**
     * Cancelling the subscription stops event-bus refreshes, and nulling the controller makes the
     * null-checking callbacks skip their work.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fresh_subscription != null) {
            fresh_subscription.cancel();
        }
        if (shareListAdapter != null) {
            shareListAdapter.release();
            shareListAdapter = null;
        }
    }

    @Override
    public void onVisibleChanged(boolean isLoadData) {
        super.onVisibleChanged(isLoadData);

        if (shareListAdapter != null) {
            if (isLoadData) {
                shareListAdapter.refresh();
            }
            shareListAdapter.setActive(isLoadData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareListAdapter != null) {
            shareListAdapter.refresh();
        }
    }

    /**
     * Toggles keyword search. When a search is active, it is cleared, the search icon is restored
     * and the list refreshed. Otherwise an input dialog opens; an empty entry leaves the state
     * unchanged, and a non-empty one sets the keyword, switches to the cancel icon and refreshes.
     */
    public void onSearchClick(ColorFiltButton b) {
        if (isSearched) {
            isSearched = false;
            mKeyword = null;
            b.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_btn));
            shareListAdapter.refresh();
        } else {
            new InputDialog(getHostActivity(), ResourceUtil.getString(R.string.button_s_suo), "",
                    ResourceUtil.getString(R.string.description_qsrzymc), s -> {
                if (!TextUtils.isEmpty(s)) {
                    isSearched = true;
                    mKeyword = s;
                    b.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_cancel_btn));
                    shareListAdapter.refresh();
                }
            }).show();
        }

    }
}
