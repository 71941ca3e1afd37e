/*
 * Shows one day's tasks in plan and serial tabs, each held by a TodayTaskSubview, with a
 * collapsible audio player for listening tasks and a status filter sheet in the header. start and
 * startForResult put the DailyTask in SettingsCache under "DailyTask", and onCreate reads it back
 * or fetches assignments from the social service when it is absent. loadData runs buildItems and
 * loadTaskLists on the shared executor to sort elements into plan and serial lists and pick each
 * tab's starting index, then calls setupTabs on the UI thread, which builds the header, player bar
 * and filter menu. The player, its playlist adapter and displayedItems are shared state:
 * displayedItems is recomputed from allTaskItems by filterItems whenever the chosen item or filter
 * changes. Player events are passed on to whichever subview currentAdapter points at.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityLauncher;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.customview.MarqueeTextView;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.SElement;
import com.quanevan.service.media.model.eWorkSupportStatusType;
import com.quanevan.service.social.model.SupportLateTaskCountResponse;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.bookview.eBVShowType;
import com.quanevan.tyty.common.model.bookview.TaskDisplayItem;
import com.quanevan.tyty.common.model.bookview.task.DailyTaskModel;
import com.quanevan.tyty.common.model.bookview.task.TaskGroup;
import com.quanevan.tyty.common.model.bookview.task.ListenTaskElement;
import com.quanevan.tyty.common.model.bookview.task.BaseTaskElement;
import com.quanevan.tyty.common.model.bookview.task.TaskElementFactory;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.SettingsCache;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPlaylistViewNew;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerPresenter;
import com.quanevan.tyty.inst.customView.MusicPlayer.MusicPlayerSubview_H;
import com.quanevan.tyty.inst.ui.common.header.HeaderTopMenuActivity;
import com.quanevan.tyty.inst.ui.live.ui.common.DragLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import density.DensityUtils;

import events.PlayerEvents;

import listener.DoneChecker;
import lesson.LessonRecorder;

import playlist.SkinManager;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

import spans.TextHighlighter;

import startup.MutablePlaylist;

import tracking.ClickTracker;

/**
 * Most of the player callback overrides below are empty or return a constant; refreshPlaylist only
 * hides the player container.
 */
public class TodayTaskActivity extends HeaderTopMenuActivity implements MusicPlayerPresenter.PlayerViewCallback {

    /**
     * Bound in setupHeader only when the screen was not opened from the task calendar, and
     * otherwise left null.
     */
    private TextView supplementText;
    private AutoRelativeLayout supplementLayout;

    /**
     * The DailyTask travels through SettingsCache rather than the Intent, and onCreate reads it
     * back from the same key. No InitTaskElement extra is set, so buildItems chooses default
     * starting indexes itself.
     */
    public static void start(BaseActivity activity, DailyTask dailyTask) {
        Intent intent = new Intent(activity, TodayTaskActivity.class);
        SettingsCache.getInstance().put("DailyTask", dailyTask);
        activity.startActivity(intent);
    }

    /**
     * The element goes into the Intent as an extra and is read back in loadData with
     * getSerializableExtra. The task itself goes through SettingsCache, as in start.
     */
    public static void startForResult(ActivityLauncher launcher, boolean fromTaskCalendar, TaskElement element,
                                      DailyTask task, ActivityLauncher.OnResultListener listener) {
        Intent intent = new Intent(launcher.getContext(), TodayTaskActivity.class);
        intent.putExtra("kFromTaskCalendar", fromTaskCalendar);
        intent.putExtra("InitTaskElement", element);
        SettingsCache.getInstance().put("DailyTask", task);
        launcher.startForResult(intent, listener);
    }

    /**
     * Resolved once, when the class loads. Index order matches the items built in showFilterMenu:
     * 0 is paired with onFilterAll, 1 with no_start, 2 with redo, 3 with review, 4 with done and 5
     * with wait_start.
     */
    private static final String[] statusLabels = new String[]{
            ResourceUtil.getString(R.string.description_q_bu),
            ResourceUtil.getString(R.string.description_wwc),
            ResourceUtil.getString(R.string.description_dcz),
            ResourceUtil.getString(R.string.description_ydp),
            ResourceUtil.getString(R.string.description_ywc),
            ResourceUtil.getString(R.string.description_wks)
    };
    final String TAG = "TodayTaskActivity";
    /**
     * Both subviews are created in setupTabs. currentAdapter points at one of them and receives
     * player events, filter changes and pause/resume calls.
     */
    private TodayTaskSubview planAdapter;
    private TodayTaskSubview serialAdapter;
    private TodayTaskSubview currentAdapter;
    /**
     * Filter key read by filterItems. "all" or an empty value keeps every listening task, "done"
     * keeps done elements that are not in redo, and any other value is compared to
     * TaskElementFactory.getFilterKey.
     */
    public String filterStatus = "all";
    /**
     * Set in buildItems to the initial element's position within its own plan or serial list.
     */
    int selectedPlanIndex = 0;
    /**
     * Set in loadData when no initial element is given, and cleared in buildItems once a default
     * index for that type has been chosen.
     */
    private boolean needDefaultPlan;
    private boolean needDefaultSerial;
    /**
     * -1 means no starting index was chosen. Both values are passed to the TodayTaskSubview
     * constructors.
     */
    private int initialPlanIndex = -1;
    private int initialSerialIndex = -1;
    private DailyTask dailyTask;
    /**
     * elementItems and allTaskItems hold every built element in the same order. planItems and
     * serialItems split those elements by dorredex type. displayedItems is the filtered list bound
     * to the playlist.
     */
    private List<BaseTaskElement> elementItems = new ArrayList<>();
    private List<BaseTaskElement> allTaskItems = new ArrayList<>();
    private List<BaseTaskElement> planItems = new ArrayList<>();
    private List<BaseTaskElement> serialItems = new ArrayList<>();
    private List<TaskDisplayItem> displayedItems = new ArrayList<>();
    /**
     * Replaced by new lists from DailyTaskModel in loadTaskLists, not filled in place.
     */
    private List<TaskGroup> rawTasks = new ArrayList<>();
    private List<TaskGroup> planTasks = new ArrayList<>();
    private List<TaskGroup> serialTasks = new ArrayList<>();
    private boolean fromTaskCalendar;
    private TaskElement initTaskElement;
    // 播放器被隐藏后置为true，下次选中同一音频时重新加载播放列表并播放
    private boolean playerSuppressed;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_today_task;
    }

    /**
     * Returns early until showPlayer has built the player. The item is recorded so that
     * onTaskItemChanged can tell whether a later change concerns a different item.
     */
    public void onTaskItemSelected(int index, TaskDisplayItem item) {
        if (musicPlayerView == null) {
            return;
        }
        currentTaskItem = item;

        String itemID = item.getID();
        // An item without an ID is located by equals in displayedItems, and pos stays 0 when
        // nothing matches. Example: with displayedItems [A, B, C] and item equal to C, pos is 2,
        // and play mode is set only if the player reports a playable item there.
        if (itemID == null) {
            // 如果播放，需要跳转到音频所在的播放位置
            int pos = 0;
            for (int i = 0; i < displayedItems.size(); i++) {
                TaskDisplayItem item1 = displayedItems.get(i);
                if (item1.equals(item)) {
                    pos = i;
                    break;
                }
            }
            if (musicPlayerView.hasPlayableItem(pos)) {
                musicPlayerView.setPlayMode(pos);
            }
            return;
        }
        // Selecting the audio already loaded in the player either re-attaches it after a
        // suppression or just syncs progress and opens the player container.
        if (musicPlayerView.isSameMusic(itemID)) {
            // After setPlayerVisible(false) the playlist and title are rebuilt before playing
            // again. The flag is cleared and the container is left as it was.
            if (playerSuppressed) {
                displayedItems = filterItems(allTaskItems, filterStatus);
                playlistAdapter.setItems(displayedItems);
                musicPlayerView.setMusicTitle(itemID);
                playerSuppressed = false;
                return;
            }
            // 如果播放，需要跳转到音频所在的播放位置
            musicPlayerView.syncSeekProgress();
            // Seek progress is synced before the container becomes visible, so the bar shows the
            // current position when it appears.
            playerContainer.setVisibility(View.VISIBLE);
        } else {
            // A different audio rebuilds the playlist from the current filter and sets the title
            // by ID. Container visibility is not changed here.
            displayedItems = filterItems(allTaskItems, filterStatus);
            playlistAdapter.setItems(displayedItems);
            musicPlayerView.setMusicTitle(itemID);
        }
    }

    /**
     * Uses the filter argument, not filterStatus. filterItems returns a list on every path, so
     * when the player or adapter is missing the else branch runs and builds the player hidden.
     */
    public void onPlaylistSearch(String filter) {
        displayedItems = filterItems(allTaskItems, filter);
        if (musicPlayerView != null && playlistAdapter != null) {
            musicPlayerView.reloadPlayer();
            playlistAdapter.setItems(displayedItems);
        } else if (displayedItems != null) {
            showPlayer(null, false);
        }
    }

    /**
     * The player is built lazily on the first call. Later calls only sync progress and set
     * container visibility from isPlay.
     */
    public void showPlayer(TaskDisplayItem item, boolean isPlay) {
        if (musicPlayerView == null) {
            musicPlayerView = new MusicPlayerSubview_H(this.getBaseActivity(), playerIcon, true, this,
                    MusicPlayerPlaylistViewNew.ESpeedPosition.BOTTOM,
                    new DoneChecker() {
                        @Override
                        public boolean isDone(String category, String key) {
                            if (TextUtils.isEmpty(key)) return false;
                            boolean isDone = false;
                            for (BaseTaskElement taskItem : currentAdapter.getVisibleTasks()) {
                                if (key.equals(taskItem.getID())) {
                                    isDone = taskItem.isDone();
                                    break;
                                }
                            }
                            return isDone;
                        }
                    });
            musicPlayerView.attachParent(playerContainer);
            // Seeking and the cover image both follow the same config flag: with it off, the
            // player cannot seek and the cover is GONE.
            musicPlayerView.setCanSeek(AppContext.session.config.instExtendConfig.assignmentNeedSpeedAndDrag);
            musicPlayerView.setShowCover(true);
            musicPlayerView.setTitleView(playerTitle);
            if (AppContext.session.config.instExtendConfig.assignmentNeedSpeedAndDrag) {
                musicPlayerView.getCoverImageView().setVisibility(View.VISIBLE);
            } else {
                musicPlayerView.getCoverImageView().setVisibility(View.GONE);
            }
            // Created only when absent. onDestroy sets it back to null.
            if (playlistAdapter == null) {
                playlistAdapter = new SkinManager(mActivity, position -> {
                    // 播放位置变化在这里不做处理
                });
            }
            // Playlist selections go to onPlaylistItemSelected, which indexes into displayedItems.
            musicPlayerView.setPlaybackListener(selectedIndex -> onPlaylistItemSelected(selectedIndex));
            musicPlayerView.setDownloadListener(new LessonRecorder(true));
            musicPlayerView.bindPlaylist(playlistAdapter);
            musicPlayerView.setActivityContext(mActivity);

            // Items are pushed after bindPlaylist, so the bound adapter starts with the current
            // filtered list.
            playlistAdapter.setItems(displayedItems);
        }
        musicPlayerView.syncSeekProgress();
        playerContainer.setVisibility(isPlay ? View.VISIBLE : View.GONE);
    }

    /**
     * Last item passed to onTaskItemSelected, or null before any selection.
     */
    private TaskDisplayItem currentTaskItem;

    /**
     * Stops playback and makes the bar INVISIBLE, which keeps its space, unlike
     * setPlayerVisible(false), which uses GONE and sets playerSuppressed.
     */
    public void hidePlayer() {
        if (musicPlayerView != null) {
            musicPlayerView.stopPlayback();
            playerLayout.setVisibility(View.INVISIBLE);
            playerIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only an item different from the last selected one stops and hides the player. Hiding sets
     * playerSuppressed, so the next selection of the same audio rebuilds the playlist.
     */
    public void onTaskItemChanged(TaskDisplayItem item) {
        if (!item.equals(currentTaskItem)) {
            if (musicPlayerView != null) {
                musicPlayerView.stopPlayback();
                setPlayerVisible(false);
            }
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public boolean isReadyToPlay() {
        // Always reports not ready.
        return false;
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void refreshPlaylist() {
        playerContainer.setVisibility(View.GONE);
    }


    /**
     * Runs for every finish, including the early one in onCreate where no player exists yet.
     */
    @Override
    public void finish() {
        if (musicPlayerView != null) {
            musicPlayerView.stopAudioService();
        }
        super.finish();
    }

    /**
     * Order matters: the screen is kept on and app-wide audio is stopped before the playlist
     * readiness check, which can finish the activity at once. registerEvents runs right after
     * loading starts, before the background build has set currentAdapter.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppContext.audio.stop();
        if (!MutablePlaylist.isReady(this)) {
            finish();
            return;
        }

        fromTaskCalendar = getIntent().getBooleanExtra("kFromTaskCalendar", false);
        dailyTask = (DailyTask) SettingsCache.getInstance().get("DailyTask");
        if (dailyTask == null) {
            // With no cached task and no network, onCreate returns without loading anything and
            // without registering player events.
            if (!isNetworkAvailable()) {
                return;
            }
            showLoading();
            // The lambda's local dailyTask hides the field until it is assigned through
            // this.dailyTask. On a failed response the activity finishes.
            ServiceHub.social.loadAssignments((response, ex) -> {
                hideContent();
                hideLoading();
                DailyTask dailyTask = new DailyTask();
                if (ResponseChecker.check(mActivity, response, ex, ResourceUtil.getString(R.string.description_jzzy))) {
                    if (response.assignments != null) {
                        // Invalid entries are filtered before adding. addElements is then called a
                        // second time without arguments, which loadTaskLists also calls before
                        // building the model.
                        response.filterNotValidData();
                        dailyTask.addElements(response.assignments);
                        dailyTask.addElements();
                    }
                    this.dailyTask = dailyTask;
                    // Passing null keeps initTaskElement as it was, so buildItems picks the
                    // default indexes.
                    loadData(null);
                } else {
                    finish();
                }
            });
        } else {
            // Passing the Intent lets loadData read the InitTaskElement extra that startForResult
            // may have set.
            loadData(getIntent());
        }
        registerEvents();
    }

    @Override
    protected void onDestroy() {

        // On Android 7.0 and 7.1 only, an activity that is not the task root moves its own task to
        // the front, with the no-user-action flag, before being torn down.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion == Build.VERSION_CODES.N || sdkVersion == Build.VERSION_CODES.N_MR1) {
            if (!isTaskRoot()) {
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                manager.moveTaskToFront(this.getTaskId(), ActivityManager.MOVE_TASK_NO_USER_ACTION);
            }
        }

        // The player is stopped and released before the subviews are destroyed. The references are
        // nulled so later callbacks find no player.
        if (musicPlayerView != null) {
            musicPlayerView.stopPlayback();
            musicPlayerView.onReleaseResources();
            musicPlayerView = null;
        }
        playlistAdapter = null;

        AppContext.runtime.release();
        if (planAdapter != null) {
            planAdapter.onDestroyView();
            planAdapter = null;
        }
        if (serialAdapter != null) {
            serialAdapter.onDestroyView();
            serialAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the visible subview gets pause and resume. On resume it is called before
        // super.onResume.
        if (currentAdapter != null) {
            currentAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {

        if (currentAdapter != null) {
            currentAdapter.onResume();
        }
        super.onResume();
    }

    /**
     * Runs on the UI thread after the background build and ends the loading state started in
     * loadData. Two tabs are shown only when both the plan and the serial group lists are
     * non-empty.
     */
    private void setupTabs() {
        hideLoading();
        if (!planTasks.isEmpty() && !serialTasks.isEmpty()) {
            //有两个tab的情况
            setHeaderTitle(ResourceUtil.getString(R.string.button_ktrw), ResourceUtil.getString(R.string.title_task_clock_in));
            setupHeader();
            planAdapter = new TodayTaskSubview(mActivity, planTasks, planItems, initialPlanIndex, fromTaskCalendar);
            addSubview(planAdapter);
            serialAdapter = new TodayTaskSubview(mActivity, serialTasks, serialItems, initialSerialIndex, fromTaskCalendar);
            addSubview(serialAdapter);
            // Coming from the calendar with an element, the tab matches that element's dorredex
            // type. Otherwise the tab last saved for this user is restored, and any other or
            // missing value falls back to the plan tab.
            if (fromTaskCalendar && initTaskElement != null) {
                // Plan elements select tab 0. Every other dorredex type selects tab 1 and the
                // serial subview.
                selectTab(initTaskElement.dorredexType == eDorredexType.plan ? 0 : 1);
                currentAdapter = initTaskElement.dorredexType == eDorredexType.plan ? planAdapter : serialAdapter;
            } else {
                // Stored per user by onTabSelected. Only the serial enum name selects tab 1.
                String selectedTag = AppContext.prefs.getStringWithUserId("selectedTableTagTodayTask");
                if (eDorredexType.serial.name().equals(selectedTag)) {
                    selectTab(1);
                    currentAdapter = serialAdapter;
                } else {
                    selectTab(0);
                    currentAdapter = planAdapter;
                }
                //设置初始的选项
            }
            //监听tab点击事件
            getTopMenu().getContentList().setOnItemClickListener((view, position) -> {
                // Tab clicks switch currentAdapter and store the choice, as in onTabSelected.
                onTabSelected(view, position);
            });
        } else if (planTasks.isEmpty() || serialTasks.isEmpty()) {
            //有一个tab的情况
            setHeaderTitleWithColor(R.color.ls_color_task_title, ResourceUtil.getString(R.string.title_jrzy));
            // This branch is the complement of the first one, so it also runs when both lists are
            // empty.
            setupHeader();
            // The choice here is made on planItems, the element list, and not on planTasks. With
            // no plan elements at all, the serial subview is shown, even if it is empty.
            if (planItems.isEmpty()) {
                serialAdapter = new TodayTaskSubview(mActivity, serialTasks, serialItems, initialSerialIndex, fromTaskCalendar);
                addSubview(serialAdapter);
                currentAdapter = serialAdapter;
            } else {
                planAdapter = new TodayTaskSubview(mActivity, planTasks, planItems, initialPlanIndex, fromTaskCalendar);
                addSubview(planAdapter);
                currentAdapter = planAdapter;
            }
            // Only the single-tab layout attaches its subview to contentContainer directly.
            currentAdapter.attachParent(contentContainer);
        }
    }

    /**
     * Called once for each setupTabs run, after the header title is set. It binds the player
     * container, inflates the player bar, and adds the filter sheet in both layouts.
     */
    private void setupHeader() {
        getTopMenu().setBackIcon(R.drawable.ls_new_style_back_btn);
        playerContainer = (ViewGroup) findView(R.id.lesson_list_player_container);
        initPlayerView();
        // The detail, calendar and supplement entries exist only outside calendar mode, so the
        // supplement views and count request depend on this branch.
        if (!fromTaskCalendar) {
            getTopMenu().addMenuItem(ResourceUtil.getString(R.string.button_zyxq), R.drawable.task_detail_left_icon)
                    .setOnClickListener(v -> {
                        onMyPracticeClick(v);
                    });
            getTopMenu().addMenuItem(ResourceUtil.getString(R.string.button_calendar), R.drawable.task_calendar_left_icon)
                    .setOnClickListener(v -> {
                        onCalendarClick(v);
                    });

            supplementContainer = (DragLayout) findView(R.id.al_to_be_supplemented_container);
            supplementLayout = (AutoRelativeLayout) findView(R.id.al_to_be_supplemented);
            supplementText = (TextView) findView(R.id.tv_to_be_supplemented);
            supplementLayout.setOnClickListener(v -> {
                onSupplementClick(v);
            });
            loadSupplementCount();
        }
        // The filter sheet is added in both modes, 10 units below the top bar, scaled to pixels.
        showFilterMenu(getTopMenu().addSheetMenu(false, AppContext.runtime.screen.getTopBar().toPx(10), 0, 0, 0));
    }

    private DragLayout supplementContainer;

    /**
     * A null intent keeps the current initTaskElement. Default indexes are wanted only when no
     * initial element is known.
     */
    private void loadData(Intent intent) {
        if (intent != null) {
            initTaskElement = (TaskElement) intent.getSerializableExtra("InitTaskElement");
        }

        if (initTaskElement == null) {
            needDefaultPlan = true;
            needDefaultSerial = true;
        }
        if (allTaskItems != null && !allTaskItems.isEmpty()) {
            allTaskItems.clear();
        }
        // The loading state set here is ended by hideLoading at the start of setupTabs.
        setLoading(true);

        // The lists are rebuilt on the shared executor. setupTabs reads them only after both
        // buildItems and loadTaskLists have returned.
        AppContext.runtime.executor.execute(new Runnable() {
            @Override
            public void run() {
                buildItems();
                loadTaskLists();
                // Inside the anonymous Runnable, this::applyTabs refers to the Runnable's own
                // private method, which calls the activity's setupTabs.
                runOnUiThread(this::applyTabs);
            }

            private void applyTabs() {
                setupTabs();
            }
        });
    }

    /**
     * With no task, all six lists are emptied, and setupTabs then takes the single-tab branch with
     * an empty serial subview. Otherwise the three group lists come from a fresh DailyTaskModel.
     */
    private void loadTaskLists() {
        if (dailyTask == null) {
            rawTasks.clear();
            planTasks.clear();
            serialTasks.clear();
            displayedItems.clear();
            allTaskItems.clear();
            elementItems.clear();
            return;
        }
        dailyTask.addElements();
        DailyTaskModel model = new DailyTaskModel(dailyTask, false, true, false);
        rawTasks = model.getTaskGroups();
        planTasks = model.getPlanGroups();
        serialTasks = model.getOtherGroups();
    }

    /**
     * Rebuilds every list from scratch. Any element whose dorredex type is not plan goes into the
     * serial list.
     */
    private List<BaseTaskElement> buildItems() {
        // Every call starts from empty lists and walks the task's elements once, in order. Each
        // built element lands in elementItems and allTaskItems and in exactly one of planItems or
        // serialItems.
        displayedItems.clear();
        elementItems.clear();
        allTaskItems.clear();
        planItems.clear();
        serialItems.clear();

        if (dailyTask != null) {
            List<SElement> assignments = dailyTask.getElements();
            if (assignments != null && !assignments.isEmpty()) {
                for (int i = 0; i < assignments.size(); i++) {
                    // Each SElement is wrapped in a TaskElement and turned into a typed element by
                    // TaskElementFactory, with preview mode switched off.
                    TaskElement taskElement = new TaskElement(assignments.get(i), "50");
                    BaseTaskElement taskBase = TaskElementFactory.create(taskElement, true);
                    taskBase.mIsPreviewMode = false;
                    elementItems.add(taskBase);
                    if (taskBase.getElement().getDorredexType() == eDorredexType.plan) {
                        planItems.add(taskBase);
                    } else {
                        serialItems.add(taskBase);
                    }
                    allTaskItems.add(taskBase);
                    // With an initial element, the match needs both the same task type and
                    // isSameTask. The default-index search below is then skipped entirely.
                    if (initTaskElement != null) {
                        if (taskBase.getTaskType() == initTaskElement.task.taskType) {
                            if (taskBase.isSameTask(initTaskElement)) {
                                if (taskBase.getElement().getDorredexType() == eDorredexType.plan) {
                                    // The index is taken within its own dorredex list, right after
                                    // the add. Example: for elements [plan A, serial B, plan C]
                                    // with C as the initial element, initialPlanIndex is 1.
                                    selectedPlanIndex = planItems.size() - 1;
                                    // The initial index uses the same position as
                                    // selectedPlanIndex, counted within planItems.
                                    initialPlanIndex = planItems.size() - 1;
                                } else {
                                    // In this branch both selectedPlanIndex and initialSerialIndex
                                    // take the position in serialItems.
                                    selectedPlanIndex = serialItems.size() - 1;
                                    initialSerialIndex = serialItems.size() - 1;
                                }
                            }
                        }
                    }else if (needDefaultPlan || needDefaultSerial){
                        // A default is the first element of its type for which
                        // getTaskDaysHmLeftNew returns false and which is not done or is in redo.
                        // Example: for [plan A done, plan B open, serial C open], initialPlanIndex
                        // is 1 and initialSerialIndex is 0.
                        if (!taskBase.getTaskDaysHmLeftNew(false, taskBase.getElement().task.workSupportStatus != eWorkSupportStatusType.none)
                                && (!taskBase.isDone() || taskBase.isRedoStatus())) {
                            if (taskBase.getElement().getDorredexType() == eDorredexType.plan && needDefaultPlan) {
                                initialPlanIndex = planItems.size() - 1;
                                needDefaultPlan = false;
                            } else if (taskBase.getElement().getDorredexType() == eDorredexType.serial && needDefaultSerial) {
                                initialSerialIndex = serialItems.size() - 1;
                                needDefaultSerial = false;
                            }
                        }
                    }
                }
            }
        }
        // The playlist adapter exists only after showPlayer has run. On the first load only
        // displayedItems is set.
        displayedItems = filterItems(allTaskItems, filterStatus);
        if (playlistAdapter != null) {
            playlistAdapter.setItems(displayedItems);
        }
        // loadData ignores this return value and reads the fields directly.
        return allTaskItems;
    }

    /**
     * 根据filter过滤task
     *
     * @param allTasks 所有task
     * @param filter   done taskEnd status
     */
    private List<TaskDisplayItem> filterItems(List<BaseTaskElement> allTasks, String filter) {
        // Builds a new list on every call and keeps only ListenTaskElement instances.
        List<TaskDisplayItem> taskItemDisplays = new ArrayList<>();
        // Null or empty input returns an empty list.
        if (allTasks == null || allTasks.isEmpty()) {
            LSLogUtils.d("TodayTaskActivityallStories.isEmpty");
            return taskItemDisplays;
        }
        try {
            for (BaseTaskElement taskBase : allTasks) {
                // Outside learner mode, a listening task must also have started and not be overdue
                // before the filter is applied.
                if (!AppContext.session.isLearnerMode()) {
                    // 只显示已开始且未过期的
                    if (taskBase instanceof ListenTaskElement && taskBase.checkIsStart() && !taskBase.isOverdue()) {
                        LSLogUtils.d(TAG, "getListenStoriesWithFilter taskBase.checkIsStart() = " + taskBase.checkIsStart()
                                + ", taskBase.isOverdue() = " + taskBase.isOverdue());
                        // For example, a filter of "redo" keeps just the elements whose
                        // getFilterKey equals "redo", while "done" is checked on the element's own
                        // done and redo flags instead.
                        if (!TextUtils.isEmpty(filter) && !filter.equals("all")) {
                            SElement currentElement = taskBase.getElement();
                            if (filter.equals("done")) {
                                if (currentElement.isDone() && !currentElement.isRedo()) {
                                    // 只显示done的
                                    taskItemDisplays.add(taskBase);
                                }
                            } else {
                                String itemType = TaskElementFactory.getFilterKey(currentElement);
                                if (filter.equals(itemType)) {
                                    taskItemDisplays.add(taskBase);
                                }
                            }
                        } else {
                            taskItemDisplays.add(taskBase);
                        }
                    }
                } else {
                    // 所有听力任务都显示
                    if (taskBase instanceof ListenTaskElement) {
                        // The same filter rules apply, without the started and overdue check.
                        if (!TextUtils.isEmpty(filter) && !filter.equals("all")) {
                            SElement currentElement = taskBase.getElement();
                            if (filter.equals("done")) {
                                if (currentElement.isDone() && !currentElement.isRedo()) {
                                    // 只显示done的
                                    taskItemDisplays.add(taskBase);
                                }
                            } else {
                                String itemType = TaskElementFactory.getFilterKey(currentElement);
                                if (filter.equals(itemType)) {
                                    taskItemDisplays.add(taskBase);
                                }
                            }
                        } else {
                            taskItemDisplays.add(taskBase);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception, the items collected so far are returned and not an empty list.
            LSLogUtils.d(TAG, "getListenStoriesWithFilter error: " + e.getMessage());
            e.printStackTrace();
            return taskItemDisplays;
        }
        LSLogUtils.d(TAG, "getListenStoriesWithFilter listenStories size = " + taskItemDisplays.size());
        return taskItemDisplays;
    }

    /**
     * Both handlers forward the event payload to currentAdapter, so they depend on setupTabs
     * having set it.
     */
    private void registerEvents() {
        registerEvent(PlayerEvents.EVENT_STATE_CHANGED, this::onPlayerStateChanged);
        registerEvent(PlayerEvents.EVENT_UPDATE, this::onPlayerUpdate);
    }

    private void onPlayerUpdate(int what, Object obj) {
        // 直接填充已有数据
        currentAdapter.onTaskChanged(obj);
    }

    private void onPlayerStateChanged(int what, Object obj) {
        // 直接填充已有数据
        currentAdapter.onTaskChanged(obj);
        // A playlist index stored by onPlaylistItemSelected is applied once more when the player
        // state changes, then reset to -1.
        if (pendingPlayIndex >= 0 && musicPlayerView != null) {
            musicPlayerView.setPlaylistIndex(pendingPlayIndex);
            pendingPlayIndex = -1;
        }
    }

    /**
     * -1 means no pending playlist index.
     */
    private int pendingPlayIndex = -1;

    /**
     * selectedIndex indexes displayedItems, the list bound to playlistAdapter. The index is
     * applied at once and kept pending, so onPlayerStateChanged applies it again.
     */
    private void onPlaylistItemSelected(int selectedIndex) {
        pendingPlayIndex = selectedIndex;
        // 通知适配器 item 状态变化
        BaseTaskElement task = (BaseTaskElement) displayedItems.get(selectedIndex);
        // Reloading the current subview lets it redraw item states for the new selection.
        if (task != null) {
            currentAdapter.reload();
        }

        if (pendingPlayIndex >= 0 && musicPlayerView != null) {
            musicPlayerView.setPlaylistIndex(pendingPlayIndex);
        }
    }

    /**
     * Hiding also sets playerSuppressed, and showing does not clear it. Only onTaskItemSelected
     * resets the flag.
     */
    private void setPlayerVisible(boolean visible) {
        playerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        playerLayout.setAlpha(visible ? 1f : 0f);
        if (!visible) {
            playerSuppressed = true;
        }
    }

    private SkinManager playlistAdapter;
    private MusicPlayerSubview_H musicPlayerView;
    // 已在 initPlayerView() 中绑定
    private ImageView playerIcon;
    private MarqueeTextView playerTitle;
    private AutoRelativeLayout playerLayout;
    public ViewGroup playerContainer;

    /**
     * Inflated without a parent and then added to the top menu's content view. The title is capped
     * at 250 dp wide and the bar height is scaled from 72.
     */
    public void initPlayerView() {

        View playerIcon_v = LayoutInflater.from(getTopMenu().getContentView().getContext()).inflate(R.layout.layout_longer_btn_with_musical_player, null, false);
        playerIcon = (ImageView) playerIcon_v.findViewById(R.id.lesson_list_player);
        playerTitle = (MarqueeTextView) playerIcon_v.findViewById(R.id.lesson_title_player);
        playerTitle.setMaxWidth(DensityUtils.dpToPx(250));
        playerLayout = (AutoRelativeLayout) playerIcon_v.findViewById(R.id.lesson_list_player_layout);
        playerLayout.getLayoutParams().height = AppContext.runtime.screen.getContent().scale(72);
        getTopMenu().getContentView().addView(playerIcon_v);

        playerLayout.setOnClickListener(this::onPlayerLayoutClick);
    }

    /**
     * Relies on showPlayer having created musicPlayerView. A click only opens the container when
     * it is hidden, syncing progress first.
     */
    private void onPlayerLayoutClick(View view) {
        ClickTracker.onClick(view);
        if (playerContainer.getVisibility() != View.VISIBLE) {
            musicPlayerView.syncSeekProgress();
            playerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With elements present, only items whose default show type is Listen reveal the player bar,
     * and other items leave it as it is. With no elements, the bar is hidden and playback stops.
     */
    public void updatePlayerForItem(TaskDisplayItem item) {
        if (dailyTask.getElements().size() > 0) {
            if (item.defaultShowType() == eBVShowType.Listen) {
                setPlayerVisible(true);
            }
        } else {
            setPlayerVisible(false);
            if (musicPlayerView != null) {
                musicPlayerView.stopPlayback();
            }
        }
    }

    /**
     * The result from the task calendar is received here, but the body is empty, so it changes
     * nothing on this screen.
     */
    private static void onCalendarResult(int resultCode, Intent data) {

    }

    /**
     * The supplement screen is started first, then playback is paused and reset.
     */
    private void onSupplementClick(View view) {
        ClickTracker.onClick(view);
        PreviewAndDoTaskActivity.startSupplementDirect(getBaseActivity());
        if (musicPlayerView != null) {
            musicPlayerView.pausePlayback();
            musicPlayerView.stopAndReset();
        }
    }

    /**
     * Playback stops before the calendar screen opens for the current user.
     */
    private void onCalendarClick(View view) {
        ClickTracker.onClick(view);
        if (musicPlayerView != null) {
            musicPlayerView.stopPlayback();
        }

        AllTasksActivity.startForResult(mContext, AppContext.session.currentUser.toSUser(), (resultCode, data) -> {
            onCalendarResult(resultCode, data);
        });
    }

    /**
     * Playback stops before the practice detail screen opens.
     */
    private void onMyPracticeClick(View view) {
        ClickTracker.onClick(view);
        if (musicPlayerView != null) {
            musicPlayerView.stopPlayback();
        }
        MyPracticeDetailActivity_H.start(getBaseActivity());
    }

    /**
     * Position 0 selects the plan subview and any other position selects the serial one. The
     * choice is saved per user only outside calendar mode, so visits from the calendar do not
     * change the stored tab.
     */
    private void onTabSelected(View view, int position) {
        selectTabIndex(position);
        if (position == 0) {
            currentAdapter = planAdapter;
            if (!fromTaskCalendar) {
                AppContext.prefs.saveStringWithUserId("selectedTableTagTodayTask", eDorredexType.plan.name());
            }
        } else {
            currentAdapter = serialAdapter;
            if (!fromTaskCalendar) {
                AppContext.prefs.saveStringWithUserId("selectedTableTagTodayTask", eDorredexType.serial.name());
            }
        }
        // The newly selected subview gets the current filter, so both tabs show the same status
        // filter.
        currentAdapter.applyFilter(filterStatus);
    }

    /**
     * The request is asynchronous, and the result goes to onSupplementCountLoaded.
     */
    public void loadSupplementCount() {
        ServiceHub.social.loadSupplementCount((response, ex) -> {
                    onSupplementCountLoaded(response, ex);
                }
        );
    }

    /**
     * On success, the container is shown only for a count above zero. With a count of 3, the text
     * is the label, a newline and "(3)", with "3" highlighted in the main color.
     */
    private void onSupplementCountLoaded(SupportLateTaskCountResponse response, Exception ex) {
        if (ResponseChecker.check(getBaseActivity(), response, ex, ResourceUtil.getString(R.string.description_to_be_supplemented))) {
            supplementContainer.setVisibility(response.counts > 0 ? View.VISIBLE : View.GONE);
            SpannableString spannableString = TextHighlighter.highlight(ResourceUtil.getString(R.string.description_to_be_filled) + "\n" + "(" + response.counts + ")",
                    "" + response.counts,
                    getResources().getColor(R.color.ls_new_color_main));
            supplementText.setText(spannableString);
        }
    }

    /**
     * Each filter handler returns early when filterStatus already holds its key. Otherwise it
     * relabels the sheet, passes the key to the current subview and hides the player, which marks
     * it suppressed.
     */
    private void onFilterNoStart(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("no_start".equals(filterStatus)) return;
        menu.setText(statusLabels[1]);
        currentAdapter.changeFilter("no_start");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    private void onFilterRedo(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("redo".equals(filterStatus)) return;
        menu.setText(statusLabels[2]);
        currentAdapter.changeFilter("redo");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    private void onFilterReview(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("review".equals(filterStatus)) return;
        menu.setText(statusLabels[3]);
        currentAdapter.changeFilter("review");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    /**
     * "done" is the one key that filterItems checks on the element's done and redo flags instead
     * of the filter key.
     */
    private void onFilterDone(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("done".equals(filterStatus)) return;
        menu.setText(statusLabels[4]);
        currentAdapter.changeFilter("done");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    private void onFilterWaitStart(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("wait_start".equals(filterStatus)) return;
        menu.setText(statusLabels[5]);
        currentAdapter.changeFilter("wait_start");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    /**
     * The "all" entry relabels the sheet with the sheet's title string, not with statusLabels[0].
     */
    private void onFilterAll(SheetMenuControllerView menu, View v) {
        ClickTracker.onClick(v);
        if ("all".equals(filterStatus)) return;
        menu.setText(ResourceUtil.getString(R.string.description_z_tai));
        currentAdapter.changeFilter("all");
        //每次刷新，播放完毕后，需要重置播放器
        setPlayerVisible(false);
    }

    /**
     * Item order must stay aligned with statusLabels. Each lambda captures menu so its handler can
     * relabel the sheet, which closes on an outside touch but is not cancelable.
     */
    private void showFilterMenu(SheetMenuControllerView menu) {
        menu.setTaskStyle();
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        builder.addItem(statusLabels[0], false, v -> onFilterAll(menu, v))
                .addItem(statusLabels[1], false, v -> onFilterNoStart(menu, v))
                .addItem(statusLabels[2], false, v -> onFilterRedo(menu, v))
                .addItem(statusLabels[3], false, v -> onFilterReview(menu, v))
                .addItem(statusLabels[4], false, v -> onFilterDone(menu, v))
                .addItem(statusLabels[5], false, v -> onFilterWaitStart(menu, v))
                .setStyle(LSSheetMenu.Style.taskStyle)
                .setMarginTop(AppContext.runtime.screen.getSheetMenu().scale(5))
                .setTitle(ResourceUtil.getString(R.string.description_z_tai))
                .setCancelable(false)
                .setOutsideDismiss(true)
                .anchorTo(getBaseActivity(), menu)
                .show();
    }

}
