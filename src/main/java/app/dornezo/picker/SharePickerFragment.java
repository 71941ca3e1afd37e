/*
 * Shows a paged list of shares: either a class group's shares filtered by the share source's media
 * type, or a teacher's shares when a teacher share id is given. PagingGridAdapter calls back into
 * loadPage, createCellView and bindCell, and bindCell defers content to the ShareSource before
 * adding swipe, selection and click handling. The fields actionType, selectedShares and
 * allDeleteSucceeded are shared state: the mode buttons change actionType and rebind every cell,
 * and a confirmed batch delete walks selectedShares one request at a time. onViewReady must run
 * first, because it creates the adapter and the bottom buttons that later methods use.
 */
package app.dornezo.picker;

import app.common.ToastUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ListView;

import density.DensityUtils;

import app.tabs.BaseGroupPage;
import app.tabs.HeaderBuilder;

import paging.PagingGridAdapter;
import app.paging.PagingObserver;
import app.paging.PagingSource;

import app.toolbar.ButtonBuilder;

import com.billy.android.swipe.d_2;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ApiResponseStatus;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.CoursewareListResponse;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.LoginGuard;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.model.ListCallback;
import com.quanevan.tyty.common.model.LoadException;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.CoursewareCollectContentActivity;
import com.quanevan.tyty.inst.ui.adapter.cell.PhotoWithActionCell;
import com.quanevan.tyty.inst.ui.adapter.cell.PhotoWithActionCell.eActionType;
import com.quanevan.tyty.inst.ui.books.ShareActionDialog;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import app.cell.CellHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import callback.FinishCallback;

import app.decor.CellDecorator;

import dialog.ConfirmDialog;

import tracking.ClickTracker;

import app.access.ShareAccess;

import app.observer.ResourceUtils;

import ui.base.SubviewContainer;

import app.share.PermissionHelper;
import app.share.SelectionListener;
import app.share.ShareSource;

import resources.ResourceUtil;

import app.codes.RequestCodes;

import app.tracker.ActivityTracker;

/**
 * Acts as the PagingSource for its own adapter, so paging, cell creation and binding all pass
 * through this class.
 */
public class SharePickerFragment extends BaseGroupPage implements PagingSource<SShare>, ResourceUtils {

    private PullToRefreshAdapterViewBase<ListView> listView;
    public PagingGridAdapter<SShare, ListView> shareLoader;
    /**
     * Cell mode (none, add or delete); it sets which action views show and where a row click goes,
     * and changing it is followed by notifyDataChanged so cells rebind.
     */
    public PhotoWithActionCell.eActionType actionType;
    private ConfirmDialog confirmDialog;
    private SelectionListener selectionListener;
    private CellDecorator cellDecorator;
    /**
     * Shares picked for batch delete; contains and remove rely on SShare equality, and
     * exitSelectionMode empties it.
     */
    public List<SShare> selectedShares = new ArrayList<>();
    /**
     * Filled only by onShareSelected with the IDs the share action dialog reports as selected.
     */
    private List<String> selectedShareIds = new ArrayList<>();
    /**
     * Default text, replaced by updateEmptyMessage before the adapter's empty view is set.
     */
    private String emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_teaching_book_in_class_yet );
    /**
     * One helper instance bound to every cell's swipe layout, so all rows share it.
     */
    private d_2 swipeHelper = new d_2();
    /**
     * Cleared by any failed request in a batch delete and set back to true once the batch's
     * summary toast is shown.
     */
    public boolean allDeleteSucceeded = true;

    private SGroupInfo groupInfo;
    private ShareSource shareSource;
    /**
     * When non-empty, the page lists this teacher share instead of the group's shares, gets a
     * close header, and has pull-to-refresh turned off.
     */
    private String teacherShareId;

    private ColorFiltImageView collectView;

    private SubviewContainer pageCallback;
    private ResourceUtils cellObserver;

    private String sourceId;

    /**
     * Group mode: teacherShareId, sourceId, pageCallback and cellObserver stay null, so no close
     * button is built and onPause does nothing.
     */
    public SharePickerFragment(BaseActivity activity, SGroupInfo groupInfo, ShareSource shareSource, ColorFiltImageView collectView) {
        super(activity);
        this.groupInfo = groupInfo;
        this.shareSource = shareSource;
        this.collectView = collectView;
    }

    /**
     * Teacher-share mode; cellObserver receives the close click and pageCallback is cleared on
     * pause.
     */
    public SharePickerFragment(BaseActivity activity, SGroupInfo groupInfo, ShareSource shareSource, ColorFiltImageView collectView, String teacherShareId, String sourceId, SubviewContainer pageCallback, ResourceUtils cellObserver) {
        super(activity);
        this.groupInfo = groupInfo;
        this.shareSource = shareSource;
        this.collectView = collectView;
        this.teacherShareId = teacherShareId;
        this.pageCallback = pageCallback;
        this.cellObserver = cellObserver;
        this.sourceId = sourceId;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();

        // Every mode starts as none, so no action views show on first bind.
        actionType = defaultActionType();


        if (!TextUtils.isEmpty(teacherShareId)) {
            setupCloseButton();
        }
        // editButton is only built when the feature is enabled; otherwise it stays null.
        if (ShareAccess.isFeatureEnabled()) {
            ButtonBuilder buttonBuilder = new ButtonBuilder();
            addButtonBuilder(buttonBuilder);
            editButton = buttonBuilder.build();
            editButton.setOnClickListener((v) -> {
                onBottomButtonClick(v);
            });
        }
        initBottomButtons();

        listView = (PullToRefreshAdapterViewBase) findContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshList);
        ActivityTracker.setupListView(getActivity(), listView);

        listView.getRefreshableView().setPadding(DensityUtils.dp(32), 0, 0, 0);
        listView.getRefreshableView().setClipToPadding(false);

        // The 20 here is the pageSize that later reaches loadPage.
        shareLoader = new PagingGridAdapter<>(activity, this, listView, 20);
        cellDecorator = new CellDecorator();

        // Must run before setEmptyView, which takes the message string as it is at that moment.
        updateEmptyMessage();
        shareLoader.setEmptyView(R.drawable.ls_default_teaching_material_icon, emptyMessage, "");
        // Only teacher mode loads right away; in group mode the first load comes from the refresh
        // in onResumeRefresh or onVisibilityChanged.
        if(!TextUtils.isEmpty(teacherShareId)) {
            shareLoader.setRefreshable(false);
            shareLoader.loadFirstPage();
        }
        // Signal 77 and the share refresh code both just reload the list.
        addSignalListener(77, this::onRefreshSignal);
        addSignalListener(RequestCodes.SHARE_REFRESH, this::onRefreshSignal2);
    }

    private void onRefreshSignal(int s, Object v) {
        refreshList();
    }
    private void onRefreshSignal2(int s, Object v) {
        refreshList();
    }

    /**
     * Needs a signed-in user, and it resets the mode before asking the source to collect shares,
     * whose outcome comes back through onCollectFinished.
     */
    public void startSelectionMode() {
        if (!LoginGuard.checkAccess(getActivity())) {
            return;
        }
        refreshActionType();

        shareSource.collectShares(this::onCollectFinished);
        addSignalListener(66, this::onCollectResult);
    }

    private void onCollectResult(int s, Object v) {
        if (selectionListener != null)
            selectionListener.notifySelectionChanged();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        shareLoader.refresh();
    }

    private ColorFiltButton editButton;

    private ViewStub bottomBarStub;
    private ColorFiltButton confirmButton;
    private ColorFiltButton cancelButton;

    /**
     * The bottom bar starts hidden and confirm starts disabled; toggleShareSelection enables
     * confirm once at least one share is selected.
     */
    protected void initBottomButtons() {
        bottomBarStub = inflateStub(R.layout.include_commom_bottom_btn_layout);
        confirmButton = (ColorFiltButton) findViewById(R.id.btn_confirm);
        cancelButton = (ColorFiltButton) findViewById(R.id.btn_cancel);

        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);

        bottomBarStub.setVisibility(View.GONE);
        ActivityTracker.setEnabledState(confirmButton, false);
    }

    /**
     * shareLoader is null after onDestroyView, so signals that arrive late are ignored.
     */
    public void refreshList() {
        if (shareLoader != null)
            shareLoader.refresh();
    }

    private void setupCloseButton() {
        HeaderBuilder headBuilder = new HeaderBuilder(sourceId);
        addHeaderBuilder(headBuilder);

        // Teacher clients get the default close button, other clients an icon button.
        View closeButton = AppContext.isTeacherClient() ? headBuilder.getDefaultCloseButton() : headBuilder.getIconButton(R.drawable.ls_close_chat_btn);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View v) {
        ClickTracker.onClick(v);
        // The close click is passed to the observer given in the full constructor.
        cellObserver.onPause();
    }

    @Override
    public void onPause() {
        if (pageCallback != null) {
            pageCallback.clearAll();
        }
    }

    private void onBottomButtonClick(View v) {
        ClickTracker.onClick(v);
        if (!canOperate()) {
            return;
        }
        startSelectionMode();
    }

    public void setListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /**
     * Picks the empty-list text by media type; for example show_lesson_agc with a teacher share id
     * uses the teacher-share text, while all and examinationPaper share one text. A null source or
     * any other type keeps the default.
     */
    private void updateEmptyMessage() {
        if (shareSource != null) {
            switch (shareSource.getMediaType()) {
                case all: {
                    emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_paper_in_class_yet );
                }
                break;

                case book: {
                    emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_teaching_book_in_class_yet );
                }
                break;

                case show_lesson_agc: {
                    emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_teaching_story_in_class_yet );
                    if(!TextUtils.isEmpty(teacherShareId)) {
                        emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_content_teacher_share);
                    }
                }
                break;

                case examinationPaper:
                    emptyMessage = ResourceUtil.getString(R.string.nodata_message_header_no_paper_in_class_yet );
                    break;
            }
        }
    }

    @Override
    public boolean onCellLongClick(final int position, SShare item) {
        onCellAction(position, item);
        return false;
    }

    /**
     * Long press opens the share, whatever the current mode.
     */
    private void onCellAction(int position, SShare item) {
        shareSource.openShare(item);
    }

    @Override
    public void bindCell(final int position, View cellView, final SShare item) {
        bindShareCell(position, cellView, item);
    }

    @Override
    public Class<?> getCellClass() {
        return shareSource.getCellClass();
    }

    @Override
    public View createCellView(ViewGroup parent) {
        return shareSource.createCellView(parent);
    }

    @Override
    public void setCellVisible(View cellView, boolean isVisible) {

    }

    /**
     * Forwards data changes to the adapter so visible cells rebind.
     */
    public PagingObserver<SShare> createPageCallback() {
        return new PagingObserver<SShare>() {

            @Override
            public void onDataChanged() {
                shareLoader.notifyDataChanged();
            }

        };
    }

    /**
     * Group mode queries by group id and the source's media type; teacher mode queries by
     * teacherShareId. Both convert the response to SShare and pass it to the given callback.
     */
    @Override
    public void loadPage(int pageIndex, int pageSize, ListCallback<SShare> pageCallback) {
        if (TextUtils.isEmpty(teacherShareId)) {
            // 班级共享收藏 -> loader
            ServiceHub.groupShareService.listShares(groupInfo.id, shareSource.getMediaType(), pageIndex, pageSize, "", (response, ex) -> {
                onPapersLoaded(pageCallback, response, ex);
            });
        } else {
            //老师共享收藏 -> loader
            ServiceHub.teacherShareService.listShares(teacherShareId,"", pageIndex, pageSize, (response, ex) -> {
                onCoursewareListLoaded(pageCallback, response, ex);
            });
        }
    }

    /**
     * Success with null or empty coursewares yields an empty list, not an error; failure sends a
     * null list and a LoadException built from the exception alone.
     */
    private void onCoursewareListLoaded(ListCallback callback, CoursewareListResponse response, Exception ex) {
        if (ResponseChecker.check(getActivity(), response, ex)) {
            List<SShare> shareList = new ArrayList<SShare>();
            if (response.coursewares != null && response.coursewares.size() > 0) {
                for (int i = 0; i < response.coursewares.size(); i++) {
                    SShare share = response.coursewares.get(i).toShare();
                    shareList.add(share);
                }
            }
            callback.onResult(shareList, null);
        } else {
            callback.onResult(null, new LoadException(ex));
        }
    }

    /**
     * Same pattern as the courseware loader, but a failed check shows the course-loading message
     * and the LoadException also carries the response.
     */
    private void onPapersLoaded(ListCallback callback, PapersResponse response, Exception ex) {
        if (ResponseChecker.checkWithMessage(activity, response, ex, ResourceUtil.getString(R.string.message_tst_get_course) )) {
            List<SShare> shareList = new ArrayList<SShare>();
            if (response.papers != null && response.papers.size() > 0) {
                for (Paper paper : response.papers) {
                    SShare share = paper.toShare();
                    shareList.add(share);
                }
            }
            callback.onResult(shareList, null);
        } else {
            callback.onResult(null, new LoadException(response, ex));
        }
    }

    /**
     * If the page is already in delete mode this leaves it; otherwise it hides the collect and
     * edit buttons, shows the confirm/cancel bar, and rebinds so swipe turns off and selection
     * marks appear.
     */
    public void toggleDeleteMode() {
        if (actionType == PhotoWithActionCell.eActionType.delete)
            exitSelectionMode();
        else {
            if(collectView != null)
                setViewVisible(collectView, false);
            setViewVisible(bottomBarStub, true);
            setViewVisible(editButton, false);
            actionType = PhotoWithActionCell.eActionType.delete;
            shareLoader.notifyDataChanged();
        }
    }

    /**
     * The collect view comes back only if ShareAccess reports the group creator as the current
     * user. Clearing the selection also disables confirm.
     */
    public void exitSelectionMode() {
        if(collectView != null && ShareAccess.isCreator(groupInfo.creator.userId))
            setViewVisible(collectView, true);
        actionType = PhotoWithActionCell.eActionType.none;
        setViewVisible(bottomBarStub, false);
        setViewVisible(editButton, true);
        if(selectedShares != null) {
            selectedShares.clear();
            ActivityTracker.setEnabledState(confirmButton, false);
        }
        shareLoader.notifyDataChanged();
    }

    public void toggleAddMode() {
        // Switches between add and none; from delete it goes to add, and the bottom bar is left as
        // it is.
        actionType = actionType == eActionType.add ? eActionType.none : eActionType.add;
        shareLoader.notifyDataChanged();
    }

    /**
     * Skips the rebind when the mode is already none, and checks shareLoader because this can run
     * before onViewReady or after onDestroyView.
     */
    public void refreshActionType() {
        eActionType newActionType = defaultActionType();
        if (actionType == newActionType) return;

        actionType = newActionType;
        if (shareLoader != null) {
            shareLoader.notifyDataChanged();
        }
    }

    private eActionType defaultActionType() {
        return eActionType.none;
    }

    /**
     * Cells are recycled, so every bind resets swipe state, action-view visibility, icons and
     * click listeners instead of keeping the old ones.
     */
    private void bindShareCell(final int position, final View cellView, final SShare item) {
        shareSource.bindCell(position, cellView, item);

        // Expects the source's cell view to carry a CellHolder as its tag.
        final CellHolder holder = (CellHolder) cellView.getTag();
        holder.swipeLayout.bind(swipeHelper);
        // Closes any swipe left open on a recycled view.
        holder.swipeLayout.close();

        boolean canManage = canManageShare(item);
        // Swipe actions only work on shares this user may manage, and never in delete mode.
        if (canManage && actionType != eActionType.delete) {
            holder.swipeLayout.enableSwipe();
        } else {
            holder.swipeLayout.disableSwipe();
        }

        cellDecorator.decorate(cellView);

        // Example: a folder in delete mode stays GONE, and so does a file the user cannot manage.
        holder.actionView.setVisibility(actionType == eActionType.delete && !item.isFolder() && canManage ? View.VISIBLE : View.GONE);
        if (actionType == eActionType.delete && !item.isFolder()) {
            if (selectedShares.contains(item)) {
                ResourceUtil.setIcon(holder.actionView, R.drawable.ls_icon_send_portrait);
            } else {
                ResourceUtil.setIcon(holder.actionView, R.drawable.ls_icon_send_n);
            }
        }

        // The send button opens the share action dialog. The delete button asks to confirm a
        // single delete.
        holder.sendButton.setOnClickListener(v -> onDeleteItemClick(holder, item, v));
        holder.deleteButton.setOnClickListener(v -> onSendClick(holder, item, v));

        // In add or delete mode a row tap toggles selection; in none mode it opens the share,
        // through the permission helper when the source provides one.
        if (actionType != eActionType.none) {
            // 点击整个 row 也同步选中状态
            holder.contentView.setOnClickListener(v -> onToggleSelectClick(item, v));
        } else {
            if (shareSource instanceof PermissionHelper) {
                PermissionHelper permissionHelper = (PermissionHelper) shareSource;
                holder.openView.setOnClickListener(v -> onItemOpenClick(item, v));
                holder.contentView.setOnClickListener(v -> onCellContentClick(item, permissionHelper, cellView, v));
            } else {
                holder.contentView.setOnClickListener(v -> onShareItemClick(item, v));
            }
        }
    }

    /**
     * Folders always open directly, and a courseware group in none mode opens the collect screen;
     * other items go to the permission helper.
     */
    private void onCellContentClick(SShare item, PermissionHelper permissionHelper, View cellView, View v) {
        ClickTracker.onClick(v);

        if (item.isFolder()) {
            shareSource.openShare(item);
        } else {
            if (item.isCoursewareGroup()
                    && actionType == eActionType.none) {
                openCoursewareCollect(item);
            } else {
                permissionHelper.handleCellClick(cellView, item);
            }
        }
    }

    private void onToggleSelectClick(SShare item, View v) {
        ClickTracker.onClick(v);
        toggleShareSelection(item);
    }

    private void onItemOpenClick(SShare item, View v) {
        ClickTracker.onClick(v);
        shareSource.openShare(item);
    }

    private void onShareItemClick(SShare item, View v) {
        ClickTracker.onClick(v);
        shareSource.openShare(item);
    }

    private void onSendClick(CellHolder holder, SShare item, View v) {
        ClickTracker.onClick(v);

        // Closes the swipe before the confirm dialog so the row does not stay slid open behind it.
        holder.swipeLayout.close();
        confirmDeleteShare(item);
    }

    private void onDeleteItemClick(CellHolder holder, SShare item, View v) {
        ClickTracker.onClick(v);
        holder.swipeLayout.close();
        onShareAction(item);
    }

    /**
     * The list is reloaded when the screen returns, whatever the result code.
     */
    private void openCoursewareCollect(SShare item) {
        CoursewareCollectContentActivity.startForResult(getActivity(), new CoursewareCollectContentActivity.CourswareParameter(item.mediaId, item.title, item.snapshotUrl, false, true, true), this::onCollectActivityResult);
    }

    private void onCollectActivityResult(int i, Intent intent) {
        refreshList();
    }

    private void onShareAction(SShare share) {
        new ShareActionDialog(getActivity())
                .open(share, isSelected -> {
                    onShareSelected(share, isSelected);
                });
    }

    /**
     * Only a true result is recorded; false leaves the stored IDs as they are.
     */
    private void onShareSelected(SShare share, boolean isSelected) {
        if (isSelected) {
            selectedShareIds.add(share.getID());
            shareLoader.notifyDataChanged();
        }
    }

    private void onConfirmClick(View v) {
        ClickTracker.onClick(v);
        onConfirmSelection();
    }

    private void onCancelClick(View v) {
        ClickTracker.onClick(v);
        exitSelectionMode();
    }

    /**
     * A share with a sharer compares the group creator's id with the sharer's id; one without a
     * sharer falls back to whether the creator is the current user. groupInfo.creator must be
     * non-null.
     */
    public boolean canManageShare(SShare item) {
        if (item.shareUser != null) {
            return ShareAccess.isSameUser(groupInfo.creator.userId, item.shareUser.userId);
        } else {
            return ShareAccess.isCreator(groupInfo.creator.userId);
        }
    }

    public void confirmDeleteShare(SShare share) {
        confirmDialog = new ConfirmDialog(getActivity());
        // The single-delete prompt names the share by its title.
        String message = String.format(ResourceUtil.getString(R.string.message_dig_delete_enq_s ), share.title);
        confirmDialog.setTitleVisibility(View.GONE)
                .setMessage(message);
        confirmDialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao));
        confirmDialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (v) -> onDeleteShareClick(share, v));
        confirmDialog.show();
    }

    private void onDeleteShareClick(SShare share, View v) {
        // Falls back to mediaId when shareId is null or empty.
        String shareId = TextUtils.isEmpty(share.shareId) ? share.mediaId : share.shareId;
        requestDelete(shareId, this::onDeleteFinished);
    }

    private void onDeleteFinished(boolean isSuccess) {
        // On failure the error message has already been shown by ResponseChecker, so only success
        // reloads.
        if (isSuccess) {
            refreshList();
        }
    }

    /**
     * Deletes one share per call and starts the next from the previous request's callback, so only
     * one request is in flight at a time. For example, with three shares where the second fails,
     * all three are tried and the some-failed toast is shown. The iterator runs over
     * selectedShares, which exitSelectionMode clears only after the last step, so the list is not
     * changed while it is being walked.
     */
    public void deleteSharesFrom(Iterator<SShare> iterator) {
        if (iterator.hasNext()) {
            SShare share = iterator.next();

            // Shown again for each share because onDeleteResult dismisses it after every response.
            AppContext.loadingState.progressDialog.show();
            String shareId = TextUtils.isEmpty(share.shareId) ? share.mediaId : share.shareId;
            requestDelete(shareId, isSuccess -> onDeleteNext(iterator, isSuccess));
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(allDeleteSucceeded ? R.string.message_alt_delete_book_success : R.string.message_alt_delete_some_book_failed));
            allDeleteSucceeded = true;
            exitSelectionMode();

            refreshList();
        }
    }

    private void onDeleteNext(Iterator<SShare> iterator, boolean isSuccess) {
        // A failure stays recorded for the rest of the batch; later successes do not reset it.
        if (!isSuccess) {
            allDeleteSucceeded = false;
        }
        deleteSharesFrom(iterator);
    }

    private void requestDelete(String shareId, FinishCallback callback) {
        ServiceHub.shareDeleteService.deleteShare(shareId, (response, ex) -> {
            onDeleteResult(callback, response, ex);
        });
    }

    /**
     * The progress dialog is dismissed before the callback runs, so a next delete request started
     * from inside the callback shows it again. The share source's title goes into the message
     * shown when the response check fails.
     */
    private void onDeleteResult(FinishCallback callback, ApiResponseStatus response, Exception ex) {
        String message = String.format(ResourceUtil.getString(R.string.message_dig_delete_enq_s ), shareSource.getShareTitle());
        boolean isSuccess = ResponseChecker.checkWithMessage(getActivity(), response, ex, message);
        AppContext.loadingState.progressDialog.dismiss();
        callback.onFinish(isSuccess);
    }

    /**
     * Refuses shares the user cannot manage. Example: selecting A gives size 1 and enables
     * confirm; tapping A again removes it, size 0, and confirm is disabled.
     */
    public void toggleShareSelection(SShare item) {
        if (!canManageShare(item)) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_znsczjscdnr ));
            return;
        }

        if (selectedShares.contains(item)) {
            selectedShares.remove(item);
        } else {
            selectedShares.add(item);
        }
        if (confirmButton != null) {
            ActivityTracker.setEnabledState(confirmButton, selectedShares.size() > 0);
        }
        shareLoader.notifyDataChanged();
    }

    public void onConfirmSelection() {
        // An empty selection shows a prompt; a non-empty one only proceeds in delete mode, and add
        // mode does nothing more here.
        if (selectedShares != null && selectedShares.size() == 0) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.message_tst_please_choose_textbook_first ));
            return;
        }

        if (actionType == eActionType.delete) {
            showDeleteDialog();
        }
    }

    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(ResourceUtil.getString(R.string.message_dia_delete_select_book ));
        dialog.setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao));
        dialog.setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), this::onDeleteAllClick);
        dialog.show();
    }

    /**
     * Starts the sequential delete chain over the current selection.
     */
    private void onDeleteAllClick(View v) {
        deleteSharesFrom(selectedShares.iterator());
    }

    @Override
    public void onDestroyView() {
        // The source and adapter are released and shareLoader is nulled, so the null-guarded paths
        // stop touching the adapter; super runs last.
        if (shareSource != null) {
            shareSource.release();
        }
        if (shareLoader != null) {
            shareLoader.release();
            shareLoader = null;
        }
        selectionListener = null;
        super.onDestroyView();
    }

    private void onCollectFinished(boolean isUserActionTaken) {
        // The listener is only notified when the user actually acted in the collect step.
        if (isUserActionTaken) {
            selectionListener.notifySelectionChanged();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if (shareLoader != null) {
            // Reloads each time the page becomes visible, then tells the adapter whether it is
            // visible.
            if (isVisible)
                shareLoader.refresh();
            shareLoader.setVisibleToUser(isVisible);
        }
    }
}
