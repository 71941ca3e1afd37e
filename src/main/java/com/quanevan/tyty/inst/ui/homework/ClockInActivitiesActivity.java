/*
 * Shows the current user's serial dorredex share assignments in a two-column grid, paged 20 at a
 * time through PagedLoader and grouped under section-header rows that are added on the client.
 * Every reload goes through refreshList, which scrolls to the top, resets the pager and calls
 * requestShares. onShareListLoaded then appends results to the shared assignments list, which the
 * adapter, the span lookup and the delete handler all index into. The header bar offers a status
 * filter menu, a search toggle and a release dialog. Three cards fire bulk check, supervise and
 * comment service calls, and each row's more button opens a sheet menu whose actions go to the
 * presenter or to editor screens.
 */
package com.quanevan.tyty.inst.ui.homework;

import app.common.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanevan.common.UI.ListEmptyView;
import com.quanevan.common.UI.base.PageDateStatusHelper;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.social.model.AssignedSharesResponse;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.social.model.SDorredexArgu;
import com.quanevan.service.social.model.DorredexResponse;
import com.quanevan.service.social.model.ePersonalType;
import com.quanevan.service.social.model.eQueryScope;
import com.quanevan.service.social.model.eReviewType;
import com.quanevan.service.social.model.eDorredexDoneStatus;
import com.quanevan.service.social.model.eDorredexStatus;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.user.model.DorreDexShareUsers;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.books.PunchCardruleDialog;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.group.homework.CheckHomeworkNewActivity;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInActivitiesAdapter;
import com.quanevan.tyty.inst.ui.homework.dialog.ReleaseSelectDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zhy.autolayout.AutoCardView;
import com.zhy.autolayout.AutoLinearLayout;

import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;

import deadline.DeadlineDialog;
import deadline.DeadlineHandle;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;

import clockin.ClockInView;

import listener.ClockInListener;

import resources.ResourceUtil;

import refresh.RefreshEvent;

import app.paging.PagedLoader;

public class ClockInActivitiesActivity extends ViewBaseActivity<ClockInView, InstHomeworkPresenter> implements ClockInListener, ClockInView {

    /**
     * Backing list shared by the adapter and the pager. It holds both real assignments and header
     * rows of item type 1, so adapter positions count header rows too.
     */
    private final List<SShareAssignment> assignments = new ArrayList<>();
    private final PageDateStatusHelper pageStatus = new PageDateStatusHelper();
    private SheetMenuControllerView sortMenu;
    private RecyclerView recyclerView;
    private ColorFiltButton releaseButton, searchButton;
    /**
     * Its startIndex and endIndex are sent as the query range; onAssignmentDeleted shifts them so
     * later pages stay aligned after a row disappears.
     */
    private PagedLoader<SShareAssignment> pager;
    private GroupContext groupContext;
    private AutoCardView checkCard, supervisionCard, commentCard;
    private ColorFiltImageView templateIcon;
    private AutoLinearLayout templateLibraryLayout;
    private ClockInActivitiesAdapter assignmentAdapter;
    /**
     * The most recent deadline dialog, kept so onDeadlineTextUpdated can push text into it. It
     * stays set after the dialog closes.
     */
    private DeadlineHandle deadlineDialog;
    /**
     * These header flags let each section header appear once per reload. requestShares turns all
     * three back on when it starts from index 0, and addSectionHeader clears each one as it
     * inserts that header.
     */
    private boolean showPublishingHeader = true;
    private boolean showDoneHeader = true;
    /**
     * Sent with every query; onSearchSubmit sets it and clearSearch empties it again.
     */
    private String searchKeyword = "";
    /**
     * Null until a status is picked from the menu. Null and all both send an empty status string
     * in requestShares; ongoing also enables the ongoing section header.
     */
    private eDorredexStatus statusFilter = null;
    private boolean showOngoingHeader = true;
    private ListEmptyView emptyView;


    /**
     * Uses a bare intent with no extras; everything the screen shows is fetched in onCreate.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ClockInActivitiesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emptyView = new ListEmptyView(this);
        emptyView.setContent(R.string.nodata_message_task_assign_quickly);
        // The guide button opens the same release dialog as the header button, which
        // updateEmptyState hides while the list is empty.
        emptyView.setGuideBtn(R.string.description_assign, this::onGuideClick);
        groupContext = GroupContext.create();
        // The group context stays in edit mode and is handed to the task editor after a dorredex
        // is created.
        groupContext.setEditMode(true);
        setContentLayout(R.layout.activity_clock_in_activities, true);
        HeaderBarBuilder headerBar = new HeaderTitleBar(R.string.title_task_clock_in);
        setHeaderBar(headerBar);

        // The dropdown has to exist before resetSortLabel, which sets its text size, label and
        // arrow.
        sortMenu = headerBar.addDropdownMenu(false, AppContext.display.scaler.get().scale(8), 0, 0, 0);
        resetSortLabel();
        searchButton = headerBar.addTextButton(R.string.button_s_suo);
        releaseButton = headerBar.addColoredButton(ResourceUtil.getString(R.string.description_assign), 0, R.drawable.bg_button_common, R.color.ls_color_white);
        SmartRefreshLayout smartLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh);

        checkCard = (AutoCardView) findView(R.id.layout_check);
        recyclerView = (RecyclerView) findView(R.id.recycleView);
        supervisionCard = (AutoCardView) findView(R.id.layout_supervision);
        commentCard = (AutoCardView) findView(R.id.layout_comment);
        templateLibraryLayout = (AutoLinearLayout) findView(R.id.layout_my_template_library);
        templateIcon = (ColorFiltImageView) findView(R.id.iv_clock_in_activities);
        ResourceUtil.setImage(templateIcon, R.drawable.iv_activity_template_icon);
        assignmentAdapter = new ClockInActivitiesAdapter(getHostActivity(), assignments);
        recyclerView.setAdapter(assignmentAdapter);

 
        // Only item type 2 rows take one column each. Header rows (type 1) and any other type span
        // both columns, and every position spans both when the list is empty. For example, a
        // header followed by three assignments lays out as one full-width row, then a row of two
        // cells, then a single cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getHostActivity(), 2); // 设置2列网格布局
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!assignments.isEmpty() && assignments.get(position).getItemType() == 2) {
                    return 1;  // 当项的 itemType 为 2 时，占据 1 列
                } else {
                    return 2;  // 其他类型的项占据 2 列
                }
            }
        });


        recyclerView.setLayoutManager(gridLayoutManager);
        // Page size is 20. A refresh restarts from the top via refreshList, while load-more calls
        // requestShares directly, so rows are appended unless startIndex is 0.
        pager = new PagedLoader<>(smartLayout, assignments, true, false, 20, new PagedLoader.PageListener() {
            @Override
            public void onRefresh(RefreshEvent event) {
                refreshList();
            }

            @Override
            public void onLoadMore(RefreshEvent event) {
                requestShares();
            }
        });
        // The first load runs before the listeners are bound. The pager must already exist here
        // because requestShares reads its indexes.
        requestShares();
        bindListeners();
    }

    private void bindListeners() {
        releaseButton.setOnClickListener(this::onReleaseClick);
        searchButton.setOnClickListener(this::onSearchClick);
        sortMenu.setOnClickListener(this::onStatusClick);
        templateIcon.setOnClickListener(this::onTemplateClick);
        checkCard.setOnClickListener(this::onCheckClick);
        supervisionCard.setOnClickListener(this::onSupervisionClick);
        commentCard.setOnClickListener(this::onCommentClick);
        templateLibraryLayout.setOnClickListener(this::onMyTemplateLibraryClick);
        assignmentAdapter.setOnItemClickListener(this::onItemClick);
        assignmentAdapter.setOnItemChildClickListener(this::onItemChildClick);
        // Either registered event id triggers a full reload; onEventReceived ignores which one
        // fired and its data.
        registerEventListener(this::onEventReceived, 33, 73);
    }

    @Override
    protected InstHomeworkPresenter createPresenter() {
        // Serial type and same-class scope, the same type and scope that loadCheck and
        // loadSupervision send to the service.
        return new InstHomeworkPresenter(eDorredexType.serial, eQueryScope.sameClass);
    }

    @Override
    public void onRefreshNeeded() {
        refreshList();
    }

    private void onGuideClick(View view) {
        ClickTracker.onClick(view);
        showReleaseDialog();
    }

    // 跳转检查作业页面
    @Override
    public void openCheckHomework(DataItem dataItem) {
        CheckHomeworkNewActivity.start(getHostActivity(), dataItem);
    }

    @Override
    public void openAssignmentDetail(SShareAssignment assignment) {
        // Passes the assignment's id, media id, title, time range and status as separate values
        // rather than the object itself.
        AssignmentNavigator.openDetail(getHostActivity(), assignment.id, assignment.mediaId,
                assignment.title, assignment.startDateTime, assignment.endDateTime, assignment.dorredexStatus);
    }

    @Override
    public void showPunchCardRule(PunchCardruleDialog.ClockInCriteria mClockInCriteria, PunchCardruleDialog.Type mType) {
        // The dialog's callback finishes the host page.
        new PunchCardruleDialog(getHostActivity(), mClockInCriteria, mType, ()-> getHostActivity().finishPage()).show();
    }

    private void onDeadlineConfirmed(SShareAssignment assignment, String selectedTime, String startTimeStr, String endTimeStr, boolean lateTask) {
        // The assignment's current start time is sent alongside the start, end and selected times
        // chosen in the dialog.
        presenter.modifyDeadline(assignment.startDateTime, assignment, selectedTime, startTimeStr, endTimeStr, lateTask);
    }

    private void onEventReceived(int event, Object data) {
        refreshList();
    }

    /**
     * The search button works as a toggle. When clearSearch reports that it cleared a search, no
     * dialog opens; otherwise an input dialog opens with empty text and sends its result to
     * onSearchSubmit.
     */
    public void showSearchDialog() {
        if (pageStatus.d()) {
            pageStatus.a();
        }
        if (!clearSearch()) {
            new InputDialog(getHostActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.description_qsrzymc), this::onSearchSubmit).show();
        }
    }

    private void onStatusMenuDismiss() {
        sortMenu.setArrowUp(false);
    }

    private void onStatusSelected(int index, View view) {
        ClickTracker.onClick(view);
        // The index points into statuses; for example, index 2 picks ongoing, which becomes the
        // filter and the dropdown label before the list reloads from the top.
        eDorredexStatus status = statuses[index];
        statusFilter = status;
        sortMenu.setText(eDorredexStatus.getStatusName(status));
        refreshList();
    }

    /**
     * Array order sets the menu item order and the index used by onStatusSelected and
     * selectedStatusIndex.
     */
    private final eDorredexStatus[] statuses = new eDorredexStatus[]{eDorredexStatus.all, eDorredexStatus.publishing, eDorredexStatus.ongoing, eDorredexStatus.done, eDorredexStatus.expired};

    private void showStatusMenu() {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        for (int i = 0; i < statuses.length; i++) {
            // Copies the loop variable so that each lambda captures its own index.
            int index = i;
            builder.addItem(eDorredexStatus.getStatusName(statuses[i]), view -> onStatusSelected(index, view));
        }
        builder.setOnDismissListener(this::onStatusMenuDismiss);
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setWidth(180);
        builder.setAnchor(getHostActivity(), sortMenu);
        builder.showWithSelection(selectedStatusIndex());
    }

    /**
     * Returns the position of statusFilter in statuses. A null filter matches nothing and gives 0,
     * so the menu opens with all highlighted before any choice; a filter of done gives 3.
     */
    private int selectedStatusIndex() {
        int selection = 0;
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i] == statusFilter) selection = i;
        }
        return selection;
    }

    /**
     * Each choice closes the dialog before navigating. Only the create path passes a result
     * callback, and that callback reloads the list only on RESULT_OK.
     */
    private void showReleaseDialog() {
        ReleaseSelectDialog dialog = new ReleaseSelectDialog(getHostActivity());
        dialog.setListener(new ReleaseSelectDialog.ReleaseActionListener() {
            @Override
            public void onTypeOneSelected() {
                dialog.close();
                ActivityTemplateActivity.start(getHostActivity(), false);
            }

            @Override
            public void onTemplateLibrarySelected() {
                dialog.close();
                TaskTemplateLibraryActivity.startForType(getHostActivity(), eDorredexType.serial, true);
            }

            @Override
            public void onCreateSelected() {
                dialog.close();
                AssignTaskOverviewActivity.startForCreate(getHostActivity(), eDorredexType.serial, true, this::onCreateResult);

            }

            private void onCreateResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    refreshList();
                }
            }
        });
        dialog.show();
    }

    /**
     * Loading is hidden on both outcomes. On success, the reload and toast run 2000 ms later
     * through a Handler on the current thread's looper.
     */
    private void onCommentSubmitted(ServiceResponse result, Exception e) {
        hideLoading();
        if ((ResponseChecker.checkAndNotify(getHostActivity(), result, e, "", false, true))) {
            new Handler().postDelayed(this::onDelayedRefresh, 2000);
        }
    }

    private void onDelayedRefresh() {
        refreshList();
        // Checked because the page may be gone by the time the delayed callback runs.
        if (getHostActivity() != null) {
            showToast(ResourceUtil.getString(R.string.message_course_czcg));
        }
    }

    /**
     * Last step of the creation chain. The response is not inspected, and the editor opens with
     * the edit-mode groupContext and the title used at creation.
     */
    private void onDorredexEdited(String dorredexId, String title, DorredexResponse response) {
        hideLoading();
        EditTaskActivity_H.start(getHostActivity(), groupContext, eDorredexType.serial, dorredexId, title, true);
    }

    private void onDorredexCreated(SDorredexArgu argu, List<STaskSetting> tasks, DorredexResponse response, Exception e) {
        hideLoading();
        // On a failed creation the chain stops here, with loading already hidden. A response
        // without a dorredex also stops, but shows nothing.
        if (!ResponseChecker.checkAndShow(getHostActivity(), response, e, ResourceUtil.getString(R.string.tst_c_jian), true))
            return;
        if (response.dorredex == null) return;
        // Next step: saves the loaded task settings into the dorredex id that was just returned.
        createDorredex(argu.title, response.dorredex.dorredexId, tasks);
    }

    /**
     * Creates an untitled serial dorredex with an empty description. Once that succeeds, the
     * loaded task settings are saved into it and its editor opens.
     */
    @Override
    public void onTaskSettingsLoaded(List<STaskSetting> tasks) {
        showLoading();
        SDorredexArgu dorredex = new SDorredexArgu();
        dorredex.desc = "";
        dorredex.title = ResourceUtil.getString(R.string.description_untitle_task);
        dorredex.dorredexType = eDorredexType.serial;
        ServiceHub.dorredexService.createDorredex(dorredex, (DorredexResponse response, Exception e) -> onDorredexCreated(dorredex, tasks, response, e));
    }

    private void createDorredex(String title, String dorredexId, List<STaskSetting> tasks) {
        // Loading is shown again because onDorredexCreated already hid it; onDorredexEdited hides
        // it once the save callback fires.
        showLoading();
        EditTaskPresenter.saveTaskSettings(getHostActivity(), dorredexId, tasks, null, (DorredexResponse resp) -> {
            onDorredexEdited(dorredexId, title, resp);
        });
    }

    private void onStatusClick(View view) {
        ClickTracker.onClick(view);

        // The arrow points up while the menu is open; the menu's dismiss listener points it back
        // down.
        sortMenu.setArrowUp(true);
        showStatusMenu();
    }

    private void onSearchClick(View view) {
        ClickTracker.onClick(view);
        showSearchDialog();
    }

    private void onReleaseClick(View view) {
        ClickTracker.onClick(view);
        showReleaseDialog();
    }

    private void onTemplateClick(View view) {
        ClickTracker.onClick(view);
        ActivityTemplateActivity.start(getHostActivity(), true);
    }

    private void onCheckClick(View view) {
        ClickTracker.onClick(view);
        // Each of the three cards plays feedback and then starts a bulk service call. Its result
        // handler reloads the list and shows a toast on success.
        AppContext.feedback.play();
        loadCheck();
    }

    private void onSupervisionClick(View view) {
        ClickTracker.onClick(view);
        AppContext.feedback.play();
        loadSupervision();
    }

    private void onCommentClick(View view) {
        ClickTracker.onClick(view);
        AppContext.feedback.play();
        loadComments();
    }

    private void onMyTemplateLibraryClick(View view) {
        ClickTracker.onClick(view);
        AppContext.feedback.play();
        // 进入模板库
        TaskTemplateLibraryActivity.startWithClockIn(getHostActivity(), true);
    }

    /**
     * Opens the details screen for a tapped assignment. A clone failure is only logged, and
     * nothing opens.
     */
    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            SShareAssignment share = assignmentAdapter.getData().get(position);
            SShareAssignment shareAssignment = share.clone();
            // Share users are removed from the copy handed to the details screen and sent
            // separately as id and name lists. The row in the list keeps them.
            shareAssignment.dorredexShareUsers = null;
            // Only type 2 rows open details, so taps on header rows do nothing.
            if (shareAssignment.getItemType() == 2) {
                List<DorreDexShareUsers> shareUsers = share.dorredexShareUsers;
                int total = 0;
                boolean isPersonal = false;
                if (shareUsers != null && !shareUsers.isEmpty()) {
                    total = share.dorredexShareUsers.size();
                    // Whether the assignment is personal is judged from the first share user only.
                    // A null or empty user list gives a total of 0 and false.
                    isPersonal = (ePersonalType.personal == share.dorredexShareUsers.get(0).personalType);
                }
                ClockInActivitiesDetailsActivity.start(getHostActivity(), shareAssignment, assignmentAdapter.collectUserIds(share.dorredexShareUsers), assignmentAdapter.collectUserNames(share.dorredexShareUsers), total, isPersonal);
            }
        } catch (CloneNotSupportedException e) {
            LSLogUtils.d(e);
        }
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // Only the more button reacts; its menu is anchored on that button.
        if (id == R.id.btn_more) {
            showItemMenu(((ClockInActivitiesAdapter) adapter).getData().get(position), view.findViewById(R.id.btn_more), position);
        }
    }

    @Override
    public void onAssignmentDeleted(int position) {
        ClockInActivitiesAdapter mAdapter = (ClockInActivitiesAdapter) recyclerView.getAdapter();
        if (mAdapter != null) {
            // The removal is notified first, and then the row is dropped only if the position is
            // still inside the list.
            mAdapter.notifyItemRemoved(position);
            if (assignments != null && assignments.size() > position) {
                assignments.remove(position);
            }
            // When the presenter reports no assignments left, the list is emptied, the adapter is
            // fully redrawn and the empty view is shown. The pager indexes are not touched on this
            // path.
            if (((InstHomeworkPresenter) presenter).hasNoAssignments(assignments)) {
                if (assignments != null) {
                    assignments.clear();
                }
                mAdapter.notifyDataSetChanged();
                updateEmptyState(true);
                return;
            }

            // One server row is gone, so both ends of the range move back by one. For example,
            // startIndex 20 and endIndex 40 become 19 and 39.
            if (pager.startIndex > 0) {
                pager.startIndex -= 1;
            }
            if (pager.endIndex > 0) {
                pager.endIndex -= 1;
            }

            // A range that has collapsed to zero width is widened by one page. For example,
            // startIndex 0 and endIndex 1 become 0 and 0, and then endIndex becomes 20.
            if (pager.endIndex == pager.startIndex) {
                pager.endIndex += pager.pageSize;
            }
        }
    }

    private void onAssignTaskResult(int resultCode, Intent data) {
        // Reloads for every result code; only RESULT_OK also shows the edit-success toast.
        refreshList();
        if (resultCode == Activity.RESULT_OK) {
            ToastUtils.show(getHostActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        }
    }

    private void onCheckCommentClick(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        presenter.checkComments(getHostActivity(), assignment);
    }

    private void onAssignTaskClick(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        // Plan assignments and normal serial ones go to the deadline editor; every other
        // assignment opens the overview editor.
        if (assignment.dorredexType == eDorredexType.plan || assignment.isNormalSerial()) {
            // 编辑任务
            editTask(assignment);
        } else {
            AssignTaskOverviewActivity.startForEdit(getHostActivity(), assignment, this::onAssignTaskResult);
        }
    }

    private void editTask(SShareAssignment assignment) {
        String title = ResourceUtil.getString(R.string.title_xgzyxx);
        // Only serial assignments query the submit count and then open the deadline dialog. Every
        // other type reaches default and nothing happens.
        switch (assignment.dorredexType) {
            case serial:
                ((InstHomeworkPresenter) presenter).querySubmitCount(assignment.id, (Integer result) -> showDeadlineDialog(assignment, title, result));
            default:
                break;
        }
    }

    private void showDeadlineDialog(SShareAssignment assignment, String title, Integer result) {
        DeadlineDialog dialog = new DeadlineDialog(getHostActivity());
        // Stored so that presenter updates sent to onDeadlineTextUpdated reach this dialog.
        deadlineDialog = dialog;
        // Works out to unpushed or no late-task support. A pushed assignment that supports late
        // tasks is the only case that gives false.
        boolean reset = assignment.isUnpush() ? true : (!assignment.isUnpush() && !assignment.hasSupportLateTask);
        // The submit count from the presenter is passed in as result. The confirmed times go to
        // onDeadlineConfirmed together with the assignment.
        dialog.showDeadline(title, assignment.title, true, result, assignment.startDateTime, assignment.endDateTime, assignment.hasSupportLateTask, reset, (String selectedTime, String startTimeStr, String endTimeStr, boolean lateTask) -> {
            onDeadlineConfirmed(assignment, selectedTime, startTimeStr, endTimeStr, lateTask);
        });
    }

    @Override
    public void onAssignmentInfoChanged(SShareAssignment assignment) {
    }

    @Override
    public void onDeadlineTextUpdated(String value) {
        if (deadlineDialog != null) {

            deadlineDialog.updateText(value);
        }
    }

    @Override
    public void onTaskSettingUpdated(STaskSetting taskSetting) {

    }

    @Override
    public void onAssignmentUpdated(SShareAssignment assignment) {
        ClockInActivitiesAdapter adapter = (ClockInActivitiesAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // Redraws every row, since the callback does not say which position changed.
            adapter.notifyDataSetChanged();
        }
    }

    private void onUnpushEditResult(int resultCode, Intent data) {
        // RESULT_OK reloads and shows a toast, result code 1 reloads silently, and any other code
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            refreshList();
            ToastUtils.show(getHostActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        } else if (resultCode == 1) {
            refreshList();
        }
    }

    //编辑按钮
    private void onEditResult(int resultCode, Intent data) {
        // Same outcomes as onUnpushEditResult, used for assignments that have already been pushed.
        if (resultCode == Activity.RESULT_OK) {
            refreshList();
            ToastUtils.show(getHostActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        } else if (resultCode == 1) {
            refreshList();
        }
    }

    private void onEditPublishingClick(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        // Routing: an unpushed assignment goes to the overview editor. A pushed one starting today
        // that is plan or normal serial goes to the deadline editor, and any other goes to the
        // overview editor.
        if (assignment.isUnpush()) {
            // 未发布直接进入新建任务界面
            AssignTaskOverviewActivity.startForEdit(getHostActivity(), assignment, this::onUnpushEditResult);
        } else {
            try {
                // A start time that cannot be parsed throws ParseException and falls back to the
                // overview editor.
                boolean sameDay = DateUtils.Companion.isToday(assignment.startDateTime);
                if (sameDay && (assignment.dorredexType == eDorredexType.plan || assignment.isNormalSerial())) {
                    // 编辑任务
                    editTask(assignment);
                } else {
                    AssignTaskOverviewActivity.startForEdit(getHostActivity(), assignment, this::onEditResult);
                }
            } catch (ParseException e) {
                LSLogUtils.d(e);
                AssignTaskOverviewActivity.startForEdit(getHostActivity(), assignment, this::onEditResult);
            }
        }
    }

    private void onPreviewClick(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        presenter.previewAssignment(assignment);
    }

    private void onDeleteClick(SShareAssignment assignment, int position, View view) {
        ClickTracker.onClick(view);
        // The row position is passed through to the presenter along with the assignment.
        presenter.deleteAssignment(getHostActivity(), assignment, position);
    }

    private void onShareClick(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        presenter.shareAssignment(getHostActivity(), assignment.id);
    }

    /**
     * Item order: edit for a publishing assignment; otherwise, for the owner, check-comments plus
     * edit when ongoing. Then come preview, delete (owner only) and share. Each edit item uses a
     * different handler.
     */
    private void showItemMenu(SShareAssignment assignment, View anchorView, int position) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        if (assignment.isPublishing()) {
            builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), view -> onEditPublishingClick(assignment, view));
        } else if (presenter.isCurrentUser(assignment.user.userId)) {
            builder.addItem(ResourceUtil.getString(R.string.button_check_comment), view -> onCheckCommentClick(assignment, view));
            if (assignment.isOngoing()) {
                builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), view -> onAssignTaskClick(assignment, view));
            }
        }
        builder.addItem(ResourceUtil.getString(R.string.button_y_lan), view -> onPreviewClick(assignment, view));
        if (presenter.isCurrentUser(assignment.user.userId)) {
            builder.addItem(ResourceUtil.getString(R.string.button_s_chu), view -> onDeleteClick(assignment, position, view));
        }
        builder.addItem(ResourceUtil.getString(R.string.button_share_punch_card), view -> onShareClick(assignment, view));

        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setWidth(280);
        builder.setCancelVisible(false);
        builder.setAnchor(getHostActivity(), anchorView);
        builder.show();
    }

    private void onSearchSubmit(String searchText) {
        // Empty input is ignored, so the previous keyword and button label stay.
        if (TextUtils.isEmpty(searchText)) return;
        this.searchKeyword = searchText;
        // The reload starts before pageStatus.f runs and before the button is relabelled.
        refreshList();
        pageStatus.f(searchText);
        searchButton.setText(ResourceUtil.getString(R.string.button_q_xiao));
        searchButton.resetState();
    }

    private boolean clearSearch() {
        // Returns pageStatus.c() unchanged. Only when it is true are the label, keyword and list
        // reset, which is what lets showSearchDialog skip the input dialog.
        final boolean result = pageStatus.c();
        if (result) {
            pageStatus.a();
            searchButton.setText(ResourceUtil.getString(R.string.button_s_suo));
            this.searchKeyword = "";
            refreshList();
        }
        return result;
    }

    private void resetSortLabel() {
        sortMenu.setTextSize(R.dimen.font_text_t4);
        sortMenu.setText(ResourceUtil.getString(R.string.description_q_bu));
        sortMenu.setArrowUp(false);
    }

    /**
     * Scrolls to the top first, then resets the pager, then requests the first page.
     */
    private void refreshList() {
        recyclerView.scrollToPosition(0);
        pager.reset();
        requestShares();
    }

    private void loadCheck() {
        showProgressDialog();
        // Uses showProgressDialog where the other two bulk calls use showLoading; onCheckResult
        // still ends with hideLoading.
        ServiceHub.dorredexService.checkAll(eQueryScope.sameClass, eDorredexType.serial, this::onCheckResult);
    }

    private void loadSupervision() {
        showLoading();
        ServiceHub.dorredexService.superviseAll(eQueryScope.sameClass, eDorredexType.serial, this::onSupervisionResult);
    }

    private void loadComments() {
        showLoading();
        ServiceHub.reviewService.reviewAll(eReviewType.text, "", eDorredexType.serial, this::onCommentSubmitted);
    }

    private void onCheckResult(ServiceResponse result, Exception e) {
        // Loading is hidden after this block on both outcomes; the reload and toast happen only on
        // success.
        if ((ResponseChecker.check(result, e, ResourceUtil.getString(R.string.button_yjjc)))) {
            showToast(ResourceUtil.getString(R.string.message_course_czcg));
            refreshList();
        }
        hideLoading();
    }

    private void onSupervisionResult(ServiceResponse result, Exception e) {
        hideLoading();
        if ((ResponseChecker.check(result, e, ResourceUtil.getString(R.string.button_yjdc)))) {
            refreshList();
            showToast(ResourceUtil.getString(R.string.message_course_czcg));
        }
    }

    private void requestShares() {
        String status = "";
        // A request starting at index 0 clears the list, turns every header back on and shows
        // loading. Later pages append without clearing.
        if (pager.startIndex == 0) {
            showOngoingHeader = true;
            showPublishingHeader = true;
            showDoneHeader = true;
            assignments.clear();
            showLoading();
        }
        // Null and all both leave status empty; any other filter sends the enum's string form.
        if (statusFilter != null && statusFilter != eDorredexStatus.all) {
            status = statusFilter.toString();
        }
        // Sends the user id, the pager range, the status, the keyword and the serial type; the
        // remaining arguments are fixed for this screen.
        ServiceHub.shareService.queryAssignedShares(AppContext.account.user.userId, pager.startIndex, pager.endIndex, status, searchKeyword, eDorredexType.serial, null, eDorredexDoneStatus.all, null, "", this::onShareListLoaded);
    }

    private void onShareListLoaded(AssignedSharesResponse response, Exception e) {
        // A failed check adds nothing, but the steps below still run so loading is hidden and the
        // pager is released.
        if ((ResponseChecker.check(response, e, ResourceUtil.getString(R.string.description_hqsj)))) {
            if (response.shares != null) {
                for (SShareAssignment assignment : response.shares) {
                    addSectionHeader(assignment);
                    assignments.add(assignment);
                }
            }
        }

        // The empty state is set only for the first page; an empty later page keeps the rows
        // already shown.
        updateEmptyState(pager.startIndex == 0 && assignments.isEmpty());
        assignmentAdapter.notifyDataSetChanged();
        hideLoading();
        // Reports no more data when the response is missing or has no shares, which includes
        // failed requests, and passes endIndex unchanged.
        pager.finishLoading(true, response == null || response.shares == null || response.shares.isEmpty(), pager.endIndex);
    }

    /**
     * Inserts at most one header before an assignment, once per reload. For example, shares
     * publishing, publishing, done become: unstarted header, two publishing rows, ended header,
     * done row.
     */
    private void addSectionHeader(SShareAssignment assignment) {
        SShareAssignment header = null;
        // The ongoing header appears only when the filter is ongoing, so the unfiltered list shows
        // ongoing rows without a header.
        if (statusFilter == eDorredexStatus.ongoing && assignment.dorredexStatus == eDorredexStatus.ongoing && showOngoingHeader) {
            showOngoingHeader = false;
            header = new SShareAssignment();
            header.title = ResourceUtil.getString(R.string.description_jxz);
        } else if (assignment.dorredexStatus == eDorredexStatus.publishing && showPublishingHeader) {
            showPublishingHeader = false;
            header = new SShareAssignment();
            header.title = ResourceUtil.getString(R.string.description_wks);
        } else if ((assignment.dorredexStatus == eDorredexStatus.done || assignment.dorredexStatus == eDorredexStatus.expired || assignment.dorredexStatus == eDorredexStatus.finished) && showDoneHeader) {
            showDoneHeader = false;
            header = new SShareAssignment();
            header.title = ResourceUtil.getString(R.string.description_yjs);
        }

        if (header != null) {
            // 分组标题项
            header.setItemType(1);
            assignments.add(header);
        }
    }

    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            // The empty view is attached only here. The other branch only brings back the release
            // button.
            assignmentAdapter.setEmptyView(emptyView);
            releaseButton.setVisibility(View.GONE);
        } else {
            releaseButton.setVisibility(View.VISIBLE);
        }
    }
}
