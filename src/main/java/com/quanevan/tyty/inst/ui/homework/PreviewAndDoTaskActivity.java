/*
 * Shows one day's set of homework tasks as a list, plays listen tasks in an embedded player, opens
 * each task in its own screen and records the results. The static start methods put the DailyTask
 * into SettingsCache under "DailyTask" and pass the mode flags as intent extras. onCreate reads
 * those extras and picks one of several setups: supplement review, detail-all, general, plan or
 * serial. Data moves in one direction: loadTaskViews turns dailyTask into taskViews and the
 * listen-only filteredTasks, refreshData builds the tab groups, and loadPageData cuts taskViews
 * down by tab and status filter into displayTasks, which bindItem renders. Event-bus handlers and
 * result callbacks from other screens write status back into those elements and refresh the list.
 */
package com.quanevan.tyty.inst.ui.homework;

import toolkit.DelayedRunner;
import video.VideoCompletionCallback;
import app.common.FastClickGuard;
import app.common.PermissionHelper;
import app.common.ToastUtils;
import analytics.Analytics;
import assignment.AssignmentLoader;
import adapter.SelectionAdapter;
import callbacks.BiCallback;
import callback.FinishCallback;
import callback.ResultCallback;
import detail.ItemDialog;
import dialog.ConfirmDialog;
import density.DensityUtils;
import download.LoadingConfig;
import editing.WorkcellDialog;
import events.EventCodes;
import events.EventData;
import launcher.WorkcellTaskOpener;
import listener.DoneChecker;
import lesson.LessonRecorder;
import playlist.PlaylistAdapter;
import resources.ResourceUtil;
import review.ReviewViewHelper;
import serial.SerialPager;
import session.SessionGuard;
import story.ActivationHelper;
import story.StoryLoader;
import tabs.TaskTabController;
import tracking.ClickTracker;
import uikit.ActivityTracker;
import net.NetworkGuard;
import uikit.StringStyler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.customview.MarqueeTextView;
import com.quanevan.common.app.CommonApp;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ServiceResponseChecker;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.model.eSCoreType;
import com.quanevan.service.media.model.EShowViewType;
import com.quanevan.service.media.model.RelatedLesson;
import com.quanevan.service.media.model.RelatedLessonResponse;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.service.media.model.SElmTask;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskStatus;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eWorkSupportStatusType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.AssignmentResponse;
import com.quanevan.service.social.model.AssignmentsResponse;
import com.quanevan.service.social.model.SAssignment;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.SupportLateTaskDateResponse;
import com.quanevan.service.social.model.UserTaskDateResponse;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eOpenMode;
import com.quanevan.service.social.model.eRedoStatus;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.activity.TxVideoPLayerActivity;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.LoadingDialog.BookLoadingProgress;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuDialog;
import com.quanevan.tyty.common.model.DataPageCallback;
import com.quanevan.tyty.common.model.PagedDataSource;
import com.quanevan.tyty.common.model.bookview.BookViewItem;
import com.quanevan.tyty.common.model.bookview.BookViewTask;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eEvalutionType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.service.social.model.eOpenType;
import com.quanevan.tyty.common.model.bookview.task.AITaskElement;
import com.quanevan.tyty.common.model.bookview.task.BVStoryPractiseTask;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;
import com.quanevan.tyty.common.model.bookview.task.CustomTask;
import com.quanevan.tyty.common.model.bookview.task.DailyTaskModel;
import com.quanevan.tyty.common.model.bookview.task.ExamTask;
import com.quanevan.tyty.common.model.bookview.task.LectureTask;
import com.quanevan.tyty.common.model.bookview.task.ListenTask;
import com.quanevan.tyty.common.model.bookview.task.PaperTask;
import com.quanevan.tyty.common.model.bookview.task.ReadTask;
import com.quanevan.tyty.common.model.bookview.task.RecordTask;
import com.quanevan.tyty.common.model.bookview.task.StoryTask;
import com.quanevan.tyty.common.model.bookview.task.TaskElementFactory;
import com.quanevan.tyty.common.model.bookview.task.TaskGroup;
import com.quanevan.tyty.common.model.bookview.task.WatchVideoTask;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.common.provider.table.TaskStoryRow;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.SettingsCache;
import com.quanevan.tyty.inst.Utils.StatusHelper;
import com.quanevan.tyty.inst.customView.LSCalendarView;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPlaylistViewNew;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPresenter;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerSubview_H;
import com.quanevan.tyty.inst.customView.widget.DefDividerItemDecoration;
import com.quanevan.tyty.inst.ui.books.ShareHelper;
import com.quanevan.tyty.inst.ui.books.lessonlist.PreviewAndTaskHolder;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.CustomTaskExplainActivity;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The activity serves three roles. As PagedDataSource, loadPageData feeds the task list binder. As
 * SelectionAdapter, createViewHolder and bindItem draw its rows. As PlayerViewCallback, it
 * receives callbacks from the embedded music player, and most of those are empty here.
 */
public class PreviewAndDoTaskActivity extends BaseActivity implements PagedDataSource<BookViewTask>,
        SelectionAdapter<BookViewTask, PreviewAndTaskHolder>, MusicPlayerPresenter.PlayerViewCallback {

    /**
     * Default title. readIntentExtras replaces `title` with the "PrevieTitle" extra, which can be
     * null when a launcher does not set it.
     */
    public static final int titleRes = R.string.title_jrzy;

    /**
     * Status filter keys. filterTasks and TaskElementFactory.filterByType receive one of these as
     * filterTab. "all" keeps every task. "done" means done and not redo. The remaining keys are
     * compared with TaskElementFactory.getStatusKey of each element.
     */
    final static String FILTER_ALL = "all";
    final static String FILTER_DONE = "done";
    final static String FILTER_NO_START = "no_start";
    final static String FILTER_REDO = "redo";
    final static String FILTER_REVIEW = "review";
    final static String FILTER_WAIT = "wait_start";

    /**
     * Labels for the status sheet menu. Index order matches the items added in bindSheetMenu: 0
     * all, 1 not started, 2 redo, 3 reviewed, 4 done, 5 waiting. The strings are resolved once,
     * when the class is initialized.
     */
    private static final String[] filterLabels = {
            ResourceUtil.getString(R.string.description_q_bu),
            ResourceUtil.getString(R.string.description_wwc),
            ResourceUtil.getString(R.string.description_dcz),
            ResourceUtil.getString(R.string.description_ydp),
            ResourceUtil.getString(R.string.description_ywc),
            ResourceUtil.getString(R.string.description_wks)
    };

    final String tag = "PreviewAndDoTaskActivity";

    /**
     * Group context taken from the intent in onCreate, for every mode except supplement. While it
     * is null, showAssignMenu and showAssignPopup do nothing and bindAssignButton hides the assign
     * button.
     */
    private TaskAssignHelper dorredexBinder;
    /**
     * Set only by onDorredexLoaded. showDorredexDialog returns early while it is null, and
     * updateDorredex writes the edited fields into it in place.
     */
    private SDorredex dorredex;
    /**
     * Single source of the rows. A null value makes refreshData clear all task lists, so the
     * screen shows its empty state.
     */
    private DailyTask dailyTask;
    private String title = ResourceUtil.getString(titleRes);
    private String snapShotUrl;
    private String startDate;
    private String endDate;
    private String taskDesc;
    /**
     * Read by startTaskActivity and passed to WorkcellTaskOpener.openTask when a task is opened.
     */
    boolean isHelpBook = false;
    /**
     * Preview mode shows tasks without real progress. Counts show as 0, the player's done checker
     * always answers false, and lectures open in preview mode.
     */
    boolean isPreviewMode = false;
    boolean isPreviewInGroup = false;
    /**
     * Set from "kTaskFromDetailAll". It forces the detail-all setup in onCreate and tags opened
     * tasks so that FINISH_TASK events advance to the next one.
     */
    boolean fromDetailAll;
    private boolean fromTaskCalendar;
    boolean isDraftAssign = false;
    /**
     * False when the launcher already supplied title, cover and description through the argu
     * extras, so no dorredex fetch is needed.
     */
    boolean needRequestDorredex = true;
    private SDorredexArgu dorredexArgu;
    /**
     * Row in displayTasks of the task being worked on. getCurrentTask clamps it to the last row
     * when it runs past the end.
     */
    int currentIndex = 0;
    /**
     * Element passed in "InitTaskElement". loadTaskViews looks for the matching task and focuses
     * it when the list first shows.
     */
    private TaskElement initialElement;
    /**
     * Row to scroll to on the next refreshTaskList. A value of -1 means no scroll, and
     * refreshTaskList resets it to -1 after scrolling once.
     */
    private int focusIndex = -1;
    /**
     * Task last handed to startListenPlayback. Tapping any other task stops playback and hides the
     * player.
     */
    private BookViewTask currentTask;
    /**
     * Set whenever setPlayerVisible hides the player. startListenPlayback then reloads the
     * playlist and title before playing the same item again.
     */
    private boolean playlistPaused;
    private MusicPlayerSubview_H player;
    private ViewGroup playerContainer;
    private ImageView playerCover;
    private MarqueeTextView playerTitle;
    private View playerLayout;
    /**
     * Becomes true once a listen task asks for playback. onPlayerClick reopens the player
     * container only after that.
     */
    private boolean playerVisible;
    private PlaylistAdapter playlistAdapter;
    private TextView titleView;
    private TextView daysTextView;
    private AutoLinearLayout serialDaysContainer;
    private RecyclerView lessonListView;
    private TextView noDataText;
    private AutoRelativeLayout noDataView;
    /**
     * Binder for the main task list. This activity is its data source and its adapter.
     * refreshTaskList creates it on first use.
     */
    private RecyclerViewBinder<BookViewTask, PreviewAndTaskHolder> listBinderRef;
    // progress of played listen/read/video tasks, keyed by serial day, index and task type
    private HashMap<String, ProgressRecord> progressMap = new HashMap<>(20);
    /**
     * Current serial day. It is the first part of every progress key, so counts kept for one day
     * do not show on another. onDateTaskLoaded resets it to 1.
     */
    private int serialDayValue = 1;
    private Handler handler;
    private boolean isAssigned;
    private boolean isPreviewDraft;
    private String mediaId;
    private boolean serialMode = false;
    private boolean showPractice = true;
    /**
     * True when the content was edited before this screen opened. onAssignClick then goes through
     * the edit dialog, and for a plan the dialog title uses the local `title`.
     */
    private boolean hasBeenChanged;
    private boolean fromAutoLearn;
    private boolean newVersionDetails;
    public WorkcellDialog dialog;
    private SheetMenuControllerView sheetMenu;
    private int serialDays;
    private boolean needsMoveToFront;
    private boolean lastInSeries;
    private String dorredexId;
    private boolean isFromDorreDex;
    private boolean isFromJGUser;
    private String shareId;
    private String selectedDate;
    /**
     * Supplement mode lists late tasks by calendar date. It skips every dorredex extra in
     * onCreate, uses the review header and opens tasks with the "kIsSupplemented" tag.
     */
    private boolean isSupplemented;
    private LSCalendarView calendarView;
    private eDorredexType dorredexType = null;
    private eDorredexStatus dorredexStatus = null;
    private View prevDaysButton;
    private View nextDaysButton;
    /**
     * When true, preview rows still get real time-limit text: bindItemState passes isPreviewMode
     * && !isRealData to getTimeLimit.
     */
    private boolean isRealData = false;
    private LSCalendarView.CalendarAdapter calendarAdapter;
    /**
     * Current status filter. It is read by loadTaskViews, loadPageData, filterByTab and
     * startListenPlayback.
     */
    private String filterTab = FILTER_ALL;
    /**
     * Rows the list currently shows, rebuilt by every loadPageData for the selected tab and
     * filter. currentIndex, bindItem positions and progress keys all index into it.
     */
    private List<BaseTaskElement> displayTasks = new ArrayList<>();
    private RecyclerView categoryRecycler;
    private BookViewItem taskGroups;
    /**
     * True when no initial element was given. loadTaskViews then focuses near the first open task
     * and clears the flag, so only one task is picked.
     */
    private boolean autoSelectFlag;
    /**
     * Start time of the first not-started row bound since the last page load, together with a flag
     * that arms the refresh timer once for it. loadPageData resets the time to null.
     */
    private String pendingStartDate = null;
    private boolean startTimerPending;
    private DelayedRunner refreshTimer;
    /**
     * Playlist position remembered by onPlaylistItemSelected. onSyncTaskEvent restores it after a
     * status sync and resets it to -1.
     */
    private int playIndex = -1;
    /**
     * Binder for the tab strip of task-type groups, which is separate from the task list.
     * loadTabPage feeds it the whole taskGroupList.
     */
    private RecyclerViewBinder listBinder;
    private TaskTabController taskTabs;
    /**
     * Tab groups built from dailyTask by DailyTaskModel. Tab 0 is treated as all types in
     * loadPageData.
     */
    private List<TaskGroup> taskGroupList = new ArrayList<>();
    int selectedTab = 0;
    /**
     * Dates returned by the late-task query. loadDayTasks fetches only dates in this list and
     * shows the empty state for every other date.
     */
    private List<String> availableDates;
    private List<String> calendarPoints = new ArrayList<>();
    /**
     * One badge TextView per task id, reused across binds. bindItem moves the cached view into
     * whichever holder currently shows that task.
     */
    private HashMap<String, TextView> taskIdViews = new HashMap<>();
    /**
     * Every task element of dailyTask in order, unfiltered. It is the base for displayTasks and
     * filteredTasks.
     */
    private List<BaseTaskElement> taskViews = new ArrayList<>();
    /**
     * Listen tasks that pass filterTab. This list is the player's playlist data.
     */
    private List<BookViewTask> filteredTasks = new ArrayList<>();

    /**
     * Rebuilds taskViews from dailyTask. Each SElement is wrapped through TaskElementFactory, and
     * the focus row is chosen along the way. It then rebuilds filteredTasks for the current filter
     * and pushes them to the playlist if one exists. loadTasksFromIntent runs it on a background
     * executor, so it touches no views.
     */
    private List<BaseTaskElement> loadTaskViews() {
        filteredTasks.clear();
        taskViews.clear();
        if (dailyTask != null) {
            List<SElement> elements = dailyTask.getElements();
            if (elements != null && !elements.isEmpty()) {
                for (int index = 0; index < elements.size(); index++) {
                    BaseTaskElement taskView = TaskElementFactory.create(new TaskElement(elements.get(index), "50"),
                            isAssigned);
                    // With an initial element, the row whose type and identity match it becomes
                    // both the current and the focused row.
                    if (initialElement != null) {
                        if (taskView != null && taskView.getTaskType() == initialElement.task.taskType
                                && taskView.isSameTask(initialElement)) {
                            currentIndex = index;
                            focusIndex = index;
                        }
                    } else if (autoSelectFlag && taskView != null && !taskView.getTaskDaysHmLeftNew(isPreviewMode,
                            taskView.getElement().task.workSupportStatus != eWorkSupportStatusType.none)
                            && (!taskView.isDone() || taskView.isRedoStatus())) {
                        // Auto-select: the first row where getTaskDaysHmLeftNew is false and the
                        // task is not done or needs redo sets focusIndex to the row before it. For
                        // example, a first open task at index 2 gives focusIndex 1. At index 0 it
                        // gives -1, which refreshTaskList treats as no scroll.
                        focusIndex = index - 1;
                        autoSelectFlag = false;
                    }
                    // The factory may return null for an element. Those elements are dropped, and
                    // every kept view gets the current preview flag.
                    if (taskView != null) {
                        taskView.mIsPreviewMode = isPreviewMode;
                        taskViews.add(taskView);
                    }
                }
            }
        }
        // filterTasks returns a new list, so the playlist adapter receives a fresh list on each
        // rebuild.
        filteredTasks = filterTasks(taskViews, filterTab);
        if (playlistAdapter != null) {
            playlistAdapter.setData(filteredTasks);
        }
        return taskViews;
    }

    /**
     * Sheet-menu handler: shows label 2 on the menu control and filters by the redo key.
     */
    private void onRedoFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(filterLabels[2]);
        filterByTab(FILTER_REDO);
    }

    /**
     * Returns the middle piece of a task-type tag. The left and right variants below use the same
     * grouping, so all three pieces of one tag share a color. For example, practice, custom and
     * exam get orange, and any type not listed gets the default blue.
     */
    private Drawable getMiddleBackground(eTaskType type) {
        Drawable drawable;
        switch (type) {
            case listen:
            case dubbing:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_light_middle);
                break;
            case read:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_middle);
                break;
            case watchVideo:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_sky_blue_middle);
                break;
            case record:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_dark_middle);
                break;
            case practice:
            case custom:
            case exam:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_orange_middle);
                break;
            case examinationPaper:
            case book:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_yellow_middle);
                break;
            case word:
            case spell:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_light_middle);
                break;
            default:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_middle);
                break;
        }
        return drawable;
    }

    /**
     * Sheet-menu handler: shows label 3 and filters by the review key.
     */
    private void onReviewFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(filterLabels[3]);
        filterByTab(FILTER_REVIEW);
    }

    /**
     * Action-button handler. It passes isAutoStart as true, which sends practise tasks down the
     * share or practice path instead of the review path.
     */
    private void onEnterClick(PreviewAndTaskHolder holder, int taskIndex, BaseTaskElement task, View v) {
        ClickTracker.onClick(v);
        onTaskItemClick(holder, taskIndex, task, true);
    }

    /**
     * Left piece of the task-type tag, grouped the same way as getMiddleBackground.
     */
    private Drawable getLeftBackground(eTaskType type) {
        Drawable drawable;
        switch (type) {
            case listen:
            case dubbing:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_light_left);
                break;
            case read:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_left);
                break;
            case watchVideo:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_sky_blue_left);
                break;
            case record:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_dark_left);
                break;
            case practice:
            case custom:
            case exam:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_orange_left);
                break;
            case examinationPaper:
            case book:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_yellow_left);
                break;
            case word:
            case spell:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_light_left);
                break;
            default:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_left);
                break;
        }
        return drawable;
    }

    /**
     * Sheet-menu handler: shows label 4 and filters to done, non-redo tasks.
     */
    private void onDoneFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(filterLabels[4]);
        filterByTab(FILTER_DONE);
    }

    /**
     * Loads the DailyTask that the launching start method stored under "DailyTask", then builds
     * the rows in the background.
     */
    private void loadDailyTaskFromIntent(Intent intent) {
        dailyTask = (DailyTask) SettingsCache.getInstance().get("DailyTask");
        loadTasksFromIntent(intent);
    }

    /**
     * Right piece of the task-type tag, grouped the same way as getMiddleBackground.
     */
    private Drawable getRightBackground(eTaskType type) {
        Drawable drawable;
        switch (type) {
            case listen:
            case dubbing:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_light_right);
                break;
            case read:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_right);
                break;
            case watchVideo:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_sky_blue_right);
                break;
            case record:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_dark_right);
                break;
            case practice:
            case custom:
            case exam:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_orange_right);
                break;
            case examinationPaper:
            case book:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_yellow_right);
                break;
            case word:
            case spell:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_red_light_right);
                break;
            default:
                drawable = ResourceUtil.getDrawable(R.drawable.ls_task_type_blue_right);
                break;
        }
        return drawable;
    }

    /**
     * Sheet-menu handler for the waiting filter. It also hides the player, because that filter is
     * applied to a list whose tasks have not started.
     */
    private void onWaitStartFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(filterLabels[5]);
        filterByTab(FILTER_WAIT);
        setPlayerVisible(false);
    }

    /**
     * Finds the list view on first use. Then it either creates and starts the binder, with this
     * activity as source and adapter, or reloads it, which calls loadPageData again. Any pending
     * focus row is scrolled to once, without animation.
     */
    private void refreshTaskList() {
        if (lessonListView == null) {
            lessonListView = (RecyclerView) findView(R.id.lessonlist_lessons_view);
        }
        if (listBinderRef == null) {
            listBinderRef = new RecyclerViewBinder<>(this, lessonListView, null, 1, 1);
            listBinderRef.setup(this, this, -1);
            listBinderRef.start();
        } else {
            listBinderRef.reload();
        }
        lessonListView.setVisibility(View.VISIBLE);
        if (focusIndex >= 0) {
            listBinderRef.scrollTo(focusIndex, false);
            focusIndex = -1;
        }
    }

    /**
     * Reopens the player panel only after some listen task has requested playback.
     */
    private void onPlayerClick(View v) {
        ClickTracker.onClick(v);
        if (playerVisible && playerContainer.getVisibility() != View.VISIBLE) {
            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the display and mode extras. Missing booleans take the defaults shown. "kIsAsigned"
     * defaults to true, so launchers that leave it out get the assigned layout. serialDays is read
     * from getIntent(), which in onCreate is the same intent as the parameter.
     */
    private void readIntentExtras(Intent intent) {
        isHelpBook = intent.getBooleanExtra("kIsHelpBook", false);
        title = intent.getStringExtra("PrevieTitle");
        snapShotUrl = intent.getStringExtra("snapShotUrl");
        startDate = intent.getStringExtra("startDate");
        endDate = intent.getStringExtra("endDate");
        taskDesc = intent.getStringExtra("taskDesc");
        isPreviewMode = intent.getBooleanExtra("IsPreviewMode", false);
        fromTaskCalendar = intent.getBooleanExtra("kFromTaskCalendar", false);
        isPreviewInGroup = intent.getBooleanExtra("IsPreviewInGroup", false);
        isAssigned = intent.getBooleanExtra("kIsAsigned", true);
        mediaId = intent.getStringExtra(".MediaId");
        showPractice = intent.getBooleanExtra("showPractice", true);
        hasBeenChanged = intent.getBooleanExtra("hasBeenChanged", false);
        fromAutoLearn = intent.getBooleanExtra("fromAutoLearn", false);
        serialDays = getIntent().getIntExtra(".SerialDays", 0);
    }

    /**
     * Cancels and releases the pending refresh timer and drops the reference. A later
     * startRefreshTimer always starts from a new DelayedRunner.
     */
    private void releaseTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.release();
            refreshTimer = null;
        }
    }

    /**
     * SerialPager callback for in-group previews. It replaces the task set and rebuilds rows,
     * groups and list. Unlike onSerialDayChanged it leaves serialDayValue as it was. A null task
     * set is ignored.
     */
    private void onSerialDayLoaded(Integer serialDay, DailyTask newDailyTask) {
        if (newDailyTask != null) {
            dailyTask = newDailyTask;
            if (taskViews != null && !taskViews.isEmpty()) {
                taskViews.clear();
            }
            dailyTask.addElements();
            loadTaskViews();
            refreshData();
            refreshTaskList();
            // The rows changed, so whatever the player holds is stopped and its views are hidden.
            if (player != null) {
                player.stopPlayback();
                playerLayout.setVisibility(View.INVISIBLE);
                playerCover.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the optional initial element, falls back to auto-select without one, and shows
     * progress. It then builds rows and groups off the UI thread. initDefaultViews runs on the UI
     * thread afterwards and hides the loading indicator.
     */
    private void loadTasksFromIntent(Intent intent) {
        if (intent != null) {
            initialElement = (TaskElement) intent.getSerializableExtra("InitTaskElement");
        }
        if (initialElement == null) {
            autoSelectFlag = true;
        }
        if (taskViews != null && !taskViews.isEmpty()) {
            taskViews.clear();
        }
        showProgress(true);
        // loadTaskViews and refreshData run here on the executor thread. refreshData posts its own
        // tab-binder work back to the UI thread.
        AppConfig.appHub.executor.execute(new Runnable() {
            @Override
            public void run() {
                loadTaskViews();
                refreshData();
                runOnUiThread(() -> initDefaultViews());
            }
        });
    }

    /**
     * Practise tasks started from the action button. When the hasWorkBGM feature is on, the story
     * is downloaded first when it is custom content (otherwise the zip path is null), and
     * CreateAgcActivity starts with that material only after camera permission is granted. Without
     * the feature, practice opens directly.
     */
    private void startPractiseTask(BookViewTask task) {
        if (AppConfig.features.hasWorkBGM) {
            SShare share = new SShare();
            StoryTask storyTask = (BVStoryPractiseTask) task;
            share.contentType = storyTask.getContentType();
            share.mediaId = storyTask.getContentId();
            checkDownloadAndShare(getBaseActivity(), new StoryLoader.ShareRequest(share),
                    zipPath -> requestCameraPermission(task, zipPath));
        } else {
            CreateAgcActivity.startPractice(getBaseActivity(), (BVStoryPractiseTask) task, null, true, null);
        }
    }

    /**
     * SerialPager callback for day changes. It records the new serial day, so progress keys move
     * to that day, then replaces the task set, rebuilds everything and stops the player. A null
     * task set is ignored.
     */
    private void onSerialDayChanged(Integer serialDay, DailyTask newDailyTask) {
        if (newDailyTask != null) {
            serialDayValue = serialDay;
            dailyTask = newDailyTask;
            if (taskViews != null && !taskViews.isEmpty()) {
                taskViews.clear();
            }
            dailyTask.addElements();
            loadTaskViews();
            refreshData();
            refreshTaskList();
            if (player != null) {
                player.stopPlayback();
                playerLayout.setVisibility(View.INVISIBLE);
                playerCover.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drops the task set. refreshData then empties every list and the tab strip, and the list
     * reload shows the no-data view.
     */
    private void clearTasks() {
        this.dailyTask = null;
        refreshData();
        refreshTaskList();
    }

    /**
     * Serial-calendar back button. It moves one week and asks the server again for the marked
     * dates in the new visible range.
     */
    private void onPreviousDaysClick(View v) {
        ClickTracker.onClick(v);
        calendarView.previousWeek();
        loadCalendarPoints();
    }

    /**
     * Completes the current story task after playback or practice. isNeedDone starts from whether
     * the element is serial and is cleared for listen, record, or a read task with pictures. For
     * example, a serial read without pictures passes true, and the same read with pictures passes
     * false. When the answer content id is not valid, "0" and eContentType.None are sent instead.
     */
    private void finishListenOrRecordTask(BaseActivity activity) {
        StoryTask storyTask = (StoryTask) getCurrentTask();
        boolean isNeedDone = storyTask.getElement().isSerial();
        if (storyTask.getElement().task != null && isNeedDone) {
            eTaskType taskType = storyTask.getElement().task.taskType;
            if (taskType == eTaskType.listen || taskType == eTaskType.record
                    || taskType == eTaskType.read && ((ReadTask) getCurrentTask()).hasPictures()) {
                isNeedDone = false;
            }
        }
        storyTask.onFinish(activity, null, null, null, null, null, eSCoreType.PlayVideo, false, true,
                eEvalutionType.notSuport, 0, null, null, false,
                storyTask.getElement().isAnswerContentIdValid() ? storyTask.getElement().answer.contentId : "0",
                storyTask.getElement().isAnswerContentIdValid(),
                isNeedDone, storyTask.getElement().task.taskId,
                storyTask.getElement().isAnswerContentIdValid() ? storyTask.getElement().answer.contentType
                        : eContentType.None,
                storyTask.getElement().task.snapShotUrl);
    }

    /**
     * Syncs the player and serial-day panel after a task tap. With tasks present, a Listen task
     * shows the player, and the day panel follows serialMode. With an empty set, the player is
     * hidden and stopped and the day panel is shown.
     */
    private void updateSerialPanel(BookViewTask task) {
        if (dailyTask.getElements().size() > 0) {
            if (task.defaultShowType() == eBVShowType.Listen) {
                setPlayerVisible(true);
            }
            if (serialDaysContainer != null) {
                if (serialMode) {
                    serialDaysContainer.setVisibility(View.VISIBLE);
                } else {
                    serialDaysContainer.setVisibility(View.GONE);
                }
            }
        } else {
            setPlayerVisible(false);
            if (player != null) {
                player.stopPlayback();
            }
            if (serialDaysContainer != null) {
                serialDaysContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Serial-calendar forward button. It moves one week and reloads the marked dates.
     */
    private void onNextDaysClick(View v) {
        ClickTracker.onClick(v);
        calendarView.nextWeek();
        loadCalendarPoints();
    }

    /**
     * currentIndex is set first, so getCurrentTask returns the tapped row when the video starts
     * and onVideoPlayed credits that row.
     */
    private void playTaskVideo(int taskIndex) {
        currentIndex = taskIndex;
        BaseTaskElement taskElement = (BaseTaskElement) getCurrentTask();
        taskElement.playVideo(this, success -> onVideoPlayed(taskIndex, taskElement, success));
    }

    /**
     * Callback for a preview day picked on the calendar. Loading is hidden whatever the result. A
     * non-null set replaces the current one, and serialDayValue goes back to 1, so progress keys
     * restart for the new set.
     */
    private void onDateTaskLoaded(Integer serialDay, DailyTask newDailyTask) {
        hideLoading();
        if (newDailyTask != null) {
            serialDayValue = 1;
            dailyTask = newDailyTask;
            if (taskViews != null && !taskViews.isEmpty()) {
                taskViews.clear();
            }
            dailyTask.addElements();
            refreshData();
            loadTaskViews();
            refreshTaskList();
            if (player != null) {
                player.stopPlayback();
                playerLayout.setVisibility(View.INVISIBLE);
                playerCover.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the row at currentIndex, or the last row when currentIndex is beyond the end. For
     * example, with 3 rows and currentIndex 5 it returns row 2.
     */
    private BookViewTask getCurrentTask() {
        if (displayTasks != null && displayTasks.size() > 0 && currentIndex >= displayTasks.size()) {
            return displayTasks.get(displayTasks.size() - 1);
        }
        return displayTasks.get(currentIndex);
    }

    /**
     * Calendar tap in the assigned layout. Re-tapping the selected date does nothing. In preview
     * mode, the serial day is the day count from the initial date plus one: a date two days after
     * it requests day "3". Otherwise the real assignments for that date are loaded.
     */
    private void onCalendarItemClick(String lastDate, String date, int position) {
        if (date.equals(selectedDate)) {
            return;
        }
        showLoading();
        if (isPreviewMode) {
            BaseActivity tmpActivity = getBaseActivity();
            // The dorredex id wins over the share id. A media id is passed only for in-group
            // previews, and its presence chooses between the two server queries in
            // loadDailyTasksForDate.
            String tmpShareId = dorredexId == null ? shareId : dorredexId;
            String tmpMediaId = isPreviewInGroup ? mediaId : null;
            loadDailyTasksForDate(tmpActivity, tmpShareId, tmpMediaId, "" + (DateUtils.day.daysBetween(lastDate, date) + 1),
                    (serialDay, newDailyTask) -> onDateTaskLoaded(serialDay, newDailyTask));
        } else {
            loadTasksForDate(date);
        }
    }

    /**
     * On result code -1 (Activity.RESULT_OK), the element is marked done, an answer object is
     * ensured, the list is refreshed and a copy of the element is broadcast as SYNC_TASK, so other
     * screens and syncTaskElement here pick up the change.
     */
    private void onExamResult(BaseTaskElement taskView, eContentType contentType, int resultCode, Intent data) {
        if (-1 == resultCode) {
            taskView.getElement().taskStatus = eTaskStatus.done;
            if (taskView.getElement().answer == null) {
                taskView.getElement().answer = new SElmAnswer();
            }
            if (listBinderRef != null) {
                listBinderRef.notifyChanged();
            }
            TaskElement element = new TaskElement(taskView.getElement(), "");
            AppConfig.services.eventSender.send(EventCodes.SYNC_TASK, element);
        }
    }

    /**
     * Builds the playlist: only ListenTask rows are kept. In class mode every listen task
     * qualifies. Otherwise a task must have started and not be overdue. Filter "all" or empty
     * keeps every candidate. "done" keeps done, non-redo tasks. Any other key must equal the
     * element's status key. If the loop throws, the rows collected so far are returned.
     */
    private List<BookViewTask> filterTasks(List<BaseTaskElement> tasks, String filter) {
        List<BookViewTask> result = new ArrayList<>();
        if (tasks != null && !tasks.isEmpty()) {
            try {
                for (BaseTaskElement task : tasks) {
                    if (AppConfig.session.isClassMode()) {
                        if (task instanceof ListenTask) {
                            if (!TextUtils.isEmpty(filter) && !filter.equals(FILTER_ALL)) {
                                SElement element = task.getElement();
                                if (filter.equals(FILTER_DONE)) {
                                    if (element.isDone() && !element.isRedo()) {
                                        result.add(task);
                                    }
                                    continue;
                                }
                                if (filter.equals(TaskElementFactory.getStatusKey(element))) {
                                    result.add(task);
                                }
                                continue;
                            }
                            result.add(task);
                        }
                        continue;
                    }
                    // Outside class mode, listen tasks that have not started or are overdue never
                    // reach the player.
                    if (task instanceof ListenTask && task.checkIsStart() && !task.isOverdue()) {
                        LSLogUtils.d("PreviewAndDoTaskActivity",
                                "getListenStoriesWithFilter taskBase.checkIsStart() = " + task.checkIsStart()
                                        + ", taskBase.isOverdue() = " + task.isOverdue());
                        if (!TextUtils.isEmpty(filter) && !filter.equals(FILTER_ALL)) {
                            SElement element = task.getElement();
                            if (filter.equals(FILTER_DONE)) {
                                if (element.isDone() && !element.isRedo()) {
                                    result.add(task);
                                }
                                continue;
                            }
                            if (filter.equals(TaskElementFactory.getStatusKey(element))) {
                                result.add(task);
                            }
                            continue;
                        }
                        result.add(task);
                    }
                }
            } catch (Exception e) {
                LSLogUtils.d("PreviewAndDoTaskActivity", "getListenStoriesWithFilter error: " + e.getMessage());
                e.printStackTrace();
                return result;
            }
            LSLogUtils.d("PreviewAndDoTaskActivity", "getListenStoriesWithFilter listenStories size = " + result.size());
            return result;
        }
        LSLogUtils.d("PreviewAndDoTaskActivityallStories.isEmpty");
        return result;
    }

    /**
     * Week navigation in the supplement review header. Unlike the serial calendar, no marked dates
     * are loaded.
     */
    private void onPrevWeekClick(View v) {
        ClickTracker.onClick(v);
        calendarView.previousWeek();
    }

    /**
     * Result code 10 with a non-empty "kAnswerContentId" extra means an answer was submitted. The
     * chained assignment marks the element done, and the answer gets the new id, the content type
     * and that same status before the list refreshes and SYNC_TASK is broadcast.
     */
    private void onAnswerResult(BaseTaskElement taskView, eContentType contentType, int resultCode, Intent data) {
        if (10 == resultCode && data != null && !TextUtils.isEmpty(data.getStringExtra("kAnswerContentId"))) {
            eTaskStatus status = taskView.getElement().taskStatus = eTaskStatus.done;
            if (taskView.getElement().answer == null) {
                taskView.getElement().answer = new SElmAnswer();
            }
            taskView.getElement().answer.contentId = data.getStringExtra("kAnswerContentId");
            taskView.getElement().answer.contentType = contentType;
            taskView.getElement().answer.taskStatus = status;
            if (listBinderRef != null) {
                listBinderRef.notifyChanged();
            }
            TaskElement element = new TaskElement(taskView.getElement(), "");
            AppConfig.services.eventSender.send(EventCodes.SYNC_TASK, element);
        }
    }

    /**
     * Looks one row ahead only. It returns currentIndex + 1 when that row is a ReadTask, and
     * outside supplement mode today must also lie within its start and end times, both inclusive.
     * In all other cases it returns currentIndex, which callers treat as "no next read task".
     */
    private int nextReadTaskIndex() {
        if (displayTasks != null && !displayTasks.isEmpty() && !isSupplemented) {
            int nextIndex = currentIndex + 1;
            if (displayTasks.size() > nextIndex) {
                BaseTaskElement element = displayTasks.get(nextIndex);
                if (element instanceof ReadTask
                        && DateUtils.time.isBeforeOrEqual(element.getElement().task.startDateTime, DateUtils.time.today())
                        && DateUtils.time.isBeforeOrEqual(DateUtils.time.today(), element.getElement().task.endDateTime)) {
                    return nextIndex;
                }
            }
        } else if (displayTasks != null && !displayTasks.isEmpty()) {
            int nextIndex = currentIndex + 1;
            if (displayTasks.size() > nextIndex && displayTasks.get(nextIndex) instanceof ReadTask) {
                return nextIndex;
            }
        }
        return currentIndex;
    }

    private void onNextWeekClick(View v) {
        ClickTracker.onClick(v);
        calendarView.nextWeek();
    }

    /**
     * Opens a task on the overdue path from onTaskItemClick. Locked elements go through activation
     * first and reload the list afterwards. autoComplete opens the content in eOpenMode.outTime
     * instead of normal.
     */
    private void openTask(BaseTaskElement view, boolean autoComplete) {
        if (view == null) {
            return;
        }
        TaskElement element = (TaskElement) view.getElement();
        if (element != null) {
            if (element.isLock) {
                ActivationHelper.activate(getBaseActivity(), element, eActiveOrigin.dorredex, true,
                        success -> onUnlockResult(success));
                return;
            }
            SElmTask task = element.task;
            if (task != null) {
                eTaskType taskType = task.taskType;
                // Exam, paper and word tasks are not reopened here. When autoComplete is set they
                // only show the overdue toast.
                if (taskType != eTaskType.exam && taskType != eTaskType.examinationPaper && taskType != eTaskType.word) {
                    SShare share = new SShare();
                    share.contentType = task.sourceContentType;
                    share.sourceContentId = task.sourceContentId;
                    share.sourceContentType = task.sourceContentType;
                    share.lessonId = task.lessonId;
                    share.isShowScore = true;
                    share.contentIndexes = task.contentIndexs;
                    share.mOpenMode = autoComplete ? eOpenMode.outTime : eOpenMode.normal;
                    // Story-based types load their content without recording. watchVideo alone
                    // sets isWatchVideo on the share.
                    if (taskType == eTaskType.listen || taskType == eTaskType.read || taskType == eTaskType.watchVideo
                            || taskType == eTaskType.record) {
                        share.isWatchVideo = taskType == eTaskType.watchVideo;
                        share.mediaId = task.contentId;
                        StoryLoader.load(getBaseActivity(), share, eLoadStoryType.noRecord, eBVShowType.Play, null, null);
                    } else if (taskType == eTaskType.custom || taskType == eTaskType.video
                            || taskType == eTaskType.practice) {
                        CustomTask customTask = new CustomTask(element, true);
                        CustomTaskExplainActivity.start(getBaseActivity(), customTask, autoComplete);
                    } else if (taskType == eTaskType.dubbing) {
                        share.mediaId = element.mediaId;
                        share.bookType = eBookType.dubbing_video;
                        StoryLoader.load(getBaseActivity(), share, eLoadStoryType.noRecord, eBVShowType.VideoDubbing,
                                eOpenType.play, null);
                    } else {
                        ToastUtils.show(getBaseActivity(),
                                ResourceUtil.getString(R.string.message_tst_not_support_this_type));
                    }
                } else if (autoComplete) {
                    ToastUtils.show(getBaseActivity(), ResourceUtil.getString(R.string.message_tst_homework_overdue));
                }
            }
        }
    }

    /**
     * Same one-row lookahead as nextReadTaskIndex, but for WatchVideoTask rows.
     */
    private int nextWatchVideoTaskIndex() {
        if (displayTasks != null && !displayTasks.isEmpty() && !isSupplemented) {
            int nextIndex = currentIndex + 1;
            if (displayTasks.size() > nextIndex) {
                BaseTaskElement element = displayTasks.get(nextIndex);
                if (element instanceof WatchVideoTask
                        && DateUtils.time.isBeforeOrEqual(element.getElement().task.startDateTime, DateUtils.time.today())
                        && DateUtils.time.isBeforeOrEqual(DateUtils.time.today(), element.getElement().task.endDateTime)) {
                    return nextIndex;
                }
            }
        } else if (displayTasks != null && !displayTasks.isEmpty()) {
            int nextIndex = currentIndex + 1;
            if (displayTasks.size() > nextIndex && displayTasks.get(nextIndex) instanceof WatchVideoTask) {
                return nextIndex;
            }
        }
        return currentIndex;
    }

    /**
     * Supplement-calendar date tap. It loads that day's tasks and stops and hides the player,
     * because its rows are being replaced.
     */
    private void onWeekDateClick(String date, int position) {
        loadDayTasks(date);
        if (player != null) {
            player.stopPlayback();
            playerLayout.setVisibility(View.INVISIBLE);
            playerCover.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens a task's own screen. Supplement tasks carry the "kIsSupplemented" tag and report
     * through onPreviewTaskResult. Otherwise a teacher gets a toast with the start time for a task
     * that has not started. setComeFromFlag and setLastFlag run before opening, because the opened
     * screen uses them to decide whether a next task follows.
     */
    private void startTaskActivity(BookViewTask task, eBVShowType forceShowType) {
        if (isSupplemented) {
            setComeFromFlag(task);
            setLastFlag(task);
            WorkcellTaskOpener.openTask(getBaseActivity(), task, forceShowType, false, false, "kIsSupplemented",
                    (code, intent) -> onPreviewTaskResult(task, code, intent),
                    success -> onSupplementTaskFinished(success));
        } else {
            if (task instanceof BaseTaskElement) {
                BaseTaskElement taskElement = (BaseTaskElement) task;
                if (!taskElement.checkIsStart() && AppConfig.session.isTeacher()) {
                    String startDateTime = taskElement.getElement().task.startDateTime;
                    String startTime = DateUtils.readable.format(DateUtils.time.parse(startDateTime));
                    ToastUtils.showTimed(getBaseActivity(),
                            ResourceUtil.getString(R.string.message_task_start_time) + startTime, Toast.LENGTH_LONG);
                    return;
                }
            }
            setComeFromFlag(task);
            setLastFlag(task);
            WorkcellTaskOpener.openTask(getBaseActivity(), task, forceShowType, isHelpBook, isPreviewMode,
                    fromDetailAll ? "kTaskFromDetailAll" : null,
                    (code, intent) -> onDetailTaskResult(task, code, intent),
                    success -> onTaskFinished(success));
        }
    }

    /**
     * Wires the tab strip: pages come from loadTabPage, a tap selects the tab, and a reload shows
     * the current groups. refreshData runs this on the UI thread.
     */
    private void bindListBinder() {
        listBinder.setup((start, count, callback) -> loadTabPage(start, count, callback), taskTabs, -1);
        listBinder.setOnItemClickListener((vh, position, item) -> onTaskTabSelected(vh, position, item));
        listBinder.reload();
    }

    /**
     * Shared result handler for opened tasks. Exam-type screens go through onAnswerResult, with
     * word tasks recorded as WordPractice and all others as Exam. Record and custom tasks only
     * query their answer state here.
     */
    private void handleTaskResult(BookViewTask task, int resultCode, Intent data) {
        if (task.defaultShowType() == eBVShowType.Exam) {
            ExamTask examTask = (ExamTask) task;
            onAnswerResult(examTask,
                    examTask.getTaskType() == eTaskType.word ? eContentType.WordPractice : eContentType.Exam,
                    resultCode, data);
        } else if (task instanceof RecordTask) {
            RecordTask recordTask = (RecordTask) task;
            if (recordTask.isAnswerValid()) {
                recordTask.hasRecord();
            }
        } else if (task instanceof CustomTask) {
            ((CustomTask) task).isAnswerValid();
        }
    }

    /**
     * Plays a listen task in the embedded player. Without a player only the visibility flag is
     * set. A task without an id is found in filteredTasks by equals and played by position when
     * the player has that item. For the item already loaded, a paused player gets its playlist and
     * title restored, and otherwise the panel just shows. A different item reloads the playlist
     * and switches the title.
     */
    private void startListenPlayback(int taskIndex, BookViewTask task) {
        playerVisible = true;
        if (player == null) {
            return;
        }
        currentTask = task;
        String id = task.getID();
        int playPosition = 0;
        if (id == null) {
            for (int j = 0; j < filteredTasks.size(); j++) {
                if (filteredTasks.get(j).equals(task)) {
                    playPosition = j;
                    break;
                }
            }
            if (player.hasPlayableItem(playPosition)) {
                player.setPlayMode(playPosition);
            }
            return;
        }
        if (player.isSameMusic(id)) {
            if (playlistPaused) {
                playlistAdapter.setData(filterTasks(taskViews, filterTab));
                player.setMusicTitle(id);
                playlistPaused = false;
                return;
            }
            playerContainer.setVisibility(View.VISIBLE);
        } else {
            playlistAdapter.setData(filterTasks(taskViews, filterTab));
            player.setMusicTitle(id);
        }
    }

    /**
     * Tab tap. focusIndex 0 scrolls the new tab to its top, and the list reload calls loadPageData
     * with the new selectedTab before the tab strip redraws its selection.
     */
    private void onTaskTabSelected(RecyclerView.ViewHolder holder, int position, Object item) {
        focusIndex = 0;
        selectedTab = position;
        taskTabs.setSelected(position);
        refreshTaskList();
        listBinder.notifyChanged();
    }

    /**
     * Opens an in-group serial preview on real data. The media id makes the serial pager load
     * in-group days. The dorredex status is passed as a Serializable and may decide the calendar's
     * start date. The date extra is set only when non-empty.
     */
    public static void startSerialPreviewInGroup(Activity activity, DailyTask task, String shareId, String mediaId,
            int serialDays, String date, eDorredexStatus status) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra("IsPreviewInGroup", true);
        intent.putExtra(".ShareId", shareId);
        intent.putExtra(".MediaId", mediaId);
        intent.putExtra(".SerialDays", serialDays);
        intent.putExtra("kIsAsigned", true);
        intent.putExtra("realData", true);
        intent.putExtra("dorreDexType", eDorredexType.serial.name());
        intent.putExtra("kDorredexStatus", status);
        if (!TextUtils.isEmpty(date)) {
            intent.putExtra("DATE", date);
        }
        activity.startActivity(intent);
    }

    /**
     * Launch with argu data. It turns off the dorredex fetch, since argu supplies the title, cover
     * and description. argu.dorredexType must not be null, because its name() is taken.
     */
    public static void startWithArgu(Activity activity, TaskAssignHelper assignHelper, SDorredexArgu argu,
            DailyTask task, String shareId, boolean needAssign) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra("kNeedRequestDorredex", false);
        intent.putExtra("PrevieTitle", argu.title);
        intent.putExtra("dorreDexType", argu.dorredexType.name());
        intent.putExtra(".DorredexId", argu.dorredexId);
        intent.putExtra("snapShotUrl", argu.snapshotUrl);
        intent.putExtra("taskDesc", argu.desc);
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("isNeedAssign", needAssign);
        CommonUtils.putGroupContext(intent, assignHelper);
        activity.startActivity(intent);
    }

    /**
     * Counts a finished video toward the task's cycle, in class mode only. The row's count goes up
     * by one under the current serial day, and the list redraws so the "(done/cycle)" label
     * updates.
     */
    private void onVideoPlayed(int taskIndex, BaseTaskElement view, boolean success) {
        if (success && AppConfig.session.isClassMode()) {
            int count = progressCount(taskIndex, view.getTaskType());
            progressMap.put(buildProgressKey(taskIndex, view.getElement().task.taskType),
                    new ProgressRecord("0", serialDayValue, count + 1));
            if (success) {
                if (listBinderRef != null) {
                    listBinderRef.notifyChanged();
                }
            }
        }
    }

    /**
     * Plan or serial preview before assigning. type must not be null. The empty cover and
     * description extras mean the header shows nothing until the dorredex loads.
     */
    public static void startPreview(Activity activity, TaskAssignHelper assignHelper, DailyTask task,
            String dorredexId, String title, boolean needAssign, eDorredexType type, boolean hasBeenChanged) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        Bundle extra = new Bundle();
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra("dorreDexType", type.name());
        intent.putExtra(".DorredexId", dorredexId);
        intent.putExtra("PrevieTitle", title);
        intent.putExtra("snapShotUrl", "");
        intent.putExtra("taskDesc", "");
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("hasBeenChanged", hasBeenChanged);
        intent.putExtra("isNeedAssign", needAssign);
        intent.putExtras(extra);
        CommonUtils.putGroupContext(intent, assignHelper);
        activity.startActivity(intent);
    }

    /**
     * Shows loading and fetches the dorredex. onDorredexLoaded hides the loading indicator and
     * fills in the header fields.
     */
    private void loadDorredex(String dorredexId) {
        showLoading();
        ServiceHub.dorredexApi.getDorredex(dorredexId, (response, exception) -> onDorredexLoaded(response, exception));
    }

    /**
     * Runs after the storage permission answer. On denial the caller gets null and a toast. On
     * grant a book-style progress view is shown and the download result goes to
     * StoryDownloadCallback together with the caller's callback.
     */
    private void onDownloadConfirmed(ResultCallback<String> callback, BaseActivity activity,
            StoryLoader.ShareRequest request, boolean isGranted) {
        if (!isGranted) {
            callback.onResult(null);
            ToastUtils.makeText(getBaseActivity(),
                    ResourceUtil.getString(com.quanevan.tyty.common.R.string.description_xyccqx), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingConfig loading = new LoadingConfig(activity, "downloadStroy", 30000);
        BookLoadingProgress loadingView = new BookLoadingProgress(activity);
        loadingView.show();
        AppConfig.downloader.download(request.share, request.contentType, loading, loadingView.getListener(),
                new StoryDownloadCallback(this, loadingView, callback));
    }

    /**
     * Plan setup: header first, then the background row build, then the assign button and the
     * filter menu.
     */
    private void initPlanIntent(Intent intent) {
        bindGeneralHeader();
        loadDailyTaskFromIntent(intent);
        bindAssignButton();
    }

    /**
     * Advances to the following task after a FINISH_TASK event. For a read or watch task, when the
     * next row matches its kind, the list scrolls to it. Either way the next row is currentIndex +
     * 1. Past the last row, getCurrentTask returns the last row, and that task is opened.
     */
    private void goNextTask() {
        int nextIndex = currentIndex + 1;
        BookViewTask task = getCurrentTask();
        if (task != null) {
            if (isReadOrWatchTask(task)) {
                if (task instanceof ReadTask) {
                    int nextReadTaskIndex = nextReadTaskIndex();
                    if (nextReadTaskIndex != currentIndex) {
                        listBinderRef.scrollTo(nextReadTaskIndex, false);
                        nextIndex = nextReadTaskIndex;
                    }
                } else if (task instanceof WatchVideoTask) {
                    int nextWatchVideoTaskIndex = nextWatchVideoTaskIndex();
                    if (nextWatchVideoTaskIndex != currentIndex) {
                        listBinderRef.scrollTo(nextWatchVideoTaskIndex, false);
                        nextIndex = nextWatchVideoTaskIndex;
                    }
                }
            }
            currentIndex = nextIndex;
            BookViewTask bookViewTask = getCurrentTask();
            if (bookViewTask != null) {
                startTaskActivity(bookViewTask, null);
            }
        }
    }

    /**
     * Serial setup. It needs a cached DailyTask and otherwise closes with a toast. Rows are built
     * on the UI thread here. Assigned sets get the calendar header, and unassigned ones get the
     * serial-day pager.
     */
    private void initFromDailyTask(String dorredexId) {
        if ((dailyTask = (DailyTask) SettingsCache.getInstance().get("DailyTask")) == null) {
            showToast(ResourceUtil.getString(R.string.message_tst_no_task));
            finish();
            return;
        }
        if (taskViews != null && !taskViews.isEmpty()) {
            taskViews.clear();
        }
        loadTaskViews();
        if (isAssigned) {
            bindCalendarHeader();
        } else {
            bindSerialHeader(dorredexId, serialDays);
        }
        initViews();
    }

    /**
     * Back arrow: closes the screen without setting a result. onBackPressed sets RESULT_OK.
     */
    private void bindBackButton() {
        ColorFiltImageView backButton = (ColorFiltImageView) findViewById(R.id.lessonlist_back_btn);
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    /**
     * Serial launch with argu data. A share id switches on draft preview, so bindSerialHeader
     * loads days by share id instead of by dorredex id.
     */
    public static void startSerialWithArgu(Activity activity, boolean isAuto, TaskAssignHelper assignHelper,
            SDorredexArgu argu, DailyTask task, int serialDays, boolean isFromDorreDex, boolean isFromJGUser,
            boolean needAssign) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra("kNeedRequestDorredex", false);
        intent.putExtra(".DorredexId", argu.dorredexId);
        intent.putExtra("snapShotUrl", argu.snapshotUrl);
        intent.putExtra("taskDesc", argu.desc);
        intent.putExtra(".SerialDays", serialDays);
        intent.putExtra("PrevieTitle", argu.title);
        intent.putExtra("kIsAuto", isAuto);
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("isFromDorreDex", isFromDorreDex);
        intent.putExtra("isFromJGUser", isFromJGUser);
        intent.putExtra("isNeedAssign", needAssign);
        intent.putExtra("dorreDexType", eDorredexType.serial.name());
        if (!TextUtils.isEmpty(argu.shareId)) {
            intent.putExtra(".ShareId", argu.shareId);
            intent.putExtra(".IsPreviewDraft", true);
        }
        if (assignHelper != null) {
            CommonUtils.putGroupContext(intent, assignHelper);
        }
        activity.startActivity(intent);
    }

    /**
     * Asks for the dates that have tasks between the first and last day the calendar adapter
     * currently shows, keyed by shareId, so the calendar can mark them.
     */
    private void loadCalendarPoints() {
        String start = calendarAdapter.days.get(0).date;
        SparseArray<LSCalendarView.CalendarDay> days = calendarAdapter.days;
        String end = days.get(days.size() - 1).date;
        AppConfig.services.loading.show();
        ServiceHub.dorredexApi.getUserTaskDates(shareId, "shareId", start, end,
                (response, exception) -> onUserTaskDatesLoaded(response, exception));
    }

    /**
     * After a supplement task's screen closes, the list redraws to show its new state.
     */
    private void onSupplementTaskFinished(boolean success) {
        if (listBinderRef != null) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Serial launch without argu. Title, cover and description start empty and are filled when the
     * dorredex loads.
     */
    public static void startSerial(Activity activity, boolean isAuto, TaskAssignHelper assignHelper, DailyTask task,
            String dorredexId, int serialDays, boolean isFromDorreDex, boolean isFromJGUser, boolean needAssign) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra(".DorredexId", dorredexId);
        intent.putExtra(".SerialDays", serialDays);
        intent.putExtra("PrevieTitle", "");
        intent.putExtra("snapShotUrl", "");
        intent.putExtra("taskDesc", "");
        intent.putExtra("kIsAuto", isAuto);
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("isFromDorreDex", isFromDorreDex);
        intent.putExtra("isFromJGUser", isFromJGUser);
        intent.putExtra("isNeedAssign", needAssign);
        intent.putExtra("dorreDexType", eDorredexType.serial.name());
        if (assignHelper != null) {
            CommonUtils.putGroupContext(intent, assignHelper);
        }
        activity.startActivity(intent);
    }

    /**
     * Status filter menu, for teachers only. The items are added in filterLabels order and the
     * menu closes on each pick.
     */
    private void bindSheetMenu(SheetMenuControllerView menuControllerView) {
        if (!isSearchEnabled()) {
            return;
        }
        menuControllerView.setTaskStyle();
        new SheetMenuDialog.SheetMenuBuilder()
                .addItem(filterLabels[0], false, v -> onAllFilterClick(menuControllerView, v))
                .addItem(filterLabels[1], false, v -> onNoStartFilterClick(menuControllerView, v))
                .addItem(filterLabels[2], false, v -> onRedoFilterClick(menuControllerView, v))
                .addItem(filterLabels[3], false, v -> onReviewFilterClick(menuControllerView, v))
                .addItem(filterLabels[4], false, v -> onDoneFilterClick(menuControllerView, v))
                .addItem(filterLabels[5], false, v -> onWaitStartFilterClick(menuControllerView, v))
                .setStyle(LSSheetMenu.Style.taskStyle)
                .setPadding(AppConfig.appHub.theme.getCurrent().scale(5))
                .setTitle(ResourceUtil.getString(R.string.description_z_tai))
                .setCancelable(false)
                .setCloseOnSelect(true)
                .attach(getBaseActivity(), menuControllerView)
                .show();
    }

    /**
     * Serial or plan preview whose result comes back through the ActivityHost callback. Pressing
     * back reports RESULT_OK, and a finished assignment also reports -1 through onAssignResult.
     */
    public static void startForResult(BaseActivity activity, boolean isAuto, TaskAssignHelper assignHelper,
            DailyTask task, String dorredexId, int serialDays, boolean isFromDorreDex, boolean isFromJGUser,
            boolean isCustomTask, boolean needAssign, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra(".DorredexId", dorredexId);
        intent.putExtra(".SerialDays", serialDays);
        intent.putExtra("kIsAuto", isAuto);
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("isFromDorreDex", isFromDorreDex);
        intent.putExtra("kIsCustomTask", isCustomTask);
        intent.putExtra("isFromJGUser", isFromJGUser);
        intent.putExtra("isNeedAssign", needAssign);
        CommonUtils.putGroupContext(intent, assignHelper);
        activity.startWithCallback(intent, callback);
    }

    /**
     * Picks the player views. The regular list layout has a cover, a title and a layout, and the
     * title is hidden for a dorredex that is not a plan. Serial and supplement layouts use the
     * serial cover and layout with no title view. Both share one container, which the player
     * attaches to.
     */
    private void bindPlayer() {
        if (!isSupplemented && dorredexType != eDorredexType.serial) {
            playerCover = (ImageView) findView(R.id.lesson_list_player);
            playerTitle = (MarqueeTextView) findView(R.id.lesson_title_player);
            playerTitle.setMaxWidth(DensityUtils.dp(250));
            playerLayout = findView(R.id.lesson_list_player_layout);
            playerTitle.setVisibility(dorredexId != null && dorredexType != eDorredexType.plan ? View.GONE : View.VISIBLE);
        } else {
            playerCover = (ImageView) findView(R.id.serial_list_player);
            playerLayout = findView(R.id.serial_player_layout);
        }
        playerContainer = (ViewGroup) findView(R.id.lesson_list_player_container);
        playerLayout.setOnClickListener(v -> onPlayerClick(v));
    }

    /**
     * Redraws the list after a normally opened task reports back.
     */
    private void onTaskFinished(boolean success) {
        if (listBinderRef != null) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Detail launch for a dorredex, returning its result through the ActivityHost callback.
     */
    public static void startDetailForResult(BaseActivity activity, TaskAssignHelper assignHelper, DailyTask task,
            String dorredexId, int serialDays, boolean isFromDorreDex, boolean isFromJGUser, boolean needAssign,
            ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("IsPreviewMode", true);
        intent.putExtra(".DorredexId", dorredexId);
        intent.putExtra(".SerialDays", serialDays);
        intent.putExtra("kIsAsigned", false);
        intent.putExtra("isFromDorreDex", isFromDorreDex);
        intent.putExtra("isFromJGUser", isFromJGUser);
        intent.putExtra("isNeedAssign", needAssign);
        CommonUtils.putGroupContext(intent, assignHelper);
        activity.startWithCallback(intent, callback);
    }

    /**
     * Caches the no-data views and sets the default no-homework message.
     */
    private void bindNoDataView() {
        noDataText = (TextView) findViewById(R.id.bookview_nodata);
        noDataView = (AutoRelativeLayout) findViewById(R.id.no_data_view);
        noDataText.setText(ResourceUtil.getString(R.string.nodata_message_header_no_homework_yet));
        ActivityTracker.applyNoDataStyle(this, noDataText);
    }

    /**
     * SYNC_TASK handler. It applies the synced status, then moves the player back to the playlist
     * position remembered from the last selection, once.
     */
    private void onSyncTaskEvent(int what, Object data) {
        syncTaskElement(data);
        if (playIndex >= 0 && player != null) {
            player.setPlaylistIndex(playIndex);
            playIndex = -1;
        }
    }

    /**
     * Assign menu used when the screen came from a dorredex list.
     */
    private void showAssignMenu(View view, SDorredex target) {
        if (dorredexBinder != null && target != null) {
            dorredexBinder.assign(getBaseActivity(), view, target, dorredexArgu);
        }
    }

    /**
     * In preview mode the header shows the fixed preview title instead of the title extra.
     */
    private void bindGeneralHeader() {
        findView(R.id.lesson_general_header).setVisibility(View.VISIBLE);
        titleView = (TextView) findView(R.id.lessonlist_title_tv);
        titleView.setTypeface(ActivityTracker.getTypeface(this));
        titleView.setText(isPreviewMode ? ResourceUtil.getString(R.string.title_ylrwnr) : title);
    }

    /**
     * Opens the JG assign popup or the regular one, depending on isFromJGUser.
     */
    private void showAssignPopup(View view, SDorredex target, EShowViewType type) {
        if (dorredexBinder != null && target != null) {
            if (isFromJGUser) {
                dorredexBinder.showJgAssignPopup(getBaseActivity(), view, target, type);
            } else {
                dorredexBinder.showAssignPopup(getBaseActivity(), view, target, type);
            }
        }
    }

    /**
     * Serial header. It shows the day count and builds a SerialPager on the prev/next buttons and
     * the lesson-title strip. Each day the pager loads comes back through one of the callbacks
     * below and replaces the task set.
     */
    private void bindSerialHeader(String dorredexId, int serialDaysValue) {
        findView(R.id.lesson_serial_header).setVisibility(View.VISIBLE);
        TextView headTitle = (TextView) findView(R.id.title_head_tv);
        if (isPreviewDraft) {
            headTitle.setText(ResourceUtil.getString(R.string.title_ylrwnr));
        }
        headTitle.setVisibility(View.VISIBLE);
        RecyclerView lessonTitleView = (RecyclerView) findView(R.id.serial_lesson_title);
        lessonTitleView.setVisibility(View.VISIBLE);
        prevDaysButton = findView(R.id.serial_pre_days);
        nextDaysButton = findView(R.id.serial_next_days);
        daysTextView = (TextView) findView(R.id.serial_days_tv);
        serialDaysContainer = (AutoLinearLayout) findView(R.id.serial_days_container);
        daysTextView.setText(String.format(ResourceUtil.getString(R.string.description_gxt_enq_sub_s), serialDaysValue));
        serialDaysContainer.setVisibility(View.VISIBLE);
        SerialPager serialPager = new SerialPager(getBaseActivity(), prevDaysButton, nextDaysButton, lessonTitleView,
                serialDaysValue, null, false);
        if (isPreviewInGroup) {
            // Serial days load from one of three sources: an in-group preview, a draft by share
            // id, or the dorredex.
            serialPager.loadInGroup(dorredexId, mediaId, (serialDay, newDailyTask) -> onSerialDayLoaded(serialDay, newDailyTask));
        } else {
            BiCallback<Integer, DailyTask> loaderCallback =
                    (serialDay, newDailyTask) -> onSerialDayChanged(serialDay, newDailyTask);
            if (isPreviewDraft) {
                serialPager.loadDraft(shareId, true, loaderCallback);
            } else {
                serialPager.load(dorredexId, loaderCallback);
            }
        }
        bindAssignButton();
    }

    /**
     * REFRESH_LIST handler. It redraws only when the list already has rows.
     */
    private void onRefreshListEvent(int what, Object data) {
        if (listBinderRef != null && listBinderRef.getItemCount() > 0) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Done count used in the "(done/cycle)" label. In class mode, for listen, read and watchVideo,
     * it is the local progress count capped at the cycle: 5 plays with a cycle of 3 give 3.
     * Otherwise it is the count stored for the task id in TaskStoryRow, or 0 when there is none.
     */
    private int getDoneCount(int taskIndex, BaseTaskElement element) {
        return AppConfig.session.isClassMode() && (element.getTaskType() == eTaskType.listen
                || element.getTaskType() == eTaskType.read || element.getTaskType() == eTaskType.watchVideo)
                ? Math.min(progressCount(taskIndex, element.getTaskType()), element.getElement().task.cycle)
                : TaskStoryRow.exist(element.getID()) ? TaskStoryRow.getDoneTiems(element.getID()) : 0;
    }

    /**
     * Serial-mode view setup. Events are registered and the player bound before the list is first
     * filled.
     */
    private void initViews() {
        bindBackButton();
        registerEvents();
        bindPlayer();
        refreshTaskList();
        refreshData();
    }

    /**
     * FINISH_TASK handler. A String tag advances only when it matches how this screen was opened
     * (supplement, detail-all or task calendar). An Activity payload always advances.
     */
    private void onSupplementEvent(int what, Object data) {
        if (data instanceof String) {
            if (isSupplemented && data.equals("kIsSupplemented")) {
                goNextTask();
            } else if (fromDetailAll && data.equals("kTaskFromDetailAll")) {
                goNextTask();
            } else if (fromTaskCalendar && data.equals("kFromTaskCalendar")) {
                goNextTask();
            }
        } else if (data instanceof Activity) {
            goNextTask();
        }
    }

    /**
     * Subscribes to the bus codes this screen reacts to. Each init path calls this once before its
     * list shows.
     */
    private void registerEvents() {
        registerEvent(EventCodes.SYNC_TASK, (what, data) -> onSyncTaskEvent(what, data));
        registerEvent(EventCodes.REFRESH_TASK, (what, data) -> onRefreshTaskEvent(what, data));
        registerEvent(EventCodes.REFRESH_LIST, (what, data) -> onRefreshListEvent(what, data));
        registerEvent(EventCodes.FINISH_TASK, (what, data) -> onSupplementEvent(what, data));
        registerEvent(53, (what, data) -> onPractiseEvent(what, data));
        registerEvent(77, (what, data) -> onUnlockEvent(what, data));
        registerEvent(89, (what, data) -> onFinishEvent(what, data));
        registerEvent(33, (what, data) -> onDismissEvent(what, data));
        registerEvent(90, (what, data) -> onCloseDialogEvent(what, data));
        registerEvent(73, (what, data) -> onExitEvent(what, data));
    }

    /**
     * Calendar header for assigned task sets. The serial-day panel shows only in class mode. The
     * start date comes from the "DATE" extra, or today when none is given. Tapping a date reloads
     * tasks, and the week buttons reload marked dates.
     */
    private void bindCalendarHeader() {
        findView(R.id.lesson_serial_header).setVisibility(View.VISIBLE);
        calendarView = (LSCalendarView) findView(R.id.homeworklist_calendar_view);
        calendarView.setVisibility(View.VISIBLE);
        prevDaysButton = findView(R.id.serial_pre_days);
        nextDaysButton = findView(R.id.serial_next_days);
        lessonListView = (RecyclerView) findView(R.id.lessonlist_lessons_view);
        daysTextView = (TextView) findView(R.id.serial_days_tv);
        daysTextView.setText(String.format(ResourceUtil.getString(R.string.description_gxt_enq_sub_s), serialDays));
        serialDaysContainer = (AutoLinearLayout) findView(R.id.serial_days_container);
        serialDaysContainer.setVisibility(AppConfig.session.isClassMode() ? View.VISIBLE : View.GONE);
        String initialDate = getIntent().getStringExtra("DATE");
        if (TextUtils.isEmpty(initialDate)) {
            initialDate = DateUtils.day.today();
        }
        // An ongoing dorredex always opens on today and ignores the DATE extra.
        calendarView.setInitialDate(dorredexStatus != null && dorredexStatus == eDorredexStatus.ongoing
                ? DateUtils.day.today() : initialDate);
        calendarAdapter = new LSCalendarView.CalendarAdapter(true, getBaseActivity());
        calendarAdapter.setMarkEnabled(true);
        calendarView.setAdapter(calendarAdapter);
        prevDaysButton.setOnClickListener(v -> onPreviousDaysClick(v));
        nextDaysButton.setOnClickListener(v -> onNextDaysClick(v));
        String finalInitialDate = initialDate;
        // The start date is captured so that onCalendarItemClick counts serial days from it.
        calendarView.setOnClickItemListener((date, position) -> onCalendarItemClick(finalInitialDate, date, position));
        loadCalendarPoints();
        sheetMenu = (SheetMenuControllerView) findViewById(R.id.spinner_serial_task_search);
        sheetMenu.setVisibility(!isSearchEnabled() ? View.GONE : View.VISIBLE);
        bindSheetMenu(sheetMenu);
    }

    /**
     * Practise-complete event. It acts only when the event comes from this activity, the reporting
     * activity is alive, and its lesson id matches the current task. A read task without pictures
     * finishes reading, and one with pictures is completed like listen or record. A watch task is
     * marked as watched. Any other story task except a lecture is completed through
     * finishListenOrRecordTask.
     */
    private void onPractiseEvent(int what, Object data) {
        if (data instanceof EventData) {
            EventData event = (EventData) data;
            BaseActivity activity = event.getActivity();
            if (taskViews.size() > 0 && getBaseActivity().hashCode() == event.getActivityHash()) {
                BookViewTask task = getCurrentTask();
                if (task != null && activity.isAlive() && event.getLessonId() != null
                        && event.getLessonId().equals(task.getLessonId())) {
                    if (task instanceof ReadTask) {
                        ReadTask readTask = (ReadTask) task;
                        setComeFromFlag(readTask);
                        setLastFlag(readTask);
                        if (!readTask.hasPictures()) {
                            readTask.resetGiveStar();
                            readTask.finishReading(activity, true);
                        } else {
                            finishListenOrRecordTask(activity);
                        }
                    } else if (task instanceof WatchVideoTask) {
                        WatchVideoTask watchVideoTask = (WatchVideoTask) task;
                        setComeFromFlag(watchVideoTask);
                        setLastFlag(watchVideoTask);
                        watchVideoTask.resetGiveStar();
                        watchVideoTask.setReaded(activity, true);
                        LSLogUtils.d("PreviewAndDoTaskActivity ", "  接收视频完成消息：");
                    } else if (!(task instanceof LectureTask) && task instanceof StoryTask) {
                        finishListenOrRecordTask(activity);
                    }
                }
            }
        }
    }

    /**
     * Changes the status filter. The list reloads, and loadPageData reads filterTab, before the
     * playlist is rebuilt from the same filter.
     */
    private void filterByTab(String tab) {
        filterTab = tab;
        if (listBinderRef != null) {
            listBinderRef.reload();
        }
        List<BookViewTask> tasks = filteredTasks = filterTasks(taskViews, tab);
        if (player != null && playlistAdapter != null) {
            player.reloadPlayer();
            playlistAdapter.setData(filteredTasks);
        } else if (tasks != null) {
            showPlayer(null, false);
        }
    }

    /**
     * Supplement-review header: a fixed title and a calendar limited to dates with late tasks,
     * filled by loadDatesFromServer. The week buttons page the calendar, and a date tap loads that
     * day.
     */
    private void bindReviewHeader() {
        findView(R.id.task_review_header).setVisibility(View.VISIBLE);
        titleView = (TextView) findView(R.id.task_review_activity_title_tv);
        titleView.setTypeface(ActivityTracker.getTypeface(this));
        titleView.setText(ResourceUtil.getString(R.string.description_tasks_to_be_completed));
        findView(R.id.lesson_serial_header).setVisibility(View.VISIBLE);
        calendarView = (LSCalendarView) findView(R.id.homeworklist_calendar_view);
        calendarView.setVisibility(View.VISIBLE);
        prevDaysButton = findView(R.id.serial_pre_days);
        nextDaysButton = findView(R.id.serial_next_days);
        lessonListView = (RecyclerView) findView(R.id.lessonlist_lessons_view);
        loadDatesFromServer();
        prevDaysButton.setOnClickListener(v -> onPrevWeekClick(v));
        nextDaysButton.setOnClickListener(v -> onNextWeekClick(v));
        calendarView.setOnClickItemListener((date, position) -> onWeekDateClick(date, position));
        initReviewViews();
    }

    /**
     * Unlock event carrying media ids. Each matching row is unlocked, and then the list redraws.
     */
    private void onUnlockEvent(int what, Object data) {
        if (data instanceof String[]) {
            String[] mediaIds = (String[]) data;
            if (getBaseActivity() != null && getBaseActivity().isAlive() && mediaIds != null) {
                for (String mediaId : mediaIds) {
                    unlockByMediaId(mediaId);
                }
            }
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Review-mode setup. The list fills later, when a calendar date is chosen.
     */
    private void initReviewViews() {
        bindBackButton();
        registerEvents();
        bindPlayer();
    }

    /**
     * Bus-driven close: dismisses the dialog and finishes, but only while this activity is alive.
     */
    private void onFinishEvent(int what, Object data) {
        if (getBaseActivity() != null && getBaseActivity().isAlive()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Sets a row's status area. The branches are checked in this order: supplement rows,
     * class-mode rows, not-started rows outside preview, rows that are done (not redo) or where
     * getTaskDaysHmLeftNew is false, and finally the overdue look. A second pass sets the done
     * marks. The last part writes the action label, with a "(done/cycle)" suffix for unfinished
     * listen, read and watch tasks.
     */
    private void bindItemState(int taskIndex, BookViewTask element, ImageView statusIcon, TextView actionButton,
            TextView durationText, TextView dateText, View infoLayout, TextView badgeView, View progressLayout,
            TextView progressText, ImageView progressIcon, ImageView flagIcon, View itemRoot) {
        BaseTaskElement taskElement = (BaseTaskElement) element;
        boolean isRedo = taskElement.getElement().redoStatus != null
                && taskElement.getElement().redoStatus == eRedoStatus.redo;
        // itemRoot is a mask over the row. It starts visible only for locked rows, and later
        // branches show it for not-started, overdue and done rows.
        itemRoot.setVisibility(taskElement.isLocked() ? View.VISIBLE : View.GONE);
        int maskRes = R.drawable.bg_gray_radius_80_alpha_20px;
        ResourceUtil.setBackground(itemRoot, maskRes);
        if (isSupplemented) {
            if (taskElement.getTaskDaysLeft() >= 0 && (!element.isDone() || isRedo)) {
                if (isRedo) {
                    infoLayout.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(ResourceUtil.getString(R.string.description_need_redo));
                } else {
                    infoLayout.setVisibility(View.INVISIBLE);
                    dateText.setVisibility(View.GONE);
                    dateText.setText(String.format(ResourceUtil.getString(R.string.description_tnwc_enq_s),
                            taskElement.getTaskDaysLeft()));
                }
            } else {
                dateText.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
            }
        } else if (AppConfig.session.isClassMode()) {
            infoLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else if (!taskElement.checkIsStart() && !isPreviewMode) {
            infoLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(taskElement.getTimeNoStart());
            progressText.setTextColor(getResources().getColor(R.color.ls_color_theme));
            ResourceUtil.setBackground(progressIcon, R.drawable.ls_task_not_start);
            ResourceUtil.setBackground(itemRoot, maskRes);
            itemRoot.setVisibility(View.VISIBLE);
            // Only the first not-started row bound since the last page load sets the pending start
            // time and arms the timer.
            if (pendingStartDate == null) {
                pendingStartDate = taskElement.getElement().task.startDateTime;
                startTimerPending = true;
            }
        } else if (element.isDone() && !isRedo || !taskElement.getTaskDaysHmLeftNew(isPreviewMode,
                taskElement.getElement().task.workSupportStatus != eWorkSupportStatusType.none)) {
            if (taskElement.getTaskDaysLeft() >= 0 && (!element.isDone() || isRedo)) {
                if (isRedo) {
                    infoLayout.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(ResourceUtil.getString(R.string.description_need_redo));
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                    dateText.setVisibility(View.VISIBLE);
                    dateText.setText(taskElement.getTimeLimit(isPreviewMode && !isRealData));
                }
            } else {
                dateText.setVisibility(View.GONE);
                infoLayout.setVisibility(View.INVISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        } else {
            infoLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            ResourceUtil.setText(progressText, R.string.message_tst_homework_overdue);
            ResourceUtil.setBackground(progressIcon, R.drawable.ls_task_expired);
            progressText.setTextColor(getResources().getColor(R.color.ls_color_light));
            ResourceUtil.setBackground(itemRoot, maskRes);
            itemRoot.setVisibility(View.VISIBLE);
        }
        // refresh the list once the earliest not-started task begins
        if (pendingStartDate != null && startTimerPending) {
            startTimerPending = false;
            startRefreshTimer(DateUtils.delayMillis(pendingStartDate, AppConfig.services.clock.now()));
        }
        // A done row without review or check and not redo shows just the done mark. Reviewed,
        // checked or redo rows show the matching text or badge.
        if (element.isDone()) {
            if (!taskElement.getElement().hasReview() && !taskElement.getElement().isCheck() && !isRedo) {
                applyTaskStatus(eTaskStatu.done, actionButton);
                durationText.setVisibility(View.GONE);
                badgeView.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
            } else {
                durationText.setVisibility(View.VISIBLE);
                if (isRedo) {
                    applyTaskStatus(eTaskStatu.redo, actionButton);
                    durationText.setVisibility(View.GONE);
                } else if (taskElement.getElement().hasReview()) {
                    applyTaskStatus(eTaskStatu.done, actionButton);
                    ResourceUtil.setText(durationText, R.string.description_ydp);
                    infoLayout.setVisibility(View.VISIBLE);
                    ReviewViewHelper.bindReview(badgeView, taskElement.getElement(), 8);
                } else if (taskElement.getElement().isCheck()) {
                    applyTaskStatus(eTaskStatu.done, actionButton);
                    ResourceUtil.setText(durationText, R.string.description_yjc);
                    badgeView.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                    badgeView.setVisibility(View.GONE);
                    durationText.setVisibility(View.GONE);
                    infoLayout.setVisibility(View.GONE);
                }
            }
            statusIcon.setVisibility(isRedo ? View.GONE : View.VISIBLE);
            ResourceUtil.setBackground(itemRoot, R.drawable.bg_white_radius_60_alpha_20px);
            itemRoot.setVisibility(isRedo ? View.GONE : View.VISIBLE);
        } else {
            statusIcon.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            badgeView.setVisibility(View.GONE);
            // Unfinished rows get a status only after they have started, or in preview. When
            // getTaskDaysHmLeftNew is true the action button is hidden as overdue, and an
            // unfinished practise task reads as practice.
            if (taskElement.checkIsStart() || isPreviewMode) {
                if (!isSupplemented && (!element.isDone() || isRedo) && taskElement.getTaskDaysHmLeftNew(isPreviewMode,
                        taskElement.getElement().task.workSupportStatus != eWorkSupportStatusType.none)) {
                    applyTaskStatus(eTaskStatu.over_due, actionButton);
                } else if (element instanceof BVStoryPractiseTask && !isSupplemented) {
                    applyTaskStatus(eTaskStatu.show, actionButton);
                } else {
                    applyTaskStatus(eTaskStatu.doing, actionButton);
                }
            }
        }
        // Example: an unfinished listen task with cycle 3 and 2 counted plays reads as the button
        // text plus "(2/3)". In preview mode it always reads "(0/3)".
        eTaskType taskType = taskElement.getTaskType();
        if (taskType != eTaskType.listen && taskType != eTaskType.read && taskType != eTaskType.watchVideo
                || element.isDone()) {
            actionButton.setText(ResourceUtil.getString(R.string.button_zzy));
        } else {
            int cycle = taskElement.getElement().task.cycle;
            int doneCount = getDoneCount(taskIndex, taskElement);
            if (isPreviewMode) {
                actionButton.setText(ResourceUtil.getString(R.string.button_zzy)
                        + String.format("(%1$d/%2$d)", 0, cycle));
            } else {
                actionButton.setText(ResourceUtil.getString(R.string.button_zzy)
                        + String.format("(%1$d/%2$d)", doneCount, cycle));
            }
            // In class mode, once the count reaches the cycle the row is treated as done and its
            // action button is hidden, even though the server element is not done.
            if (AppConfig.session.isClassMode() && (taskType == eTaskType.listen || taskType == eTaskType.read
                    || taskType == eTaskType.watchVideo) && doneCount == taskElement.getElement().task.cycle
                    && !isPreviewMode) {
                applyTaskStatus(eTaskStatu.done, actionButton);
            }
        }
    }

    /**
     * Rebuilds the tab groups and selects tab 0 again. With no task set, every list is emptied and
     * the tab strip reloads. It may run on the executor thread, so binding the tab strip is posted
     * to the UI thread.
     */
    private void refreshData() {
        selectedTab = 0;
        if (dailyTask == null) {
            taskGroupList.clear();
            filteredTasks.clear();
            taskViews.clear();
            if (listBinder != null) {
                listBinder.reload();
            }
            return;
        }
        dailyTask.addElements();
        DailyTaskModel model = new DailyTaskModel(dailyTask, isPreviewMode, isAssigned, isDraftAssign);
        taskGroups = model;
        taskGroupList = model.getTaskGroups();
        taskTabs.setSelected(selectedTab);
        runOnUiThread(() -> bindListBinder());
    }

    /**
     * Same close behaviour as onFinishEvent, for another bus code.
     */
    private void onDismissEvent(int what, Object data) {
        if (getBaseActivity() != null && getBaseActivity().isAlive()) {
            if (dialog != null) {
                dialog.dismiss();
            }
            finish();
        }
    }

    /**
     * Finishes the general and plan setups after the background row build, then fills the list and
     * hides loading.
     */
    private void initDefaultViews() {
        registerEvents();
        bindBackButton();
        bindPlayer();
        bindNoDataView();
        refreshTaskList();
        hideLoading();
    }

    /**
     * Bus-driven dialog close that keeps the screen open.
     */
    private void onCloseDialogEvent(int what, Object data) {
        if (getBaseActivity() != null && getBaseActivity().isAlive()) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * The assign button exists only when the launcher asked for it. Plans use their own button id.
     * It shows only for non-teachers that have a group binder. The filter menu is bound in every
     * case.
     */
    private void bindAssignButton() {
        Intent intent = getIntent();
        if (intent.getBooleanExtra("isNeedAssign", false)) {
            ColorFiltButton assignButton = (ColorFiltButton) findView(dorredexType == eDorredexType.plan
                    ? R.id.iv_assign_work_plan : R.id.iv_assign_work_btn);
            assignButton.setOnClickListener(v -> onAssignClick(v));
            assignButton.setVisibility(!AppConfig.session.isTeacher() && dorredexBinder != null ? View.VISIBLE : View.GONE);
        }
        sheetMenu = (SheetMenuControllerView) findViewById(R.id.spinner_task_search);
        sheetMenu.setVisibility(!isSearchEnabled() ? View.GONE : View.VISIBLE);
        bindSheetMenu(sheetMenu);
    }

    /**
     * Closes the dialog and the screen unconditionally, without the alive check the other close
     * handlers use.
     */
    private void onExitEvent(int what, Object data) {
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }

    /**
     * Result of saving the dorredex. On success the server's day counts are copied into the local
     * object before the caller is told and two notifier posts go out. On failure the caller gets
     * null.
     */
    private void onDorredexUpdated(ResultCallback<DorredexResponse> callback, DorredexResponse response,
            Exception exception) {
        hideLoading();
        if (ServiceResponseChecker.checkResult(getBaseActivity(), response, exception,
                ResourceUtil.getString(R.string.message_tst_modify), false)) {
            SDorredex updated = response.dorredex;
            dorredex.days = updated.days;
            dorredex.validDays = updated.validDays;
            callback.onResult(response);
            AppConfig.appHub.notifier.post(34, null);
            AppConfig.appHub.notifier.post(49, null);
        } else {
            callback.onResult(null);
        }
    }

    /**
     * Hiding uses GONE together with alpha 0, and marks the playlist as paused, so the next play
     * of the same item reloads it.
     */
    private void setPlayerVisible(boolean visible) {
        playerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        playerLayout.setAlpha(visible ? 1.0F : 0.0F);
        if (!visible) {
            playlistPaused = true;
        }
    }

    /**
     * Views are looked up again if they were not cached yet. In supplement mode the empty text
     * names the late-task case.
     */
    private void showNoData(boolean isShow) {
        if (noDataView == null || noDataText == null) {
            noDataText = (TextView) findViewById(R.id.bookview_nodata);
            noDataView = (AutoRelativeLayout) findViewById(R.id.no_data_view);
        }
        if (isShow) {
            setTextRes(noDataText, isSupplemented ? R.string.description_no_data_tasks_to_be_completed
                    : R.string.nodata_message_header_no_homework_yet);
            ActivityTracker.applyNoDataStyle(this, noDataText);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A completed assignment passes the same result to the launcher and
     * closes this screen.
     */
    private void onAssignResult(int resultCode, Intent data) {
        if (resultCode == -1) {
            setResult(-1);
            finish();
        }
    }

    /**
     * Edit-and-save dialog for the dorredex. Button labels depend on whether the screen came from
     * a dorredex list. A changed plan shows the local title. Serial dorredexes also allow editing
     * of description and days. originalTitle lets onSave detect a renamed title.
     */
    private void showDorredexDialog() {
        if (dorredex == null) {
            return;
        }
        dialog = new WorkcellDialog(getBaseActivity(), true);
        if (fromAutoLearn) {
            dialog.setLeftButtonText(ResourceUtil.getString(R.string.button_q_xiao));
            dialog.setRightButtonText(ResourceUtil.getString(R.string.description_assign));
        }
        String dialogTitle = dorredex.title;
        if (dorredex.dorredexType == eDorredexType.plan && hasBeenChanged) {
            dialogTitle = title;
        }
        if (isFromDorreDex) {
            dialog.setLeftButtonText(ResourceUtil.getString(R.string.button_bczmb));
            dialog.setRightButtonText(ResourceUtil.getString(R.string.button_save_distribute));
        } else {
            dialog.setLeftButtonText(ResourceUtil.getString(R.string.button_only_save));
            dialog.setRightButtonText(ResourceUtil.getString(R.string.button_decorate_save));
        }
        dialog.setTitleText(dialogTitle);
        dialog.setDescEnabled(false);
        dialog.setRemark(dorredex.remark);
        dialog.setCoverUrl(dorredex.snapshotUrl);
        if (dorredex.dorredexType == eDorredexType.serial) {
            dialog.setDescEnabled(true);
            dialog.setSerialMode(true);
            dialog.setDaysEnabled(true);
            dialog.setDesc(dorredex.desc);
        }
        dialog.setOnDismissListener(di -> onDialogDismiss(di));
        String originalTitle = dialogTitle;
        dialog.setCallback(new WorkcellDialog.Callback() {
            // A null response means the save failed and the dialog stays open. Otherwise it
            // closes, two notifier posts go out and the screen finishes.
            private void onSavedAndClose(DorredexResponse response) {
                if (response != null) {
                    dialog.dismiss();
                    AppConfig.appHub.notifier.post(89, null);
                    AppConfig.appHub.notifier.post(146, dorredex);
                    finish();
                }
            }

            // After a successful save, the assign popup opens anchored to the dialog.
            private void onSaved(DorredexResponse response) {
                if (response != null) {
                    showAssignPopup(dialog.getAnchorView(), dorredex, EShowViewType.right);
                    AppConfig.appHub.notifier.post(146, dorredex);
                }
            }

            // Saves title, remark, cover and, for serial dorredexes only, the description. The
            // title flag is true only when the text differs from the title the dialog opened with.
            @Override
            public void onSave(String newTitle) {
                String desc = dorredex.dorredexType == eDorredexType.serial ? dialog.getDesc() : "";
                updateDorredex(!originalTitle.equals(newTitle), newTitle, dialog.getRemark(), desc,
                        dialog.getCoverUrl(), response -> onSaved(response));
            }

            @Override
            public void onSaveAndClose(String newTitle) {
                String desc = dorredex.dorredexType == eDorredexType.serial ? dialog.getDesc() : "";
                updateDorredex(!originalTitle.equals(newTitle), newTitle, dialog.getRemark(), desc,
                        dialog.getCoverUrl(), response -> onSavedAndClose(response));
            }
        });
        dialog.show();
    }

    /**
     * Only lectures opened in oxford_task mode are marked done. Once the server accepts that, the
     * element is recorded as a done Lecture through onExamResult.
     */
    private void onOxfordResult(eOpenMode openMode, BookViewTask task, int resultCode, Intent data) {
        if (openMode == eOpenMode.oxford_task && resultCode == -1) {
            ((LectureTask) task).setLectureDone(getBaseActivity(), new FinishCallback() {
                @Override
                public void onFinish(boolean success) {
                    if (success) {
                        onExamResult((LectureTask) task, eContentType.Lecture, resultCode, data);
                    }
                }
            });
        }
    }

    /**
     * Assign button handler.
     */
    private void onAssignClick(View v) {
        ClickTracker.onClick(v);
        // Assign goes straight to the assign menu from a dorredex, through the edit dialog when
        // content changed, and to the overview screen otherwise.
        if (isFromDorreDex) {
            showAssignMenu(v, dorredex);
        } else if (hasBeenChanged) {
            showDorredexDialog();
        } else if (dorredex != null) {
            SGroupInfo groupInfo = dorredexBinder != null ? dorredexBinder.getGroupInfo() : null;
            AssignTaskOverviewActivity.start(this, dorredex, groupInfo, true, true,
                    (code, intent) -> onAssignResult(code, intent));
        }
    }

    /**
     * Detail-all launch. The "kTaskFromDetailAll" flag sends onCreate into its own branch whatever
     * ids are present. type must not be null, because its name() is taken.
     */
    public static void startFromDetailAll(ActivityHost host, String title, boolean isPreviewMode, DailyTask task,
            ActivityHost.ActivityResultCallback callback, boolean isAssigned, boolean showPractice, String shareId,
            String date, eDorredexType type) {
        Intent intent = new Intent(host.getContext(), PreviewAndDoTaskActivity.class);
        intent.putExtra("PrevieTitle", title);
        intent.putExtra("IsPreviewMode", isPreviewMode);
        intent.putExtra("kTaskFromDetailAll", true);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("kIsAsigned", isAssigned);
        intent.putExtra("showPractice", showPractice);
        intent.putExtra(".ShareId", shareId);
        intent.putExtra("DATE", date);
        intent.putExtra("dorreDexType", type.name());
        host.launch(intent, callback);
    }

    /**
     * Paper results go through both handlers. Code 10 with an answer id records the answer, and
     * code -1 marks the paper done.
     */
    private void onExamPaperResult(BookViewTask task, int resultCode, Intent data) {
        PaperTask taskView = (PaperTask) task;
        eContentType contentType = eContentType.ExaminationPaper;
        onAnswerResult(taskView, contentType, resultCode, data);
        onExamResult(taskView, contentType, resultCode, data);
    }

    /**
     * Launch from the task calendar. The element is focused when the rows first show, and the
     * calendar tag lets FINISH_TASK events advance to the next task.
     */
    public static void startFromCalendar(ActivityHost host, String title, boolean isPreviewMode,
            boolean fromTaskCalendar, TaskElement element, DailyTask task, ActivityHost.ActivityResultCallback callback,
            boolean isAssigned, boolean showPractice) {
        Intent intent = new Intent(host.getContext(), PreviewAndDoTaskActivity.class);
        intent.putExtra("PrevieTitle", title);
        intent.putExtra("IsPreviewMode", isPreviewMode);
        intent.putExtra("kFromTaskCalendar", fromTaskCalendar);
        intent.putExtra("InitTaskElement", element);
        SettingsCache.getInstance().put("DailyTask", task);
        intent.putExtra("kIsAsigned", isAssigned);
        intent.putExtra("showPractice", showPractice);
        host.launch(intent, callback);
    }

    /**
     * Supplement launch for a given date. No DailyTask is cached, because rows come from the
     * server per date.
     */
    public static void startSupplement(BaseActivity activity, String selectedDate,
            ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        intent.putExtra("DATE", selectedDate);
        intent.putExtra("kIsSupplemented", true);
        activity.startWithCallback(intent, callback);
    }

    /**
     * Opens practice creation with the downloaded material only when the camera permission was
     * granted. The title is passed only together with a zip path.
     */
    private void startAgcCreate(BookViewTask task, String zipPath, boolean isGranted) {
        if (isGranted) {
            CreateAgcActivity.startWithMaterial(getBaseActivity(), (BVStoryPractiseTask) task, null, zipPath,
                    zipPath == null ? null : task.getTitle(), true, null);
        }
    }

    /**
     * Player selection callback. In class mode a play counts toward the selected task's cycle
     * under its row in displayTasks: a row already at 1 is stored as 2. The list redraws, and the
     * position is remembered so a later sync can restore it. `task` is the item captured when the
     * player was created, and it can be null.
     */
    private void onPlaylistItemSelected(BookViewTask task, int selIndex) {
        playIndex = selIndex;
        BaseTaskElement selected = (BaseTaskElement) filteredTasks.get(selIndex);
        if (selected != null) {
            int doneTimes = progressCount(displayTasks.indexOf(selected), selected.getTaskType());
            // Progress is counted only in class mode and only when a task was captured when the
            // player was created. The key uses the task's row in displayTasks.
            if (AppConfig.session.isClassMode() && task != null) {
                progressMap.put(buildProgressKey(displayTasks.indexOf(selected), selected.getTaskType()),
                        new ProgressRecord(task.getLessonId(), serialDayValue, ++doneTimes));
            }
            listBinderRef.notifyChanged();
        }
        if (playIndex >= 0 && player != null) {
            player.setPlaylistIndex(playIndex);
        }
    }

    /**
     * Creates the embedded player on first use. Any app-wide playback is stopped first. The done
     * checker matches ids against displayTasks and always answers false in preview. The cover
     * image shows for auto-learn or when seek and speed are allowed. The panel is opened or closed
     * according to autoOpen on every call, including for an existing player.
     */
    private void showPlayer(final BookViewTask item, boolean autoOpen) {
        if (player == null) {
            AppConfig.player.stop();
            player = new MusicPlayerSubview_H(getBaseActivity(), playerCover, true, this,
                    MusicPlayerPlaylistViewNew.ESpeedPosition.BOTTOM, new DoneChecker() {
                        @Override
                        public boolean isDone(String lessonId, String id) {
                            if (TextUtils.isEmpty(id)) {
                                return false;
                            }
                            boolean isDone = false;
                            for (BaseTaskElement task : displayTasks) {
                                if (id.equals(task.getID())) {
                                    isDone = task.isDone();
                                    break;
                                }
                            }
                            return !isPreviewMode ? isDone : false;
                        }
                    });
            player.attachTo(playerContainer);
            player.setCanSeek(AppConfig.session.config.instExtendConfig.assignmentNeedSpeedAndDrag);
            player.setShowCover(true);
            player.setTitleView(playerTitle);
            if (fromAutoLearn) {
                player.getCoverImageView().setVisibility(View.VISIBLE);
            } else if (AppConfig.session.config.instExtendConfig.assignmentNeedSpeedAndDrag) {
                player.getCoverImageView().setVisibility(View.VISIBLE);
            } else {
                player.getCoverImageView().setVisibility(View.GONE);
            }
            if (playlistAdapter == null) {
                playlistAdapter = new PlaylistAdapter(mContext, selIndex -> onPlaylistIndexSelected(selIndex));
            }
            player.setPlaybackListener(playlistIndex -> onPlaylistItemSelected(item, playlistIndex));
            player.setDownloadListener(new LessonRecorder(true));
            player.bindPlaylist(playlistAdapter);
            player.setActivityContext(mContext);
            playlistAdapter.setData(filteredTasks);
        }
        playerContainer.setVisibility(autoOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the review screen for an existing practise answer, passing the downloaded material
     * when there is one.
     */
    private void sendRecordToDorredex(BVStoryPractiseTask task, TaskElement element, String zipPath) {
        CustomeHomeworkReviewActivity.startReview(mContext, AppConfig.session.user.toSUser(), task.getElement(),
                element.assignmentId, true, new ActivityHost.ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent intent) {
                    }
                }, true, zipPath, zipPath == null ? null : task.getTitle());
    }

    /**
     * Supplement launch without a date. onLateDatesLoaded then starts the calendar on the last
     * available date.
     */
    public static void startSupplementDirect(BaseActivity activity) {
        Intent intent = new Intent(activity, PreviewAndDoTaskActivity.class);
        Bundle extra = new Bundle();
        intent.putExtra("kIsSupplemented", true);
        intent.putExtras(extra);
        activity.startActivity(intent);
    }

    /**
     * Answers always reach the loader. On failure the DailyTask is empty, so the list shows no
     * tasks. serialDay is parsed with Integer.valueOf and must be numeric.
     */
    private void onPreviewAssignmentsLoaded(Context context, BiCallback<Integer, DailyTask> loader, String serialDay,
            AssignmentsResponse response, Exception exception) {
        hideLoading();
        DailyTask newDailyTask = new DailyTask();
        if (ServiceResponseChecker.check(context, response, exception,
                ResourceUtil.getString(R.string.message_tst_homework_preview))) {
            List<SAssignment> assignments = response.assignments;
            if (assignments != null) {
                for (SAssignment assignment : assignments) {
                    newDailyTask.addElements(assignment);
                }
            }
        }
        loader.onCallback(Integer.valueOf(serialDay), newDailyTask);
    }

    /**
     * Unlocks every row whose media id equals the given one. mediaId must not be null, because
     * equals is called on it.
     */
    private void unlockByMediaId(String mediaId) {
        if (taskViews == null) {
            return;
        }
        for (int i = 0; i < taskViews.size(); i++) {
            BaseTaskElement taskElement = taskViews.get(i);
            if (mediaId.equals(taskElement.getMediaId())) {
                taskElement.unlock();
            }
        }
    }

    /**
     * Same flow as onPreviewAssignmentsLoaded for the by-date query, used when no media id is
     * given.
     */
    private void onPreviewAssignmentsLoadedByDate(Context context, BiCallback<Integer, DailyTask> loader,
            String serialDay, AssignmentsResponse response, Exception exception) {
        hideLoading();
        DailyTask newDailyTask = new DailyTask();
        if (ServiceResponseChecker.check(context, response, exception,
                ResourceUtil.getString(R.string.message_tst_homework_preview))) {
            List<SAssignment> assignments = response.assignments;
            if (assignments != null) {
                for (SAssignment assignment : assignments) {
                    newDailyTask.addElements(assignment);
                }
            }
        }
        loader.onCallback(Integer.valueOf(serialDay), newDailyTask);
    }

    /**
     * Lock-icon tap: runs the lock check and redraws on success.
     */
    private void onLockedTaskClick(BaseTaskElement record, View v) {
        ClickTracker.onClick(v);
        WorkcellTaskOpener.checkLocked(getBaseActivity(), record, success -> refreshOnLockCallback(success));
    }

    /**
     * Copies review, redo, status and answer fields from the broadcast TaskElement into each row
     * that is the same task. The scan stops at the first match found at currentIndex, so later
     * duplicates are left unchanged in that case.
     */
    private void syncTaskElement(Object data) {
        for (int j = 0; j < taskViews.size(); j++) {
            if (taskViews.get(j) instanceof BaseTaskElement && data instanceof TaskElement) {
                TaskElement element = (TaskElement) data;
                BaseTaskElement taskElement = taskViews.get(j);
                refreshHolder(taskElement);
                if (taskElement.isSameTask(element)) {
                    taskElement.getElement().review = element.review;
                    taskElement.getElement().audioReviewId = element.audioReviewId;
                    taskElement.getElement().postilCommentId = element.postilCommentId;
                    taskElement.getElement().textReviewId = element.textReviewId;
                    taskElement.getElement().reviewCount = element.reviewCount;
                    taskElement.getElement().redoStatus = element.redoStatus;
                    taskElement.getElement().taskStatus = element.taskStatus;
                    taskElement.getElement().checkStatus = element.checkStatus;
                    taskElement.updateAnswer(element);
                    if (listBinderRef != null) {
                        listBinderRef.notifyChanged();
                    }
                    if (j == currentIndex) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Assignment for one calendar date. An empty or missing assignment clears the tab groups and
     * shows the empty list. Otherwise rows and groups are rebuilt from its elements.
     */
    private void onAssignmentLoaded(SAssignment assignment) {
        hideLoading();
        dailyTask = new DailyTask();
        taskViews.clear();
        if (assignment != null) {
            List<SElement> elements = assignment.elements;
            if (elements != null && !elements.isEmpty()) {
                dailyTask.setElements(assignment.elements);
                refreshData();
                loadTaskViews();
                refreshTaskList();
                return;
            }
        }
        refreshTaskList();
        taskGroupList.clear();
        listBinder.reload();
    }

    /**
     * Late-task dates for the supplement calendar. With no "DATE" extra, the calendar starts on
     * the last date in the returned list. The adapter allows only the returned dates, or any date
     * when the response is null.
     */
    private void onLateDatesLoaded(SupportLateTaskDateResponse response, Exception exception) {
        hideLoading();
        String initialDate = getIntent().getStringExtra("DATE");
        if (ServiceResponseChecker.check(getBaseActivity(), response, exception,
                ResourceUtil.getString(R.string.description_s_jian))) {
            availableDates = response.dateList;
            if (TextUtils.isEmpty(initialDate) && response.dateList.size() > 0) {
                List<String> dateList = response.dateList;
                initialDate = dateList.get(dateList.size() - 1);
            }
        }
        if (!TextUtils.isEmpty(initialDate)) {
            calendarView.setInitialDate(initialDate);
        }
        LSCalendarView.CalendarAdapter adapter = new LSCalendarView.CalendarAdapter(true, getBaseActivity());
        if (response != null) {
            adapter.setAvailableDates(response.dateList);
        }
        calendarView.setAdapter(adapter);
    }

    /**
     * Practise task that already has an answer: fetch the custom material when needed, then open
     * the review for that answer.
     */
    private void shareHomework(BVStoryPractiseTask task, TaskElement element) {
        SShare share = new SShare();
        share.contentType = task.getContentType();
        share.mediaId = task.getContentId();
        checkDownloadAndShare(getBaseActivity(), new StoryLoader.ShareRequest(share),
                zipPath -> sendRecordToDorredex(task, element, zipPath));
    }

    /**
     * Sets the new title, remark, description (serial only) and cover on the local object and
     * sends it to the server. onDorredexUpdated copies back the day counts and tells the caller.
     */
    private void updateDorredex(boolean hasModifyTitle, String newTitle, String remark, String desc,
            String snapshotUrl, ResultCallback<DorredexResponse> callback) {
        // The local dorredex is changed before the request goes out.
        dorredex.title = newTitle;
        dorredex.remark = remark;
        if (dorredex.dorredexType == eDorredexType.serial) {
            dorredex.desc = desc;
        }
        dorredex.snapshotUrl = snapshotUrl;
        dorredex.hasModifyTitle = hasModifyTitle;
        showLoading();
        ServiceHub.dorredexApi.updateDorredex(dorredex,
                (response, exception) -> onDorredexUpdated(callback, response, exception));
    }

    /**
     * Day's assignment for supplement review. Done, non-redo elements stay only when they were
     * completed today. Any failure clears the list.
     */
    private void onAssignmentResponse(AssignmentResponse response, Exception exception) {
        hideLoading();
        if (ServiceResponseChecker.validate(getBaseActivity(), response, exception)) {
            SAssignment assignment = response.assignment;
            if (assignment != null) {
                List<SElement> visibleElements = new ArrayList<>();
                List<SElement> elements = response.assignment.elements;
                if (elements != null) {
                    for (SElement element : elements) {
                        // finished tasks are only listed when they were done today
                        if (element.isDone() && !element.isRedo()) {
                            if (DateUtils.day.isSameDay(element.task.dateDone, DateUtils.day.now())) {
                                visibleElements.add(element);
                            }
                            continue;
                        }
                        visibleElements.add(element);
                    }
                }
                assignment.elements = visibleElements;
                dailyTask = new DailyTask();
                dailyTask.setElements(visibleElements);
                refreshData();
                loadTaskViews();
                refreshTaskList();
            } else {
                clearTasks();
            }
        } else {
            clearTasks();
        }
    }

    /**
     * Row tap. A locked task runs the lock check. Otherwise it is the normal task path with
     * isAutoStart false.
     */
    private void onItemEnterClick(PreviewAndTaskHolder holder, int position, BookViewTask task) {
        if (task.isLocked()) {
            WorkcellTaskOpener.checkLocked(getBaseActivity(), task, success -> onLockedItemResult(success));
        } else {
            onTaskItemClick(holder, position, task, false);
        }
    }

    /**
     * Fills the title, cover and description used by the cover dialog and the assign flow.
     */
    private void onDorredexLoaded(DorredexResponse response, Exception exception) {
        hideLoading();
        if (ServiceResponseChecker.check(getBaseActivity(), response, exception,
                ResourceUtil.getString(R.string.description_hqzynr))) {
            dorredex = response.dorredex;
            snapShotUrl = dorredex.snapshotUrl;
            taskDesc = dorredex.desc;
            title = dorredex.title;
        }
    }

    /**
     * With a stored answer, a two-item menu offers sharing the work or sharing the task, sized 180
     * for Chinese and 220 for other languages. Without one, the task is shared directly with
     * answer id "0" and no content type.
     */
    private void showShareMenu(BaseTaskElement task, PreviewAndTaskHolder holder, View v) {
        ClickTracker.onClick(v);
        if (task.getElement().isAnswerContentIdValid()) {
            SheetMenuDialog.SheetMenuBuilder builder = new SheetMenuDialog.SheetMenuBuilder();
            builder.addAction(ResourceUtil.getString(R.string.button_share_production), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.onClick(view);
                    ShareHelper.shareProduction(PreviewAndDoTaskActivity.this, task.getElement().task.snapShotUrl,
                            task.getElement().answer.contentId, task.getElement().answer.contentType,
                            task.getElement().task.taskId);
                }
            });
            builder.addAction(ResourceUtil.getString(task.getElement().dorredexType == eDorredexType.plan
                    ? R.string.button_fxrw : R.string.button_fxdk), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.onClick(view);
                    ShareHelper.shareTask(PreviewAndDoTaskActivity.this, task.getElement().answer.contentId,
                            task.getElement().answer.contentType, task.getElement().task.taskId);
                }
            });
            builder.setStyle(LSSheetMenu.Style.itemStyle);
            builder.setWidth(AppConfig.appSettings.language == eLan.ch ? 180 : 220);
            builder.attach(getBaseActivity(), holder.shareButton);
            builder.showMenu();
        } else {
            ShareHelper.shareTask(this, "0", eContentType.None, task.getElement().task.taskId);
        }
    }

    /**
     * Marks a read or watch task as last when currentIndex is the final list row: with 5 rows,
     * index 4 is last. The opened screen uses this flag.
     */
    private void setLastFlag(BookViewTask element) {
        if (element instanceof ReadTask) {
            BaseTaskElement readTask = (ReadTask) element;
            if (readTask.getTaskType() != eTaskType.read) {
                return;
            }
            lastInSeries = currentIndex == listBinderRef.getItemCount() - 1;
            readTask.setLast(lastInSeries);
        } else if (element instanceof WatchVideoTask) {
            BaseTaskElement watchVideoTask = (WatchVideoTask) element;
            if (watchVideoTask.getTaskType() != eTaskType.watchVideo) {
                return;
            }
            lastInSeries = currentIndex == listBinderRef.getItemCount() - 1;
            watchVideoTask.setLast(lastInSeries);
        }
    }

    /**
     * Back arrow: finishes without setting a result.
     */
    private void onBackClick(View v) {
        ClickTracker.onClick(v);
        finish();
    }

    /**
     * Tap on a row's share area, with fast repeat taps ignored. A preview without any share id, or
     * a draft preview, shows a local info dialog built from the header fields, with a duration in
     * days unless it is a plan. Otherwise it opens the element's share, or this screen's share id.
     */
    private void onCoverClick(BaseTaskElement task, View v) {
        ClickTracker.onClick(v);
        if (FastClickGuard.isFastClick(v)) {
            return;
        }
        if (isPreviewMode && "0".equals(task.getElement().getShareId()) && TextUtils.isEmpty(shareId)
                || isPreviewDraft) {
            DataItem dataItem = new DataItem("0", title, dorredexType, null, endDate, null, null, null);
            dataItem.setStartDate(startDate);
            dataItem.withCoverUrl(snapShotUrl).withDesc(taskDesc).hideAssignInfo(true);
            if (dorredexType != eDorredexType.plan) {
                dataItem.withDuration("" + serialDays);
            }
            new ItemDialog(mContext).setItem(dataItem).show();
        } else if (!"0".equals(task.getElement().getShareId())) {
            ShareHelper.openShare(getBaseActivity(), task.getElement().getShareId(), false);
        } else if (!TextUtils.isEmpty(shareId)) {
            ShareHelper.openShare(getBaseActivity(), shareId, false);
        }
    }

    /**
     * Tells a read or watch task whether a next task of its kind follows, and which tag to send
     * back when it finishes. The precedence is supplement, then detail-all, then task calendar,
     * which matches the tags onSupplementEvent accepts.
     */
    private void setComeFromFlag(BookViewTask element) {
        if (element instanceof ReadTask) {
            BaseTaskElement readTask = (ReadTask) element;
            if (readTask.getTaskType() != eTaskType.read) {
                return;
            }
            readTask.setHasNextTask(nextReadTaskIndex() != currentIndex);
            readTask.setComeFrom(isSupplemented ? "kIsSupplemented" : fromDetailAll ? "kTaskFromDetailAll"
                    : fromTaskCalendar ? "kFromTaskCalendar" : null);
        } else if (element instanceof WatchVideoTask) {
            BaseTaskElement watchVideoTask = (WatchVideoTask) element;
            if (watchVideoTask.getTaskType() != eTaskType.watchVideo) {
                return;
            }
            watchVideoTask.setHasNextTask(nextWatchVideoTaskIndex() != currentIndex);
            watchVideoTask.setComeFrom(isSupplemented ? "kIsSupplemented" : fromDetailAll ? "kTaskFromDetailAll"
                    : fromTaskCalendar ? "kFromTaskCalendar" : null);
        }
    }

    /**
     * Marks the returned dates on the calendar for the current week. An empty or missing list
     * leaves the existing marks unchanged.
     */
    private void onUserTaskDatesLoaded(UserTaskDateResponse response, Exception exception) {
        AppConfig.services.loading.dismiss();
        if (ServiceResponseChecker.check(getBaseActivity(), response, exception,
                ResourceUtil.getString(R.string.message_tst_get_has_lesson_dates))) {
            String[] points = response.points;
            if (points != null && points.length > 0) {
                if (calendarPoints != null) {
                    calendarPoints.clear();
                }
                calendarPoints.addAll(Arrays.asList(response.points));
                if (calendarPoints.size() > 0) {
                    calendarAdapter.setMarkedDates(calendarPoints, calendarView.getCurrentIndex());
                }
            }
        }
    }

    /**
     * Video button: plays the task's video for the tapped row.
     */
    private void onPlayVideoClick(int taskIndex, View v) {
        ClickTracker.onClick(v);
        playTaskVideo(taskIndex);
    }

    /**
     * Redraws the whole list, not only the given row.
     */
    private void refreshHolder(BaseTaskElement taskElement) {
        if (listBinderRef != null) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Resets the menu text to the default label, not filterLabels[0], and shows all statuses.
     */
    private void onAllFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(ResourceUtil.getString(R.string.description_z_tai));
        filterByTab(FILTER_ALL);
    }

    /**
     * Central dispatch for opening a task. In order: analytics for typed tabs, network check,
     * upload retry, stopping another task's audio, the teacher not-started guard, the overdue
     * path, practise auto start, the lock check, AI and missing-id rejection, then lecture, paper,
     * practise review, in-player listening, and finally opening the task's own screen.
     */
    private void onTaskItemClick(PreviewAndTaskHolder holder, int taskIndex, BookViewTask task, boolean isAutoStart) {
        List<TaskGroup> groups = taskGroupList;
        // Tracking is sent only when the selected tab group carries a task type.
        if (groups != null && groups.get(selectedTab).getTaskType() != null) {
            Analytics.Params params = new Analytics.Params()
                    .put("ls_app_task_card_taskId", TextUtils.isEmpty(task.getID()) ? "-1" : task.getID())
                    .put("ls_app_task_card_taskType", taskGroupList.get(selectedTab).getTaskType().toString());
            CommonApp.services.analytics.track(params);
        }
        if (!NetworkGuard.check()) {
            return;
        }
        // A row still uploading retries its upload instead of opening.
        if (holder.isUploading()) {
            holder.retryUpload(getBaseActivity());
            return;
        }
        if (!task.equals(currentTask) && player != null) {
            player.stopPlayback();
            setPlayerVisible(false);
        }
        if (!isSupplemented) {
            if (task instanceof BaseTaskElement) {
                BaseTaskElement taskElement = (BaseTaskElement) task;
                if (!taskElement.checkIsStart() && AppConfig.session.isTeacher()) {
                    String startDateTime = taskElement.getElement().task.startDateTime;
                    String startTime = DateUtils.time.format(DateUtils.time.parse(startDateTime));
                    ToastUtils.showTimed(getBaseActivity(),
                            ResourceUtil.getString(R.string.message_task_start_time) + startTime, Toast.LENGTH_LONG);
                    return;
                }
                // When getTaskDaysHmLeftNew is true, the task goes through openTask unless
                // StatusHelper reports "check", or a supported late task's selected date is after
                // the share end. autoComplete is set for a "none" status showing the expired
                // label, or for "past_done".
                if (taskElement.getTaskDaysHmLeftNew(isPreviewMode, false)) {
                    if (TextUtils.isEmpty(selectedDate)) {
                        selectedDate = DateUtils.day.today();
                    }
                    String[] status = StatusHelper.getTaskStatus(taskElement.getElement(), selectedDate, true);
                    if (!status[1].equals("check")
                            && (taskElement.getElement().task.workSupportStatus == eWorkSupportStatusType.none
                            || !DateUtils.day.isAfter(selectedDate, taskElement.getElement().dorredexShareEndDateTime))) {
                        openTask(taskElement, status[1].equals("none")
                                && status[0].equals(ResourceUtil.getString(R.string.description_ygq))
                                || status[1].equals("past_done"));
                        return;
                    }
                }
            }
            // Action-button start of a practise task: with an answer it goes to share and review,
            // otherwise to practice.
            if (task instanceof BVStoryPractiseTask && isAutoStart) {
                BVStoryPractiseTask practiseTask = (BVStoryPractiseTask) task;
                TaskElement element = (TaskElement) practiseTask.getElement();
                if (practiseTask.isAnswerValid() && !TextUtils.isEmpty(element.answer.contentId)) {
                    practiseTask.getElement().isPractiseHomework = true;
                    shareHomework(practiseTask, element);
                } else {
                    startPractiseTask(practiseTask);
                }
                return;
            }
        }
        // checkLocked returns true when the task is locked and it has taken over the flow,
        // redrawing on success.
        if (WorkcellTaskOpener.checkLocked(getBaseActivity(), task, success -> onLockCheckResult(success))) {
            return;
        }
        if (task instanceof AITaskElement) {
            ToastUtils.show(getBaseActivity(), ResourceUtil.getString(R.string.message_tst_qysjbtj));
            return;
        }
        // Outside preview, a task without a task id cannot be opened.
        if (!isPreviewMode && ((BaseTaskElement) task).getElement().task.taskId == null) {
            showToast(ResourceUtil.getString(R.string.message_qtccxjr));
            return;
        }
        if (task instanceof LectureTask) {
            BaseTaskElement taskElement = (BaseTaskElement) task;
            if (task.isDone() && taskElement.getElement().isCheck()) {
                ConfirmDialog.showDialog(getBaseActivity(), ResourceUtil.getString(R.string.title_t_shi),
                        ResourceUtil.getString(R.string.message_task_done_look_other_please),
                        ResourceUtil.getString(R.string.button_q_ding), v -> onEmptyClick(v));
                return;
            }
            // Lectures that are done and checked only show a notice.
            eOpenMode openMode = eOpenMode.oxford_task;
            // In preview mode, or with a dorredex id, lectures open in oxford_preview.
            // onOxfordResult records completion only in oxford_task mode.
            if (isPreviewMode || !TextUtils.isEmpty(dorredexId)) {
                openMode = eOpenMode.oxford_preview;
            }
            eOpenMode mode = openMode;
            WorkcellTaskOpener.openLecture(getBaseActivity(), openMode, task,
                    (code, intent) -> onOxfordResult(mode, task, code, intent));
            return;
        }
        if (task instanceof PaperTask) {
            WorkcellTaskOpener.openPaper(getBaseActivity(), task, isPreviewMode,
                    (code, intent) -> onExamPaperResult(task, code, intent));
            return;
        }
        if (task instanceof BVStoryPractiseTask && !isAutoStart) {
            BVStoryPractiseTask practiseTask = (BVStoryPractiseTask) task;
            TaskElement element = (TaskElement) practiseTask.getElement();
            if (practiseTask.isAnswerValid() && !TextUtils.isEmpty(element.answer.contentId)) {
                practiseTask.getElement().isPractiseHomework = true;
                CustomeHomeworkReviewActivity.startReview(mContext, AppConfig.session.user.toSUser(),
                        practiseTask.getElement(), element.assignmentId, true,
                        (code, intent) -> onReviewResult(code, intent), true, null, null);
                return;
            }
        }
        // Listen tasks open the player if its panel is hidden. If the panel is already visible, it
        // is collapsed.
        if (task.defaultShowType() == eBVShowType.Listen) {
            if (playerContainer.getVisibility() != View.VISIBLE) {
                showPlayer(task, true);
            } else {
                refreshPlaylist();
            }
        }
        updateSerialPanel(task);
        currentIndex = taskIndex;
        // Listen tasks with audio play in place, tasks with only video open their screen, and
        // tasks with neither get a toast. All other task kinds open their own screen.
        if (task.defaultShowType() == eBVShowType.Listen) {
            if (!task.hasAudio() && !task.hasVideo()) {
                showToast(ResourceUtil.getString(R.string.message_tst_the_type_does_not_support_grinding_ears));
            } else if (task.hasAudio()) {
                startListenPlayback(taskIndex, task);
            } else {
                startTaskActivity(task, null);
            }
        } else {
            startTaskActivity(task, null);
        }
    }

    /**
     * Sheet-menu handler: shows label 1 and filters by the not-started key.
     */
    private void onNoStartFilterClick(SheetMenuControllerView menuControllerView, View v) {
        ClickTracker.onClick(v);
        menuControllerView.setText(filterLabels[1]);
        filterByTab(FILTER_NO_START);
    }

    /**
     * Related-lesson button. A locked relation goes through its own check, and otherwise the first
     * related lesson's video plays.
     */
    private void onRelatedClick(BaseTaskElement recordTask, View v) {
        ClickTracker.onClick(v);
        if (recordTask.isRelatedLock()) {
            WorkcellTaskOpener.checkRelatedLocked(getBaseActivity(), recordTask,
                    success -> refreshOnRelatedCallback(success));
        } else {
            loadRelatedLesson(recordTask.getLessonId(), recordTask.getLessonContentType());
        }
    }

    /**
     * Ignores startIndex and count and returns every row at once. Tab 0, or no groups, means all
     * types. pendingStartDate is reset so the coming bind pass picks the earliest not-started row
     * again.
     */
    @Override
    public void loadPageData(int startIndex, int count, DataPageCallback<BookViewTask> callback) {
        List<TaskGroup> groups = taskGroupList;
        if (groups != null && selectedTab != 0) {
            displayTasks = TaskElementFactory.filterByType(taskViews, groups.get(selectedTab).getTaskType(), filterTab);
        } else {
            displayTasks = TaskElementFactory.filterByType(taskViews, eTaskType.all, filterTab);
        }
        List<BookViewTask> pageData = new ArrayList<>(displayTasks);
        showNoData(pageData.size() == 0);
        pendingStartDate = null;
        callback.onLoaded(pageData, null);
    }

    /**
     * A media id selects the per-media query, used for in-group previews. Without one the share's
     * assignments are queried by serial day. Both answers reach the loader as a DailyTask.
     */
    public void loadDailyTasksForDate(Context context, String shareId, String mediaId, String serialDay,
            BiCallback<Integer, DailyTask> loader) {
        showLoading();
        if (mediaId != null) {
            ServiceHub.dorredexApi.getAssignments(shareId, mediaId, serialDay,
                    (response, exception) -> onPreviewAssignmentsLoaded(context, loader, serialDay, response, exception));
        } else {
            ServiceHub.dorredexApi.getAssignmentsByDate(shareId, serialDay,
                    (response, exception) -> onPreviewAssignmentsLoadedByDate(context, loader, serialDay, response,
                            exception));
        }
    }

    /**
     * Only custom content types need a download. Every other type gets a null path at once. Custom
     * content first asks for storage permission, then downloads.
     */
    public void checkDownloadAndShare(BaseActivity activity, StoryLoader.ShareRequest request,
            ResultCallback<String> callback) {
        if (!isCustomContent(request.contentType)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        PermissionHelper.instance.notifyGranted(activity,
                isGranted -> onDownloadConfirmed(callback, activity, request, isGranted));
    }

    /**
     * Loads the real assignment for one date. An empty date means today. The player is stopped and
     * hidden first, because its rows are about to change. selectedDate is remembered for the
     * overdue checks in onTaskItemClick.
     */
    public void loadTasksForDate(String date) {
        if (player != null) {
            player.stopPlayback();
        }
        playerLayout.setVisibility(View.INVISIBLE);
        playerCover.setVisibility(View.INVISIBLE);
        selectedDate = date;
        if (TextUtils.isEmpty(date)) {
            selectedDate = DateUtils.day.today();
        }
        AssignmentLoader assignmentLoader = new AssignmentLoader(shareId);
        assignmentLoader.load(getBaseActivity(), 0, 999, selectedDate, selectedDate,
                assignment -> onAssignmentLoaded(assignment));
    }

    /**
     * Fetches the dates that still have late tasks. onLateDatesLoaded builds the calendar from
     * them.
     */
    public void loadDatesFromServer() {
        showLoading();
        ServiceHub.dorredexApi.getLateTaskDates((response, exception) -> onLateDatesLoaded(response, exception));
    }

    /**
     * Only dates in the late-date list are queried. Any other date shows the empty state.
     */
    public void loadDayTasks(String date) {
        playerCover.setVisibility(View.INVISIBLE);
        if (availableDates != null && availableDates.contains(date)) {
            showLoading();
            ServiceHub.dorredexApi.getAssignment(0, 0, date,
                    (response, exception) -> onAssignmentResponse(response, exception));
        } else {
            clearTasks();
        }
    }

    /**
     * Replaces any earlier timer with one that reloads the list after `delay` ms. bindItemState
     * passes the time left until the earliest not-started task begins, so that row changes state
     * without user input.
     */
    void startRefreshTimer(long delay) {
        releaseTimer();
        refreshTimer = new DelayedRunner();
        refreshTimer.schedule(() -> postTimerRefresh(), delay);
    }

    /**
     * Reloads through loadPageData. It does nothing before the list binder exists.
     */
    public void reloadList() {
        if (listBinderRef != null) {
            listBinderRef.reload();
        }
    }

    /**
     * Pauses rather than stops the player, and drops the timer so no reload fires after close.
     */
    @Override
    public void finish() {
        if (player != null) {
            player.pausePlayback();
        }
        releaseTimer();
        super.finish();
    }

    /**
     * Reports RESULT_OK to result-based launchers on a hardware back press.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    /**
     * Keeps the screen on, reads the mode extras, and picks the setup. onCreate chooses the layout
     * from these extras: the supplement and detail-all flags, the dorredex and share ids, and the
     * dorredex type.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!SessionGuard.isValid(this)) {
            finish();
        }
        setContentView(R.layout.activity_do_task_preview);
        // Supplement mode reads none of the dorredex extras below, so they keep their defaults.
        isSupplemented = getIntent().getBooleanExtra("kIsSupplemented", false);
        fromDetailAll = getIntent().getBooleanExtra("kTaskFromDetailAll", false);
        needRequestDorredex = getIntent().getBooleanExtra("kNeedRequestDorredex", true);
        if (!isSupplemented) {
            dorredexBinder = CommonUtils.getGroupContext(getIntent(), TaskAssignHelper.class);
            dorredexId = getIntent().getStringExtra(".DorredexId");
            isFromDorreDex = getIntent().getBooleanExtra("isFromDorreDex", false);
            isFromJGUser = getIntent().getBooleanExtra("isFromJGUser", false);
            dorredexArgu = (SDorredexArgu) getIntent().getSerializableExtra("KsworkcellArgu");
            String type = getIntent().getStringExtra("dorreDexType");
            if (!TextUtils.isEmpty(type)) {
                // valueOf throws IllegalArgumentException for a name that is not an eDorredexType
                // constant.
                dorredexType = eDorredexType.valueOf(type);
            }
            dorredexStatus = (eDorredexStatus) getIntent().getExtras().getSerializable("kDorredexStatus");
            newVersionDetails = getIntent().getBooleanExtra("NewVersionViewingDetails", false);
            isRealData = getIntent().getBooleanExtra("realData", false);
            shareId = getIntent().getStringExtra(".ShareId");
            isPreviewDraft = getIntent().getBooleanExtra(".IsPreviewDraft", false);
        }
        // The tab strip binder and its controller are created before any setup path, because
        // refreshData uses both.
        categoryRecycler = (RecyclerView) findView(R.id.activity_edit_task_category_rv);
        listBinder = new RecyclerViewBinder<>(getBaseActivity(), categoryRecycler,
                new DefDividerItemDecoration(getBaseActivity(), 0, 0,
                        getResources().getDimensionPixelOffset(R.dimen.px_20), false),
                1, 1);
        taskTabs = new TaskTabController();
        taskTabs.setSingleSelect(true);
        // Display extras are read after the dorredex extras and before the fetch and setup
        // decisions.
        readIntentExtras(getIntent());
        // Fetched only when the launcher did not supply the dorredex data itself.
        if (needRequestDorredex && dorredexId != null) {
            loadDorredex(dorredexId);
        }
        // Launches with neither a dorredex id nor a share id, and detail-all launches, use the
        // supplement, detail-all or general layout. A plan dorredex uses the plan layout.
        // Everything else is treated as a serial dorredex.
        if (dorredexId == null && shareId == null || fromDetailAll) {
            if (isSupplemented) {
                bindReviewHeader();
            } else if (fromDetailAll) {
                if (dorredexType == eDorredexType.plan) {
                    initPlanIntent(getIntent());
                } else {
                    bindBackButton();
                    registerEvents();
                    bindPlayer();
                    bindCalendarHeader();
                    refreshData();
                }
            } else {
                bindGeneralHeader();
                loadDailyTaskFromIntent(getIntent());
                bindAssignButton();
            }
        } else if (dorredexType == eDorredexType.plan) {
            initPlanIntent(getIntent());
        } else {
            serialMode = true;
            initFromDailyTask(dorredexId);
        }
    }

    /**
     * On Android N and N_MR1 a non-root task is moved to the front when needsMoveToFront is set.
     * The player, the playlist adapter, the dialog and the shared hub state are then released.
     */
    @Override
    protected void onDestroy() {
        int sdk = Build.VERSION.SDK_INT;
        if ((sdk == Build.VERSION_CODES.N || sdk == Build.VERSION_CODES.N_MR1) && !isTaskRoot() && needsMoveToFront) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.moveTaskToFront(getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
        }
        taskIdViews.clear();
        taskIdViews = null;
        super.onDestroy();
        if (listBinderRef != null) {
            listBinderRef = null;
        }
        if (player != null) {
            player.stopPlayback();
            player.onReleaseResources();
            player = null;
        }
        playlistAdapter = null;
        AppConfig.appHub.clear();
        handler = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Stops the pending refresh. The next resume reloads the list through the session refresh, and
     * binding re-arms the timer.
     */
    @Override
    protected void onPause() {
        releaseTimer();
        super.onPause();
    }

    /**
     * Refreshes the session on each resume and reloads the list when the answer arrives, whatever
     * the outcome.
     */
    @Override
    protected void onResume() {
        ServiceHub.accountApi.refreshSession((response, exception) -> onSessionRefreshed(response, exception));
        super.onResume();
    }

    /**
     * Draws one row. The group title appears on the first row and wherever the title differs from
     * the row above. The index reads "n/total" with n highlighted. Lock, share, tag colors, the
     * cached badge and the status area (through bindItemState) are set. Video and related buttons
     * follow the task's content.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void bindItem(PreviewAndTaskHolder holder, int taskIndex, BookViewTask element) {
        BaseTaskElement taskElement = (BaseTaskElement) listBinderRef.getItem(taskIndex);
        // Example: rows 0 to 2 all titled "A" show the title only on row 0. A row titled "B" at
        // index 3 shows it again.
        boolean showTitle = !TextUtils.isEmpty(taskElement.getElement().title) && (taskIndex == 0
                || !taskElement.getElement().title.equals(
                ((BaseTaskElement) listBinderRef.getItem(taskIndex - 1)).getElement().title));
        holder.titleText.setText(showTitle ? String.format("%s", taskElement.getElement().title) : "");
        holder.titleDivider.setVisibility(showTitle ? View.VISIBLE : View.INVISIBLE);
        holder.bindTask(taskIndex, element);
        holder.lockIcon.setVisibility(element.isLocked() ? View.VISIBLE : View.GONE);
        holder.actionButton.setVisibility(element.isLocked() ? View.GONE : View.VISIBLE);
        int position = taskIndex + 1;
        SpannableString spannableIndex = StringStyler.highlight(
                String.format("%d/%d", position, displayTasks.size()), String.valueOf(position),
                getResources().getColor(R.color.ls_color_gray), ActivityTracker.scaleSize(24), true);
        holder.indexText.setText(spannableIndex);
        if (taskElement.getElement().dorredexType == eDorredexType.serial) {
            holder.nameText.setText(StringStyler.withIcon(
                    ResourceUtil.getString(R.string.button_title_clockin) + " | " + element.getTitle(),
                    ResourceUtil.getDrawable(R.drawable.ls_task_clockin_icon)));
        } else {
            holder.nameText.setText(element.getTitle());
        }
        holder.lockIcon.setOnClickListener(v -> onLockedTaskClick(taskElement, v));
        listBinderRef.setOnItemClickListener((itemHolder, itemPosition, item) -> onItemEnterClick(itemHolder,
                itemPosition, item));
        if (AppConfig.session.config.instExtendConfig.isHiddenTaskTypeTag) {
            holder.typeTagLayout.setVisibility(View.GONE);
        } else {
            holder.typeTagLayout.setVisibility(View.VISIBLE);
        }
        holder.typeText.setText(ResourceUtil.getTaskTypeName(taskElement.getTaskType()));
        holder.typeText.setBackground(getMiddleBackground(taskElement.getTaskType()));
        holder.leftBg.setBackground(getLeftBackground(taskElement.getTaskType()));
        holder.rightBg.setBackground(getRightBackground(taskElement.getTaskType()));
        // Only done, non-redo tasks keep the share button. Its text says share work when an answer
        // exists, and share task otherwise.
        if (element instanceof BaseTaskElement) {
            BaseTaskElement shareTask = (BaseTaskElement) element;
            boolean isRedo = shareTask.getElement().redoStatus != null
                    && shareTask.getElement().redoStatus == eRedoStatus.redo;
            if (AppConfig.session.isClassMode() && isPreviewMode) {
                holder.shareButton.setVisibility(View.GONE);
            } else {
                holder.shareButton.setVisibility(View.VISIBLE);
            }
            if (shareTask.getElement().isDone() && !isRedo) {
                holder.shareButton.setVisibility(View.VISIBLE);
            } else {
                holder.shareButton.setVisibility(View.GONE);
            }
            if (shareTask.getElement().isAnswerContentIdValid()) {
                holder.shareText.setText(ResourceUtil.getString(R.string.button_f_xiang));
                holder.shareIcon.setVisibility(View.VISIBLE);
            } else {
                holder.shareText.setText(ResourceUtil.getString(shareTask.getElement().dorredexType == eDorredexType.plan
                        ? R.string.button_fxrw : R.string.button_fxdk));
                holder.shareIcon.setVisibility(View.GONE);
            }
            holder.shareButton.setOnClickListener(v -> showShareMenu(shareTask, holder, v));
            holder.shareArea.setOnClickListener(v -> onCoverClick(shareTask, v));
        }
        // The badge for a task id is created once and reparented into this holder, replacing the
        // container's first child. Errors here are logged so the rest of the row still binds.
        try {
            String taskId = taskElement.getElement().task.taskId;
            if (this.taskIdViews.containsKey(taskId)) {
                holder.badgeView = this.taskIdViews.get(taskId);
            } else {
                TextView badgeView = new TextView(holder.itemView.getContext());
                int badgeSize = DensityUtils.dp(8);
                RelativeLayout.LayoutParams badgeLayoutParams = new AutoRelativeLayout.LayoutParams(badgeSize, badgeSize);
                badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                badgeView.setLayoutParams(badgeLayoutParams);
                holder.badgeView = badgeView;
                this.taskIdViews.put(taskId, badgeView);
            }
            ViewGroup badgeParent = (ViewGroup) holder.badgeView.getParent();
            if (badgeParent != null) {
                badgeParent.removeView(holder.badgeView);
            }
            holder.badgeContainer.removeViewAt(0);
            holder.badgeContainer.addView(holder.badgeView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        bindItemState(taskIndex, element, holder.statusIcon, holder.actionButton, holder.durationText, holder.dateText,
                holder.infoLayout, holder.badgeView, holder.progressLayout, holder.progressText, holder.progressIcon,
                holder.flagIcon, holder.itemRoot);
        // The video button shows only for non-exam, non-dubbing tasks that have video. A related
        // button under a lock icon is not clickable.
        BaseTaskElement recordTask = taskElement;
        holder.videoButton.setVisibility(recordTask.defaultShowType() != eBVShowType.Exam
                && recordTask.defaultShowType() != eBVShowType.VideoDubbing && recordTask.hasVideo()
                ? View.VISIBLE : View.GONE);
        holder.videoButton.setOnClickListener(v -> onPlayVideoClick(taskIndex, v));
        if (recordTask.hasRelated()) {
            holder.relatedButton.setVisibility(View.VISIBLE);
            holder.relatedButton.setOnClickListener(v -> onRelatedClick(recordTask, v));
            if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                holder.relatedButton.setClickable(false);
            } else {
                holder.relatedButton.setClickable(true);
            }
        } else {
            holder.relatedButton.setVisibility(View.GONE);
        }
        holder.bindElement(recordTask.getElement(), getBaseActivity());
        holder.setOnDetailClick(() -> onTaskDetailClick(recordTask));
        // The new detail view hides date, share and duration.
        if (newVersionDetails) {
            holder.dateText.setVisibility(View.GONE);
            holder.shareButton.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.INVISIBLE);
        }
        // While the button reads the upload-again text, no new tap handler is attached.
        if (!ResourceUtil.getString(R.string.description_upload_again).equals(holder.actionButton.getText())) {
            holder.actionButton.setOnClickListener(v -> onEnterClick(holder, taskIndex, recordTask, v));
        }
    }

    /**
     * Applies a status to the action button. Done and overdue hide it, redo shows it, and doing,
     * not started and show set its text. bindItem makes the button visible for unlocked rows
     * before this runs.
     */
    public void applyTaskStatus(eTaskStatu status, TextView view) {
        switch (status) {
            case doing:
                view.setText(ResourceUtil.getString(R.string.button_zzy));
                break;
            case no_start:
                view.setText(ResourceUtil.getString(R.string.description_wks));
                break;
            case done:
            case over_due:
                view.setVisibility(View.GONE);
                break;
            case redo:
                view.setVisibility(View.VISIBLE);
                break;
            case show:
                ResourceUtil.setText(view, R.string.description_practice);
                break;
            default:
                break;
        }
    }

    /**
     * Detail tap opens the task screen without a forced show type.
     */
    private void onTaskDetailClick(BaseTaskElement taskElement) {
        startTaskActivity(taskElement, null);
    }

    /**
     * Key for progressMap: the serial day, a bar, then the row index and the task type's string.
     * For example, day 2, row 3 gives "2|3" followed by the type.
     */
    private String buildProgressKey(int taskIndex, eTaskType taskType) {
        return serialDayValue + "|" + taskIndex + taskType;
    }

    /**
     * Counted plays for the row on the current serial day, or 0 when none are recorded.
     */
    private int progressCount(int taskIndex, eTaskType taskType) {
        return progressMap.get(buildProgressKey(taskIndex, taskType)) == null
                ? 0 : progressMap.get(buildProgressKey(taskIndex, taskType)).count;
    }

    /**
     * Plays the first related lesson's video and stops the embedded player so the two do not
     * overlap. An empty result shows a toast.
     */
    private void loadRelatedLesson(String lessonId, eContentType contentType) {
        ServiceHub.lessonApi.getRelated(lessonId, new ResponseCallback<RelatedLessonResponse>() {
            @Override
            public void onResponse(RelatedLessonResponse response, Exception exception) {
                if (ServiceResponseChecker.check(getBaseActivity(), response, exception,
                        ResourceUtil.getString(R.string.message_tst_hqkwxx))) {
                    ArrayList<RelatedLesson> lessons = response.lessons;
                    if (lessons != null && lessons.size() > 0) {
                        SSimpleLesson lesson = response.lessons.get(0);
                        TxVideoPLayerActivity.start(mContext, null, lesson.videoUrl, null, null,
                                new VideoCompletionCallback() {
                                    @Override
                                    public void onCompletion() {
                                        super.onCompletion();
                                    }
                                }, contentType);
                        if (player != null) {
                            player.stopPlayback();
                            playerLayout.setVisibility(View.INVISIBLE);
                            playerCover.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        showToast(ResourceUtil.getString(R.string.description_jjkbcz));
                    }
                }
            }
        });
    }

    /**
     * The tab strip is not paged: every group is returned in one call.
     */
    private void loadTabPage(int startIndex, int count, DataPageCallback callback) {
        callback.onLoaded(taskGroupList, null);
    }

    /**
     * Reload after the session refresh.
     */
    private void onSessionRefreshed(ServiceResponse response, Exception exception) {
        reloadList();
    }

    /**
     * After activation of a locked task, the list reloads to show the unlocked state.
     */
    private void onUnlockResult(boolean success) {
        reloadList();
    }

    /**
     * Result path for supplement task screens.
     */
    private void onPreviewTaskResult(BookViewTask task, int resultCode, Intent data) {
        handleTaskResult(task, resultCode, data);
    }

    /**
     * Result path for normally opened task screens.
     */
    private void onDetailTaskResult(BookViewTask task, int resultCode, Intent data) {
        handleTaskResult(task, resultCode, data);
    }

    /**
     * REFRESH_TASK handler. It applies the same sync as SYNC_TASK without restoring the playlist
     * position.
     */
    private void onRefreshTaskEvent(int what, Object data) {
        syncTaskElement(data);
    }

    /**
     * Null and non-element tasks count as neither read nor watch.
     */
    private boolean isReadOrWatchTask(BookViewTask task) {
        boolean isReadOrWatch = false;
        if (task == null) {
            return false;
        }
        if (task instanceof BaseTaskElement) {
            BaseTaskElement taskElement = (BaseTaskElement) task;
            if (taskElement.getTaskType() == eTaskType.read || taskElement.getTaskType() == eTaskType.watchVideo) {
                isReadOrWatch = true;
            }
        }
        return isReadOrWatch;
    }

    /**
     * The status filter is for teachers only.
     */
    private boolean isSearchEnabled() {
        return AppConfig.session.isTeacher();
    }

    /**
     * The start time of a not-started task has passed, so the list reloads and rows change state.
     */
    private void onTimerFired() {
        reloadList();
    }

    /**
     * Redraws the list after the lock check from onTaskItemClick succeeds.
     */
    private void onLockCheckResult(boolean success) {
        if (success) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * The timer callback moves to the UI thread before touching the list.
     */
    private void postTimerRefresh() {
        runOnUiThread(() -> onTimerFired());
    }

    private static void onEmptyClick(View v) {
    }

    private static void onDialogDismiss(DialogInterface dialogInterface) {
    }

    private static void onReviewResult(int resultCode, Intent data) {
    }

    private static void onPlaylistIndexSelected(int index) {
    }

    /**
     * Asks for the camera before practice creation starts with the material.
     */
    private void requestCameraPermission(BookViewTask task, String zipPath) {
        PermissionHelper.instance.requestPermissions(getBaseActivity(), new String[]{Manifest.permission.CAMERA},
                isGranted -> startAgcCreate(task, zipPath, isGranted));
    }

    /**
     * Redraws after the lock-icon check succeeds.
     */
    private void refreshOnLockCallback(boolean success) {
        if (success) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Redraws after a locked row tap clears its check.
     */
    private void onLockedItemResult(boolean success) {
        if (success) {
            listBinderRef.notifyChanged();
        }
    }

    /**
     * Redraws after the related-lesson lock check succeeds.
     */
    private void refreshOnRelatedCallback(boolean success) {
        if (success) {
            listBinderRef.notifyChanged();
        }
    }

    @Override
    public PreviewAndTaskHolder createViewHolder(ViewGroup parent, int viewType) {
        return new PreviewAndTaskHolder(parent, viewType);
    }

    @Override
    public boolean isReadyToPlay() {
        return false;
    }

    @Override
    public void showMessage(String message) {
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
    }

    /**
     * Collapses the player panel. onTaskItemClick calls this when a listen task is tapped while
     * the panel is open.
     */
    @Override
    public void refreshPlaylist() {
        playerContainer.setVisibility(View.GONE);
    }

    /**
     * Types whose content is downloaded before practice or review: custom tasks, solvent, the two
     * AGC kinds and custom answers.
     */
    public boolean isCustomContent(eContentType contentType) {
        return contentType == eContentType.CustomTask || contentType == eContentType.Solvent
                || contentType == eContentType.Agc || contentType == eContentType.AgcShow
                || contentType == eContentType.CustomAnswer;
    }

    /**
     * Row statuses passed to applyTaskStatus. check has no branch there and leaves the button as
     * it is.
     */
    enum eTaskStatu {
        no_start,
        doing,
        done,
        check,
        redo,
        over_due,
        show
    }

    /**
     * Value in progressMap. Only count is read back, through progressCount. lessonId and serialDay
     * are stored with it.
     */
    public static final class ProgressRecord {
        public String lessonId;
        public int serialDay;
        public int count;

        public ProgressRecord(String lessonId, int serialDay, int count) {
            this.lessonId = lessonId;
            this.serialDay = serialDay;
            this.count = count;
        }
    }
}
