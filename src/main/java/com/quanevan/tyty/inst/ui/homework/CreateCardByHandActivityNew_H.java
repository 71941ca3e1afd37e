/*
 * Activity screen that edits one dorredex day by day. It shows a strip of days, a category list
 * with per-type counts, and the task settings for the selected day and type. Most state is read
 * from CreateCardByHandPresenter: handlers here change presenter state and then redraw from it,
 * and the presenter calls back through view methods such as refreshTaskList, onLessonDaysChanged
 * and onDorreDexSaved. The static launchers first fetch the day list from the draft or dorredex
 * service, then start the activity with extras that createPresenter reads. The back button, the
 * back key and the confirm button all save through saveDorreDex, and onDorreDexSaved hands the
 * result to the caller and closes the page.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import books.SelectedBooks;

import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.google.gson.Gson;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.common.ResponseCallback;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.NumberInputDialog;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.customView.ShadowLayout.AutoShadowLayout;
import com.quanevan.tyty.common.model.LoadCallback;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.DrawableUtils;
import com.quanevan.tyty.common.tools.NumberUtils;
import com.quanevan.tyty.common.ui.base.RecyclerViewBinder;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.widget.DefDividerItemDecoration;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.homework.adapter.EditTaskAdapter_H;
import com.quanevan.tyty.inst.ui.homework.dialog.ModifyDaysDialog;
import com.quanevan.tyty.inst.ui.homework.dialog.selectcourse.SelectCourseDialogHelp;
import com.quanevan.tyty.inst.ui.homework.model.TaskSettingEntry;
import com.quanevan.tyty.inst.ui.homework.dorredex.item.TaskTypeViewHolder;
import com.zhy.autolayout.AutoLinearLayout;

import dialog.ConfirmDialog;

import contract.CreateCardByHandView;

import countdialog.CycleDialog;

import input.TextInputHelper;

import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

import screen.ScreenUtils;

import serial.SerialLessonHelper;

import tasktype.TaskTypeAdapter;

import tracking.ClickTracker;

import app.common.FastClickGuard;
import app.common.ToastUtils;
import app.common.VibrationHelper;

/**
 * Implements CreateCardByHandView so the presenter can call back into it. Handlers usually flip a
 * presenter flag or call a presenter method, then re-sync the toolbar, the category list and the
 * task list by hand.
 */
public class CreateCardByHandActivityNew_H extends ViewBaseActivity<CreateCardByHandView, CreateCardByHandPresenter> implements CreateCardByHandView {

    // ───── 静态常量 ──────────────────────────────────────────────────────────
    private static final int sideWidth = AppContext.app.screenScaler.get().scale(140, 140);

    // ───── 顶部工具栏 ────────────────────────────────────────────────────────
    private TextView titleView;
    private ColorFiltImageView lessonListBackButton;
    private ColorFiltButton previewButton;
    private ColorFiltButton confirmButton;
    private TextView deleteSelectedTv;            // 批量模式下显示已选数量

    // ───── 连续学习行 ───────────────────────────────────────────────────────
    private View actionLayout;
    private View serialDaysContainer;
    private TextView serialDaysTv;
    private SerialLessonHelper serialLessonList;
    /**
     * Read from the "new_create" extra. Together with presenter.isDraft it picks the page title in
     * initSerialViews.
     */
    private boolean newCreate;
    /**
     * Read in createPresenter and passed to the presenter constructor. The view itself does not
     * read it again.
     */
    private boolean fromSmart;

    // ───── 快速添加行 ───────────────────────────────────────────────────────
    private View quickAddLayout;

    // ───── 课件列表行 ───────────────────────────────────────────────────────
    private RecyclerView lessonsRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Created lazily by the first refreshTaskList call whose refreshCurrentTypes is true. Other
     * handlers that touch the list use it after that point.
     */
    private EditTaskAdapter_H editTaskAdapter;
    /**
     * Attached once, when the adapter is built. The same instance is handed back to enableDragItem
     * each time dragging is switched on again.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Adapter position captured at drag start, with -1 meaning no drag is in progress. The sort
     * callbacks reset it to -1 once the server answers.
     */
    int dragFromPosition = -1;

    // ───── 大类列表行 ───────────────────────────────────────────────────────
    private RecyclerView categoryRecyclerView;
    /**
     * Drives the category list. Its loader, bindTaskGroup, feeds presenter.getTypeCounts() into
     * each load.
     */
    private RecyclerViewBinder<TaskTypeAdapter.TaskTypeItem, TaskTypeViewHolder> taskTypeBinder;
    private TaskTypeAdapter taskTypeAdapter;
    private View categoryContainer;
    private View maskLayer;         // 大类列表旁的遮罩，批量模式下隐藏

    // ───── 大类底部按钮行 ──────────────────────────────────────────────────
    private AutoLinearLayout taskSyncDesContainer;
    private View addTypeLayer;
    private TextView batchOperateTv;
    private View addCategoryIcon;
    private View addCategoryView;

    // ───── 添加课件按钮 ──────────────────────────────────────────────────
    private AutoShadowLayout editTaskAddView;

    // ───── 无数据覆盖层 ─────────────────────────────────────────────────────
    private View addTaskContainer;
    private AutoShadowLayout addTaskButton;
    private View noDataView;

    // ───── 批量删除模式控件 ───────────────────────────────────────────────
    private View batchDeleteLayout;
    private ColorFiltButton deleteConfirmButton;   // 确认删除或设置完成次数
    private ColorFiltButton deleteCancelButton;    // "取消"
    private ImageView selectAllCheckBox;           // 全选列表项的复选框

    // ───── 课时操作菜单 ───────────────────────────────────────────────────────
    private SelectCourseDialogHelp selectCourseHelper = new SelectCourseDialogHelp();

    /**
     * Popup for picking the days that the current day's tasks are copied to. It is anchored on the
     * layout_bookview_backgroud view.
     */
    private TaskSyncPopUtils taskSyncPopUtils;

    // ───── 其他状态 ────────────────────────────────────────────────────────
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Number of entries in selectedIds after the last rebuild. It is shown as "(n)" next to the
     * checked label.
     */
    private int checkedCount;

    // ───── 注入的外部数据 ─────────────────────────────────────────────────────
    private List<Integer> dorreDexDays;

    @Override
    protected boolean isSwipeEnabled() {
        // Answers the base activity's swipe check with false for this page.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pads the content by 20 scaled units on the left, right and bottom, with no top padding.
        setContentLayout(R.layout.activity_create_card_hand_new,
                ScreenUtils.scaleWidth(20), 0, ScreenUtils.scaleWidth(20), ScreenUtils.scaleHeight(20));

        // The launcher stores the inverse of its isEditMode argument under "new_create". The edit title is shown
        // for drafts or when this flag is false.
        newCreate = getIntent().getBooleanExtra("new_create", false);

        // initSerialViews and initTaskList read presenter and dorreDexDays, so they rely on
        // createPresenter having already set both. initTaskList ends with refreshViewsVisibility,
        // which needs the views it has just found.
        initSerialViews();
        initTaskList();
        bindConfirmButton();
    }

    @Override
    protected CreateCardByHandPresenter createPresenter() {
        // The SDorredex that openCreatePage always puts under "task_setting_key".
        SDorredex dorreDex = (SDorredex) getIntent().getSerializableExtra("task_setting_key");
        // Without a dorredex the page cannot be built. It is closed, and no presenter is created.
        if (dorreDex == null) {
            finish();
            return null;
        }

        // Day numbers are 1-based and default to day 1. initSerialViews subtracts 1 to get the
        // strip index.
        int currentDay = getIntent().getIntExtra("extra_current_day", 1);
        dorreDexDays = getIntent().getIntegerArrayListExtra("work_cell_day");
        fromSmart = getIntent().getBooleanExtra("fromSmart", false);
        // The "task_selected_books" bundle is present only when the launcher was given books.
        SelectedBooks booksBundle = SelectedBooks.fromBundle(
                getIntent().getBundleExtra("task_selected_books"));
        String shareId = getIntent().getStringExtra("shareId");
        String draftId = getIntent().getStringExtra("draftId");

        // A dorredex with no valid days and no day list opens the task type chooser straight away,
        // so the first task can be added at once. A failed day request in openCreatePage also
        // leaves the day list null.
        if (dorreDex.validDays == 0 && (dorreDexDays == null || dorreDexDays.isEmpty())) {
            showTaskTypeChooser(false);
        }

        // The presenter starts on eTaskType.all, so the category list first highlights the "all"
        // type.
        CreateCardByHandPresenter presenter =
            new CreateCardByHandPresenter(this, dorreDex,
                eTaskType.all, currentDay, fromSmart)
            .setSelectedBooks(booksBundle);

        // initDraft runs only when a shareId extra is present. draftId can still be null at that
        // point.
        if (!TextUtils.isEmpty(shareId)) {
            presenter.initDraft(shareId, draftId);
        }
        return presenter;
    }

    // ════════════════════════════════════════════════════════════════════════
    // 连续学习
    // ════════════════════════════════════════════════════════════════════════

    private void initSerialViews() {
        actionLayout = findView(R.id.action_ll);

        // 连续天数设置
        serialDaysContainer = findView(R.id.serial_days_container);
        // Rounded background with radius 16 in the re-upload background colour.
        serialDaysContainer.setBackground(DrawableUtils.roundRect(16, R.color.ls_color_task_re_upload_bg));
        serialDaysContainer.setVisibility(View.VISIBLE);
        serialDaysTv = (TextView) findView(R.id.serial_days_tv);
        // Reads presenter.getDuration(), so the presenter must exist before this runs.
        refreshSerialDaysText();
        serialDaysContainer.setOnClickListener(v -> onSerialDaysClick(v));

        // 课时列表
        RecyclerView daysRecyclerView = (RecyclerView) findView(R.id.serial_lesson_title);
        View foldButton = findView(R.id.serial_pre_days);
        View expandButton = findView(R.id.serial_next_days);

        serialLessonList = new SerialLessonHelper(getActivity(),
            foldButton, expandButton, daysRecyclerView, presenter.getDuration(),
            null, false, 4);

        // With no day list, setDays is skipped and the helper is left with only the duration
        // passed to its constructor.
        if (dorreDexDays != null && !dorreDexDays.isEmpty()) {
            serialLessonList.setDays(dorreDexDays);
        }

        // Converts the 1-based day to a 0-based strip index. For day 3, index 2 is selected and
        // the strip scrolls to index 1 so the previous day stays in view. For day 1, the index is
        // 0 and the scroll stays at 0 instead of -1.
        int firstVisibleDay = presenter.getDayIndex() - 1;
        serialLessonList.setSelectedIndex(firstVisibleDay);
        serialLessonList.scrollToIndex(firstVisibleDay > 0 ? firstVisibleDay - 1 : firstVisibleDay);
        serialLessonList.setOnDaySelectedListener((index, lesson) -> onLessonSelected(index, lesson));
        serialLessonList.setOnDayMenuListener((index, holder) -> onLessonHolderClick(index, holder));

        // 顶部工具栏
        lessonListBackButton = (ColorFiltImageView) findViewById(R.id.lessonlist_back_btn);
        // This is the one view found here that is null-checked before a listener is set. Later
        // code calls setVisibility on it without a check.
        if (lessonListBackButton != null) {
            lessonListBackButton.setOnClickListener(v -> onBackClick(v));
        }

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(ResourceUtil.getString(
            presenter.isDraft || !newCreate
                ? R.string.title_edit_serial_task_content
                : R.string.title_add_serial_task_content));

        previewButton = (ColorFiltButton) findView(R.id.iv_preview_work_cell);
        previewButton.setOnClickListener(v -> onPreviewClick(v));

        deleteSelectedTv = findViewById(R.id.tv_delete_selected);

        quickAddLayout = findView(R.id.layout_quick_add);
        ColorFiltButton quickAddButton = (ColorFiltButton) findView(R.id.btn_quick_add);
        View.OnClickListener quickAddClickListener = v -> onQuickAddClick(v);
        quickAddLayout.setOnClickListener(quickAddClickListener);
        quickAddButton.setOnClickListener(quickAddClickListener);
        // Quick add is hidden for drafts. onDeleteCancelClick and onEditModeExit apply the same
        // rule when batch mode ends.
        quickAddLayout.setVisibility(presenter.isDraft ? View.GONE : View.VISIBLE);

        ImageView tagImageView = (ImageView) findView(R.id.iv_new_tag);
        // Glide loads the animated tag drawable into the "new" badge.
        com.bumptech.glide.Glide.with(getActivity()).load(R.drawable.ls_tyty_mall_new_tag_icon_gif).into(tagImageView);
    }

    private void onBackClick(View v) {
        // The toolbar back button saves rather than closing, the same as the confirm button and
        // the back key.
        ClickTracker.onClick(v); submitDorreDex();
    }

    private void onPreviewClick(View v) {
        // Opens the preview with the presenter's dorredex argument, passing Boolean.FALSE and null
        // as the other arguments.
        ClickTracker.onClick(v); DorreDexPreviewHelper.open(getActivity(), Boolean.FALSE, null, this.presenter.getDorredexArgu());
    }

    private void onQuickAddClick(View v) {
        // Asks the presenter to show its own type picker, without going through TaskTypeChooser.
        ClickTracker.onClick(v); this.presenter.showTypePicker();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 课件列表
    // ════════════════════════════════════════════════════════════════════════

    private void initTaskList() {
        categoryContainer = findView(R.id.activity_edit_task_category_rv_container);

        taskSyncPopUtils = new TaskSyncPopUtils(getActivity(), findView(R.id.layout_bookview_backgroud));

        // 课件 RecyclerView
        lessonsRecyclerView = (RecyclerView) findView(R.id.lessonlist_lessons_view);
        lessonsRecyclerView.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        lessonsRecyclerView.setLayoutManager(layoutManager);

        // 大类 RecyclerView
        categoryRecyclerView = (RecyclerView) findView(R.id.activity_edit_task_category_rv);

        // 需要等待父容器完成布局后动态调整宽度
        // 大类列表的最大宽度 = categoryContainer 的宽度 - sideWidth
        categoryContainer.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) categoryRecyclerView.getLayoutParams();
                    lp.matchConstraintMaxWidth = categoryContainer.getWidth() - sideWidth;
                    if (lp.matchConstraintMaxWidth > 0) {
                        categoryRecyclerView.setLayoutParams(lp);
                        categoryContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

        // Category list binder with a px_20 divider gap.
        taskTypeBinder = new RecyclerViewBinder<>(getActivity(),
            categoryRecyclerView,
            new DefDividerItemDecoration(getActivity(),
                0, 0,
                getResources().getDimensionPixelOffset(R.dimen.px_20), false),
            1, 1);
        // The adapter instance is created inline and kept in taskTypeAdapter, so the binder and
        // the later setSelectedType calls share one object.
        taskTypeBinder.bind((i, total, holder) -> bindTaskGroup(i, total, holder),
            taskTypeAdapter = new TaskTypeAdapter(), -1);
        // The initial highlight follows the presenter's current type, which is "all" on a fresh
        // presenter.
        taskTypeAdapter.setSelectedType(presenter.getCurrentType());
        taskTypeBinder.setOnItemClickListener((holder, pos, item) -> onTaskTypeSelected(holder, pos, item));

        // 无数据视图
        addTaskContainer = findView(R.id.add_task_container);
        noDataView = findView(R.id.tv_no_data);
        addTaskButton = (AutoShadowLayout) findView(R.id.iv_add_task);
        addTaskButton.setOnClickListener(v -> onAddTaskClick(v));

        // 添加课件按钮
        editTaskAddView = (AutoShadowLayout) findView(R.id.edit_task_add_view);
        editTaskAddView.setOnClickListener(v -> onEditTaskAddClick(v));

        // 同步按钮
        taskSyncDesContainer = (AutoLinearLayout) findView(R.id.task_sync_des_container);
        taskSyncDesContainer.setOnClickListener(v -> onTaskSyncDesClick(v));

        // 批量删除模式：删除确认按钮
        deleteConfirmButton = (ColorFiltButton) findViewById(R.id.btn_delete_confirm);

        // 添加大类按钮
        addTypeLayer = findView(R.id.add_type_layer);
        // Outlined rounded background, radius 25, stroked in the theme colour with a 1.0 stroke
        // width.
        addTypeLayer.setBackground(DrawableUtils.strokeRoundRect(25,
            ResourceUtil.getColor(R.color.ls_color_theme), Color.parseColor("#192E81FF"), 1.0F));
        addCategoryIcon = findView(R.id.edit_task_add_category_icon);
        addCategoryView = findView(R.id.activity_edit_task_add_category);
        addTypeLayer.setOnClickListener(v -> onAddCategoryClick(v));

        // 遮罩层
        maskLayer = findView(R.id.mask_layer);

        // 批量删除模式：全选复选框
        selectAllCheckBox = (ImageView) findView(R.id.select_all_checkBox);

        // 批量删除模式区域
        batchDeleteLayout = findViewById(R.id.batch_delete_layout);
        batchOperateTv = (TextView) findView(R.id.batch_operate_tv);
        deleteCancelButton = (ColorFiltButton) findView(R.id.btn_delete_cancle);
        deleteCancelButton.setOnClickListener(v -> onDeleteCancelClick(v));

        // 全选点击区域
        findView(R.id.check_layer).setOnClickListener(v -> onCheckLayerClick(v));

        // Must come after every view it toggles has been found above: batchOperateTv,
        // editTaskAddView, addTypeLayer, addCategoryIcon, addCategoryView, addTaskButton and
        // noDataView.
        refreshViewsVisibility();
    }

    private void bindTaskGroup(int position, int totalGroups, LoadCallback holder) {
        // Position and total are ignored, so every load receives the same full map of type counts.
        holder.onLoaded(presenter.getTypeCounts(), null);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 确认按钮（保存）
    // ════════════════════════════════════════════════════════════════════════

    private void bindConfirmButton() {
        confirmButton = (ColorFiltButton) findView(R.id.btn_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onConfirmClick(View v) {
        ClickTracker.onClick(v);
        submitDorreDex();
    }

    private void onSerialDaysClick(View v) {
        ClickTracker.onClick(v);
        // getAllSettingsFlag is the same flag that onItemClick uses to toggle selection instead of
        // opening a task. While it is set, the day-count dialog does not open.
        if (presenter.getAllSettingsFlag()) return;
        showAddLessonDialog();
    }

    private void onLessonSelected(Integer index, DailyTask lesson) {
        // The strip reports a 0-based index and the presenter uses 1-based days, so index 2
        // selects day 3. Editability is re-read for the new day before the settings for that day
        // are reloaded.
        presenter.setDayIndex(index + 1);
        refreshViewsVisibility();
        presenter.reloadSettings(false, true);
    }

    private void onLessonHolderClick(Integer index, RecyclerView.ViewHolder holder) {
        // No menu for days that are not editable. Outside the duration, the menu is also
        // suppressed when the duration is exactly 180.
        if (!presenter.isEditableDay()) return;
        if (!presenter.isWithinDuration() && presenter.getDuration() == 180) return;

        // The helper gets whether the day is inside the duration and whether the duration differs
        // from 180. The chosen action text comes back through onSerialActionPicked.
        selectCourseHelper.showLongClickMenu(
            presenter.isWithinDuration(), presenter.getDuration() != 180,
            getActivity(), holder.itemView,
            action -> onSerialActionPicked(index, action));
    }

    private void onTaskTypeSelected(TaskTypeViewHolder holder, int position, TaskTypeAdapter.TaskTypeItem item) {
        // The category highlight and the presenter type are changed first, so refreshEntriesAll
        // builds the entries for the new type.
        taskTypeAdapter.setSelectedType(item.type);
        taskTypeBinder.notifyDataChanged();
        presenter.setCurrentType(item.type);
        presenter.refreshEntriesAll();
        // Drag reorder is offered only on the first category and only outside selection mode.
        // Every other category turns dragging off.
        if (position == 0 && !presenter.getAllSettingsFlag()) {
            editTaskAdapter.enableDragItem(itemTouchHelper);
        } else {
            editTaskAdapter.disableDragItem();
        }
        // Categories that can be synced get the multi-operation menu (delete or set complete
        // count) through setBatchOperateMode(true). Every other category gets plain delete. For
        // example, read, watchVideo or listen always qualify, while "all" qualifies only when
        // presenter.hasListeningType() is true.
        boolean showSync = item.type == eTaskType.all && presenter.hasListeningType()
            || item.type == eTaskType.read
            || item.type == eTaskType.watchVideo
            || item.type == eTaskType.listen;
        setBatchOperateMode(showSync);
        editTaskAdapter.notifyDataSetChanged();
        lessonsRecyclerView.scrollToPosition(0);
        // Recomputes the all-selected flag for the new category before the count label and the
        // select-all icon are redrawn from it.
        presenter.updateAllSelected();
        refreshCheckedState();
        selectAllCheckBox.setBackgroundResource(presenter.isAllSelectedDel
            ? R.drawable.icon_square_select : R.drawable.bg_delete_item_unselect);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 添加课件
    // ════════════════════════════════════════════════════════════════════════

    private void onAddTaskClick(View v) {
        ClickTracker.onClick(v); showTaskTypeChooser(true);
    }

    private void onEditTaskAddClick(View v) {
        ClickTracker.onClick(v);
        // Days that are not editable only get a toast. onAddCategoryClick and the batch buttons
        // use the same gate.
        if (!this.presenter.isEditable()) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_only_support_edit_after_today_content));
            return;
        }
        // Inside a specific category, an empty setting of that type is added directly. Under
        // "all", the user picks a type first.
        if (this.presenter.getCurrentType() != eTaskType.all) {
            if (this.presenter != null) {
                this.presenter.addEmptySetting(this.presenter.getCurrentType(), false);
            }
        } else {
            showTaskTypeChooser(true);
        }
    }

    private void showTaskTypeChooser(boolean fromAddButton) {
        // fromAddButton is carried through to addEmptySetting. It is true from the two add
        // buttons, and false from the category add button and from createPresenter's auto-open.
        new TaskTypeChooser().show(getActivity(), false, type -> onTaskTypeChosen(fromAddButton, type));
    }

    private void onTaskTypeChosen(boolean fromAddButton, eTaskType type) {
        if (presenter != null) {
            presenter.addEmptySetting(type, fromAddButton);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 同步到其他天
    // ════════════════════════════════════════════════════════════════════════

    private void onTaskSyncDesClick(View v) {
        ClickTracker.onClick(v);
        // Repeated taps caught by FastClickGuard are dropped before the popup opens.
        if (FastClickGuard.isFastClick(v)) return;
        syncTasks(this.serialLessonList.getDayMarks());
    }

    /**
     * The parameter shadows the field of the same name, so this.serialLessonList below means the
     * strip helper and serialLessonList means the passed day marks.
     */
    private void syncTasks(List<Boolean> serialLessonList) {
        int dayIndex = this.presenter.getDayIndex();
        // Syncing needs at least one item in the current list. Otherwise a toast is shown and
        // nothing opens.
        if (editTaskAdapter.getItemCount() == 0) {
            showToast("当前任务为空，不能同步");
            return;
        }

        // For drafts with a start date, the popup's start day is the presenter's current day index
        // plus 1.
        if (this.presenter.isDraft && this.presenter.hasStartDate) {
            taskSyncPopUtils.setStartDay(this.presenter.getCurrentDayIndex() + 1);
        }
        // Preselects the increment choice last saved by onSyncConfirm under
        // "key_sync_by_increment", defaulting to false.
        taskSyncPopUtils.setSyncByIncrement(AppContext.settings.getBooleanValueByKey("key_sync_by_increment", false));
        // dayIndex is captured before the popup opens, so the confirm dialog names the day that
        // was current at that moment. The day count passed is 0 when the strip has no day list.
        taskSyncPopUtils.show(dayIndex, this.presenter.getDuration(),
            this.serialLessonList.getDays() != null ? this.serialLessonList.getDays().size() : 0,
            serialLessonList,
            (selectedDay, selectedDates, isIncrement) ->
                showSyncConfirmDialog(dayIndex, selectedDay, selectedDates, isIncrement));
    }

    private void showSyncConfirmDialog(int currentDay, int targetDay, List selectedDays, boolean isIncrement) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleText(ResourceUtil.getString(R.string.title_t_shi));
        // Both the message and the sub-message are formatted with the source day number. The
        // sub-message text depends on isIncrement.
        dialog.setMessage(String.format(ResourceUtil.getString(R.string.description_qrtbdtdnrzsxtsm), currentDay));
        dialog.setMessageColor(R.color.black_text_color_2);
        dialog.setSubMessage(String.format(
            ResourceUtil.getString(isIncrement ? R.string.description_tbh_nrxz : R.string.description_tbh_nryz),
            currentDay));
        dialog.setSubMessageGravity(Gravity.CENTER);
        // Cancel only dismisses. Confirm goes through onSyncConfirm, which saves the increment
        // choice and starts the sync.
        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), v -> onDialogDismiss(dialog, v));
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_qrtb),
            v -> onSyncConfirm(dialog, isIncrement, targetDay, selectedDays, v));
        dialog.show();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 大类添加按钮
    // ════════════════════════════════════════════════════════════════════════

    private void onAddCategoryClick(View v) {
        ClickTracker.onClick(v);
        if (!this.presenter.isEditable()) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_only_support_edit_after_today_content));
            return;
        }
        showTaskTypeChooser(false);
    }

    // ════════════════════════════════════════════════════════════════════════
    // 批量删除模式
    // ════════════════════════════════════════════════════════════════════════

    /** 根据是否没有课件，切换空页面与课件列表 */
    private void setEditViewsVisible(boolean visible) {
        batchDeleteLayout.setVisibility(View.GONE);
        addTypeLayer.setVisibility(View.VISIBLE);
        serialLessonList.setDaysEnabled(true);
        if (visible) {
            addTaskContainer.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.GONE);
            taskSyncDesContainer.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.GONE);
        } else {
            addTaskContainer.setVisibility(View.GONE);
            actionLayout.setVisibility(View.VISIBLE);
            taskSyncDesContainer.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.VISIBLE);
        }
        refreshCheckedState();
        selectAllCheckBox.setBackgroundResource(R.drawable.bg_delete_item_unselect);
    }

    private void onDeleteCancelClick(View v) {
        ClickTracker.onClick(v);

        // Restores everything that enterBatchMode hid, including the preview button's
        // clickability.
        lessonListBackButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        previewButton.setCanClickable(true);
        previewButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        quickAddLayout.setVisibility(presenter.isDraft ? View.GONE : View.VISIBLE);
        addTypeLayer.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        deleteSelectedTv.setVisibility(View.GONE);
        batchDeleteLayout.setVisibility(View.GONE);
        deleteCancelButton.setVisibility(View.GONE);

        // isEnabled marks complete-count mode, set by enterBatchMode(true). Only that mode
        // switches the adapter back and reloads the settings.
        if (presenter.isEnabled) {
            editTaskAdapter.setCompleteCountMode(false);
            presenter.isEnabled = false;
            presenter.reload();
        }
        // Gives back the width added on entry and shows the mask again.
        setListWidthExpanded(false);
        this.presenter.setBatchDel(false);
        GroupContext.setViewEnabled(serialDaysContainer, true);
        serialLessonList.setDaysEnabled(true);
        this.presenter.setAllSelectedDel(false);
        refreshCheckedState();
        // Dragging comes back only under the "all" category, matching refreshTaskList.
        if (this.presenter.getCurrentType() == eTaskType.all) {
            editTaskAdapter.enableDragItem(itemTouchHelper);
        }
        editTaskAdapter.notifyDataSetChanged();
        selectAllCheckBox.setBackgroundResource(R.drawable.bg_delete_item_unselect);
    }

    private void onCheckLayerClick(View v) {
        ClickTracker.onClick(v);
        // Flips the select-all flag, then pushes the new value through setAllSelectedDel. The
        // count, the entries and the checkbox icon are then redrawn from it.
        this.presenter.isAllSelectedDel = !this.presenter.isAllSelectedDel;
        this.presenter.setAllSelectedDel(this.presenter.isAllSelectedDel);
        refreshCheckedState();
        this.presenter.refreshEntriesAll();
        editTaskAdapter.notifyDataSetChanged();
        selectAllCheckBox.setBackgroundResource(
            presenter.isAllSelectedDel ? R.drawable.icon_square_select : R.drawable.bg_delete_item_unselect);
    }

    private void onBatchCreateClick(View v) {
        ClickTracker.onClick(v);
        if (!this.presenter.isEditable()) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_only_support_edit_after_today_content));
            return;
        }
        // Two-item sheet anchored on batchOperateTv: delete enters batch delete, and the other
        // item enters complete-count mode.
        SheetMenuHelper.SheetMenuBuilder menuBuilder = new SheetMenuHelper.SheetMenuBuilder();
        menuBuilder.addItem(ResourceUtil.getString(R.string.button_s_chu),
            v2 -> { ClickTracker.onClick(v2); enterBatchMode(false); });
        menuBuilder.addItem(ResourceUtil.getString(R.string.button_set_complete_count),
            v2 -> { ClickTracker.onClick(v2); enterBatchMode(true); });
        menuBuilder.setStyle(LSSheetMenu.Style.itemStyle);
        // The menu is 180 wide for Chinese and 220 for every other language.
        menuBuilder.setWidth(AppContext.settings.language == eLan.ch ? 180 : 220);
        menuBuilder.attach(getActivity(), batchOperateTv);
        menuBuilder.show();
    }

    private void onBatchDeleteClick(View v) {
        ClickTracker.onClick(v);
        if (!this.presenter.isEditable()) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_only_support_edit_after_today_content));
            return;
        }
        // Plain-delete variant used for categories without the sync menu. It goes straight to
        // batch delete mode.
        enterBatchMode(false);
    }

    /** completeCountMode 为 true 时进入"设置完成次数"模式，否则进入批量删除模式 */
    private void enterBatchMode(boolean completeCountMode) {
        // Hides the normal toolbar and add controls and shows the selection bar.
        // onDeleteCancelClick reverses each of these.
        lessonListBackButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        previewButton.setCanClickable(false);
        previewButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        quickAddLayout.setVisibility(View.GONE);
        addTypeLayer.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        deleteSelectedTv.setVisibility(View.VISIBLE);
        batchDeleteLayout.setVisibility(View.VISIBLE);
        deleteCancelButton.setVisibility(View.VISIBLE);

        // Complete-count mode flags the presenter, switches the adapter into its count mode and
        // asks the presenter to remove unavailable types. Delete mode only clears the flag.
        if (completeCountMode) {
            presenter.isEnabled = true;
            editTaskAdapter.setCompleteCountMode(true);
            presenter.removeUnavailableTypes();
        } else {
            presenter.isEnabled = false;
        }
        deleteConfirmButton.setText(
            ResourceUtil.getString(completeCountMode ? R.string.button_set_complete_count : R.string.button_scnr_shan));
        // The listener is replaced on each entry, so the confirm button always acts on the mode
        // most recently entered.
        deleteConfirmButton.setOnClickListener(v -> onDeleteModeConfirm(completeCountMode, v));

        // Widens the category list and hides the mask while selecting. The day strip and the
        // day-count row are disabled so the day cannot change mid-selection.
        setListWidthExpanded(true);
        presenter.setBatchDel(true);
        GroupContext.setViewEnabled(serialDaysContainer, false);
        serialLessonList.setDaysEnabled(false);
        editTaskAdapter.disableDragItem();
        editTaskAdapter.notifyDataSetChanged();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 清单刷新
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void refreshTaskList(boolean refreshRecommendations, boolean refreshCurrentTypes) {
        // Rebuilds the entries and leaves batch delete. The batch button here follows
        // hasListeningType alone, whereas onTaskTypeSelected also looks at the chosen type.
        presenter.refreshEntriesAll();
        presenter.setBatchDel(false);
        setBatchOperateMode(presenter.hasListeningType());
        taskTypeAdapter.setSelectedType(presenter.getCurrentType());
        taskTypeBinder.refresh();
        if (refreshRecommendations) {
            // Selects the last category item, for example index 4 when there are 5 items.
            taskTypeBinder.selectItem(taskTypeBinder.getItems().size() - 1, false);
        }
        if (refreshCurrentTypes) {
            // The first call with refreshCurrentTypes builds the adapter over
            // presenter.getSettingEntries(), using the dorredex type and model from the
            // presenter's argument. Later calls only refresh it.
            if (editTaskAdapter == null) {
                editTaskAdapter = new EditTaskAdapter_H(getActivity(),
                    presenter.getSettingEntries(), presenter.getDorredexArgu().dorredexType, presenter.getDorredexArgu().dorredexModel,
                    new TaskItemListener() {
                        @Override
                        public void onDeleteClick(STaskSetting task, View v, int position) {
                            // Single delete asks for confirmation, naming the task title.
                            // Confirming calls setBatchDelFlag with the position and id, and the
                            // success toast is shown straight after that call.
                            ConfirmDialog.showConfirm(getActivity(),
                                ResourceUtil.getString(R.string.title_qxdj),
                                String.format(ResourceUtil.getString(R.string.message_dia_delete_task_enq_s), task.taskTitle),
                                ResourceUtil.getString(R.string.cancel), v2 -> {},
                                ResourceUtil.getString(R.string.button_q_ding), v2 -> confirmDelete(position, task, v2));
                        }

                        @Override
                        public void onEditClick(STaskSetting task, View v, int position) {
                            onTaskItemClick(position, task);
                        }

                        @Override
                        public void onItemClick(STaskSetting task, View v, int position) {
                            // In selection mode a tap toggles the task's mark and re-counts. Exam
                            // and examinationPaper tasks open through the adapter, and all other
                            // tasks open the editor.
                            if (presenter.getAllSettingsFlag()) {
                                task.isSelectedDel = !task.isSelectedDel;
                                presenter.updateAllSelected();
                                refreshCheckedState();
                                selectAllCheckBox.setBackgroundResource(
                                    presenter.isAllSelectedDel
                                        ? R.drawable.icon_square_select : R.drawable.bg_delete_item_unselect);
                            } else if (task.taskType == eTaskType.examinationPaper
                                    || task.taskType == eTaskType.exam) {
                                editTaskAdapter.openExam(task);
                            } else {
                                onTaskItemClick(position, task);
                            }
                        }

                        @Override
                        public void onTaskUpdated(STaskSetting task) {
                            // Uses the same presenter path as the result handled in
                            // onActivityResult.
                            presenter.onSettingSubmitted(task);
                        }

                        @Override
                        public void onSortClick(STaskSetting task, View v, int position) {
                            showSerialNumDialog(task, position);
                        }

                        private void confirmDelete(int position, STaskSetting task, View v) {
                            presenter.setBatchDelFlag(position, task.id);
                            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_successfully_deleted));
                        }
                    });
                editTaskAdapter.setEditable(presenter.isEditable());
                lessonsRecyclerView.setAdapter(editTaskAdapter);

                // Drag support: the callback wraps the adapter, ItemTouchHelper attaches it to the
                // list, and dragging starts out enabled.
                ItemDragAndSwipeCallback itemDragCallback = new ItemDragAndSwipeCallback(editTaskAdapter);
                itemDragCallback.setDragMoveFlags(3);
                itemTouchHelper = new ItemTouchHelper(itemDragCallback);
                itemTouchHelper.attachToRecyclerView(lessonsRecyclerView);
                editTaskAdapter.enableDragItem(itemTouchHelper);
                editTaskAdapter.setOnItemDragListener(new com.chad.library.adapter.base.listener.OnItemDragListener() {
                    @Override
                    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int position) {
                        // The shadow views shown at drag start are hidden again at drop.
                        View shadowTop = viewHolder.itemView.findViewById(R.id.shadow_top);
                        View shadowBot = viewHolder.itemView.findViewById(R.id.shadow_bot);
                        shadowTop.setVisibility(View.GONE);
                        shadowBot.setVisibility(View.GONE);
                        LSLogUtils.d("结束 拖拽第" + position + "个");
                        // A drop at the pickup position sends no sort request.
                        if (dragFromPosition == position) return;
                        // The moved setting is read at the drop position, the presenter settings
                        // are synced from the reordered entries, and its new index is looked up by
                        // id. For example, if its id now sits at index 2 of the current settings,
                        // 2 is sent. If the id is not found, no request is made.
                        STaskSetting dragged = ((TaskSettingEntry) editTaskAdapter.getData().get(position)).t;
                        presenter.syncSettingsFromEntries();
                        int insertIndex = position;
                        boolean found = false;
                        for (int i = 0; i < presenter.getCurrentSettings().size(); i++) {
                            if (TextUtils.equals(dragged.id, ((STaskSetting) presenter.getCurrentSettings().get(i)).id)) {
                                insertIndex = i;
                                found = true;
                                break;
                            }
                        }
                        // The list is rebuilt before the request goes out. Dragging stays off
                        // until the server answers, so a second drag cannot start mid-sort.
                        refreshTaskList(false, true);
                        if (found) {
                            editTaskAdapter.disableDragItem();
                            if (presenter.isDraft) {
                                // A draft is sorted by draft id, day index and an int position. A
                                // saved dorredex is sorted by dorredex id and the position as a
                                // string.
                                ServiceHub.draftService.sortDraftTask(presenter.draftId, presenter.getDayIndex(), dragged.id, insertIndex,
                                    (r, e) -> {
                                        editTaskAdapter.enableDragItem(itemTouchHelper);
                                        ResponseChecker.checkAndToast(getActivity(), r, e, ResourceUtil.getString(R.string.message_tst_category_sort));
                                        dragFromPosition = -1;
                                    });
                            } else {
                                ServiceHub.dorredexService.sortDorredexTask(presenter.getDorredexArgu().dorredexId, dragged.id, String.valueOf(insertIndex),
                                    (r, e) -> {
                                        editTaskAdapter.enableDragItem(itemTouchHelper);
                                        ResponseChecker.checkAndToast(getActivity(), r, e, ResourceUtil.getString(R.string.message_tst_category_sort));
                                        dragFromPosition = -1;
                                    });
                            }
                        }
                    }

                    @Override
                    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
                        // Records where the drag began so the drop can tell whether anything
                        // moved, then vibrates.
                        dragFromPosition = position;
                        VibrationHelper.vibrate(getActivity());
                        View shadowTop = viewHolder.itemView.findViewById(R.id.shadow_top);
                        View shadowBot = viewHolder.itemView.findViewById(R.id.shadow_bot);
                        shadowTop.setVisibility(View.VISIBLE);
                        shadowBot.setVisibility(View.VISIBLE);
                        LSLogUtils.d("开始 拖拽第" + position + "个");
                    }

                    @Override
                    public void onItemDragMoving(RecyclerView.ViewHolder holder1, int position1, RecyclerView.ViewHolder holder2, int position2) {}
                });
            } else {
                // The adapter already exists: refresh editability, scroll to the last entry when
                // asked, and re-enable dragging under "all".
                editTaskAdapter.setEditable(presenter.isEditable());
                editTaskAdapter.notifyDataSetChanged();
                if (refreshRecommendations) {
                    lessonsRecyclerView.scrollToPosition(this.presenter.getSettingEntries().size() - 1);
                }
                if (presenter.getCurrentType() == eTaskType.all) {
                    editTaskAdapter.enableDragItem(itemTouchHelper);
                }
            }
        } else {
            // Without refreshCurrentTypes only the existing adapter is notified, so this path
            // relies on an earlier call having built it.
            editTaskAdapter.setEditable(presenter.isEditable());
            editTaskAdapter.notifyDataSetChanged();
            if (refreshRecommendations) {
                lessonsRecyclerView.scrollToPosition(this.presenter.getSettingEntries().size() - 1);
            }
        }
        // The empty overlay shows when the current settings are null or empty. The same call also
        // closes any batch mode.
        setEditViewsVisible(presenter.getCurrentSettings() == null || presenter.getCurrentSettings().size() == 0);
    }

    public void showAddLessonDialog() {
        ModifyDaysDialog addLessonDialog = new ModifyDaysDialog(getActivity());
        // For drafts the current day index becomes the dialog's minimum.
        if (this.presenter.isDraft) {
            addLessonDialog.setMinDays(this.presenter.getCurrentDayIndex());
        }
        // The dialog starts at the current duration. The confirmed text goes to setDuration as a
        // raw string.
        addLessonDialog.setInitialText(String.valueOf(this.presenter.getDuration()));
        addLessonDialog.setCallback(new TextInputHelper.InputCallback() {
            @Override
            public void onConfirm(String day) {
                addLessonDialog.dismiss();
                presenter.setDuration(day);
            }

            @Override
            public void onCancel() {
                addLessonDialog.dismiss();
            }
        });
        addLessonDialog.show();
    }

    public void onTaskItemClick(int position, STaskSetting task) {
        // Empty placeholder settings are not opened. The editor callback reloads the settings once
        // the task comes back.
        if (task.isEmpty) return;
        ((CreateCardByHandPresenter) presenter).editSetting(position, task, s -> onTaskOpened(s));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK for request 9999, reading the updated setting from the
        // "updatePages" extra.
        if (resultCode == RESULT_OK && requestCode == 9999) {
            STaskSetting updatedTask = (STaskSetting) data.getSerializableExtra("updatePages");
            if (presenter != null) {
                CreateCardByHandPresenter p =
                (CreateCardByHandPresenter) presenter;
                p.onSettingSubmitted(updatedTask);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves the dorredex instead of closing the page. The page closes from
        // onDorreDexSaved once saving completes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            submitDorreDex();
            // Returning true consumes the key, so the base class never closes the page for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the list is loaded from
        // here.
        presenter.reload();
    }

    @Override
    protected void onResetViews() {
        super.onResetViews();
        // Posts events 34 and 49 with no payload on the app event bus.
        AppContext.app.eventBus.post(34, null);
        AppContext.app.eventBus.post(49, null);
    }

    @Override
    public void submitDorreDex() {
        // The loading state stays up until onDorreDexSaved dismisses progress and finishes.
        showLoading();
        presenter.saveDorreDex();
    }

    // ════════════════════════════════════════════════════════════════════════
    // 内部工具方法
    // ════════════════════════════════════════════════════════════════════════

    /** 根据是否可编辑，切换添加课件按钮 & "无数据" 提示 */
    private void refreshViewsVisibility() {
        // The batch button, the add-task button and the category add controls appear only on
        // editable days. noDataView always takes the opposite visibility to addTaskButton.
        GroupContext.setViewsVisible(presenter.isEditable(),
            batchOperateTv, editTaskAddView, addTypeLayer, addCategoryIcon, addCategoryView);
        addTaskButton.setVisibility(presenter.isEditable() ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(addTaskButton.getVisibility() == View.VISIBLE
            ? View.GONE : View.VISIBLE);
    }

    /** 刷新连续学习区域的天数文本 */
    private void refreshSerialDaysText() {
        // Fills the duration into the localized day-count text.
        String text = String.format(
            ResourceUtil.getString(R.string.description_gxt_enq_sub_s),
            presenter.getDuration());
        serialDaysTv.setText(text);
    }

    /** 有标记的天时预览按钮才可点击 */
    private void updateConfirmState() {
        // Any true mark makes the preview clickable. For example, [false, true, false] enables it,
        // while an empty list leaves it disabled.
        List<Boolean> marks = this.serialLessonList.getDayMarks();
        boolean hasMarked = false;
        for (int i = 0; i < marks.size(); i++) {
            if (marks.get(i)) {
                hasMarked = true;
            }
        }
        previewButton.setCanClickable(hasMarked);
    }

    /** 刷新批量删除模式下已选中条目的计数 */
    private void refreshCheckedState() {
        // The label is reset to "(0)" and confirm is disabled before looking at the settings, so a
        // null or empty list leaves them that way. For example, with 5 settings of which 2 are
        // marked, the label becomes "(2)" and selectedIds holds those 2 ids.
        selectedIds.clear();
        checkedCount = 0;
        deleteSelectedTv.setText(ResourceUtil.getString(R.string.description_checked) + "(0)");
        deleteConfirmButton.setCanClickable(false);
        if (presenter.getAllSettings() == null || presenter.getAllSettings().isEmpty()) return;
        for (int i = 0; i < presenter.getAllSettings().size(); i++) {
            if (((STaskSetting) presenter.getAllSettings().get(i)).isSelectedDel) {
                checkedCount++;
                selectedIds.add(((STaskSetting) presenter.getAllSettings().get(i)).id);
            }
        }
        if (checkedCount > 0) {
            deleteSelectedTv.setText(
                ResourceUtil.getString(R.string.description_checked) + "(" + checkedCount + ")");
            deleteConfirmButton.setCanClickable(true);
        }
    }

    /**
     * True hides the mask and adds sideWidth, and false shows the mask and subtracts it. For
     * example, 760 becomes 900 on entering batch mode and goes back to 760 on leaving. Nothing is
     * resized until the layout listener has set a positive width.
     */
    private void setListWidthExpanded(boolean collapse) {
        // 批量模式下隐藏遮罩并加宽大类列表，退出时恢复
        maskLayer.setVisibility(collapse ? View.GONE : View.VISIBLE);
        ConstraintLayout.LayoutParams lp =
            (ConstraintLayout.LayoutParams) categoryRecyclerView.getLayoutParams();
        if (lp.matchConstraintMaxWidth > 0) {
            if (collapse) {
                lp.matchConstraintMaxWidth += sideWidth;
            } else {
                lp.matchConstraintMaxWidth -= sideWidth;
            }
            categoryRecyclerView.setLayoutParams(lp);
        }
    }

    /** 批量操作切换按钮文案与点击行为 */
    private void setBatchOperateMode(Boolean isLibrary) {
        // True gives the multi-operation menu (onBatchCreateClick), and false gives plain delete
        // (onBatchDeleteClick).
        if (isLibrary) {
            batchOperateTv.setText(ResourceUtil.getString(R.string.button_plcz));
            batchOperateTv.setOnClickListener(v -> onBatchCreateClick(v));
        } else {
            batchOperateTv.setText(ResourceUtil.getString(R.string.description_plsc));
            batchOperateTv.setOnClickListener(v -> onBatchDeleteClick(v));
        }
    }

    /**
     * 弹出删除确认，确认后删除第 index + 1 天
     */
    private void confirmRemoveDay(int index) {
        // Only after the user confirms does onAddLessonAfter delete the day.
        selectCourseHelper.showDeleteConfirm(getActivity(), index, () -> onAddLessonAfter(index));
    }

    /** 删除第 lessonIndex + 1 天 */
    private kotlin.Unit onAddLessonAfter(int lessonIndex) {
        ((CreateCardByHandPresenter) presenter).deleteDays(
            List.of(lessonIndex + 1),
            r -> onLessonRemoveResult(lessonIndex, r));
        // Returns null as the value of the kotlin.Unit-typed callback.
        return null;
    }

    private void handleSerialAction(String action, int index) {
        // The picked action is matched against the localized menu strings. Delete asks for
        // confirmation, "add a day after" adds day index + 1, and any other text is ignored.
        if (action.equals(ResourceUtil.getString(R.string.button_s_chu))) {
            confirmRemoveDay(index);
        } else if (action.equals(ResourceUtil.getString(R.string.description_add_adaydown))) {
            ((CreateCardByHandPresenter) presenter).addDay(
                index + 1, r -> onLessonAddResult(index, r));
        }
    }

    private void applyLessonDays(int duration, List<Boolean> days) {
        // The strip is rebuilt from the presenter's duration, and the selection is set to the last
        // given day. For example, a duration argument of 5 selects strip index 4, and the
        // presenter is set to day 5.
        serialLessonList.resetDays(presenter.getDuration(), duration - 1, days);
        presenter.setDayIndex(duration);
        refreshViewsVisibility();
    }

    private void onLessonAdded(int index) {
        // Mirrors a successful add locally. For example, adding after index 2 (day 3) inserts the
        // new day at index 3 and moves the presenter to day 4 (index + 2), then reloads.
        presenter.setDurationValue(presenter.getDuration() + 1);
        presenter.notifyDurationChanged();
        serialLessonList.insertDay(presenter.getDuration(), index + 1);
        presenter.setDayIndex(index + 2);
        refreshViewsVisibility();
        refreshSerialDaysText();
        presenter.reload();
    }

    private void onLessonRemoved(int index) {
        // Mirrors a removal locally. For example, removing index 2 of 6 days leaves 5, and day 3
        // is selected, which is now the day that followed the removed one.
        presenter.setDurationValue(presenter.getDuration() - 1);
        presenter.notifyDayStatus();
        serialLessonList.removeDay(presenter.getDuration(), index);
        presenter.setDayIndex(index + 1);
        refreshViewsVisibility();
        refreshSerialDaysText();
        presenter.reload();
    }

    /** 显示修改序号的输入弹窗 */
    private void showSerialNumDialog(STaskSetting task, int position) {
        // The prompt shows the task's current 1-based position, and the keyboard is limited to
        // digits.
        NumberInputDialog numberInputDialog = new NumberInputDialog(
            getActivity(),
            ResourceUtil.getString(R.string.button_p_xu), "",
            String.format(ResourceUtil.getString(R.string.message_dia_show_current_num_input_new_num_enq_d), position + 1),
            inputStr -> onSerialNumInput(task, inputStr));
        numberInputDialog.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        numberInputDialog.show();
    }

    private void onSerialNumInput(STaskSetting task, String inputStr) {
        // Rejects null input, non-numbers and values of 0 or less. An input of "7" becomes index
        // 6. Values past the end are clamped later in onSortResult.
        if (inputStr == null || !NumberUtils.isNumber(inputStr.trim())
            || Integer.parseInt(inputStr.trim()) <= 0) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_input_right_serial_num));
            return;
        }
        int newIndex = Integer.parseInt(inputStr.trim()) - 1;
        // Progress stays up until onSortResult dismisses it.
        showProgress();
        ResponseCallback<ServiceResponse> cb = (r, e) -> onSortResult(newIndex, task, r, e);
        // Uses the same draft and dorredex split as the drag sort. Drafts send the day index and
        // an int position, while saved dorredexes send the position as a string.
        if (presenter.isDraft) {
            ServiceHub.draftService.sortDraftTask(presenter.draftId, presenter.getDayIndex(),
                task.id, newIndex, cb);
        } else {
            ServiceHub.dorredexService.sortDorredexTask(presenter.getDorredexArgu().dorredexId, task.id,
                String.valueOf(newIndex), cb);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 回调处理
    // ════════════════════════════════════════════════════════════════════════

    private kotlin.Unit onSerialActionPicked(Integer index, String action) {
        // Swaps the argument order for handleSerialAction and returns null for the kotlin.Unit
        // callback.
        handleSerialAction(action, index);
        return null;
    }

    private void onLessonAddResult(int index, ServiceResponse r) {
        // The response is not read here. The local add runs whenever the callback fires.
        onLessonAdded(index);
    }

    private void onLessonRemoveResult(int index, ServiceResponse r) {
        // The response is not read here either. The local removal runs whenever the callback
        // fires.
        onLessonRemoved(index);
    }

    private void onSortResult(int newIndex, STaskSetting task,
                              ServiceResponse r, Exception e) {
        dismissProgress();
        // On success the task is moved in the local list without a reload. For example, with 4
        // tasks and an input of 9, newIndex is 8, the size after removal is 3, and the task goes
        // to index 3, the end of the list.
        if (ResponseChecker.checkAndToast(getActivity(), r, e,
                ResourceUtil.getString(R.string.description_p_xu))) {
            presenter.getCurrentSettings().remove(task);
            int clampedIndex = Math.min(newIndex, presenter.getCurrentSettings().size());
            presenter.getCurrentSettings().add(clampedIndex, task);
            refreshTaskList(false, true);
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again));
        }
    }

    /**
     * Cancel action for the batch delete dialog. It does nothing.
     */
    private static void onDeleteNoop(View v) {}

    private void onDeleteConfirmed(View v) {
        // Deletes every id in selectedIds as last rebuilt by refreshCheckedState.
        presenter.deleteSettingsByIds(selectedIds);
    }

    private void onDeleteModeConfirm(boolean completeCountMode, View v) {
        ClickTracker.onClick(v);
        if (completeCountMode) {
            // Complete-count mode opens CycleDialog in mode 1 with nothing preselected. Delete
            // mode asks for a plain confirmation.
            CycleDialog cycleDialog = new CycleDialog(getActivity());
            cycleDialog.setMode(1);
            cycleDialog.setSelectedValue(null);
            cycleDialog.setOnConfirmListener(view -> onMoveToCategoryConfirmed(cycleDialog, view));
            cycleDialog.show();
        } else {
            ConfirmDialog.showConfirm(getActivity(), ResourceUtil.getString(R.string.title_qxdj),
                ResourceUtil.getString(R.string.message_task_content_delete_confirm),
                ResourceUtil.getString(R.string.cancel), view -> onDeleteNoop(view),
                ResourceUtil.getString(R.string.button_q_ding), view -> onDeleteConfirmed(view));
        }
    }

    private void onMoveToCategoryConfirmed(CycleDialog cycleDialog, View view) {
        ClickTracker.onClick(view);
        // Applies the chosen value to every selected id, then closes the dialog.
        presenter.updateDayTags(selectedIds, cycleDialog.getSelectedValue());
        cycleDialog.dismiss();
    }

    private static void onDialogDismiss(ConfirmDialog confirmDialog, View view) {
        confirmDialog.dismiss();
    }

    private void onSyncConfirm(ConfirmDialog confirmDialog, boolean isIncrement, int targetDay, List selectedDays, View view) {
        confirmDialog.dismiss();
        // The increment choice is saved before syncing so that the next syncTasks preselects it.
        AppContext.settings.saveByKey("key_sync_by_increment", isIncrement);
        presenter.syncDays(targetDay, selectedDays, isIncrement);
    }

    private void onTaskOpened(STaskSetting task) {
        // The opened setting is ignored, and the whole day's settings are reloaded.
        presenter.reload();
    }

    @Override
    public void onTasksLoaded(ArrayList<STaskSetting> tasks) {}

    // ════════════════════════════════════════════════════════════════════════
    // 视图接口实现
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void onDayMarkChanged(int dayIndex, boolean selected) {
        // Each mark change re-evaluates whether preview can be clicked.
        this.serialLessonList.setDayMark(dayIndex, selected);
        updateConfirmState();
    }

    @Override
    public void onTaskListRefreshed(boolean scrollToEnd) {
        // Covers the same ground as the update branch of refreshTaskList, but never builds the
        // adapter, never resets batch mode and never switches the empty overlay, so the adapter
        // must already exist.
        presenter.refreshEntriesAll();
        taskTypeAdapter.setSelectedType(presenter.getCurrentType());
        taskTypeBinder.refresh();
        if (scrollToEnd) {
            taskTypeBinder.selectItem(taskTypeBinder.getItems().size() - 1, false);
        }
        editTaskAdapter.setEditable(presenter.isEditable());
        editTaskAdapter.notifyDataSetChanged();
        if (scrollToEnd) {
            lessonsRecyclerView.scrollToPosition(presenter.getSettingEntries().size() - 1);
        }
    }

    @Override
    public void onDorreDexSaved(String dorreDexId, int totalDays,
                                SelectedBooks booksBundle) {
        dismissProgress();
        Intent result = new Intent();
        // The caller receives the day marks as a JSON array, the dorredex id, the total days and
        // the selected books. The last task setting is included only when the dorredex has one.
        result.putExtra("key_days_content", new Gson().toJson(serialLessonList.getDayMarks()));
        result.putExtra("extra_dorredex_id", dorreDexId);
        result.putExtra("extra_dorredex_duration", totalDays);
        result.putExtra("task_selected_books", booksBundle.toBundle());
        if (presenter.getDorredexArgu().getTaskSettingLast() != null) {
            result.putExtra("key_task_setting_last", presenter.getDorredexArgu().getTaskSettingLast());
        }
        // The result reaches the caller only through the callback given to the launcher, and
        // finish() closes the page right after.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onLessonDaysChanged(int totalDays, List<Boolean> dayMarks) {
        // The strip and the selected day are rebuilt first, then the day-count text, then the
        // settings are reloaded for the new day.
        applyLessonDays(totalDays, dayMarks);
        refreshSerialDaysText();
        presenter.reload();
    }

    @Override
    public void onLessonDeleted(int dayIndex) {
        // The deleted day's number is passed as the total, so that day becomes the selection. For
        // example, dayIndex 4 selects strip index 4 minus 1, which is 3, and day 4, using a copy
        // of the current marks.
        onLessonDaysChanged(dayIndex, new ArrayList<Boolean>(this.serialLessonList.getDayMarks()));
    }

    @Override
    public void onEditModeExit(boolean fullExit) {
        // Restores fewer views than onDeleteCancelClick: batchDeleteLayout, addTypeLayer,
        // actionLayout and the preview's clickability are left as they are.
        lessonListBackButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        previewButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        quickAddLayout.setVisibility(presenter.isDraft ? View.GONE : View.VISIBLE);
        deleteSelectedTv.setVisibility(View.GONE);
        deleteCancelButton.setVisibility(View.GONE);
        GroupContext.setViewEnabled(serialDaysContainer, true);
        setListWidthExpanded(false);

        // A full exit also leaves complete-count mode, without the reload that onDeleteCancelClick
        // does.
        if (fullExit) {
            editTaskAdapter.setCompleteCountMode(false);
            presenter.isEnabled = false;
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 页面跳转
    // ════════════════════════════════════════════════════════════════════════

    public static void startCreatePage(BaseActivity activity, GroupContext bindData,
                                       SDorredex dorreDex, int currentDay,
                                       boolean isEditMode, SelectedBooks booksBundle,
                                       ActivityHost.ActivityResultCallback cb) {
        // Regular entry point, which is never marked as coming from smart.
        launchCreatePage(activity, bindData, dorreDex, currentDay, isEditMode, false, booksBundle, cb);
    }

    public static void startCreatePageFromSmart(BaseActivity activity, GroupContext bindData,
                                                SDorredex dorreDex, int currentDay,
                                                boolean isEditMode, boolean fromSmart,
                                                ActivityHost.ActivityResultCallback cb) {
        // Smart entry point, which passes no selected books.
        launchCreatePage(activity, bindData, dorreDex, currentDay, isEditMode, fromSmart, null, cb);
    }

    public static void launchCreatePage(BaseActivity activity, GroupContext bindData,
                                        SDorredex dorreDex, int currentDay,
                                        boolean isEditMode, boolean fromSmart,
                                        SelectedBooks booksBundle,
                                        ActivityHost.ActivityResultCallback cb) {
        // The loading indicator covers the day request. openCreatePage hides it whether the
        // request succeeds or fails.
        activity.showLoading();
        ResponseCallback<DorreDexDayResponse> dayCallback =
            (day, e) -> openCreatePage(
                activity, dorreDex, currentDay, isEditMode, fromSmart, bindData,
                booksBundle, cb, day, e);
        // A dorredex with a draft id loads its days from the draft service. Otherwise the days
        // come from the dorredex service by dorredex id.
        if (!TextUtils.isEmpty(dorreDex.draftId)) {
            ServiceHub.draftService.getDraftDays(dorreDex.draftId, dayCallback);
        } else {
            ServiceHub.dorredexService.getDorredexDays(dorreDex.dorredexId, dayCallback);
        }
    }

    private static void openCreatePage(BaseActivity activity,
                                       SDorredex dorreDex,
                                       int currentDay,
                                       boolean isEditMode,
                                       boolean fromSmart,
                                       GroupContext bindData,
                                       SelectedBooks booksBundle,
                                       ActivityHost.ActivityResultCallback cb,
                                       DorreDexDayResponse dayResp,
                                       Exception e) {
        activity.hideLoading();
        ArrayList<Integer> days = null;
        // A failed check leaves days null, and the page still opens. createPresenter may then
        // auto-open the type chooser.
        if (ResponseChecker.check(activity, dayResp, e)) {
            days = dayResp.days;
        }
        Intent intent = new Intent(activity, CreateCardByHandActivityNew_H.class);
        intent.putExtra("task_setting_key", dorreDex);
        // shareId and draftId are added only when non-empty, so createPresenter reads null for
        // either one when it is absent.
        if (!TextUtils.isEmpty(dorreDex.shareId)) {
            intent.putExtra("shareId", dorreDex.shareId);
        }
        if (!TextUtils.isEmpty(dorreDex.draftId)) {
            intent.putExtra("draftId", dorreDex.draftId);
        }
        intent.putExtra("work_cell_day", days);
        intent.putExtra("extra_current_day", currentDay);
        intent.putExtra("new_create", !isEditMode);
        intent.putExtra("fromSmart", fromSmart);
        if (bindData != null) {
            // Group context is copied into the intent only when one was given.
            CommonUtils.putGroupContext(intent, bindData);
        }
        if (booksBundle != null) {
            intent.putExtra("task_selected_books", booksBundle.toBundle());
        }
        // Without a callback the page is started plainly, and the result set in onDorreDexSaved
        // reaches no one.
        if (cb != null) {
            activity.startActivityWithCallback(intent, cb);
        } else {
            activity.startActivity(intent);
        }
    }
}
