/*
 * Shows a paged, pull-to-refresh table of assigned homework for one dorredex type and routes every
 * row and header action to InstHomeworkPresenter. initView wires the columns, the
 * PullRefreshController (page size 20) and the filter popup before the first load. The controller
 * pulls pages through loadPage, which forwards to the presenter. The presenter calls back through
 * the HomeworkListView methods to reload rows, show errors or open screens. Status filters, search
 * text and query scope are pushed into the presenter first, and the list is refreshed afterwards
 * so the next fetch uses them.
 */
package com.quanevan.tyty.inst.ui.homework;

import app.common.ToastUtils;

import adapter.SpeedDialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import pullrefresh.PullRefreshController;

import popup.FilterPopup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.service.social.model.eQueryScope;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.customView.LSSheetMenu;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.MenuArrowHelper;
import com.quanevan.tyty.inst.ui.books.MediaLauncher;
import com.quanevan.tyty.inst.ui.books.PunchCardruleDialog;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.group.homework.CheckHomeworkNewActivity;
import com.quanevan.tyty.inst.ui.group.homework.DataItem;

import density.DensityUtils;

import app.tabs.BaseGroupPage;

import holder.AssignmentViewHolder;

import edit.PlanEditDialog;
import edit.ShareDialog;
import edit.SkinManager;

import callback.ResultCallback;

import java.text.ParseException;

import tracking.ClickTracker;

import contract.ApiResponseStatus;
import contract.HomeworkListView;

import resources.ResourceUtil;

/**
 * Page listing assigned homework for one dorredex type. Rows are paged by a PullRefreshController,
 * and the presenter reports back through the HomeworkListView callbacks.
 */
public class AssignedHomeworkListView extends BaseGroupPage<HomeworkListView, InstHomeworkPresenter> implements UserSelectable<SShareAssignment>, SpeedDialog<SShareAssignment>, HomeworkListView {

    /**
     * Fixed at construction and handed to the presenter in createPresenter; it also picks the
     * preference key used to save the query scope.
     */
    private final eDorredexType dorredexType;
    /**
     * Initial scope given to the presenter; later scope changes go straight to the presenter and
     * do not update this field.
     */
    private final eQueryScope queryScope;
    /**
     * Owns the rows and paging; every filter, scope or edit change ends in a refresh or reload
     * call here.
     */
    private PullRefreshController<SShareAssignment, ListView, AssignmentViewHolder> assignmentAdapter;
    /**
     * Most recently opened edit dialog, so showEditError can put a presenter error into it; it
     * stays set after that dialog closes.
     */
    private ShareDialog activeDialog;
    private FilterPopup filterPopup;
    /**
     * Status filter labels shared by the sheet menu and the popup, so an index into this array is
     * the status index the presenter receives.
     */
    private final String[] filterLabels = new String[]{
            ResourceUtil.getString(R.string.description_q_bu),
            ResourceUtil.getString(R.string.description_wks),
            ResourceUtil.getString(R.string.description_jxz),
            ResourceUtil.getString(R.string.description_ywj),
            ResourceUtil.getString(R.string.description_ygq)
    };


    /**
     * Stores only the type and scope; views and the adapter are built later in initView.
     */
    public AssignedHomeworkListView(BaseActivity activity, eDorredexType dorredexType, eQueryScope queryScope) {
        super(activity);
        this.dorredexType = dorredexType;
        this.queryScope = queryScope;
    }

    /**
     * Sets the presenter scope before refreshing so the refreshed pages use the new scope, then
     * saves it only when saveOnly is true.
     */
    private void onlyMyselfClicked(boolean saveOnly, View view) {
        ClickTracker.onClick(view);
        InstHomeworkPresenter instHomeworkPresenter = presenter;
        eQueryScope onlyMyself = eQueryScope.onlyMyself;
        instHomeworkPresenter.setQueryScope(onlyMyself);
        assignmentAdapter.refresh();
        saveQueryScope(saveOnly, onlyMyself);
    }

    /**
     * Reloads on RESULT_OK with a success toast, and reloads silently when the result code is 1;
     * any other result leaves the list as is.
     */
    private void onTaskEditResult(int i, Intent intent) {
        if (i == Activity.RESULT_OK) {
            assignmentAdapter.reload();
            ToastUtils.show(getActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        } else if (i == 1) {
            assignmentAdapter.reload();
        }
    }

    private void onTaskEditResultReload(int i, Intent intent) {
        if (i == Activity.RESULT_OK) {
            assignmentAdapter.reload();
            ToastUtils.show(getActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        } else if (i == 1) {
            assignmentAdapter.reload();
        }
    }

    /**
     * Edit entry for rows that are publishing: unpushed rows always open the overview screen. For
     * the rest, started is true when the start time is already past.
     */
    private void onEditAssignmentClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        if (assignment.isUnpush()) {
            AssignTaskOverviewActivity.startForResult(getActivity(), assignment, this::onTaskEditResult);
        } else {
            boolean started = false;
            try {
                // If the date cannot be parsed, the exception is only logged and started stays
                // false, so the overview screen opens.
                started = DateUtils.Checker.isPast(assignment.startDateTime);
            } catch (ParseException e) {
                LSLogUtils.d(e);
            }
            // Started plans and normal serials are edited in a dialog; everything else opens the overview
            if (!started || (assignment.dorredexType != eDorredexType.plan && !assignment.isNormalSerial())) {
                AssignTaskOverviewActivity.startForResult(getActivity(), assignment, this::onTaskEditResultReload);
            } else {
                openEditDialog(assignment);
            }

        }
    }

    /**
     * Builds the status sheet from filterLabels; index is copied per loop pass so each item's
     * lambda keeps its own position.
     */
    private void showMoreMenu(View anchor) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        for (int i = 0; i < filterLabels.length; i++) {
            int index = i;
            builder.addItem(filterLabels[i], view -> onFilterItemSelected(index, view));
        }
        // Collapses the header arrow when the sheet closes, balancing the expand done in
        // onFilterButtonClicked.
        builder.setOnDismissListener(() -> dismissMenu(anchor));
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setItemWidth(180);
        builder.attach(getActivity(), anchor);
        // Marks the item matching the presenter's current status filter.
        builder.showWithSelection(presenter.getStatusFilter());
    }

    private void onPreviewClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        presenter.previewAssignment(assignment);
    }

    /**
     * Despite the handler and helper names, this ends in presenter.deleteAssignment for the row.
     */
    private void onExportClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        copyAssignment(assignment);
    }

    private void onSharePunchCardClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        presenter.sharePunchCard(getActivity(), assignment.id);
    }

    /**
     * Goes through removeAssignment, which calls presenter.checkComments for the row.
     */
    private void onCheckCommentClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        removeAssignment(assignment);
    }

    /**
     * Unlike onTaskEditResult, this reloads on every result code and adds the success toast only
     * for RESULT_OK.
     */
    private void onSerialEditResult(int i, Intent intent) {
        assignmentAdapter.reload();
        if (i == Activity.RESULT_OK) {
            ToastUtils.show(getActivity(), String.format("%s%s", ResourceUtil.getString(R.string.button_b_ji_bian), ResourceUtil.getString(R.string.message_tst_success)));
        }
    }

    /**
     * The entered text is passed to the callback; applyFilterText ignores it when empty.
     */
    private void showInputDialog(InputDialog.Callback callback) {
        new InputDialog(getActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.description_qsrzymc), callback).show();
    }

    /**
     * Edit path for rows that are not publishing: plans and normal serials are edited in place,
     * and other types open the overview screen.
     */
    private void onEditClicked(SShareAssignment assignment, View view) {
        ClickTracker.onClick(view);
        if (assignment.dorredexType == eDorredexType.plan || assignment.isNormalSerial()) {
            openEditDialog(assignment);
        } else {
            AssignTaskOverviewActivity.startForResult(getActivity(), assignment, this::onSerialEditResult);
        }
    }

    private void initFilterPopup() {
        // The popup width is 120 scaled by the app screen factor; it lists the same labels as the
        // sheet menu.
        filterPopup = new FilterPopup(getActivity(), AppContext.app.screen.get().scale(120), 0, filterLabels);
        filterPopup.setAnimationStyle(0);
        filterPopup.setFontSize(R.dimen.font_text_t5);
        filterPopup.setItemClickCallback((__, ___, index, ____) -> onFilterPopupItemClick(__, ___, index, ____));
    }

    private void onFilterItemSelected(int index, View e) {
        ClickTracker.onClick(e);
        // Filters by label text, while the popup path filters by index through setStatusIndex.
        presenter.setStatusFilter(filterLabels[index]);
        assignmentAdapter.refresh();
        MenuArrowHelper.setExpanded(false, e);
    }

    private void onFilterPopupItemClick(AdapterView view, View e, int index, long x) {
        ClickTracker.onItemClick(view, e, index, x);
        onFilterSelected(index);
    }

    /**
     * Handler for the events registered in initView; it reloads only while the hosting activity
     * exists and is alive, so late events after teardown do nothing.
     */
    private void reloadListIfAlive(int requestCode, Object data) {
        if (getActivity() == null || !getActivity().isAlive()) {
        } else {
            assignmentAdapter.reload();
        }
    }

    /**
     * Serial rows first fetch their serial index asynchronously, so activeDialog for them is set
     * only once that callback runs. Plan and custom rows get a PlanEditDialog at once, and any
     * other type opens nothing.
     */
    private void openEditDialog(SShareAssignment assignment) {
        String dialogTitle = ResourceUtil.getString(R.string.title_xgzyxx);
        switch (assignment.dorredexType) {
            case serial:
                loadSerialIndex(assignment.id, integer -> showSerialEditDialog(assignment, dialogTitle, integer));
                break;
            case plan:
            case custom:
                String hint = ResourceUtil.getString(R.string.description_xgzysjw_sub) + "  ";
                PlanEditDialog planEditDialog = new PlanEditDialog(getActivity());
                activeDialog = planEditDialog;
                // The save callback forwards the edited values together with the row to
                // submitPlanEdit.
                planEditDialog.showPlanEdit(dialogTitle, hint, assignment.title, true, assignment.startDateTime, assignment.endDateTime, (title, description, startTime, endTime) -> submitPlanEdit(assignment, title, description, startTime, endTime));
                break;
        }
    }

    private void onFilterButtonClicked(View e) {
        ClickTracker.onClick(e);
        MenuArrowHelper.setExpanded(true, e);
        showMoreMenu(e);
    }

    /**
     * Receives the row's position but does not use it in the menu.
     */
    private void onItemMoreClicked(SShareAssignment assignment, AssignmentViewHolder assignmentViewHolderHolder, int position, View e) {
        ClickTracker.onClick(e);
        showItemMenu(assignment, assignmentViewHolderHolder, position);
    }

    private void onFilterSelected(int position) {
        presenter.setStatusIndex(position);
        filterPopup.selectItem(position);
        assignmentAdapter.refresh();
    }

    /**
     * Menu contents depend on the row. A publishing row gets an edit item that opens a dialog or
     * the overview. A row that is not publishing gets check-comment, plus edit while it is
     * ongoing, but only if the current user owns it. Preview and share-punch-card are always
     * added, and the delete-backed item is added only for the owner.
     */
    private void showItemMenu(SShareAssignment assignment, AssignmentViewHolder assignmentViewHolderHolder, int position) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        if (!assignment.isPublishing()) {
            if (isOwner(assignment.user.userId)) {
                builder.addItem(ResourceUtil.getString(R.string.button_check_comment), v -> onCheckCommentClicked(assignment, v));
                if (assignment.isOngoing()) {
                    builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), v -> onEditClicked(assignment, v));
                }
            }
        } else {
            builder.addItem(ResourceUtil.getString(R.string.button_b_ji_bian), v -> onEditAssignmentClicked(assignment, v));
        }


        builder.addItem(ResourceUtil.getString(R.string.button_y_lan), v -> onPreviewClicked(assignment, v));
        if (isOwner(assignment.user.userId)) {
            builder.addItem(ResourceUtil.getString(R.string.button_s_chu), v -> onExportClicked(assignment, v));
        }
        builder.addItem(ResourceUtil.getString(R.string.button_share_punch_card), v -> onSharePunchCardClicked(assignment, v));
        builder.setStyle(LSSheetMenu.Style.itemStyle);
        builder.setItemWidth(280);
        builder.setShowCancel(false);
        // Anchors the sheet to this row's operate view, the same view bindItemClick attaches the
        // click to.
        builder.attach(getActivity(), assignmentViewHolderHolder.operateView);
        builder.show();
    }

    private void showSerialEditDialog(SShareAssignment assignment, String title, Integer indexValue) {
        SkinManager serialEditDialog = new SkinManager(getActivity());
        activeDialog = serialEditDialog;
        // Simplifies to isUnpush() || !hasSupportLateTask. For example, a pushed row with late
        // tasks supported gets false, so its index cannot be changed.
        boolean canSetIndex = assignment.isUnpush() || (!assignment.isUnpush() && !assignment.hasSupportLateTask);
        serialEditDialog.showSerialEdit(title, assignment.title, true, indexValue, assignment.startDateTime, assignment.endDateTime, assignment.hasSupportLateTask, canSetIndex, (editTitle, editIndex, editStartTime, editEndTime) -> submitSerialEdit(assignment, editTitle, editIndex, editStartTime, editEndTime));
    }

    /**
     * Empty input leaves the button and search unchanged; otherwise the button turns into a cancel
     * toggle and the list refreshes with the search text.
     */
    private void applyFilterText(ColorFiltButton b, String text) {
        if (TextUtils.isEmpty(text)) {
        } else {
            b.setSelected(true);
            b.setText(ResourceUtil.getString(R.string.button_q_xiao));
            presenter.setSearchText(text);
            assignmentAdapter.refresh();
        }
    }

    private void onSameClassClicked(boolean saveOnly, View view) {
        ClickTracker.onClick(view);
        InstHomeworkPresenter instHomeworkPresenter = presenter;
        eQueryScope sameClass = eQueryScope.sameClass;
        instHomeworkPresenter.setQueryScope(sameClass);
        assignmentAdapter.refresh();
        saveQueryScope(saveOnly, sameClass);
    }

    /**
     * Toggles search. A selected button clears the search text, restores the search label and
     * refreshes, while an unselected one asks for text first.
     */
    public void onFilterToggle(ColorFiltButton b) {
        if (b.isSelected()) {
            b.setSelected(false);
            b.setText(ResourceUtil.getString(R.string.button_s_suo));
            presenter.setSearchText(null);
            assignmentAdapter.refresh();
        } else {
            showInputDialog(text -> applyFilterText(b, text));
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // Subscribes reloadListIfAlive to the two event codes so outside changes reload the list.
        registerEventListener(this::reloadListIfAlive, 73, 33);
        // Column widths come from AssignmentViewHolder by index 0 to 3, in the same order as the
        // row cells.
        addColumn(ResourceUtil.getString(R.string.title_task_title), AssignmentViewHolder.columnWidths()[0]);
        addColumn(ResourceUtil.getString(R.string.description_d_xiang), AssignmentViewHolder.columnWidths()[1]);
        // Only the status column header is clickable; it opens the status filter sheet.
        addClickableColumn(ResourceUtil.getString(R.string.description_z_tai), AssignmentViewHolder.columnWidths()[2], this::onFilterButtonClicked);
        addColumn(ResourceUtil.getString(R.string.description_c_zuo_cao), AssignmentViewHolder.columnWidths()[3]);
        PullToRefreshListView mHomeworkList = (PullToRefreshListView) createContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        // The controller is created before the binder, empty view and popup are set up, and load()
        // runs last so the first page arrives fully wired.
        assignmentAdapter = new PullRefreshController<>(baseActivity, this, AssignmentViewHolder.creator(), mHomeworkList, 20);
        assignmentAdapter.setItemListener(this);
        assignmentAdapter.setItemBinder(this::bindItemClick);
        initFilterPopup();
        assignmentAdapter.setEmptyView(R.drawable.ls_default_homework_icon, ResourceUtil.getString(R.string.description_there_is_no_homework_assigned), "");
        assignmentAdapter.load();
    }

    /**
     * The checked item follows the passed scope, and anything other than sameClass shows
     * onlyMyself as checked. The menu is 230 dp wide for English and 190 dp otherwise.
     */
    public void showQueryScopeMenu(SheetMenuControllerView controllerView, eQueryScope queryScope, boolean saveOnly) {
        SheetMenuHelper.SheetMenuBuilder builder = new SheetMenuHelper.SheetMenuBuilder();
        builder.attach(getActivity(), controllerView);
        if (eQueryScope.sameClass == queryScope) {
            builder.setCheckedItem(ResourceUtil.getString(R.string.description_sameclass));
        } else {
            builder.setCheckedItem(ResourceUtil.getString(R.string.description_onlymyself));
        }
        builder.addItem(ResourceUtil.getString(R.string.description_sameclass), v -> onSameClassClicked(saveOnly, v))
                .addItem(ResourceUtil.getString(R.string.description_onlymyself), v -> onlyMyselfClicked(saveOnly, v));
        builder.setWidth(DensityUtils.dpToPx(AppContext.settings.language == eLan.en ? 230 : 190));
        builder.setCheckable(true);
        builder.showAsList();
    }

    /**
     * Does nothing if no edit dialog has been opened yet.
     */
    @Override
    public void showEditError(String errorMessage) {
        if (activeDialog != null) {
            activeDialog.showError(errorMessage);
        }
    }

    private boolean isOwner(String userId) {
        return presenter.isOwnedBy(userId);
    }

    private void loadSerialIndex(String homeworkId, ResultCallback<Integer> callback) {
        presenter.querySerialIndex(homeworkId, callback);
    }

    private void removeAssignment(SShareAssignment assignment) {
        presenter.checkComments(getActivity(), assignment);
    }

    private void copyAssignment(SShareAssignment assignment) {
        presenter.deleteAssignment(getActivity(), assignment);
    }

    // Preference key for the saved query scope, per dorredex type
    private String savedQueryScopeKey() {
        return eDorredexType.serial == dorredexType ? "savedSerialQueryScopeTag" : "savedPlanQueryScopeTag";
    }

    private void onPunchRuleChanged() {
        getActivity().refreshPage();
    }

    private static void dismissMenu(View anchor) {
        MenuArrowHelper.setExpanded(false, anchor);
    }

    /**
     * Called for each bound row so the operate view opens that row's action menu with the current
     * assignment.
     */
    private void bindItemClick(int position, SShareAssignment assignment, AssignmentViewHolder assignmentViewHolderHolder) {
        assignmentViewHolderHolder.operateView.setOnClickListener(v -> onItemMoreClicked(assignment, assignmentViewHolderHolder, position, v));
    }

    /**
     * Sends the row's original start time along with the edited values, so the presenter has both
     * the old and new dates.
     */
    private void submitPlanEdit(SShareAssignment assignment, String title, String description, String startTime, boolean isModify) {
        presenter.modifyAssignment(assignment.startDateTime, assignment, title, description, startTime, isModify);
    }

    private void submitSerialEdit(SShareAssignment assignment, String title, String description, String startTime, boolean isModify) {
        presenter.modifyAssignment(assignment.startDateTime, assignment, title, description, startTime, isModify);
    }

    /**
     * Writes the scope under the user-specific key only when saveOnly is true and the scope is
     * non-null.
     */
    private void saveQueryScope(boolean saveOnly, eQueryScope queryScope) {
        if (!saveOnly) {
        } else {
            if (queryScope == null) {
            } else {
                AppContext.settings.saveStringWithUserId(savedQueryScopeKey(), queryScope.toString());
            }
        }
    }

    @Override
    public void loadPage(int start, int count, DataCallback<SShareAssignment> callback) {
        presenter.loadAssignments(start, count, callback::onLoaded);
    }

    @Override
    public void openMedia(SShareAssignment assignment) {
        MediaLauncher.open(getActivity(), assignment.id, assignment.mediaId, assignment.title);
    }

    @Override
    public void onAssignmentUpdated(SShareAssignment assignment) {
        assignmentAdapter.reload();
    }

    @Override
    public void openMediaWithPeriod(SShareAssignment assignment) {
        MediaLauncher.openWithPeriod(getActivity(), assignment.id, assignment.mediaId, assignment.title, assignment.startDateTime, assignment.endDateTime, assignment.dorredexStatus);
    }

    @Override
    protected InstHomeworkPresenter createPresenter() {
        return new InstHomeworkPresenter(dorredexType, queryScope);
    }

    @Override
    public void showPunchCardRule(PunchCardruleDialog.Rule r, PunchCardruleDialog.Type type) {
        // A rule change refreshes the whole activity page, not just this list.
        new PunchCardruleDialog(baseActivity, r, type, this::onPunchRuleChanged).show();
    }

    @Override
    public boolean onItemSelected(int position, SShareAssignment data) {
        removeAssignment(data);
        return false;
    }

    @Override
    public void openCheckHomework(DataItem dataItem) {
        CheckHomeworkNewActivity.start(baseActivity, dataItem);
    }

    /**
     * Opens the scope menu with onlyMyself checked and saveOnly false, so a choice made here is
     * never persisted.
     */
    public void showDefaultQueryScopeMenu(SheetMenuControllerView view) {
        showQueryScopeMenu(view, eQueryScope.onlyMyself, false);
    }

    @Override
    public void showStatus(int errorMessageResId) {
        ApiResponseStatus.handle(this, errorMessageResId);
    }

    @Override
    public void onRefresh() {
        assignmentAdapter.refresh();
    }
}
