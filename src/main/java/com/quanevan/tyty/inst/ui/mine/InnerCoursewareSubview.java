/*
 * Shows one courseware folder as a paged grid of coursewares and sub-folders, and runs preview,
 * selection, deletion, sorting, sharing and music-creation actions on its items. The grid adapter
 * calls loadPage for each page and bindCell for each cell; loadPage picks a ServiceHub.courseware
 * fetch from the Parameter flags and filters it by the optional saved search name. The selectMode
 * integer and the selectedItems list are shared state: taps, cell drawing and the submit methods
 * all branch on the mode. Actions that change server data either reload the grid or post event 27,
 * which this page also listens for and answers with refreshList.
 */
package com.quanevan.tyty.inst.ui.mine;

import app.common.PermissionHelper;
import app.common.ToastUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.BaseGroupPage;
import app.tabs.TitleBar;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.CoursewareListResponse;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.service.social.model.eShareGroupType;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.common.customView.NameInputDialog;
import com.quanevan.tyty.common.model.ApiError;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.model.PagedDataSource;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.StringUtils;
import com.quanevan.tyty.common.tools.share.ShareParamter;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.group.PopupMenuBuilder;
import com.quanevan.tyty.inst.ui.group.FunctionPopupBuilder;
import com.quanevan.tyty.inst.ui.group.SongPopupDialog;
import com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.SongPickerDialog;
import com.quanevan.tyty.inst.ui.homework.custom.CreateFromFileDialog;
import com.zhy.autolayout.AutoRelativeLayout;

import helper.SongNameDialogHelper;

import cells.PaperCellHolder;

import selection.SelectionListener;

import callback.FinishCallback;
import callback.ResultCallback;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import agcrequest.AgcRequestBuilder;

import tracking.ClickTracker;

import ui.base.SubviewContainer;

import v5.RequestTimeout;

import share.ShareAgcHelper;

import sharing.ShareParamterSender;

import xc.CoursewareActionHelper;

import resources.ResourceUtil;

import y9.ActivityTracker;

import story.StoryLoader;
import story.StoryLoader.StoryParam;

/**
 * Serves as both the data source and the page loader of its own grid adapter, so the adapter's
 * paging and cell callbacks all come back into this object.
 */
public class InnerCoursewareSubview extends BaseGroupPage implements PagedDataSource<SCoursewares>,
        PageLoader<SCoursewares> {

    //data model
    private Parameter params;
    //ui
    private PagingGridAdapter<SCoursewares, GridView> gridPager;
    /**
     * Items picked in the multi-select modes, matched through contains/remove and so through
     * SCoursewares equality; emptied when the mode returns to 0 and after a send to a category
     * that reports a change.
     */
    private List<SCoursewares> selectedItems = new ArrayList();
    /**
     * Only 0, 1, 2, 5 and 6 have tap handling in onItemSelected; any other value makes a tap do
     * nothing.
     */
    private int selectMode; //0:default  1:delete 2/5:multi-select 6:sort

    /**
     * Built lazily once by pickSongAndCreate and reused afterwards; its picker listener is
     * replaced on every call, so the latest isCreate and item are the ones used.
     */
    private SongPickerDialog songSelector;
    /**
     * Built lazily by saveShareAsAgc on first use.
     */
    private SongNameDialogHelper audioSaver;
    /**
     * Created in initView and made non-cancellable, then handed to the song task runner in
     * startSongTask.
     */
    private LoadingDialog loadingDialog;

    /**
     * Search filter passed to every page fetch; null when no search is active.
     */
    private String savedName;
    /**
     * True while a search is active; decides whether the name button opens the search dialog or
     * clears the search.
     */
    private boolean hasSavedName;

    /**
     * Last function popup opened by onItemOptionsClicked; several actions dismiss it after they
     * run, and it keeps pointing at that dialog after dismissal.
     */
    SongPopupDialog popupDialog;

    /**
     * When a folder paper is given, its contentId replaces mCoursewareId, so page fetches,
     * deletions and sorts all target that folder; this writes into the caller's Parameter object.
     */
    public InnerCoursewareSubview(BaseActivity activity, Parameter params) {
        super(activity);
        this.params = params;

        if (params.folderPaper != null) {
            params.mCoursewareId = params.folderPaper.contentId;
        }
    }

    /**
     * Builds the grid, the empty-state tip, the refresh-event hook and, when hosted in a subview
     * container, the title bar.
     */
    @Override
    protected void initView() {
        super.initView();

        // The dialog must exist before a song task can start, since startSongTask passes it on as
        // it is.
        ensureLoadingDialog();

        PullToRefreshGridView pullToRefreshGridView = (PullToRefreshGridView) getContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);

        GridView gridView = pullToRefreshGridView.getRefreshableView();

        // Full-screen layout shows five columns, otherwise four; Parameter defaults to full
        // screen.
        if (params.mIsFullScreen) {
            gridView.setNumColumns(5);
        } else {
            gridView.setNumColumns(4);
        }

        // This object is passed as both data source and loader, so the adapter calls loadPage,
        // createCellView and bindCell here.
        gridPager = new PagingGridAdapter<>(activity(), this, this, pullToRefreshGridView, 20);
        gridPager.init();

        // onItemSelected always returns false, whatever the mode.
        gridPager.setOnItemClick((index, data) -> onItemSelected(index, data));

        // Only music scores and tutorials get a custom empty tip; other types keep the adapter's
        // default.
        switch (params.mAgcType) {
            case music_score:
                gridPager.setEmptyTip(R.drawable.ls_default_works_icon, ResourceUtil.getString(R.string.nodata_message_header_no_music_score), null);
                break;
            case tutorial:
                gridPager.setEmptyTip(R.drawable.ls_default_works_icon, ResourceUtil.getString(R.string.nodata_message_header_no_course), null);
                break;
            default:
                break;
        }

        // update ui
        registerEvent(27, (t1, t2) -> onRefreshEvent(t1, t2));

        if (params.mSubviewStock != null) {
            String title;
            // The folder title is shown only when browsing a folder with no selection listener;
            // picking content always shows the generic select-content title.
            if (params.mSelectLessonListener == null && params.folderPaper != null) {
                title = params.folderPaper.title;
            } else {
                title = ResourceUtil.getString(R.string.title_xznr);
            }

            TitleBar titleBar = new TitleBar(title);
            setTitleBar(titleBar);

            // A confirm button appears only for a multi-select listener, since single selection
            // completes straight away through selectLesson.
            if (params.mSelectLessonListener != null && params.mSelectLessonListener.isMultiSelect()) {
                titleBar.addTextButton(ResourceUtil.getString(R.string.button_q_ding), R.dimen.spinner_2_length_w)
                        .setOnClickListener(v -> onConfirmClicked(v));
            }

            // The close button's offset is the margin dimension scaled by the fixed scaler.
            titleBar.addImageButton(R.drawable.ls_close_chat_btn, AppConfig.runtime.scaler.fixedScale().scaleX(getView().getContext().getResources().getDimensionPixelOffset(R.dimen.button_screen_left_right_margin)))
                    .setOnClickListener(v -> onCloseClicked(v));
        }
    }

    private void onConfirmClicked(View clickedView) {
        ClickTracker.onClick(clickedView);
        onConfirmSelection();
    }

    /**
     * Closing does nothing when the page is not hosted in a subview container.
     */
    private void onCloseClicked(View clickedView) {
        ClickTracker.onClick(clickedView);
        SubviewContainer subviewStock = params.mSubviewStock;
        if (subviewStock != null) {
            subviewStock.closeSubview();
        }
    }

    /****************  select mode   ******************/
    public int getSelectMode() {
        return selectMode;
    }

    /**
     * Before initView the adapter is null and the call is ignored, so the mode is not stored.
     * Switching to 0 clears the selection; switching between other modes keeps it, e.g. going from
     * 2 to 5 keeps the items already picked.
     */
    public void setSelectMode(int mode) {
        if (gridPager != null) {
            this.selectMode = mode;
            if (mode == 0)
                selectedItems.clear();
            gridPager.notifyDataChanged();
        }
    }

    /**
     * An item is selectable when the user may edit or share it; otherwise it also needs
     * material-library rights, a class group and a member session. The share check gives null
     * whenever song-library rights are set, so in that case only the edit rule or the final rule
     * can allow it.
     */
    private boolean canSelectCourseware(SCoursewares item) {
        if (makeEditClickListener(item) != null) {
            return true;
        }
        if (makeShareClickListener(item) != null) {
            return true;
        }
        if (AppConfig.rights.myMaterialLibrary == null || params.mClassGroupInfo == null || !AppConfig.session.isMember())
            return false;
        return true;
    }

    private void onItemShareClicked(SCoursewares item, View v) {
        ClickTracker.onClick(v);
        shareToStory(item);
    }
    private void onShareClicked(SShare item, View v) {
        ClickTracker.onClick(v);
        openShare(item);
    }

    public void onNameButtonClicked(ColorFiltButton nameButton, FinishCallback callback) {
        // Works as a toggle: the first tap opens the search dialog, the next clears the search.
        if (!this.hasSavedName) {
            showNameInput(nameButton, callback);
        } else {
            clearNameInput(nameButton, callback);
        }
    }

    public void onSubmitClicked() {
        // Only modes 2 and 5 submit anything; other modes ignore the call.
        switch (selectMode) {
            case 2:
                submitSelectedWork();
                break;
            case 5:
                submitSelectedMusic();
                break;
        }
    }

    /***********************  select method  ******************/
    public void shareSelectedItems() {
        // Builds one share parameter per selected item in list order and sends them all to
        // params.categoryId. In mode 2 the list holds the newest pick first.
        if (selectedItems.size() == 0) {
            ToastUtils.show(activity(), ResourceUtil.getString(R.string.description_please_select_content));
            return;
        }

        List<ShareParamter> ps = new ArrayList<>();
        ShareParamter shareParamter;
        for (int i = 0; i < selectedItems.size(); i++) {
            shareParamter = new ShareParamter(selectedItems.get(i).contentId, selectedItems.get(i).title, selectedItems.get(i).contentType);
            ps.add(shareParamter);
        }

        ShareParamterSender sender = new ShareParamterSender(ps);
        sender.send(params.categoryId);
    }

    public void onConfirmSelection() {
        // The "eFromArea" source shares the selection; every other source fills an Intent through
        // mSelectLessonListener and finishes the activity with RESULT_OK, so that branch needs the
        // listener to be set.
        if (!TextUtils.isEmpty(params.eFrom) && params.eFrom.equals("eFromArea")) {
            shareSelectedItems();
        } else {
            Intent it = new Intent();
            params.mSelectLessonListener.fillResult(it);
            activity().setResult(Activity.RESULT_OK, it);
            activity().finish();
        }
    }

    private void submitSelectedWork() {
        // Sharable when the user has read-content or all-content rights.
        boolean isSharable = false;
        if (AppConfig.rights.hasReadContent() || AppConfig.rights.hasAllContent) {
            isSharable = true;
        }

        if (selectedItems.size() <= 0) {
            ToastUtils.show(activity(), ResourceUtil.getString(R.string.description_please_select_content));
            return;
        }
        // A lone non-folder item is shared with its own details; anything else, including a single
        // selected folder, goes through shareMultiple.
        if (selectedItems.size() == 1 && !selectedItems.get(0).isCoursewareGroup()) {
            SCoursewares selectedShareItem = selectedItems.get(0);

            ShareAgcHelper.shareSingle(activity()
                    , selectedShareItem.user.nickname
                    , selectedShareItem.contentType
                    , selectedShareItem.contentId
                    , selectedShareItem.title
                    , selectedShareItem.snapshotUrl
                    , false
                    , true
                    , AppConfig.rights.isHasAchievement()
                    , selectedShareItem.hasVideo
                    , true
                    , isSharable
                    , params.mAgcType
                    , selectedShareItem.contentType != eContentType.AgcShow
                    , params.isShowMyUpload
                    ,eShareGroupType.myFolder
            );
        } else {
            ShareAgcHelper.shareMultiple(activity(), eContentType.Agc, selectedItems
                            , true
                            , true
                            , isSharable,
                            params.mAgcType, params.isShowMyUpload
                    );
        }
    }

    /**
     * Sends the selection to the music category for music scores and to the courseware category
     * otherwise; the callback clears the selection only when something changed.
     */
    private void submitSelectedMusic() {
        if (selectedItems.size() <= 0) {
            ToastUtils.show(activity(), ResourceUtil.getString(R.string.description_please_select_content));
            return;
        }

        CoursewareActionHelper actionHelper = new CoursewareActionHelper();

        actionHelper.sendToCategory(baseActivity, "", selectedItems, true
                ,
                hasChanged -> clearSelectionOnDone(hasChanged)
                ,
                (params.mAgcType != null && params.mAgcType == eAgcType.music_score) ? eCategoryType.music_inst_all : eCategoryType.courseware_inst_all, params.isShowMyUpload
        );
    }

    /***************** add operation listeners ******************/

    private View.OnClickListener makeEditClickListener(final SCoursewares item) {
        // Gives an edit listener only outside a class group, not for music scores outside my
        // uploads, only in official mode and only for items owned by the current user; null means
        // no edit. canSelectCourseware and the function popup both read the null as "not allowed".
        View.OnClickListener editClickListener = v -> onEditClicked(item, v);

        if (params.mClassGroupInfo != null)
            return null;
        if ((params.mAgcType == eAgcType.music_score) && (params.isShowMyUpload == false))
            return null;

        if (AppConfig.session.isOfficialMode()) {
            if (item.user.userId.equals(AppConfig.session.currentUser.userId))
                return editClickListener;
        }

        return null;
    }

    private View.OnClickListener makeShareClickListener(final SCoursewares item) {
        // Song-library rights turn sharing off completely. In official mode everyone may share
        // music scores and owners may share their own other items; every other case returns null.
        View.OnClickListener shareClickListener = v -> onItemShareClicked(item, v);

        if (AppConfig.rights.hasSongLibrary)
            return null;

        if (AppConfig.session.isOfficialMode()) {
            if (params.mAgcType == eAgcType.music_score)    // 如果是音乐，则所有人都能分享
                return shareClickListener;

            if (item.user.userId.equals(AppConfig.session.currentUser.userId))
                return shareClickListener;
        }

        return null;
    }

    private boolean onItemSelected(int index, SCoursewares item) {
        // Mode 0 previews the item or, with a selection listener, asks it whether the lesson may
        // be picked. Mode 1 deletes: in a class group it fetches the item's info and reloads on
        // success, under my uploads it deletes the user's own item, otherwise it removes the item
        // from this folder, which needs mCoursewareId to be a decimal integer string. Modes 2 and
        // 5 toggle selection, mode 5 skips folders, and mode 6 asks for a new sort weight.
        switch (selectMode) {
            case 0: //default call preview
                if (params.mSelectLessonListener != null) {
                    params.mSelectLessonListener.checkLesson(item.toLesson(), -1, canSelect -> onLessonChecked(item, canSelect));
                } else {
                    openShare(item.toShare());
                }
                break;
            case 1: //delete select
                if (params.mClassGroupInfo != null) {
                    ServiceHub.group.fetchCoursewareInfo(item.contentId, (responseParser, e) -> onPagerLoadResult(responseParser, e));
                } else if (params.isShowMyUpload == true) {
                    new CoursewareActionHelper().deleteMyCourseware(activity(), item.toPaper(), needReload -> onLoadFinished(needReload));
                } else {
                    new CoursewareActionHelper().deleteFromFolder(activity(), item.toPaper(), Integer.parseInt(params.mCoursewareId), needReload -> onFinishLoading(needReload));
                }
                break;
            case 2: //multi-select
                toggleSelection(item);
                break;
            case 5: //multi-select, folders excluded
                if (item.isCoursewareGroup()) {
                    return false;
                }
                toggleSelection(item);
                break;
            case 6: //sort
                showSortInput(item);
                break;
        }
        return false;
    }

    private void onLessonChecked(SCoursewares item, boolean canSelect) {
        // Nothing happens when the listener refuses the lesson. In multi-select the item is
        // tracked both here and in the listener, so the check icons and the listener's result stay
        // in step.
        if (canSelect) {
            if (params.mSelectLessonListener.isMultiSelect()) {
                toggleSelection(item);
                params.mSelectLessonListener.toggleLesson(item.toLesson(), -1);
            } else {
                selectLesson(item);
            }
        }
    }

    private void toggleSelection(SCoursewares item) {
        // Mode 2 inserts new picks at the front, other modes append: tapping A then B gives [B, A]
        // in mode 2 and [A, B] in mode 5. The notify redraws the check icons.
        if (selectedItems == null)
            selectedItems = new ArrayList<>();
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
        } else {
            if (selectMode == 2) {
                selectedItems.add(0, item);
            } else {
                selectedItems.add(item);
            }
        }

        if (gridPager != null)
            gridPager.notifyDataChanged();
    }

    private boolean isSelectMode() {
        // True for a multi-select listener whatever selectMode is; bindCell uses it to show check
        // icons while picking lessons.
        if (params.mSelectLessonListener != null && params.mSelectLessonListener.isMultiSelect())
            return true;
        return false;
    }

    private void selectLesson(SCoursewares item) {
        params.mSelectLessonListener.selectLesson(item.toLesson(), -1);
    }

    public void refreshList() {
        // Reloads from the first page; does nothing before initView.
        if (gridPager != null) {
            gridPager.refresh();
        }
    }

    @Override
    public void loadPage(int skip, int count, PageCallback<SCoursewares> callback) {
        // My uploads, and class-group folders of the myFolder type, use the my-courseware fetch;
        // every other case uses the general one. The class-group test reads folderPaper, so a
        // class group must come with a folder paper. Each fetch carries the search name, which is
        // null when no search is active.
        if (params.isShowMyUpload) {
            ServiceHub.courseware.fetchMyCoursewarePage(params.mCoursewareId, this.savedName, skip, count, (response, e) -> deliverMyCoursewarePage(callback, response, e));
        } else {
            if ((params.mClassGroupInfo != null) && (params.folderPaper.shareGroupType == eShareGroupType.myFolder)) {
                ServiceHub.courseware.fetchMyCoursewarePage(params.mCoursewareId, this.savedName, skip, count, (response, e) -> deliverGroupCoursewarePage(callback, response, e));
            } else {
                ServiceHub.courseware.fetchCoursewarePage(params.mCoursewareId, this.savedName, skip, count, (response, e) -> deliverCoursewarePage(callback, response, e));
            }
        }
    }

    /**
     * Safe to call more than once; only the first call creates the dialog.
     */
    public void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }

    }
    private void deliverMyCoursewarePage(PageCallback callback, CoursewareListResponse response, Exception e) {
        // On a passing response the page's list goes to the adapter; otherwise the adapter gets a
        // null list and an ApiError built from the exception. The two delivery methods below do
        // the same and differ only in which fetch route calls them.
        if (ResponseChecker.checkResponse(activity(), response, e, "", false, true)) {
            callback.onLoaded(response.coursewares, null);
        } else {
            callback.onLoaded(null, new ApiError(e));
        }

    }

    private void deliverCoursewarePage(PageCallback callback, CoursewareListResponse response, Exception e) {
        if (ResponseChecker.checkResponse(activity(), response, e, "", false, true)) {
            callback.onLoaded(response.coursewares, null);
        } else {
            callback.onLoaded(null, new ApiError(e));
        }
    }
    private void deliverGroupCoursewarePage(PageCallback callback, CoursewareListResponse response, Exception e) {
        if (ResponseChecker.checkResponse(activity(), response, e, "", false, true)) {
            callback.onLoaded(response.coursewares, null);
        } else {
            callback.onLoaded(null, new ApiError(e));
        }
    }

    private void onEditClicked(final SCoursewares item, View v) {
        ClickTracker.onClick(v);
        // With song-library rights a music score is edited by picking a new song, passing the item
        // so its existing content is fetched and reused; everything else opens the AGC editor.
        if (AppConfig.rights.hasSongLibrary && params.mAgcType == eAgcType.music_score) {
            pickSongAndCreate(true, item);
        } else {
            openCreateAgc(item);
        }
    }

    private void openCreateAgc(SCoursewares item) {
        // Opens the editor on the item's id, this page's AGC type and the item's content type,
        // then closes the function popup.
        CreateAgcActivity.startEdit(activity(), new CreateAgcActivity.AgcParam(item.contentId, params.mAgcType, item.contentType), item.title, InnerCoursewareSubview::onEditCreated);
        if (popupDialog != null)
            popupDialog.dismiss();
    }

    private static void onEditCreated(boolean hasSaved) {
    }

    private void onShareResponse(SShare share, AgcResponse response, Exception e) {
        // Hides the loading dialog that shareToFriends showed; the content passed on may be null
        // even when the call succeeds.
        hideLoading();
        if (e == null && response != null) {
            SAgcContent content = response.content;
            onShareContentReady(share, content);
        } else {
            ResponseChecker.showError(activity(), response, e);
        }
    }

    private void onShareContentReady(SShare share, SAgcContent content){
        // Four routes: no content with song library downloads the story, checks the camera and
        // opens the recorder; no content without it creates a practice AGC; existing content with
        // song library downloads, checks the camera and opens review with the local audio;
        // otherwise review opens directly.
        if (content == null) {
            if (AppConfig.rights.hasSongLibrary) {
                downloadWithPermission(activity(), new StoryParam(share), filePath -> checkCameraThenCreate(share, filePath));
            } else {
                AgcRequestBuilder builder = AgcRequestBuilder.of( share.title, share.mediaId, share.contentType, eAgcType.practice);
                builder.content = content;
                CreateAgcActivity.startCreate(activity(), new CreateAgcActivity.AgcParam(builder), InnerCoursewareSubview::onCreateResult);
            }
        } else {
            // open agc
            if (AppConfig.rights.hasSongLibrary) {
                downloadWithPermission(activity(), new StoryParam(share), filePath -> checkCameraThenShare(content, share, filePath));
            } else {
                CustomeHomeworkReviewActivity.startWithContent(activity(), content.id, content.title, share.mediaId, share.contentType, params.mAgcType, null, null, true);
            }
        }
    }

    private static void onCreateResult(boolean ok) {
    }

    private void onItemOptionsClicked(final SCoursewares item, View anchorView, View v) {
        // Members always get the preview/practice menu. Others open show items directly;
        // class-group tutorials open directly as well; remaining AGC items get the function popup.
        // Other content types do nothing.
        ClickTracker.onClick(v);

        if (AppConfig.session.isMember()) {
            showShareOptions(item.toShare(), anchorView);
            return;
        }

        if (item.contentType == eContentType.AgcShow) {
            openShare(item.toShare());
        } else if (item.contentType == eContentType.Agc) {

            if ((params.mClassGroupInfo != null) && (params.mAgcType == eAgcType.tutorial)) {
                openShare(item.toShare());
                return;
            }

            FunctionPopupBuilder builder = new FunctionPopupBuilder();

            int[] location = new int[2];
            // The popup is placed at the cell's window coordinates and sized from 227 by 367
            // layout units through the scaler.
            anchorView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            int x = location[0];
            int y = location[1];
            int popupWidth = AppConfig.runtime.scaler.layoutScale().scaleX(227);
            int popupHeight = AppConfig.runtime.scaler.layoutScale().scaleY(367);

            // Sharing is only offered for non-tutorial types, and a null listener from the two
            // builders means that action is not offered.
            popupDialog = builder.create(baseActivity, R.layout.dialog_music_course_select_funtion, x, y,
                    popupWidth, popupHeight, params.mAgcType == eAgcType.music_score, params.mAgcType,
                    view ->shareCoursewareClicked(item, view),
                    (params.mAgcType != eAgcType.tutorial) ? makeShareClickListener(item) : null,
                    makeEditClickListener(item));

            popupDialog.show();

        }
    }

    private void shareCoursewareClicked(SCoursewares item, View view) {
        ClickTracker.onClick(view);
        openShare(item.toShare());
    }

    private void onFinishLoading(boolean needReload) {
        // Both branches reload; when a reload was asked for and the grid reports no items, loading
        // more is switched off. onLoadFinished below does the same.
        if (needReload) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setLoadMoreEnabled(false);
                }
            }
        } else {
            if (gridPager != null) {
                gridPager.reload();
            }
        }
    }

    private void onLoadFinished(boolean needReload) {
        if (needReload) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setLoadMoreEnabled(false);
                }
            }
        } else {
            if (gridPager != null) {
                gridPager.reload();
            }
        }
    }

    private void onPagerLoadResult(ServiceResponse response, Exception e) {
        // Runs after the class-group info fetch in delete mode; on failure the grid is left as it
        // is and nothing is shown.
        if (ResponseChecker.isSuccess(response, e, "")) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setLoadMoreEnabled(false);
                }
            }
        }
    }

    @Override
    public Class<?> getCellClass() {
        return PaperCellHolder.class;
    }

    @Override
    public void bindCell(int position, View cell, SCoursewares data) {
        // Cells whose tag is not a PaperCellHolder are left untouched.
        if (cell.getTag() instanceof PaperCellHolder) {
            PaperCellHolder holder = (PaperCellHolder) cell.getTag();
            holder.titleView.setText(data.title); //标题

            // Folders get a taller cover (194 scaled units with a 10-unit bottom margin), the
            // folder placeholder and a date; other items get a 166-unit cover, no margin, and the
            // uploader's nickname for non-members or blank text for members.
            if (data.isCoursewareGroup()) { // 文件夹
                RelativeLayout.LayoutParams layoutParams = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.runtime.scaler.layoutScale().scaleY(194));
                layoutParams.bottomMargin = AppConfig.runtime.scaler.marginScale().scaleY(10);
                holder.coverLayout.setLayoutParams(layoutParams);
                holder.titleView.setGravity(Gravity.LEFT);
                AppConfig.imageLoader.loadWithPlaceholder(data.snapshotUrl, holder.coverImage, R.drawable.ls_img_cover_folder_icon);
                holder.infoView.setText(DateUtils.dayFormat.format(data.date));
            } else {
                RelativeLayout.LayoutParams layoutParams = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppConfig.runtime.scaler.layoutScale().scaleY(166));
                layoutParams.bottomMargin = 0;
                holder.coverLayout.setLayoutParams(layoutParams);
                holder.titleView.setGravity(Gravity.LEFT);
                AppConfig.imageLoader.load(data.snapshotUrl, holder.coverImage, false);
                if (!AppConfig.session.isMember()) {
                    holder.infoView.setText(String.format(ResourceUtil.getString(R.string.description_upload_music_or_course), data.user.nickname));
                } else {
                    holder.infoView.setText("");
                }
            }

            holder.infoView.setTextColor(ResourceUtil.getColor(R.color.ls_color_light));

            setViewVisible(holder.showBadge, data.contentType == eContentType.AgcShow);
            setViewVisible(holder.deleteIcon, 1 == selectMode);
            ResourceUtil.setImage(holder.deleteIcon, R.drawable.ls_icon_agc_del); //删除按钮
            // Check icons show in mode 5 for non-folders, in mode 2 for everything, or whenever a
            // multi-select listener is set.
            setViewVisible(holder.checkIcon, ((5 == selectMode && !data.isCoursewareGroup()) || 2 == selectMode || isSelectMode())); //多选按钮
            setViewVisible(holder.sortView, 6 == selectMode); //排序
            setViewVisible(holder.menuButton, canShowActionButton(holder, data)); //弹出菜单
            // The check image shows the selected state for items found in selectedItems.
            int iconId = selectedItems.contains(data) ? R.drawable.ls_cell_theme_new_selected : R.drawable.ls_cell_theme_new_normal;
            ResourceUtil.setImage(holder.checkIcon, iconId);

            //update checkbox visible by content
            if ("eFromListenMusic".equals(params.eFrom)) {
                holder.checkIcon.setVisibility(data.hasAudio ? View.VISIBLE : View.GONE);
            }

            holder.sortView.setTextSize(24);
            holder.sortView.setText(data.sortWeight);

            holder.menuButton.setOnClickListener(v -> onItemOptionsClicked(data, cell, v));

            // The menu button is disabled while a check or delete icon shows and enabled in mode
            // 0; other modes, such as sorting, set nothing, so a reused cell keeps its previous
            // enabled state.
            if (2 == selectMode || 5 == selectMode) {
                ActivityTracker.setEnabled(holder.menuButton, holder.checkIcon.getVisibility() == View.VISIBLE ? false : true);
            } else if (1 == selectMode) {
                ActivityTracker.setEnabled(holder.menuButton, holder.deleteIcon.getVisibility() == View.VISIBLE ? false : true);
            } else if (selectMode == 0) {
                ActivityTracker.setEnabled(holder.menuButton, true);
            }
        }
    }

    @Override
    public View createCellView(ViewGroup parent) {
        // Each cell comes from a new holder with the book placeholder image.
        return new PaperCellHolder(R.drawable.ls_book_default).createView(getLayoutContext(), parent);
    }

    @Override
    public void setCellVisible(View cell, boolean visible) {
    }

    /*******************************************************************************************************/
    private void onRefreshEvent(int what, Object data) {
        refreshList();
    }

    private static void onDownloadLesson(ShowPercentProgress loading, ResultCallback callback, boolean ok, Lesson lesson) {
        // The ok flag is not read; a null lesson covers a failed download. The work is posted to
        // the main handler so the dismissal and callback run there.
        AppConfig.runtime.mainHandler.post(() -> playLessonAudio(loading, lesson, callback));
    }

    private static void playLessonAudio(ShowPercentProgress loading, Lesson lesson, ResultCallback resultCallback) {
        // Reports the first audio item's URL, or null when the lesson is null, has no audio or has
        // an empty audio list; the callback itself may be null.
        loading.dismiss();
        if (lesson != null && lesson.hasAudio()) {
            if (lesson.getAgcAudioItems().size() > 0 && resultCallback != null) {
                AgcAudioItem agcAudioItem = (AgcAudioItem) lesson.getAgcAudioItems().get(0);
                resultCallback.onResult(agcAudioItem.audioUrl);
            } else {
                if (resultCallback != null) resultCallback.onResult(null);
            }
        } else {
            if (resultCallback != null) resultCallback.onResult(null);
        }
    }

    /**
     * The completion callbacks below ignore their results.
     */
    private static void onStoryResult(boolean ok) {
    }
    private static void onReviewResult(int resultCode, Intent data) {
    }

    private static void onStoryLoaded(boolean ok) {
    }

    private static void onVideoAgcCreated(boolean ok) {
    }

    /*******************************************************************************************************/
    private boolean canShowActionButton(PaperCellHolder holder, SCoursewares item) {
        // Empty placeholder cells never show the menu button.
        if (holder.isEmptyCell())
            return false;

        if (params.mAgcType == eAgcType.music_score) {
            // Music scores show it only without a selection listener, when the item is selectable,
            // and not for a member with song-library rights outside a class group.
            return params.mSelectLessonListener == null && canSelectCourseware(item) && !((params.mClassGroupInfo == null && AppConfig.rights.hasSongLibrary) && (AppConfig.session.isMember()));
        } else if (params.mAgcType == eAgcType.tutorial) {
            // Tutorials show it only under my uploads, without a selection listener, for non-show
            // items the user may edit as owner; all other types never show it.
            return (params.isShowMyUpload == true) && (params.mSelectLessonListener == null) && (item.contentType != eContentType.AgcShow) && canEditAsOwner(item);
        }

        return false;
    }

    private boolean canEditAsOwner(SCoursewares item) {
        // Outside a class group only the owner in official mode qualifies; inside one any member
        // does.
        if (params.mClassGroupInfo == null) {
            if (AppConfig.session.isOfficialMode()) {
                return (item.user.userId.equals(AppConfig.session.currentUser.userId));
            } else if (AppConfig.session.isMember()) {
                return false;
            }
            return false;
        } else {
            return (AppConfig.session.isMember());
        }
    }

    private void onSortMusicResult(ServiceResponse response, Exception e) {
        // Reloads on success; on failure a retry toast is shown as well as whatever
        // checkWithMessage reports. The courseware variant below does the same.
        String desc = ResourceUtil.getString(R.string.description_p_xu);
        if (ResponseChecker.checkWithMessage(activity(), response, e, desc)) {
            gridPager.reload();
        } else {
            ToastUtils.makeText(activity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSortCoursewareResult(ServiceResponse response, Exception e) {
        String desc = ResourceUtil.getString(R.string.description_p_xu);
        if (ResponseChecker.checkWithMessage(activity(), response, e, desc)) {
            gridPager.reload();
        } else {
            ToastUtils.makeText(activity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void showShareOptions(final SShare share, View v) {
        // Show items open directly; other items get a two-entry menu of preview and practice.
        if (share.contentType == eContentType.AgcShow) {
            openShare(share);
        } else {
            PopupMenuBuilder.with(activity())
                    .add(PopupMenuBuilder.previewItem(view -> onShareClicked(share, view)))
                    .add(PopupMenuBuilder.practiceItem(false, view -> shareToFriends(share, view)))
                    .showAt(v);
        }
    }

    private void openShare(SShare share) {
        // Show items open the review screen, told whether this page is inside a class group; other
        // items open the story without recording. Either way the function popup is closed.
        if (share.contentType == eContentType.AgcShow) {
            CustomeHomeworkReviewActivity.startForShare(activity(), share, params.mClassGroupInfo != null, InnerCoursewareSubview::onReviewResult);
        } else {
            StoryLoader.open(activity(), new StoryParam(share), eLoadStoryType.noRecord, InnerCoursewareSubview::onStoryResult);
        }
        if (popupDialog != null)
            popupDialog.dismiss();
    }

    private void shareToFriends(final SShare share, View view) {
        ClickTracker.onClick(view);
        // The loading dialog stays up until onShareResponse hides it.
        showLoading();
        ServiceHub.share.shareMedia(share.mediaId, share.contentType, (response, e) -> onShareResponse(share, response, e));
    }

    private void onMusicSaved(boolean isDelete, boolean success, String contentId) {
        // Acts only on success with a content id. A true flag shows the "modified" toast, false
        // the "saved" toast; the content is then saved locally and event 27 makes the grids
        // reload.
        if (success && (contentId != null)) {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }

            if (isDelete) {
                showToast(ResourceUtil.getString(R.string.message_tst_successfully_modified));
            } else {
                showToast(ResourceUtil.getString(R.string.message_tst_save_success));
            }
            AppConfig.contentService.saveAgc(contentId, eContentType.Agc);
            AppConfig.runtime.eventBus.post(27, null);
        }
    }

    public void downloadWithPermission(BaseActivity activity, StoryParam storyParam, ResultCallback<String> callback) {
        // Storage permission comes first; when it is refused the callback gets null instead of a
        // path.
        PermissionHelper.INSTANCE.requestStorage(activity,
                hasPermission -> downloadLessonStory(activity, storyParam, callback, hasPermission));
    }

    private static void downloadLessonStory(BaseActivity activity, StoryParam storyParam, ResultCallback callback, boolean hasPermission) {
        // Shows a percent progress dialog fed by the download's progress listener, with a request
        // timeout under a fixed task key.
        if (hasPermission) {
            String taskKey = "downloadStroy";
            RequestTimeout requestTimeout = new RequestTimeout(activity, taskKey, 30000);
            ShowPercentProgress loading = new ShowPercentProgress(activity);
            loading.show();
            AppConfig.contentService.downloadStory(storyParam.id, storyParam.type, requestTimeout, loading.getProgressListener()
                    , (ok, lesson) -> onDownloadLesson(loading, callback, ok, lesson));
        } else {
            if (callback != null) callback.onResult(null);
        }
    }

    private void shareToStory(SCoursewares item) {
        // Opens the story as a preview without recording, then closes the popup.
        SShare share = item.toShare();
        StoryLoader.openPreview(activity(), new StoryParam(share), eLoadStoryType.noRecord, InnerCoursewareSubview::onStoryLoaded);
        if (popupDialog != null)
            popupDialog.dismiss();
    }

    private void clearSelectionOnDone(boolean hasChanged) {
        // Runs only when the send changed something: the selection is cleared and reloaded at
        // once, then event 27 is posted after a 500 delay so other registered pages, and this one
        // again, reload.
        if (hasChanged) {
            selectedItems.clear();
            refreshList();
            // send notification
            AppConfig.runtime.eventBus.postDelayed(27, null, 500);
        }
    }

    /***********************  dialog  ******************/
    private void showNameInput(ColorFiltButton nameButton, FinishCallback callback) {
        // The dialog is titled with the search label, and the entered text becomes the page
        // filter.
        String defaultName = ResourceUtil.getString(R.string.message_tst_input_name);
        new NameInputDialog(activity(), ResourceUtil.getString(R.string.button_s_suo), "", defaultName, nameText -> onNameEntered(nameButton, callback, nameText)).show();
    }

    private void onNameEntered(ColorFiltButton nameButton, FinishCallback callback, String name) {
        // Stores the filter, relabels the button as cancel and reloads from the first page so
        // every fetch uses the new name; the callback gets true.
        savedName = name;
        hasSavedName = true;

        ResourceUtil.setText(nameButton, R.string.button_q_xiao);
        refreshList();

        nameButton.refreshFilter();
        callback.onFinish(hasSavedName);
    }

    private void clearNameInput(ColorFiltButton nameButton, FinishCallback callback) {
        // Clears the filter and reloads; the button may be null but the callback must not be,
        // since it always gets false.
        savedName = null;
        hasSavedName = false;
        if (nameButton != null) {
            ResourceUtil.setText(nameButton, R.string.button_s_suo);
            nameButton.refreshFilter();
        }
        refreshList();

        callback.onFinish(hasSavedName);
    }

    public void pickSongAndCreate(final boolean isCreate, SCoursewares item) {
        // The song list is read once, when the picker is first built.
        if (songSelector == null) {
            List<SongModel> songs = MediaPicker.getInstance().getSongs(activity());
            songSelector = new SongPickerDialog(activity(), songs);
        }
        songSelector.setPickerListener(new SongPickerDialog.PickerListener() {
            @Override
            public void onCancel() {
                if (popupDialog != null)
                    popupDialog.dismiss();
            }

            @Override
            public void onClose() {
                if (popupDialog != null)
                    popupDialog.dismiss();
            }

            @Override
            public void onSongPicked(SongModel song) {
                // Songs whose local file is missing are ignored without a message.
                File file = new File(song.getFileUrl());
                if (!file.exists()) {
                    return;
                }
                // Without an item a new content is built with audio-only pages from the song; with
                // an item its existing content is fetched first, and a null response stops the
                // flow.
                if (item == null) {
                    SAgcContent content = null;
                    content = new SAgcContent();
                    SContentPage page = new SContentPage();
                    content.pages = page.createOnlyAudio(song.getFileUrl());
                    content.title = song.getTitle();
                    startSongTask(isCreate, item, content, song);
                } else {
                    ServiceHub.share.fetchAgcContent(item.contentType, item.contentId, (response, e) ->{
                        if (response != null) {
                            startSongTask(isCreate, item, response.content, song);
                        }
                    });
                }
            }
        });
        showSongDialog();
    }

    private void startSongTask(final boolean isCreate, SCoursewares item, final SAgcContent existContent, final SongModel song) {
        // Sets slot 0 to the song's local URI and page audio, prepares the runner and starts it as
        // a music score with the shared loading dialog. The first callback sends the outcome to
        // onMusicSaved with isCreate as its flag; the second reopens the song picker.
        com.quanevan.tyty.inst.ui.homework.custom.dotask.TaskRunner runner = com.quanevan.tyty.inst.ui.homework.custom.dotask.TaskRunner.create(false, existContent, eContentType.Agc, activity());
        runner.setParam(0, CommonUtils.toLocalUri(song.getFileUrl()));
        runner.setAudioParam(0, eFileType.PageAudio, song.getFileUrl());
        runner.prepare();
        runner.start(false, eAgcType.music_score, loadingDialog, activity(), song.getTitle()
                , (hasTask, file) -> onMusicSaved(isCreate, hasTask, file)
                , () -> showSongDialog());
    }

    private void showSongDialog() {
        if (songSelector != null) {
            songSelector.show();
        }
    }

    private void showSortInput(final SCoursewares item) {
        // The prompt shows the current weight through Integer.valueOf, so sortWeight must hold a
        // number.
        String desc1 = ResourceUtil.getString(R.string.message_dia_show_current_num_input_new_num_enq_d);
        String desc2 = ResourceUtil.getString(R.string.button_p_xu);

        NameInputDialog inputDialog = new NameInputDialog(activity(), desc2, ""
                , String.format(desc1, Integer.valueOf(item.sortWeight)), s -> applySortWeight(item, s));

        inputDialog.show();
    }

    private void applySortWeight(final SCoursewares item, String sortWeight) {
        // Only a trimmed positive integer is accepted: "3" is sent to the my-upload or group sort
        // call, while "0" or "abc" produce the serial-number toast.
        if ((sortWeight != null) && (StringUtils.isNumeric(sortWeight.trim())) && (Integer.parseInt(sortWeight.trim()) > 0)) {
            if (params.isShowMyUpload) {
                ServiceHub.courseware.sortMyCourseware(params.mCoursewareId, item.contentType, item.contentId, sortWeight, (response, e) -> onSortMusicResult(response, e));
            } else {
                ServiceHub.courseware.sortGroupCourseware(params.mCoursewareId, item.contentType, item.contentId, sortWeight, (response, e) -> onSortCoursewareResult(response, e));
            }
        } else {
            ToastUtils.makeText(activity(), ResourceUtil.getString(R.string.message_tst_input_right_serial_num), Toast.LENGTH_SHORT).show();
        }
    }

    /***********************  audio save helper  ******************/
    private void saveShareAsAgc(SShare share, String localAudio, String fileName_scd) {
        // The helper prepares the audio for the recorded file, then its result drives
        // createVideoAgcFromShare.
        if (audioSaver == null)
            audioSaver = new SongNameDialogHelper();

        audioSaver.prepareAudio(fileName_scd, (isModified, str) -> createVideoAgcFromShare(share, localAudio, fileName_scd, isModified, str));
    }

    private void createVideoAgcFromShare(SShare share, String localAudio, String fileName_scd, Boolean isModified, String audioFile) {
        // Builds a practice AGC titled after the share; only music scores pass the local audio and
        // title, other types pass null. Content is a video AGC made from the recorded file and the
        // prepared audio.
        String defaultTitle = share.title;

        AgcRequestBuilder builder = AgcRequestBuilder.ofMusic(defaultTitle, share.mediaId, share.contentType, eAgcType.practice, true
                , params.mAgcType == eAgcType.music_score ? localAudio : null
                , params.mAgcType == eAgcType.music_score ? defaultTitle : null);
        builder.content = SAgcContent.createVideoAgc(fileName_scd, audioFile);
        CreateAgcActivity.startCreate(activity(), new CreateAgcActivity.AgcParam(builder), InnerCoursewareSubview::onVideoAgcCreated);
    }

    /***********************  camera check helper  ******************/
    private void checkCameraThenCreate(final SShare share, final String localAudio) {
        // Camera permission is required before the recorder opens.
        PermissionHelper.INSTANCE.request(activity(), new String[]{Manifest.permission.CAMERA}, hasPermission -> createMusicAgc(share, localAudio, hasPermission));
    }

    private void createMusicAgc(SShare share, String localAudio, boolean hasPermission) {
        // When permission is refused nothing happens and no message is shown.
        if (!hasPermission) {
            return;
        }

        CreateAgcActivity.CreateNewAgcParmeter createParam = new CreateAgcActivity.CreateNewAgcParmeter(false, null
                , ResourceUtil.getString(R.string.title_upload_music), false, params.mAgcType);
        CreateFromFileDialog fileDialog = new CreateFromFileDialog();

        // The recorder's output file flows into saveShareAsAgc; music scores also pass the
        // downloaded audio and the share title.
        fileDialog.openRecorder(activity()
                , createParam
                ,  scdFile -> saveShareAsAgc(share, localAudio, scdFile)
                ,  params.mAgcType == eAgcType.music_score ? localAudio : null, params.mAgcType == eAgcType.music_score ? share.title : null);
    }

    private void checkCameraThenShare(SAgcContent content, SShare share, String name) {
        // Camera permission gates the review screen that receives the downloaded audio path.
        PermissionHelper.INSTANCE.request(activity(), new String[]{Manifest.permission.CAMERA}, hasPermission -> openReviewIfGranted(content, share, name, hasPermission));
    }

    private void openReviewIfGranted(SAgcContent content, SShare share, String name, boolean hasPermission) {
        // Opens review with the content, the local audio path and the share title; when permission
        // is refused nothing happens.
        if (hasPermission) {
            CustomeHomeworkReviewActivity.startWithContent(activity(), content.id, content.title, share.mediaId, share.contentType, params.mAgcType, name, share.title, true);
        }
    }

    /**
     * Configuration handed in by the caller. Null container, listener, class group or folder
     * fields each change title, tap, menu and fetch behaviour, and the constructor overwrites
     * mCoursewareId when folderPaper is set.
     */
    public static class Parameter implements Serializable {
        public boolean mIsFullScreen = true;
        public String categoryId;
        public String eFrom;
        public SubviewContainer mSubviewStock;
        public SelectionListener mSelectLessonListener;
        public eAgcType mAgcType;
        public String mCoursewareId;
        public SGroupInfo mClassGroupInfo;
        public Paper folderPaper;
        public boolean isShowMyUpload;
    }
}
