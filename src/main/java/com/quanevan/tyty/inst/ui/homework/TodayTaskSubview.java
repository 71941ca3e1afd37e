/*
 * Shows a day's homework as a row of task-type tabs above a list of task cards, and routes taps to
 * the matching way of opening each task. The tab index and the activity's filterStatus choose
 * which of allTasks land in visibleTasks, which loadTasks feeds to listBinder and bindHolder
 * draws. currentIndex marks the task last opened; goToNextTask, finishCurrentTask and the
 * read/watch next and last flags rely on it. Events registered on the host activity, a delay timer
 * for not-yet-started tasks, and the download chain through LessonLoadCallback all feed redraws
 * back into listBinder.
 */
package com.quanevan.tyty.inst.ui.homework;

import helper.DelayTimer;
import app.common.FastClickGuard;
import app.common.PermissionHelper;
import app.common.ToastUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import adapter.SelectionAdapter;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.model.eSCoreType;
import com.quanevan.service.media.model.RelatedLesson;
import com.quanevan.service.media.model.RelatedLessonResponse;
import com.quanevan.service.media.model.SElmAnswer;
import com.quanevan.service.media.model.SElmTask;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskStatus;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eWorkSupportStatusType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eOpenMode;
import com.quanevan.service.social.model.eRedoStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.activity.TxVideoPLayerActivity;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.LoadingDialog.BookLoadingProgress;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.eEvalutionType;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.service.social.model.eOpenType;
import com.quanevan.tyty.common.model.bookview.ResourceUtils;
import com.quanevan.tyty.common.model.bookview.task.BVStoryPractiseTask;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;
import com.quanevan.tyty.common.model.bookview.task.BookTask;
import com.quanevan.tyty.common.model.bookview.task.CustomTaskElement;
import com.quanevan.tyty.common.model.bookview.task.ExamTask;
import com.quanevan.tyty.common.model.bookview.task.ExaminationPaperTask;
import com.quanevan.tyty.common.model.bookview.task.OxfordTask;
import com.quanevan.tyty.common.model.bookview.task.ReadTask;
import com.quanevan.tyty.common.model.bookview.task.RecordTask;
import com.quanevan.tyty.common.model.bookview.task.StoryTask;
import com.quanevan.tyty.common.model.bookview.task.TaskElementFactory;
import com.quanevan.tyty.common.model.bookview.task.TaskGroup;
import com.quanevan.tyty.common.model.bookview.task.WatchVideoTask;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.common.provider.table.TaskStoryRow;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.TaskStatusHelper;
import com.quanevan.tyty.inst.customView.widget.DefDividerItemDecoration;
import com.quanevan.tyty.inst.ui.books.lessonlist.PreviewAndTaskHolder;
import com.quanevan.tyty.inst.ui.books.ShareHelper;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.CustomTaskExplainActivity;
import com.zhy.autolayout.AutoRelativeLayout;

import analytics.TrackEvent;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dialog.ConfirmDialog;

import display.ActivityTracker;
import net.NetworkGuard;
import display.SpanUtils;

import download.DownloadConfig;

import events.EventKeys;
import events.TaskEvent;

import player.PlayerListener;

import resources.ResourceUtil;

import review.ReviewBadge;

import density.DensityUtils;

import story.LockChecker;
import story.StoryLoader;

import ui.base.BaseSubview;

import tracking.ClickTracker;

import dorredex.TaskOpener;

public class TodayTaskSubview extends BaseSubview implements UserSelectable<ResourceUtils>,
        SelectionAdapter<ResourceUtils, PreviewAndTaskHolder> {
    /**
     * Selection state for the tab row. It is set to single-select in initViews and kept in step
     * with tabIndex by onItemSelected.
     */
    private tabs.TaskTabController sortHelper;
    /**
     * Binds taskFilters to the tab RecyclerView. Its loader returns the whole filter list in one
     * call, whatever page is asked for.
     */
    private RecyclerViewBinder taskBinder;

    /**
     * Host activity, cast from the constructor's context, so only a TodayTaskActivity can be
     * passed at runtime. It holds filterStatus, the player container and the item callbacks used
     * by onTaskClick.
     */
    private TodayTaskActivity activity;
    /**
     * One TaskGroup per tab. loadTasks treats index 0 as every type and reads the type of any
     * other index from here.
     */
    private List<TaskGroup> taskFilters;

    /**
     * Every task given to the constructor. visibleTasks is filtered from it, and onTaskChanged and
     * unlockTasksByMedia update its elements in place.
     */
    private List<BaseTaskElement> allTasks;

    private boolean fromCalendar;
    private TextView noDataText;
    /**
     * Binds the task cards. This subview serves as both its loader (loadTasks) and its adapter
     * (createViewHolder, bindHolder). It is created on the first refreshList and set to null in
     * onDestroyView, so most callers check it for null first.
     */
    private RecyclerViewBinder<ResourceUtils, PreviewAndTaskHolder> listBinder;
    private RecyclerView recyclerView;
    private AutoRelativeLayout noDataView;
    /**
     * Day key written by onTaskClick just before it is passed to TaskStatusHelper.getStatus.
     */
    private String todayDateKey;
    /**
     * Set when bindTaskStatus records lastStartTime, and cleared once a delay timer is scheduled,
     * so a recorded start time schedules one timer.
     */
    private boolean startPending;
    private DelayTimer delayTimer;

    /**
     * List position to scroll to on the next refreshList. -1 means no scroll, and the value goes
     * back to -1 after it is used.
     */
    private int initialPosition = -1;
    /**
     * Selected tab. 0 shows every task type.
     */
    int tabIndex = 0;
    private List<BaseTaskElement> visibleTasks = new ArrayList<>();


    /**
     * startDateTime of the first not-started task bound since the last loadTasks, which resets it
     * to null.
     */
    private String lastStartTime = null;
    /**
     * One dot TextView per taskId, so a recycled holder shows the same dot view for the same task.
     */
    private HashMap<String, TextView> timeViews = new HashMap<>();

    /**
     * Position in visibleTasks of the task last opened from the list or by goToNextTask. It can
     * run one past the end; getCurrentTask clamps it.
     */
    int currentIndex = 0;



    /**
     * Stores the data only; views are built later in initViews. An initialPosition below 0 means
     * the first refreshList does not scroll.
     */
    public TodayTaskSubview(BaseActivity context, List<TaskGroup> taskFilters, List<BaseTaskElement> tasks, int initialPosition, boolean fromCalendar) {
        super(context, R.layout.subview_do_today_task);
        this.activity = (TodayTaskActivity) context;
        this.allTasks = tasks;
        this.taskFilters = taskFilters;
        this.initialPosition = initialPosition;
        this.fromCalendar = fromCalendar;
    }




    /**
     * Looks up the empty-state views and sets their text and style without touching visibility.
     * updateEmptyView later shows or hides them.
     */
    private void showEmptyView() {
        noDataText = (TextView) findViewById(R.id.bookview_nodata);
        noDataView = (AutoRelativeLayout) findViewById(R.id.no_data_view);
        noDataText.setText(ResourceUtil.getStringById(R.string.nodata_message_header_no_homework_yet));
        ActivityTracker.applyTextStyle(getBaseActivity(), noDataText);
    }

    private void updateEmptyView(boolean isEmpty){
        // Looks the views up again when either reference is still null, so this can run before
        // showEmptyView.
        if (noDataView == null || noDataText == null){
            noDataText = (TextView) findViewById(R.id.bookview_nodata);
            noDataView = (AutoRelativeLayout) findViewById(R.id.no_data_view);
        }

        if (isEmpty){
            setTextRes(noDataText, R.string.nodata_message_header_no_homework_yet);
            ActivityTracker.applyTextStyle(getBaseActivity(), noDataText);
            noDataView.setVisibility(View.VISIBLE);
        }else {
            noDataView.setVisibility(View.GONE);
        }
    }

    public void reload() {
        // Redraws the bound rows through notifyChanged, while refresh calls listBinder.refresh.
        listBinder.notifyChanged();
    }

    public List<BaseTaskElement> getVisibleTasks() {
        return visibleTasks;
    }

    /**
     * Applies the status filter and also passes the tag to the activity's onPlaylistSearch.
     * applyFilter alone only stores the tag and refreshes.
     */
    public void changeFilter(String tag) {
        applyFilter(tag);
        activity.onPlaylistSearch(tag);
    }

    public void applyFilter(String tag) {
        // filterStatus is kept on the activity, and loadTasks reads it on the next refresh.
        activity.filterStatus = tag;
        refresh();
    }

    @Override
    protected void initViews() {
        // Build order: the tab binder and its selection first, then the task list through
        // refreshList, then event handlers, so listBinder exists before any handler is registered.
        super.initViews();
        RecyclerView viewById = (RecyclerView) findViewById(R.id.activity_edit_task_category_rv);
        taskBinder = new RecyclerViewBinder<>(getBaseActivity(), viewById, new DefDividerItemDecoration(getBaseActivity(), 0, 0, getBaseActivity().getResources().getDimensionPixelOffset(R.dimen.px_20), false),
                1, 1);

        sortHelper = new tabs.TaskTabController();
        sortHelper.setSingleSelect(true);

        showEmptyView();
        // The tab loader ignores paging and returns taskFilters in a single load with no error.
        taskBinder.bind((pageIndex, pageSize, callback) -> {
            callback.onLoaded(taskFilters, null);
        }, sortHelper, -1);
        taskBinder.setOnItemClickListener((holder, position,item)  ->{
            onItemSelected(holder,position,item);
        } );

        // The tab is selected before the first refresh, so the first drawn tab row already shows
        // tabIndex as chosen.
        sortHelper.setSelected(tabIndex);
        taskBinder.refresh();

        refreshList();
        registerEvents();
    }



    /**
     * Creates and starts listBinder on first use, with this subview as loader and adapter, and
     * only refreshes it later. After that it applies any pending initialPosition scroll once.
     */
    private void refreshList(){
        if (recyclerView == null){
            recyclerView = (RecyclerView) findViewById(R.id.lessonlist_lessons_view);
        }

        if (listBinder == null) {
            listBinder = new RecyclerViewBinder<>(getBaseActivity(), recyclerView, null, 1, 1);

            listBinder.bind(this, this, -1);
            listBinder.start();
        }else {
            listBinder.refresh();
        }

        recyclerView.setVisibility(View.VISIBLE);
        if (initialPosition >= 0) {
            listBinder.scrollToPosition(initialPosition, false);
            // Clearing the position makes the scroll one-shot, so later refreshList calls do not
            // jump again.
            initialPosition = -1;
        }
    }

    /**
     * Tab tap. initialPosition is set to 0 so the filtered list scrolls to its top. tabIndex is
     * stored for loadTasks, and the tab row is redrawn to show the new selection.
     */
    private void onItemSelected(RecyclerView.ViewHolder viewHolder, int i, Object o) {
        initialPosition = 0;
        int index = i;
        tabIndex = index;
        sortHelper.setSelected(tabIndex);

        refreshList();
        taskBinder.notifyChanged();

    }
    @Override
    public void onDestroyView() {
        // Clears and drops the dot cache, drops listBinder and stops any pending start-time timer
        // before the base teardown.
        timeViews.clear();
        timeViews = null;

        if (listBinder != null) {
            listBinder = null;
        }
        releaseTimer();

        super.onDestroyView();
    }
    @Override
    public void onPause() {
        // Stops the pending start-time timer. onResume's refresh rebinds the cards, and
        // bindTaskStatus can then schedule a new one.
        releaseTimer();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes at once, and again when the session refresh answers, whatever its response or
        // error, since both lambda arguments are ignored.
        refresh();

        ServiceHub.session.refresh((rsp, ex) -> {
            refresh();
        });
        super.onResume();
    }
    @Override
    public void onDetachView() {
        super.onDetachView();
    }

    public void refresh() {
        if (listBinder != null) {
            listBinder.refresh();
        }
    }



    @Override
    public void onVisibilityChanged(boolean visibility) {
        super.onVisibilityChanged(visibility);
    }

    /**
     * Replaces any running timer with one that refreshes the list after leftTime milliseconds. The
     * timer's runnable hands the refresh to runOnUi.
     */
    void startDelayTimer(long leftTime) {
        releaseTimer();
        delayTimer = new DelayTimer();
        delayTimer.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUi(() -> refresh());
            }
        }, leftTime);
    }

    /**
     * Cancels and releases the timer and sets the field to null, so a second call does nothing.
     */
    private void releaseTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer.release();
            delayTimer = null;
        }
    }


    /**
     * Filters allTasks by the selected tab's type and the activity's filterStatus, and stores the
     * result in visibleTasks. For tab 0 or no filters, the type is eTaskType.all; with tabIndex 2,
     * the type comes from taskFilters.get(2). The filtered list is returned as one page, and
     * pageIndex and pageSize are ignored.
     */
    @Override
    public void loadTasks(int pageIndex, int pageSize, ListCallback<ResourceUtils> callback) {
        if (taskFilters!=null && tabIndex!=0) {
            visibleTasks = TaskElementFactory.filter(allTasks, taskFilters.get(tabIndex).getTaskType(), activity.filterStatus);
        }else{
            visibleTasks = TaskElementFactory.filter(allTasks, eTaskType.all, activity.filterStatus);
        }
        List<ResourceUtils> lst = new ArrayList<>();
        lst.addAll(visibleTasks);
        // The empty view is shown exactly when the filter leaves no task.
        updateEmptyView(lst.size() == 0);
        // Clears the tracked start time, so the bind pass that follows can record the first
        // not-started task again.
        lastStartTime = null;
        callback.onLoaded(lst, null);
    }

    @Override
    public PreviewAndTaskHolder createViewHolder(ViewGroup parent, int viewType) {
        return new PreviewAndTaskHolder(parent, viewType);
    }

    /**
     * Binds one card: group title, lock state, the "n/total" index, title, type tag, share
     * controls, review dot, status through bindTaskStatus, video and related buttons, upload
     * state, and click handlers. The task is read back from listBinder by position, and the
     * previous item is read too, to decide on the group title.
     */
    @Override
    public void bindHolder(PreviewAndTaskHolder holder, int position, ResourceUtils itemData) {

        BaseTaskElement task = (BaseTaskElement) listBinder.getItem(position);

        // A group title shows only on the first card of a run that shares the same non-empty
        // element title. For example, titles A, A, B show titles at positions 0 and 2 only.
        boolean shouldShowTitle = false;
        if (!TextUtils.isEmpty(task.getElement().title)) {
            if (position == 0) {
                // 第一个，需要显示
                shouldShowTitle = true;
            } else {
                shouldShowTitle = !task.getElement().title.equals(((BaseTaskElement) listBinder.getItem(position - 1)).getElement().title);
            }
        }
        holder.titleText.setText(shouldShowTitle ? String.format("%s", task.getElement().title) : "");
        // INVISIBLE keeps the title row's space when no title is shown.
        holder.titleLayout.setVisibility(shouldShowTitle ? View.VISIBLE : View.INVISIBLE);

        holder.setItem(0, itemData);
        holder.lockLayout.setVisibility(itemData.isLocked() ? View.VISIBLE : View.GONE);
        holder.doTaskButton.setVisibility(itemData.isLocked() ? View.GONE : View.VISIBLE);
        // For position 2 among ten visible tasks, the text is "3/10". The position number "3" is
        // passed to SpanUtils.highlight with the gray color and ActivityTracker.scale(24).
        String str1 = String.format("%d/%d", position + 1, visibleTasks.size());
        String strBig = String.valueOf(position + 1);
        int color1 =getBaseActivity(). getResources().getColor(R.color.ls_color_gray);
        SpannableString sp = SpanUtils.highlight(str1, strBig,
                color1, ActivityTracker.scale(24), true);
        holder.indexText.setText(sp);

        // Serial dorredex tasks get the button_title_clockin text, a separator and an icon in
        // front of the title.
        if (task.getElement().dorredexType == eDorredexType.serial) {
            holder.taskTitleText.setText(SpanUtils.withImage(ResourceUtil.getStringById(R.string.button_title_clockin) + " | " + itemData.getTitle(), ResourceUtil.getDrawableById(R.drawable.ls_task_clockin_icon)));
        } else {
            holder.taskTitleText.setText(itemData.getTitle());
        }

        holder.lockLayout.setOnClickListener(view -> onLockedClick(task, view));
        // The list-wide click listener is installed again on every bind, each time with the same
        // handler.
        listBinder.setOnItemClickListener((holder1, position1, itemData1) -> onItemClick(holder1, position1, itemData1));

        // The institution setting only hides the type tag. Its text and drawables are still set
        // below.
        if (AppConfig.account.institution.instExtendConfig.isHiddenTaskTypeTag){
            holder.typeTagLayout.setVisibility(View.GONE);
        }else {
            holder.typeTagLayout.setVisibility(View.VISIBLE);
        }
        holder.typeTagText.setText(ResourceUtil.getTaskTypeName(task.getTaskType()));
        holder.typeTagText.setBackground(getTaskTypeMiddleDrawable(task.getTaskType()));
        holder.typeTagLeft.setBackground(getTaskTypeLeftDrawable(task.getTaskType()));
        holder.typeTagRight.setBackground(getTaskTypeRightDrawable(task.getTaskType()));

        // Share controls apply to BaseTaskElement items. The more button ends up visible only for
        // done tasks that are not in redo state.
        if (itemData instanceof BaseTaskElement) {
            final BaseTaskElement task1 = (BaseTaskElement) itemData;
            boolean redo = task1.getElement().redoStatus != null && task1.getElement().redoStatus == eRedoStatus.redo;
            holder.shareMoreButton.setVisibility(View.VISIBLE);
            View showWorkMore = holder.shareMoreButton;
            if (task1.getElement().isDone() && !redo) {
                showWorkMore.setVisibility(View.VISIBLE);
            } else {
                showWorkMore.setVisibility(View.GONE);
            }

            // With a valid answer content id, the share text uses button_f_xiang and shows the
            // arrow. Otherwise, the label depends on whether the dorredex type is plan, and the
            // arrow is hidden.
            if (task1.getElement().isAnswerContentIdValid()) {
                holder.shareText.setText(ResourceUtil.getStringById( R.string.button_f_xiang));
                holder.shareArrow.setVisibility(View.VISIBLE);
            } else {
                holder.shareText.setText(ResourceUtil.getStringById( task1.getElement().dorredexType == eDorredexType.plan ? R.string.button_fxrw : R.string.button_fxdk));

                holder.shareArrow.setVisibility(View.GONE);
            }
            holder.shareMoreButton.setOnClickListener(view -> onShareMenu(task1, holder, view));
            holder.viewShareButton.setOnClickListener(view -> onShareClick(task1, view));
        }
        // The cached dot view for this taskId is detached from any earlier parent and then becomes
        // this holder's dotContainer child. Exceptions here are only printed, so the rest of the
        // bind still runs.
        try {
            String taskId = task.getElement().task.taskId;
            if (!timeViews.containsKey(taskId)) {
                holder.dotView = new TextView(holder.itemView.getContext());
                int lenth = 8;
                lenth = DensityUtils.toPx(lenth);
                // The dot is a square of DensityUtils.toPx(8) on each side, pinned to the
                // container's top right corner.
                AutoRelativeLayout.LayoutParams l = new AutoRelativeLayout.LayoutParams(lenth, lenth);
                l.addRule(AutoRelativeLayout.ALIGN_PARENT_TOP);
                l.addRule(AutoRelativeLayout.ALIGN_PARENT_RIGHT);
                holder.dotView.setLayoutParams(l);
                timeViews.put(taskId, holder.dotView);
            } else {
                holder.dotView = timeViews.get(taskId);
            }
            if (holder.dotView != null) {
                ViewGroup parent = (ViewGroup) holder.dotView.getParent();
                if (parent != null) {
                    parent.removeView(holder.dotView);
                }
            }

            // Removes the single earlier child at index 0 before adding this task's dot.
            if (holder.dotContainer.getChildCount() > 0) {
                holder.dotContainer.removeViewAt(0);
            }
            holder.dotContainer.addView(holder.dotView);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }


        // Must run before the check at the end of this method, because it rewrites doTaskButton's
        // text, and that text decides whether the click listener is replaced.
        bindTaskStatus(position, itemData, holder.doneIcon, holder.doTaskButton, holder.reviewStatusText, holder.timeLimitText, holder.timeLayout, holder.dotView, holder.statusLayout, holder.statusText, holder.statusIcon, holder.dLockView, holder.maskView);


        // The video button shows only for tasks with video whose default show type is neither Exam
        // nor VideoDubbing. Its listener is set either way.
        if (task.defaultShowType() != eBVShowType.Exam && task.defaultShowType() != eBVShowType.VideoDubbing && task.hasVideo()) {
            holder.videoButton.setVisibility(View.VISIBLE);
        } else {
            holder.videoButton.setVisibility(View.GONE);
        }
        holder.videoButton.setOnClickListener(view -> onVideoClick(position, view));

        if (task.hasRelated()) {
            holder.relatedButton.setVisibility(View.VISIBLE);
            holder.relatedButton.setOnClickListener(view -> onRelatedClick(task, view));
            // The related button stays visible on locked cards but cannot be clicked while the
            // lock layout is shown.
            holder.relatedButton.setClickable(holder.lockLayout.getVisibility() != View.VISIBLE);
        } else {
            holder.relatedButton.setVisibility(View.GONE);
        }


        // The upload state bound here is what holder.isUploading reports when onTaskClick checks
        // it before opening anything.
        holder.bindUpload(task.getElement(), getBaseActivity());
        holder.setOnStartListener(() -> startTask(task, null));

        // When the button shows the description_upload_again text, its existing listener is left
        // in place instead of opening the task.
        if (!ResourceUtil.getStringById(R.string.description_upload_again).equals(holder.doTaskButton.getText())) {
            holder.doTaskButton.setOnClickListener((v) -> {
                onDoTaskClick(holder, position, task, v);
            });
        }
    }

    // Shows the start / deadline / review state of a task card and its progress counter
    private void bindTaskStatus(int position, ResourceUtils itemData, ImageView doneIcon, TextView doTaskButton,
                                TextView reviewStatusText, TextView timeLimitText, View timeLayout, TextView dotView,
                                View statusLayout, TextView statusText, ImageView statusIcon, ImageView lockIcon,
                                View maskView) {
        // First, one of four cases sets the time and status area: times hidden by the account, not
        // started, done or still in time, or overdue. Next, the done/not-done block sets the
        // action button, review text, icon and mask. Last, the button text is set, sometimes with
        // a counter. Later steps overwrite visibility set by earlier ones.
        BaseTaskElement task = (BaseTaskElement) itemData;
        boolean redo = task.getElement().redoStatus != null && task.getElement().redoStatus == eRedoStatus.redo;
        // Locked tasks start with the gray mask. Later branches may change the mask drawable or
        // its visibility.
        maskView.setVisibility(task.isLocked() ? View.VISIBLE : View.GONE);
        int grayMaskBg = R.drawable.bg_gray_radius_80_alpha_20px;
        ResourceUtil.setBackgroundById(maskView, grayMaskBg);
        if (AppConfig.account.hidesTaskTime()) {
            timeLayout.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.GONE);
        } else if (!task.checkIsStart()) {
            timeLayout.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusText.setText(task.getTimeNoStart());
            statusText.setTextColor(getBaseActivity().getResources().getColor(R.color.ls_color_theme));
            ResourceUtil.setBackgroundById(statusIcon, R.drawable.ls_task_not_start);
            ResourceUtil.setBackgroundById(maskView, grayMaskBg);
            maskView.setVisibility(View.VISIBLE);
            // Only the first not-started task bound after a load is recorded, since lastStartTime
            // stays set until loadTasks clears it.
            if (lastStartTime == null) {
                lastStartTime = task.getElement().task.startDateTime;
                startPending = true;
            }
        } else if (itemData.isDone() && !redo || !task.getTaskDaysHmLeftNew(false,
                task.getElement().task.workSupportStatus != eWorkSupportStatusType.none)) {
            // A time row shows only when getTaskDaysLeft is zero or more for a task that is still
            // to do or to redo. Redo shows the description_need_redo text instead of the time
            // limit.
            if (task.getTaskDaysLeft() >= 0 && (!itemData.isDone() || redo)) {
                if (redo) {
                    timeLayout.setVisibility(View.VISIBLE);
                    timeLimitText.setVisibility(View.VISIBLE);
                    timeLimitText.setText(ResourceUtil.getStringById(R.string.description_need_redo));
                    statusLayout.setVisibility(View.GONE);
                } else {
                    statusLayout.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                    timeLimitText.setVisibility(View.VISIBLE);
                    timeLimitText.setText(task.getTimeLimit(false));
                }
            } else {
                timeLimitText.setVisibility(View.GONE);
                timeLayout.setVisibility(View.INVISIBLE);
                statusLayout.setVisibility(View.GONE);
            }
        } else {
            timeLayout.setVisibility(View.INVISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            ResourceUtil.setTextById(statusText, R.string.message_tst_homework_overdue);
            ResourceUtil.setBackgroundById(statusIcon, R.drawable.ls_task_expired);
            statusText.setTextColor(getBaseActivity().getResources().getColor(R.color.ls_color_light));
            ResourceUtil.setBackgroundById(maskView, grayMaskBg);
            maskView.setVisibility(View.VISIBLE);
        }
        String startTime = lastStartTime;
        // startPending makes a recorded start time schedule a single timer rather than one per
        // bind.
        if (startTime != null && startPending) {
            startPending = false;
            // refresh the list once the earliest not-started task begins
            startDelayTimer(DateUtils.millisUntil(startTime, AppConfig.global.serverClock.now()));
        }
        // For a done task with no review, no check and no redo, the button is hidden along with
        // the review text, dot and time row. Otherwise, redo shows the button, a review shows
        // description_ydp with the badge dot, and a check shows description_yjc.
        if (itemData.isDone()) {
            if (!task.getElement().hasReview() && !task.getElement().isCheck() && !redo) {
                setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.done, doTaskButton);
                reviewStatusText.setVisibility(View.GONE);
                dotView.setVisibility(View.GONE);
                timeLayout.setVisibility(View.GONE);
            } else {
                reviewStatusText.setVisibility(View.VISIBLE);
                if (redo) {
                    setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.redo, doTaskButton);
                    reviewStatusText.setVisibility(View.GONE);
                } else if (task.getElement().hasReview()) {
                    setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.done, doTaskButton);
                    ResourceUtil.setTextById(reviewStatusText, R.string.description_ydp);
                    timeLayout.setVisibility(View.VISIBLE);
                    // The reviewed case is the only one here that hands the dot to ReviewBadge
                    // instead of hiding it.
                    ReviewBadge.bind(dotView, task.getElement(), 8);
                } else if (task.getElement().isCheck()) {
                    setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.done, doTaskButton);
                    ResourceUtil.setTextById(reviewStatusText, R.string.description_yjc);
                    dotView.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    doTaskButton.setVisibility(View.GONE);
                    dotView.setVisibility(View.GONE);
                    reviewStatusText.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.GONE);
                }
            }
            // Done cards get the done icon and a white mask, except in redo, where both are
            // hidden.
            doneIcon.setVisibility(redo ? View.GONE : View.VISIBLE);
            ResourceUtil.setBackgroundById(maskView, R.drawable.bg_white_radius_60_alpha_20px);
            maskView.setVisibility(redo ? View.GONE : View.VISIBLE);
        } else {
            doneIcon.setVisibility(View.GONE);
            reviewStatusText.setVisibility(View.GONE);
            dotView.setVisibility(View.GONE);
            // For a started task that is not done, the same time check as above chooses between
            // "show" for BVStoryPractiseTask, "doing" for other tasks, and over_due, which hides
            // the button.
            if (task.checkIsStart()) {
                if (itemData.isDone() && !redo || !task.getTaskDaysHmLeftNew(false,
                        task.getElement().task.workSupportStatus != eWorkSupportStatusType.none)) {
                    if (itemData instanceof BVStoryPractiseTask) {
                        setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.show, doTaskButton);
                    } else {
                        setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.doing, doTaskButton);
                    }
                } else {
                    setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.over_due, doTaskButton);
                }
            }
        }
        // Listen, read and watchVideo tasks that are not done get a counter. With 2 done of cycle
        // 3, the text is button_zzy followed by "(2/3)". Every other case gets the plain
        // button_zzy text, even when the button is hidden.
        eTaskType taskType = task.getTaskType();
        if (taskType != eTaskType.listen && taskType != eTaskType.read && taskType != eTaskType.watchVideo
                || itemData.isDone()) {
            doTaskButton.setText(ResourceUtil.getStringById(R.string.button_zzy));
        } else {
            int cycle = task.getElement().task.cycle;
            int doneCount = getDoneCount(position, task);
            doTaskButton.setText(ResourceUtil.getStringById(R.string.button_zzy)
                    + String.format("(%1$d/%2$d)", doneCount, cycle));
            // When the account hides task times, a full counter such as 3 of 3 sets the done
            // status, which hides the button.
            if (AppConfig.account.hidesTaskTime() && (taskType == eTaskType.listen || taskType == eTaskType.read
                    || taskType == eTaskType.watchVideo) && doneCount == task.getElement().task.cycle) {
                setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu.done, doTaskButton);
            }
        }
    }

    /**
     * The button path into onTaskClick with isDoTaskBtn true. A tap on the card itself arrives
     * through onItemClick with false.
     */
    private void onDoTaskClick(PreviewAndTaskHolder holder, int position, BaseTaskElement task, View v) {
        ClickTracker.onClick(v);
        onTaskClick(holder, position, task, true);
    }

    /**
     * Chooses how to open a task, in this order: analytics, network and upload guards, start time,
     * the TaskStatusHelper route through openTask, practice-story button handling, unlock, the
     * book and missing-id guards, then Oxford, exam paper, review, or player and startTask. Each
     * step that opens or refuses the task returns.
     */
    private void onTaskClick(PreviewAndTaskHolder holder, int position, ResourceUtils itemData, boolean isDoTaskBtn) {
        List<TaskGroup> filters = taskFilters;
        // Analytics are sent only when the selected tab has a task type. An empty item id is sent
        // as "-1".
        if (filters != null && filters.get(tabIndex).getTaskType() != null) {

            TrackEvent.EventParams params = new TrackEvent.EventParams().put("ls_app_task_card_taskId", TextUtils.isEmpty(itemData.getID()) ? "-1" : itemData.getID())
                    .put("ls_app_task_card_taskType", taskFilters.get(tabIndex).getTaskType().toString());
            com.quanevan.common.app.CommonApp.instance.analytics.track(params);
        }

        // Without a network, the tap does nothing.
        if (!NetworkGuard.isAvailable()) return;

        if (holder.isUploading()) {
            holder.showUploadingTip(getBaseActivity());
            return;
        }

        // The activity is told about the item before the remaining checks, even if the task is
        // refused afterwards.
        activity.onTaskItemChanged(itemData);

        if (itemData instanceof BaseTaskElement) {
            BaseTaskElement baseTaskElement = (BaseTaskElement) itemData;
            // Not-started tasks are refused with a toast showing the start time, but only when the
            // account checks task start.
            if (!baseTaskElement.checkIsStart() && AppConfig.account.checksTaskStart()) {
                String strStartTime = baseTaskElement.getElement().task.startDateTime;
                DateUtils.Formatter n = DateUtils.dateTimeFormat;
                String strTime = n.format(n.parseDate(strStartTime));
                ToastUtils.showToast(getBaseActivity(), ResourceUtil.getStringById(R.string.message_task_start_time) + strTime, Toast.LENGTH_LONG);
                return;
            }
            // When getTaskDaysHmLeftNew(false, false) is true, the TaskStatusHelper status
            // decides. Unless its second field is "check", the task opens through openTask when
            // workSupportStatus is none or today is not after dorredexShareEndDateTime.
            if (baseTaskElement.getTaskDaysHmLeftNew(false, false)) {
                todayDateKey = DateUtils.dayFormat.now();
                String[] ss = TaskStatusHelper.getStatus(baseTaskElement.getElement(), todayDateKey, true);
                if (!ss[1].equals("check")) {
                    if (baseTaskElement.getElement().task.workSupportStatus == eWorkSupportStatusType.none
                            || !DateUtils.dayFormat.isAfter(todayDateKey, baseTaskElement.getElement().dorredexShareEndDateTime)) {
                        // isOvertime is true for status "past_done", or for "none" paired with the
                        // description_ygq text as the first field.
                        openTask(baseTaskElement, (ss[1].equals("none") && ss[0].equals(ResourceUtil.getStringById(R.string.description_ygq)))
                                || (ss[1].equals("past_done")));
                        return;
                    }
                }
            }
        }

        // Practice-story button. With no valid answer or an empty answer content id, a new
        // practice starts. Otherwise the story is prepared through shareThenReview and the review
        // screen opens with it.
        if (itemData instanceof BVStoryPractiseTask && isDoTaskBtn) {
            BVStoryPractiseTask practiseTask = (BVStoryPractiseTask) itemData;
            TaskElement taskEl = (TaskElement) practiseTask.getElement();
            if (!practiseTask.isAnswerValid() || TextUtils.isEmpty(taskEl.answer.contentId)) {
                startPractiseTask(practiseTask);
            } else {
                practiseTask.getElement().isPractiseHomework = true;
                shareThenReview(practiseTask, taskEl);
            }
            return;
        }

        // tryUnlock returning true means the unlock flow took the tap. The list reloads only if
        // access is granted.
        if ((TaskOpener.tryUnlock(getBaseActivity(), itemData, granted -> {
            if (granted) {
                reload();
            }
        }))) return;

        // BookTask items are not opened from here; only a toast is shown.
        if (itemData instanceof BookTask) {
            ToastUtils.showText(getBaseActivity(), ResourceUtil.getStringById(R.string.message_tst_qysjbtj));
            return;
        }

        final BaseTaskElement baseTaskElement = (BaseTaskElement) itemData;
        if (baseTaskElement.getElement().task.taskId == null) {
            this.showMessage(ResourceUtil.getStringById(R.string.message_qtccxjr));
            return;
        }
        // Done and checked Oxford tasks only get a confirm dialog. Other Oxford tasks open in
        // oxford_task mode and report back to onOxfordTaskResult.
        if (itemData instanceof OxfordTask) {
            if (itemData.isDone() && baseTaskElement.getElement().isCheck()) {
                ConfirmDialog.show(getBaseActivity(), ResourceUtil.getStringById(R.string.title_t_shi),
                        ResourceUtil.getStringById(R.string.message_task_done_look_other_please),
                        ResourceUtil.getStringById(R.string.button_q_ding),
                        view -> onConfirmClick(view)

                );
                return;
            }


            final eOpenMode openMode = eOpenMode.oxford_task;
            TaskOpener.openOxfordTask(getBaseActivity(), openMode, itemData, (requestCode, data) -> {
                onOxfordTaskResult(openMode, itemData, requestCode, data);
            });
        } else if (itemData instanceof ExaminationPaperTask) {
            TaskOpener.openExaminationPaper(getBaseActivity(), itemData, false, (requestCode, data) -> {
                onExamResult(itemData, requestCode, data);
            });
        } else {
            // A card tap on a practice story with a valid answer opens the review screen directly,
            // with no shared path.
            if (itemData instanceof BVStoryPractiseTask && !isDoTaskBtn) {
                BVStoryPractiseTask practiseTask = (BVStoryPractiseTask) itemData;
                TaskElement taskEl = (TaskElement) practiseTask.getElement();
                if (practiseTask.isAnswerValid() && !TextUtils.isEmpty(taskEl.answer.contentId)) {
                    practiseTask.getElement().isPractiseHomework = true;

                    CustomeHomeworkReviewActivity.start(getBaseActivity(), AppConfig.account.user.toSUser(), practiseTask.getElement(), taskEl.assignmentId, true, (requestCode, data) -> {
                        onReviewResult(requestCode, data);
                    }, true, null, null);
                    return;
                }
            }

            // For Listen tasks, the player toggles: it is shown if hidden and hidden if shown. The
            // activity then tracks this item, and currentIndex is set for goToNextTask and event
            // handling.
            if (itemData.defaultShowType() == eBVShowType.Listen) {
                if (activity.playerContainer.getVisibility() != View.VISIBLE){
                    activity.showPlayer(itemData, true);
                }else {
                    activity.hidePlayer();
                }

            }
            activity.updatePlayerForItem(itemData);
            currentIndex = position;

            if (itemData.defaultShowType() == eBVShowType.Listen) {
                // A Listen task without audio falls back to video, or shows an unsupported-type
                // message when it has no video either.
                if (!itemData.hasAudio()) {
                    if (itemData.hasVideo()) {
                        startTask(itemData, null);
                    } else {
                        showMessage(ResourceUtil.getStringById(R.string.message_tst_the_type_does_not_support_grinding_ears));
                    }
                } else {
                    activity.onTaskItemSelected(position, itemData);
                }
            } else {
                startTask(itemData, null);
            }
        }
    }


    /**
     * Card tap. Locked cards only go to the unlock flow, which reloads on grant. Others go through
     * onTaskClick as a non-button tap.
     */
    private void onItemClick(PreviewAndTaskHolder holder, int position, ResourceUtils itemData) {

        if (itemData.isLocked()) {
            TaskOpener.tryUnlock(getBaseActivity(), itemData, granted -> {
                if (granted) {
                    reload();
                }
            });
            return;
        }
        onTaskClick(holder, position, itemData, false);

    }

    private static void onReviewResult(int requestCode, Intent data) {
    }

    /**
     * Builds the share request from the task's content type and id. requestShare yields a local
     * path or null, and openReview receives either.
     */
    private void shareThenReview(BVStoryPractiseTask practiseTask, TaskElement taskEl) {
        SShare share = new SShare();
        share.contentType = practiseTask.getContentType();
        share.mediaId = practiseTask.getContentId();
        requestShare(getBaseActivity(), new StoryLoader.Request(share), path -> openReview(practiseTask, taskEl, path));
    }

    /**
     * A null path also passes a null title to the review screen.
     */
    private void openReview(BVStoryPractiseTask practiseTask, TaskElement taskEl, String path) {
        CustomeHomeworkReviewActivity.start(getBaseActivity(), AppConfig.account.user.toSUser(), practiseTask.getElement(), taskEl.assignmentId, true, new ActivityHost.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, Intent data) {
            }
        }, true, path, path == null ? null : practiseTask.getTitle());
    }


    /**
     * Advances currentIndex and starts the task there. For a ReadTask or WatchVideoTask, it
     * scrolls to the next row only when that row is the same kind and inside its time window;
     * otherwise it still steps by one. From index 4 with an open ReadTask at 5, it scrolls to 5
     * and starts it. From the last row, nothing is started.
     */
    private void goToNextTask() {
        int position = currentIndex + 1;
        ResourceUtils itemData = getCurrentTask();
        if (itemData == null) {
            return;
        }
        if (isReadOrWatchTask(itemData)) {
            if (itemData instanceof ReadTask) {
                int newIndex = findNextReadTaskIndex();
                if (newIndex != currentIndex) {
                    listBinder.scrollToPosition(newIndex, false);
                    currentIndex = newIndex;
                } else {
                    currentIndex = position;
                }
            } else if (itemData instanceof WatchVideoTask) {
                int newIndex = findNextWatchVideoIndex();
                if (newIndex != currentIndex) {
                    listBinder.scrollToPosition(newIndex, false);
                    currentIndex = newIndex;
                } else {
                    currentIndex = position;
                }
            }
        } else {
            currentIndex = position;
        }
        // Past the end of visibleTasks, nothing starts, and currentIndex stays one past the end.
        ResourceUtils next = currentIndex < visibleTasks.size() ? getCurrentTask() : null;
        if (next != null) {
            startTask(next, null);
        }
    }

    /**
     * Locked related content goes through the unlock flow and reloads on grant. Otherwise, the
     * related lesson is fetched and played.
     */
    private void onRelatedClick(final BaseTaskElement task, View view) {
        ClickTracker.onClick(view);
        if (task.isRelatedLock()) {
            TaskOpener.unlockRelated(getBaseActivity(), task, granted -> {
                if (granted) {
                    reload();
                }
            });
        } else {
            loadRelatedLesson(task.getLessonId(), task.getLessonContentType());
        }
    }

    private void loadRelatedLesson(String lessonId, eContentType contentType) {
        ServiceHub.lessons.getRelatedLessons(lessonId, new ResponseCallback<RelatedLessonResponse>() {
            @Override
            public void onResponse(RelatedLessonResponse response, Exception ex) {
                // Continues only when ResponseChecker.check passes. Only the first related lesson
                // is played, and the activity's own player is hidden.
                if (ResponseChecker.check(getBaseActivity(), response, ex, ResourceUtil.getStringById(R.string.message_tst_hqkwxx))) {
                    ArrayList<RelatedLesson> lessons = response.lessons;
                    if (lessons != null && lessons.size() > 0) {
                        SSimpleLesson lesson = response.lessons.get(0);
                        TxVideoPLayerActivity.start(getBaseActivity(), null, lesson.videoUrl, null, lesson.lessonId, true,
                                new PlayerListener() {
                                    @Override
                                    public void onCompletion() {
                                        super.onCompletion();
                                    }
                                }, contentType, false);
                        activity.hidePlayer();
                    } else {
                        showMessage(ResourceUtil.getStringById(R.string.description_jjkbcz));
                    }
                }
            }
        });
    }

    private static void onConfirmClick(View view) {
    }

    /**
     * Runs only for oxford_task mode with requestCode equal to Activity.RESULT_OK. It marks the
     * lecture done and, if that succeeds, records the task as done through saveTaskDone.
     */
    private void onOxfordTaskResult(final eOpenMode openMode, final ResourceUtils itemData, final int requestCode, Intent data) {
        if (openMode == eOpenMode.oxford_task && requestCode == Activity.RESULT_OK) {
            ((OxfordTask) itemData).setLectureDone(getBaseActivity(), success -> {
                if (success) {
                    OxfordTask task = (OxfordTask) itemData;
                    saveTaskDone(task, eContentType.Lecture, requestCode, data);
                }
            });
        }
    }

    /**
     * Applies any answer id from the result data first, then marks the task done when requestCode
     * equals Activity.RESULT_OK. Each step can post TASK_SAVED.
     */
    private void onExamResult(final ResourceUtils itemData, final int requestCode, Intent data) {
        ExaminationPaperTask task = (ExaminationPaperTask) itemData;
        onAnswerResult(task, eContentType.ExaminationPaper, requestCode, data);
        saveTaskDone(task, eContentType.ExaminationPaper, requestCode, data);
    }

    private void onAnswerResult(final BaseTaskElement itemData, eContentType answerContentType, final int requestCode, Intent data) {
        // Runs only for requestCode 10 with a non-empty kAnswerContentId extra.
        if (10 == requestCode && data != null && !TextUtils.isEmpty(data.getStringExtra("kAnswerContentId"))) {
            // The same done status is stored on the element and, below, on its answer.
            eTaskStatus taskStatus = itemData.getElement().taskStatus = eTaskStatus.done;

            if (itemData.getElement().answer == null) {
                itemData.getElement().answer = new SElmAnswer();
            }
            itemData.getElement().answer.contentId = data.getStringExtra("kAnswerContentId");
            itemData.getElement().answer.contentType = answerContentType;
            itemData.getElement().answer.taskStatus = taskStatus;
            if (listBinder != null) {
                listBinder.notifyChanged();
            }
            TaskElement taskElement = new TaskElement(itemData.getElement(), "");
            // Posts a TaskElement wrapping the changed element, with an empty second argument,
            // under TASK_SAVED.
            AppConfig.global.eventBus.post(EventKeys.TASK_SAVED, taskElement);
        }
    }

    /**
     * Marks the element done and creates an empty answer when none exists, then redraws and posts
     * TASK_SAVED. Nothing happens unless requestCode equals Activity.RESULT_OK.
     */
    private void saveTaskDone(final BaseTaskElement element, eContentType contentType, final int requestCode, Intent data) {
        if (Activity.RESULT_OK == requestCode) {
            element.getElement().taskStatus = eTaskStatus.done;
            if (element.getElement().answer == null) {
                element.getElement().answer = new SElmAnswer();
            }
            if (listBinder != null) {
                listBinder.notifyChanged();
            }
            TaskElement taskElement = new TaskElement(element.getElement(), "");
            AppConfig.global.eventBus.post(EventKeys.TASK_SAVED, taskElement);
        }
    }


    /**
     * The content types for which requestShare downloads a lesson. For any other type, it reports
     * null at once.
     */
    public boolean isShareableType(eContentType contentType) {
        return contentType == eContentType.CustomTask || contentType == eContentType.Solvent || contentType == eContentType.Agc
                || contentType == eContentType.AgcShow || contentType == eContentType.CustomAnswer;
    }




    /**
     * With hasWorkBGM, the story is prepared through requestShare, and camera permission is
     * requested before CreateAgcActivity opens with the resulting path. Without it,
     * CreateAgcActivity opens immediately with no path.
     */
    private void startPractiseTask(final ResourceUtils itemData) {
        if (AppConfig.features.hasWorkBGM) {
            SShare share = new SShare();
            StoryTask practiseTask = (BVStoryPractiseTask) itemData;
            share.contentType = practiseTask.getContentType();
            share.mediaId = practiseTask.getContentId();

            requestShare(getBaseActivity(), new StoryLoader.Request(share), path -> {
                PermissionHelper.instance.requestPermissions(getBaseActivity(), new String[]{android.Manifest.permission.CAMERA}, result -> {
                    openCreateAgc(itemData, path, result);
                });
            });
        } else {
            CreateAgcActivity.start(getBaseActivity(), (BVStoryPractiseTask) itemData, null, true, null);
        }
    }

    /**
     * Opens only when camera permission was granted. A null path also drops the title.
     */
    private void openCreateAgc(ResourceUtils itemData, String path, boolean result) {
        if (result) {
            CreateAgcActivity.startWithImage(getBaseActivity(), (BVStoryPractiseTask) itemData, null, path, path == null ? null : itemData.getTitle(), true, null);
        }
    }

    private void onLockedClick(BaseTaskElement task, View view) {
        ClickTracker.onClick(view);
        TaskOpener.tryUnlock(getBaseActivity(), task, granted -> {
            if (granted) {
                reload();
            }
        });
    }

    private void onVideoClick(int position, View view) {
        ClickTracker.onClick(view);
        playVideoAt(position);
    }

    /**
     * Sets currentIndex before reading the task, so getCurrentTask returns the tapped row, or the
     * last row if the index is past the end.
     */
    private void playVideoAt(int position) {
        currentIndex = position;
        BaseTaskElement task = (BaseTaskElement) getCurrentTask();
        task.playVideo(getBaseActivity(), success -> {
            onPlayFinished(success);
        });
    }

    /**
     * Copies review, redo, status, check and answer fields from a changed TaskElement onto each
     * matching task in allTasks, and redraws after each element it looks at. It stops early only
     * when a match sits at currentIndex. Arguments that are not a TaskElement change nothing.
     */
    public void onTaskChanged(Object task) {
        for (int i = 0; i < allTasks.size(); i++) {
            if (allTasks.get(i) != null && task instanceof TaskElement) {
                TaskElement element = (TaskElement) task;
                BaseTaskElement itemData = allTasks.get(i);
                if (itemData.isSameTask(element)) {
                    itemData.getElement().review = element.review;
                    itemData.getElement().audioReviewId = element.audioReviewId;
                    itemData.getElement().postilCommentId = element.postilCommentId;
                    itemData.getElement().textReviewId = element.textReviewId;
                    itemData.getElement().reviewCount = element.reviewCount;
                    itemData.getElement().redoStatus = element.redoStatus;
                    itemData.getElement().taskStatus = element.taskStatus;
                    itemData.getElement().checkStatus = element.checkStatus;
                    itemData.updateAnswer(element);
                    if (listBinder != null) {
                        listBinder.notifyChanged();
                    }
                    if (i == currentIndex) {
                        return;
                    }
                } else {
                    if (listBinder != null) {
                        listBinder.notifyChanged();
                    }
                }
            }
        }
    }





    /**
     * Before a read or watchVideo task opens, tells it whether an adjacent next task of its kind
     * is available now, and whether it was opened from the calendar. Other task types are left
     * alone.
     */
    private void updateNextTaskFlags(ResourceUtils itemData) {
        if (itemData instanceof ReadTask) {
            ReadTask readTask = (ReadTask) itemData;
            if (readTask.getTaskType() != eTaskType.read) {
                return;
            }
            readTask.setHasNextTask(findNextReadTaskIndex() != currentIndex);
            readTask.setComeFrom(fromCalendar ? "kFromTaskCalendar" : null);
        } else if (itemData instanceof WatchVideoTask) {
            WatchVideoTask task = (WatchVideoTask) itemData;
            if (task.getTaskType() != eTaskType.watchVideo) {
                return;
            }
            task.setHasNextTask(findNextWatchVideoIndex() != currentIndex);
            task.setComeFrom(fromCalendar ? "kFromTaskCalendar" : null);
        }
    }

    /**
     * Flags the task as last when currentIndex is the final row of listBinder. With 5 rows, index
     * 4 is last.
     */
    private void updateLastFlag(ResourceUtils itemData) {
        if (itemData instanceof ReadTask) {
            ReadTask readTask = (ReadTask) itemData;
            if (readTask.getTaskType() != eTaskType.read) {
                return;
            }
            readTask.setLast(currentIndex == listBinder.getCount() - 1);
        } else if (itemData instanceof WatchVideoTask) {
            WatchVideoTask task = (WatchVideoTask) itemData;
            if (task.getTaskType() != eTaskType.watchVideo) {
                return;
            }
            task.setLast(currentIndex == listBinder.getCount() - 1);
        }
    }

    /**
     * Tasks shown as Exam record the answer, using content type WordPractice for word tasks and
     * Exam for the rest. A RecordTask with a valid answer calls hasRecord.
     */
    private void onTaskResult(final ResourceUtils itemData, final int requestCode, Intent data) {
        if (itemData.defaultShowType() == eBVShowType.Exam) {
            ExamTask task = (ExamTask) itemData;
            onAnswerResult(task, task.getTaskType() == eTaskType.word ? eContentType.WordPractice : eContentType.Exam, requestCode, data);
        } else if (itemData instanceof RecordTask) {
            RecordTask recordTask = (RecordTask) itemData;
            if (recordTask.isAnswerValid()) {
                recordTask.hasRecord();
            }
        }
    }

    /**
     * With a saved answer, a two-item sheet offers sharing the production or the task. The sheet
     * is 180 wide for eLan.ch and 220 otherwise, anchored to the more button. Without an answer,
     * the task is shared directly with id "0" and content type None.
     */
    private void onShareMenu(final BaseTaskElement task, final PreviewAndTaskHolder holder, View v) {
        ClickTracker.onClick(v);
        if (task.getElement().isAnswerContentIdValid()) {
            SheetMenuHelper.SheetMenuBuilder sheetBuilder = new SheetMenuHelper.SheetMenuBuilder();
            sheetBuilder.addItem(ResourceUtil.getStringById( R.string.button_share_production), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.onClick(view);
                    ShareHelper.shareProduction(getBaseActivity(),
                            task.getElement().task.snapShotUrl,
                            task.getElement().answer.contentId,
                            task.getElement().answer.contentType,
                            task.getElement().task.taskId);
                }
            });
            sheetBuilder.addItem(ResourceUtil.getStringById(task.getElement().dorredexType == eDorredexType.plan ? R.string.button_fxrw : R.string.button_fxdk), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClickTracker.onClick(view);
                    ShareHelper.shareTask(getBaseActivity(), task.getElement().answer.contentId,
                            task.getElement().answer.contentType,
                            task.getElement().task.taskId);
                }
            });

            sheetBuilder.setStyle(LSSheetMenu.Style.itemStyle);
            sheetBuilder.setWidth(AppConfig.settings.language == eLan.ch ? 180 : 220);
            sheetBuilder.attach(getBaseActivity(), holder.shareMoreButton);
            sheetBuilder.show();
        } else {
            ShareHelper.shareTask(getBaseActivity(), "0", eContentType.None, task.getElement().task.taskId);
        }
    }

    /**
     * Ignores rapid repeat taps, and opens the share only when getShareId is not "0".
     */
    private void onShareClick(BaseTaskElement task, View v) {
        ClickTracker.onClick(v);
        if (FastClickGuard.isFastClick(v))
            return;
        if (!"0".equals(task.getElement().getShareId())) {
            ShareHelper.openShare(getBaseActivity(), task.getElement().getShareId(), false);
        }
    }


    /**
     * Returns the done count stored in TaskStoryRow for this task id, or 0 when no row exists for
     * it.
     */
    private int getDoneCount(int position, BaseTaskElement task) {
        return TaskStoryRow.exist(task.getID()) ? TaskStoryRow.getDoneTiems(task.getID()) : 0;
    }

    private boolean isReadOrWatchTask(ResourceUtils itemData) {
        if (itemData == null) return false;
        if (itemData instanceof BaseTaskElement) {
            BaseTaskElement task = (BaseTaskElement) itemData;
            return task.getTaskType() == eTaskType.read || task.getTaskType() == eTaskType.watchVideo;
        }
        return false;
    }

    /**
     * Returns currentIndex + 1 when that row is a ReadTask whose startDateTime is not after now
     * and whose endDateTime is not before now. Otherwise it returns currentIndex, which callers
     * take to mean there is no next task.
     */
    private int findNextReadTaskIndex() {
        if (this.visibleTasks == null || this.visibleTasks.isEmpty()) {
            if (this.visibleTasks != null && !this.visibleTasks.isEmpty() && this.visibleTasks.size() > currentIndex + 1 && (this.visibleTasks.get(currentIndex + 1) instanceof ReadTask)) {
                return currentIndex + 1;
            }
        } else if (this.visibleTasks.size() > currentIndex + 1) {
            BaseTaskElement task = this.visibleTasks.get(currentIndex + 1);
            if (task instanceof ReadTask && DateUtils.dateTimeFormat.notAfter(task.getElement().task.startDateTime, DateUtils.dateTimeFormat.now()) && DateUtils.dateTimeFormat.notAfter(DateUtils.dateTimeFormat.now(), task.getElement().task.endDateTime)) {
                return currentIndex + 1;
            }
        }
        return currentIndex;
    }

    /**
     * Same rule as findNextReadTaskIndex, but for WatchVideoTask rows.
     */
    private int findNextWatchVideoIndex() {
        if (this.visibleTasks == null || this.visibleTasks.isEmpty()) {
            if (this.visibleTasks != null && !this.visibleTasks.isEmpty() && this.visibleTasks.size() > currentIndex + 1 && (this.visibleTasks.get(currentIndex + 1) instanceof WatchVideoTask)) {
                return currentIndex + 1;
            }
        } else if (this.visibleTasks.size() > currentIndex + 1) {
            BaseTaskElement task = this.visibleTasks.get(currentIndex + 1);
            if (task instanceof WatchVideoTask && DateUtils.dateTimeFormat.notAfter(task.getElement().task.startDateTime, DateUtils.dateTimeFormat.now()) && DateUtils.dateTimeFormat.notAfter(DateUtils.dateTimeFormat.now(), task.getElement().task.endDateTime)) {
                return currentIndex + 1;
            }
        }
        return currentIndex;
    }

    private Drawable getTaskTypeMiddleDrawable(eTaskType type) {

        // Each type maps to the middle piece of a colored tag. The left and right methods below
        // use the same grouping, and unlisted types fall back to blue.
        switch (type) {
            case record:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_dark_middle);
            case exam:
            case custom:
            case practice:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_orange_middle);
            case book:
            case examinationPaper:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_yellow_middle);
            case listen:
            case dubbing:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_light_middle);
            case read:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_middle);
            case watchVideo:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_sky_blue_middle);
            case spell:
            case word:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_light_middle);
            default:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_middle);
        }

    }

    private Drawable getTaskTypeLeftDrawable(eTaskType type) {

        // Left tag piece, grouped like getTaskTypeMiddleDrawable.
        switch (type) {
            case record:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_dark_left);
            case exam:
            case custom:
            case practice:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_orange_left);
            case book:
            case examinationPaper:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_yellow_left);
            case listen:
            case dubbing:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_light_left);
            case read:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_left);
            case watchVideo:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_sky_blue_left);
            case spell:
            case word:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_light_left);
            default:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_left);
        }
    }

    private Drawable getTaskTypeRightDrawable(eTaskType type) {

        // Right tag piece, grouped like getTaskTypeMiddleDrawable.
        switch (type) {
            case record:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_dark_right);
            case exam:
            case custom:
            case practice:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_orange_right);
            case book:
            case examinationPaper:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_yellow_right);
            case listen:
            case dubbing:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_light_right);
            case read:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_right);
            case watchVideo:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_sky_blue_right);
            case spell:
            case word:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_red_light_right);
            default:
                return ResourceUtil.getDrawableById(R.drawable.ls_task_type_blue_right);
        }
    }

    /**
     * Reports through callback either the agc audio URL found by LessonLoadCallback and
     * AgcLoadCallback, or null. Non-shareable types report null at once. For the others, the
     * download starts only after PermissionHelper.notifyGranted answers.
     */
    public void requestShare(BaseActivity activity, StoryLoader.Request request, final ResultCallback<String> callback) {
        if (!isShareableType(request.contentType)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        PermissionHelper.instance.notifyGranted(activity, (aBoolean)->{
            downloadLesson(callback, activity, request, aBoolean);
        });
    }

    private void downloadLesson(ResultCallback callback, BaseActivity activity, StoryLoader.Request request, boolean granted) {
        // Without the grant, the callback gets null and a toast appears.
        if (!granted) {
            callback.onResult(null);
            ToastUtils.makeToast(getBaseActivity(), ResourceUtil.getStringById(com.quanevan.tyty.common.R.string.description_xyccqx),
                    0).show();
          return;
        }

        // The download uses this config with the downloadStroy tag and 30000. A
        // BookLoadingProgress dialog shows progress, and LessonLoadCallback dismisses it.
        DownloadConfig config = new DownloadConfig(activity, "downloadStroy", 30000);

        BookLoadingProgress progress = new BookLoadingProgress(activity);
        progress.show();
        AppConfig.lessonLoader.loadLesson(request.mediaId, request.contentType, config, progress.getProgressListener(),
                new LessonLoadCallback(this, progress, callback));
    }



    /**
     * done and over_due hide the view, and redo shows it without changing its text. doing,
     * no_start and show set the text. Other values leave the view unchanged.
     */
    public void setTaskStatusText(PreviewAndDoTaskActivity.eTaskStatu  statu, TextView desView) {
        switch(statu) {
            case doing:
                desView.setText(ResourceUtil.getStringById( R.string.button_zzy));
                break;
            case no_start:
                desView.setText(ResourceUtil.getStringById(R.string.description_wks));
                break;
            case done:
            case over_due:
                desView.setVisibility(View.GONE);
                break;
            case redo:
                desView.setVisibility(View.VISIBLE);
                break;
            case show:
                ResourceUtil.setTextById(desView, R.string.description_practice);
                break;
            default:
                break;
        }
    }

    private void onRefreshEvent(int eventId, Object params) {
        // Redraws only when the list has rows.
        if (listBinder != null && listBinder.getCount() > 0) {
            listBinder.notifyChanged();
          }
    }

    /**
     * Handles event 53 only for this activity, matched by owner hash, and only when the event's
     * lesson id equals the current task's. Read tasks without pictures are marked read. Read tasks
     * with pictures, and story tasks that are not Oxford, finish through finishCurrentTask.
     * WatchVideo tasks are marked read. Read and watch tasks refresh their next and last flags
     * first.
     */
    private void onLessonEvent(int eventId, Object param) {
        if (param instanceof TaskEvent) {
            TaskEvent event = (TaskEvent) param;
            BaseActivity topActivity = event.getActivity();
            if (allTasks.size() > 0 && getBaseActivity().hashCode() == event.getOwnerHash()) {
                ResourceUtils itemData = getCurrentTask();
                if (itemData == null) {
                    return;
                }
                if (!topActivity.isAlive()) {
                    return;
                }
                if (event.getLessonId() == null || !event.getLessonId().equals(itemData.getLessonId())) {
                    return;
                }
                if (itemData instanceof ReadTask) {
                    ReadTask task = (ReadTask) itemData;
                    updateNextTaskFlags(task);
                    updateLastFlag(task);
                    if (!task.hasPictures()) {
                        task.resetGiveStar();
                        task.markRead(topActivity, true);
                    } else {
                        finishCurrentTask(topActivity);
                    }
                } else if (itemData instanceof WatchVideoTask) {
                    WatchVideoTask task_1 = (WatchVideoTask) itemData;
                    updateNextTaskFlags(task_1);
                    updateLastFlag(task_1);
                    task_1.resetGiveStar();
                    task_1.setReaded(topActivity, true);
                    LSLogUtils.d("TodayTaskSubview ", "  接收视频完成消息：");
                } else if (itemData instanceof StoryTask) {
                    if (!(itemData instanceof OxfordTask)) {
                        finishCurrentTask(topActivity);
                    }
                }
            }
        }
    }

    /**
     * Completion callback from startTask's TaskOpener call. It redraws whatever the result.
     */
    private void refreshOnCallback(boolean b) {
        if (listBinder != null) {
            listBinder.notifyChanged();
        }
    }

    /**
     * GOTO_NEXT. A String argument advances only when the view was opened from the calendar and
     * the string is "kFromTaskCalendar". An Activity argument always advances.
     */
    private void onRefreshMessage(int messageId, Object param) {
        if (param instanceof String) {
            if (fromCalendar && param.equals("kFromTaskCalendar")) {
                goToNextTask();
            }
            return;
        }
        if (param instanceof Activity) {
            goToNextTask();
        }
    }

    /**
     * Event 77. While the activity is alive, each media id unlocks every task in allTasks with
     * that media id; then the list is redrawn.
     */
    private void onMediaRemoved(int messageId, Object param) {
        if (param instanceof String[]) {
            String[] mediaids = (String[]) param;
            if (this.getBaseActivity() != null && this.getBaseActivity().isAlive() && mediaids != null) {
                for (String mediaid : mediaids) {
                    unlockTasksByMedia(mediaid);
                }
            }
            this.listBinder.notifyChanged();
        }
    }

    /**
     * Reports the current story task as finished. The serial flag stays true only for serial tasks
     * that are not listen, record, or read with pictures. The answer id and type are passed when
     * valid; otherwise "0" and None are passed.
     */
    private void finishCurrentTask(BaseActivity topActivity) {
        StoryTask task = (StoryTask) getCurrentTask();
        boolean isSerial = task.getElement().isSerial();
        if (task.getElement().task != null && isSerial) {
            eTaskType type = task.getElement().task.taskType;
            if (type == eTaskType.listen || type == eTaskType.record || (type == eTaskType.read && ((ReadTask) getCurrentTask()).hasPictures())) {
                isSerial = false;
            }
        }
        task.onFinish(topActivity, null, null, null, null, null,
                eSCoreType.PlayVideo, false, true, eEvalutionType.notSuport,
                0,
                null, null,
                false,
                task.getElement().isAnswerContentIdValid() ? task.getElement().answer.contentId : "0",
                task.getElement().isAnswerContentIdValid(), isSerial,
                task.getElement().task.taskId,
                task.getElement().isAnswerContentIdValid() ? task.getElement().answer.contentType : eContentType.None,
                task.getElement().task.snapShotUrl);
    }

    /**
     * Returns null for an empty list and clamps an index past the end to the last task. For
     * example, currentIndex 7 with 5 tasks returns index 4.
     */
    private ResourceUtils getCurrentTask() {
        if (visibleTasks.isEmpty()) {
            return null;
        }
        if (visibleTasks.size() > 0 && currentIndex >= visibleTasks.size()) {
            return visibleTasks.get(visibleTasks.size() - 1);
        }
        return visibleTasks.get(currentIndex);
    }
    /**
     * Unlocks every task whose media id equals mediaid. A null task list does nothing.
     */
    private void unlockTasksByMedia(String mediaid) {
        if (this.allTasks == null) {
            return;
        }
        for (int i = 0; i < this.allTasks.size(); i++) {
            BaseTaskElement task = this.allTasks.get(i);
            if (mediaid.equals(task.getMediaId())) {
                task.unlock();
            }
        }
    }

    private static void onPlayFinished(boolean over) {
    }

    /**
     * Called once from initViews. Event 53 goes to onLessonEvent and event 77 to onMediaRemoved.
     */
    private void registerEvents() {
        getBaseActivity().registerEvent(EventKeys.REFRESH_EVENT, (eventId, params) -> {
            onRefreshEvent(eventId, params);
        });
        getBaseActivity().registerEvent(EventKeys.GOTO_NEXT, (messageId, param) -> {
            onRefreshMessage(messageId, param);
        });
        getBaseActivity().registerEvent(53, (eventId, params) -> {
            onLessonEvent(eventId, params);
        });
        getBaseActivity().registerEvent(77, (messageId, param) -> {
            onMediaRemoved(messageId, param);
        });
    }
    /**
     * Opens a task from its TaskStatusHelper route. Locked elements go to the unlock flow and
     * refresh afterwards. Exam, examinationPaper and word tasks are not opened and only get a
     * toast when overtime. Listen, read, watchVideo and record open their story by contentId.
     * Custom, video and practice open the explanation screen. Dubbing opens the dubbing story by
     * mediaId. Any other type gets a toast.
     */
    private void openTask(final BaseTaskElement task, boolean isOvertime) {
        if (task == null) {
            return;
        }
        final TaskElement taskElement = (TaskElement) task.getElement();
        if (taskElement == null) {
            return;
        }
        if (taskElement.isLock) {
            LockChecker.requestUnlock(getBaseActivity(), taskElement, eActiveOrigin.dorredex, true, granted -> refresh());

            return;
        }
        SElmTask elmTask = taskElement.task;
        if (elmTask == null) {
            return;
        }
        eTaskType taskType = elmTask.taskType;
        if (taskType == eTaskType.exam || taskType == eTaskType.examinationPaper || taskType == eTaskType.word) {
            if (isOvertime) {
                ToastUtils.showText(getBaseActivity(), ResourceUtil.getStringById(R.string.message_tst_homework_overdue));
            }
            return;
        }
        SShare shareInfo = new SShare();
        // The share is keyed by the source content and lesson, and is opened in outTime mode when
        // overtime.
        shareInfo.contentType = elmTask.sourceContentType;
        shareInfo.sourceContentId = elmTask.sourceContentId;
        shareInfo.sourceContentType = elmTask.sourceContentType;
        shareInfo.lessonId = elmTask.lessonId;
        shareInfo.isShowScore = true;
        shareInfo.contentIndexes = elmTask.contentIndexs;
        shareInfo.mOpenMode = isOvertime ? eOpenMode.outTime : eOpenMode.normal;
        if (taskType == eTaskType.listen || taskType == eTaskType.read || taskType == eTaskType.watchVideo || taskType ==
                eTaskType.record) {
            shareInfo.isWatchVideo = taskType == eTaskType.watchVideo;
            //资源id
            shareInfo.mediaId = elmTask.contentId;
            //根据类型功能，打开对应的故事
            StoryLoader.openStory(getBaseActivity(), shareInfo, eLoadStoryType.noRecord, eBVShowType.Play, null, null);
        } else if (taskType == eTaskType.custom || taskType == eTaskType.video || taskType == eTaskType.practice) {
            CustomTaskElement bookTask = new CustomTaskElement(taskElement, true);
            CustomTaskExplainActivity.start(getBaseActivity(), bookTask, isOvertime);
        } else if (taskType == eTaskType.dubbing) {
            //拿到资源id
            shareInfo.mediaId = taskElement.mediaId;
            //根据类型功能，打开对应的故事
            shareInfo.bookType = eBookType.dubbing_video;
            StoryLoader.openStory(getBaseActivity(), shareInfo, eLoadStoryType.noRecord, eBVShowType.VideoDubbing, eOpenType.play, null);
        } else {
            ToastUtils.showText(getBaseActivity(), ResourceUtil.getStringById(R.string.message_tst_not_support_this_type));
            return;
        }
    }

    /**
     * Refuses not-started tasks with a toast when the account checks task start. It then sets the
     * next and last flags from currentIndex before opening. Results go to onTaskResult, and the
     * completion callback redraws the list.
     */
    private void startTask(ResourceUtils itemData, eBVShowType showType) {
        if (itemData instanceof BaseTaskElement) {
            BaseTaskElement baseTaskElement = (BaseTaskElement) itemData;
            if (!baseTaskElement.checkIsStart() && AppConfig.account.checksTaskStart()) {
                String strStartTime = baseTaskElement.getElement().task.startDateTime;
                String strTime = DateUtils.displayFormat.format(DateUtils.dateTimeFormat.parseDate(strStartTime));
                ToastUtils.showToast(getBaseActivity(), ResourceUtil.getStringById(R.string.message_task_start_time) + strTime,
                        Toast.LENGTH_LONG);
                return;
            }
        }
        updateNextTaskFlags(itemData);
        updateLastFlag(itemData);
        String comeFrom = fromCalendar ? "kFromTaskCalendar" : null;
        TaskOpener.openTask(getBaseActivity(), itemData, showType, false, false, comeFrom, (requestCode, data) -> {
            onTaskResult(itemData, requestCode, data);
        }, result -> refreshOnCallback(result));
    }
}
