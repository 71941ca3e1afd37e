/*
 * Shows a paged grid of music score papers and lets the user open, select, share, sort and create
 * them. The papers come from class, own-upload or school listings, chosen by the flags in the
 * caller's Parameter. The grid adapter built in initView pulls each page through loadPage and
 * fills each cell through bindPaperCell. The integer viewMode, set from outside through
 * setViewMode, decides which cell controls appear and what a tap does. selectedPapers is shared by
 * cell binding, tap handling and the bottom-button share actions, and searchKeyword feeds every
 * listing call. initView must run first, because gridPager is created there and several methods
 * use it without checking for null.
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

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.common.ServiceResponse;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.media.model.eFileType;
import com.quanevan.service.social.model.AgcResponse;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.PapersResponse;
import com.quanevan.service.social.model.SAgcContent;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SCoursewares;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.service.social.model.eCategoryType;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.social.model.eShareGroupType;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.LoadingDialog.LoadingDialog;
import com.quanevan.tyty.common.customView.LoadingDialog.ShowPercentProgress;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.LoadException;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.eLoadStoryType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.NumberUtils;
import com.quanevan.tyty.common.tools.share.ShareParamter;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.MedialSelector.MediaPicker;
import com.quanevan.tyty.inst.ui.books.MusicCourseActivity;
import com.quanevan.tyty.inst.ui.brushes.DrawingBoardActivity;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.group.PopupMenuBuilder;
import com.quanevan.tyty.inst.ui.group.FunctionPopupBuilder;
import com.quanevan.tyty.inst.ui.group.SongPopupDialog;
import com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateTypeDialog;
import com.quanevan.tyty.inst.ui.homework.custom.SongPickerDialog;
import com.quanevan.tyty.inst.ui.homework.custom.CustomAgcMediaPicker;
import com.quanevan.tyty.inst.ui.homework.custom.dotask.DoTaskDialog;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.zhy.autolayout.AutoRelativeLayout;

import helper.SongNameDialogHelper;

import drawing.DrawingResult;

import cells.PaperCellHolder;

import selection.SelectionListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ui.base.SubviewContainer;

import share.ShareAgcHelper;

import viewtools.ActivityTracker;

import callback.FinishCallback;
import callback.ResultCallback;

import agcrequest.AgcRequestBuilder;
import courseware.CoursewareShareHelper;
import story.StoryLoader;
import tracking.ClickTracker;
import download.Downloader;
import sharing.ShareParamterSender;
import library.MaterialLibrary;
import resources.ResourceUtil;

/**
 * Passes itself as both listener arguments of the PagingGridAdapter. It also hands out menus,
 * dialogs and activity launches whose callbacks come back to its private handlers and refresh the
 * grid.
 */
public class SchoolCommonMusicSubview extends BaseGroupPage implements UserSelectable<Paper>, PageLoader<Paper> {
    /**
     * Cell interaction mode. 0 is the normal mode, per the switch comment. 1 shows delete buttons,
     * 2 and 5 toggle selection, and 6 shows sort numbers and opens the sort dialog. Only
     * setViewMode changes it.
     */
    private int viewMode = 0;
    /**
     * Caller-supplied configuration. isShowMyUpload and setShowMyUpload read and write this same
     * object, so a change is seen by every other holder of it.
     */
    private Parameter parameter;
    /**
     * Popup from the most recent non-teacher item menu. The story, preview, song-picker and save
     * callbacks dismiss it if set, but nothing here sets it back to null.
     */
    private SongPopupDialog popupDialog;
    /**
     * Papers picked in the selection modes. contains and remove go through Paper.equals. Cell
     * checkmarks, toggleSelection, addSelected and the share/submit actions all read or change
     * this one list.
     */
    private List<Paper> selectedPapers = new ArrayList<>();
    /**
     * Public flag that onPreviewFinished raises when a preview started by previewPaper reports
     * back.
     */
    public boolean finished;
    /**
     * Created on first use by startCreateFromFile and reused for later uploads.
     */
    private SongNameDialogHelper pendingCreator;
    /**
     * Passed unchanged to whichever listing call loadPage makes. onSearchKeywordEntered sets it
     * and cancelSearch resets it to null.
     */
    private String searchKeyword;
    /**
     * True while a search keyword is applied. onSearchButtonClick uses it to choose between
     * opening the search input and cancelling the search, and isSelecting exposes it.
     */
    private boolean inSelectMode;
    /**
     * Created once by ensureLoadingDialog as a non-cancelable dialog and handed to DoTaskDialog
     * when saving recorded songs.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built once with the song list read on first use. Later calls to showSongPicker reuse it and
     * only replace its listener.
     */
    private SongPickerDialog songPicker;
    /**
     * Null until initView runs. onRefresh, onCreateClick and the sort callbacks dereference it
     * directly, so they may only run after initView.
     */
    private PagingGridAdapter<Paper, GridView> gridPager;

    /**
     * Serializable configuration object filled in by the opener. loadPage uses it to pick the data
     * source, and cell binding and tap handling read it throughout.
     */
    public static class Parameter implements Serializable {

        /**
         * When true, loadPage lists class papers using mClassGroupInfo.id, so mClassGroupInfo must
         * then be non-null.
         */
        public boolean mShowClassData;
        /**
         * Chooses the empty view that carries an upload button, and is forwarded to
         * MusicCourseActivity when a folder is opened there.
         */
        public boolean mShowCreateItem = true;
        /**
         * Sets the grid to 5 columns when true and 4 when false.
         */
        public boolean mIsFullScreen = true;

        /**
         * Second-priority source flag in loadPage. It also switches the mode 1 tap between remove
         * and move, enables the owner edit listener, selects the sort endpoint and picks the share
         * group type.
         */
        public boolean isShowMyUpload;
        /**
         * When false, a mode 0 tap on a folder or courseware group opens it. When true, such taps
         * fall through to lesson picking or story loading, as for ordinary papers.
         */
        public boolean mCanAddFolder;
        /**
         * Non-null means a class context. This hides subtitles, lists folder items on mode 1 taps,
         * uses the group sort endpoint and makes buildEditClickListener return null.
         */
        public SGroupInfo mClassGroupInfo;
        /**
         * When set, mode 0 taps go through lesson picking and the per-cell item menu is hidden by
         * isSelectable.
         */
        public SelectionListener mSelectLessonListener;
        /**
         * When set, folders open as a nested InnerCoursewareSubview pushed onto it. Otherwise
         * MusicCourseActivity is launched.
         */
        public SubviewContainer mSubviewStock;

        /**
         * Forwarded to nested subviews and used as the destination when shareSelectedPapers sends
         * its list.
         */
        public String categoryId;
        /**
         * Origin tag compared against fixed strings such as "eFromListenMusic", "eFromArea" and
         * "eFromZhibo" to vary selection and finishing behaviour.
         */
        public String eFrom;
        /**
         * Only forwarded to MusicCourseActivity when a folder is opened there.
         */
        public boolean showSearch;
    }

    public boolean isShowMyUpload() {
        return parameter.isShowMyUpload;
    }

    public void setShowMyUpload(boolean isShowMyUpload) {
        parameter.isShowMyUpload = isShowMyUpload;
    }

    public SchoolCommonMusicSubview(BaseActivity activity, Parameter parameter) {
        super(activity);
        this.parameter = parameter;
    }

    /**
     * Order matters. The loading dialog exists before any save flow, the column count is set
     * before the adapter attaches, and the adapter is started before the click listener, empty
     * view and refresh event are wired.
     */
    @Override
    protected void initView() {
        super.initView();
        ensureLoadingDialog();
        PullToRefreshGridView grid = (PullToRefreshGridView) findContentView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);
        // For example, mIsFullScreen false gives a 4-column grid.
        grid.getRefreshableView().setNumColumns(parameter.mIsFullScreen ? 5 : 4);

        // The subview is both the page loader and the cell host for the adapter, which is built
        // with a fixed count of 20.
        gridPager = new PagingGridAdapter<Paper, GridView>(getActivity(), this, this, grid, 20);
        gridPager.start();

        gridPager.setItemClickListener(this::onPaperItemClick);
        if (parameter.mShowCreateItem) {
            // The tips line shows only when the user cannot add songs and is viewing own uploads.
            // A teacher with a song library therefore gets no tips, while any non-teacher in
            // my-upload view does.
            boolean canAddSong = AppContext.contentConfig.hasSongLibrary && AppContext.roles.isTeacher();
            gridPager.setEmptyView(R.drawable.ls_default_works_icon, ResourceUtil.getString(R.string.nodata_message_header_no_music_score), (!canAddSong && isShowMyUpload()) ? ResourceUtil.getString(R.string.nodata_message_content_no_music_score_tips) : null, ResourceUtil.getString(R.string.button_s_chuan));
        } else {
            gridPager.setEmptyView(R.drawable.ls_default_works_icon, ResourceUtil.getString(R.string.nodata_message_header_no_music_score), null);
        }

        // Event 27 is the same id that onSaveResult posts after a successful save, so saving a
        // recorded song reloads this grid.
        registerEventListener(27, this::onRefreshRequested);
    }

    /**
     * Safe to call repeatedly; only the first call creates the dialog. It cannot be cancelled by
     * touch or back, so it stays up until the flow using it dismisses it.
     */
    public void ensureLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * Ignores both event arguments and just reloads, if the grid has already been created.
     */
    private void onRefreshRequested(int eventId, Object param) {
        if (gridPager != null) {
            gridPager.reload();
        }
    }

    /**
     * Releases the host activity only when it is finishing, so detaching while the activity stays
     * alive keeps its resources.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null) {
            if (getActivity().isFinishing()) {
                getActivity().release();
            }
        }
    }

    /**
     * Source priority: class data first, then own uploads, then school papers. With both
     * mShowClassData and isShowMyUpload true, the class listing is used. Every branch passes
     * searchKeyword and reports either the page's papers or a LoadException to the adapter's
     * callback.
     */
    @Override
    public void loadPage(final int skip, final int limit, final PageCallback<Paper> callback) {
        if (parameter.mShowClassData) {
            ServiceHub.classService.listClassPapers(parameter.mClassGroupInfo.id, eQueryMeidaType.show_music, skip, limit, searchKeyword, (role, e) -> onSchoolPapersLoaded(callback, role, e));
        } else if (parameter.isShowMyUpload) {
            ServiceHub.paperService.listMyPapers(skip, limit, searchKeyword, eCategoryType.music_inst_all, (role, e) -> onMyPapersLoaded(callback, role, e));
        } else {
            // Unlike the other two branches, this one uses checkSilently without an activity and
            // builds the LoadException from the exception only.
            ServiceHub.paperService.listSchoolPapers(skip, limit, searchKeyword, eCategoryType.music_inst_all, (role, ex) -> {
                if (ResponseChecker.checkSilently(role, ex, ResourceUtil.getString(R.string.description_hqkj))) {
                    callback.onResult(role.papers, null);
                } else {
                    callback.onResult(null, new LoadException(ex));
                }
            });
        }
    }

    /**
     * Reports the response's papers on a passing check. Otherwise it wraps both the response and
     * the exception in a LoadException, so the adapter gets its error path.
     */
    private void onMyPapersLoaded(PageCallback<Paper> callback, PapersResponse role, Exception e) {
        if (ResponseChecker.check(getActivity(), role, e, ResourceUtil.getString(R.string.message_tst_get_create_product))) {
            callback.onResult(role.papers, null);
        } else {
            callback.onResult(null, new LoadException(role, e));
        }
    }

    /**
     * Same handling as onMyPapersLoaded, used for the class listing.
     */
    private void onSchoolPapersLoaded(PageCallback<Paper> callback, PapersResponse role, Exception e) {
        if (ResponseChecker.check(getActivity(), role, e, ResourceUtil.getString(R.string.message_tst_get_create_product))) {
            callback.onResult(role.papers, null);
        } else {
            callback.onResult(null, new LoadException(role, e));
        }
    }

    /**
     * Cells are recycled, so every control's visibility and image is set again on each bind. Views
     * whose tag is not a PaperCellHolder are left untouched.
     */
    @Override
    public void bindPaperCell(int position, View cellView, final Paper paper) {
        if (cellView.getTag() instanceof PaperCellHolder) {

            final PaperCellHolder cell = (PaperCellHolder) cellView.getTag();

            cell.titleView.setText(paper.title);

            // Folders and groups get a taller cover of 194 scaled units with a 10-unit bottom
            // margin, a centred title and a folder placeholder. Other papers get a 166-unit cover
            // with no margin and a left-aligned title.
            if (paper.isCoursewareGroup() || paper.isFolder()) {
                RelativeLayout.LayoutParams lp = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.runtime.screenAdapter.current().scaleHeight(194));
                lp.bottomMargin = AppContext.runtime.screenAdapter.base().scaleHeight(10);
                cell.coverContainer.setLayoutParams(lp);
                cell.titleView.setGravity(Gravity.CENTER);
                AppContext.imageLoader.displayWithPlaceholder(paper.snapshotUrl, cell.coverImage, R.drawable.ls_img_cover_folder_icon);
                cell.subtitleView.setText("");
                cell.tagIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ls_tag_collection));
                setViewVisible(cell.tagIcon, false);
            } else {
                RelativeLayout.LayoutParams lp = new AutoRelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.runtime.screenAdapter.current().scaleHeight(166));
                lp.bottomMargin = 0;
                cell.coverContainer.setLayoutParams(lp);
                cell.titleView.setGravity(Gravity.LEFT);
                setViewVisible(cell.tagIcon, false);
                AppContext.imageLoader.display(paper.snapshotUrl, cell.coverImage, false);
                // Non-teachers see the uploader's nickname in the subtitle, and teachers see an
                // empty subtitle.
                if (AppContext.roles.isTeacher()) {
                    cell.subtitleView.setText("");
                } else {
                    cell.subtitleView.setText(String.format(ResourceUtil.getString(R.string.description_upload_music_or_course), paper.user.nickname));
                }
            }
            cell.subtitleView.setTextColor(ResourceUtil.getColor(R.color.ls_color_light));
            // Subtitles are hidden whenever a class group is set, whatever text was assigned
            // above.
            setViewVisible(cell.subtitleView, (parameter.mClassGroupInfo == null));

            setViewVisible(cell.deleteButton, 1 == viewMode);
            ResourceUtil.setImageRes(cell.deleteButton, R.drawable.ls_icon_agc_del);

            // The select button shows in mode 2 for every paper, in mode 5 for anything that is
            // not a courseware group, and in lesson mode for anything that is neither folder nor
            // group. For example, a folder that is not a group does show it in mode 5.
            setViewVisible(cell.selectButton, (5 == viewMode && !paper.isCoursewareGroup()) || 2 == viewMode || (isSelectLessonMode() && !(isFolderOrGroup(paper))));
            setViewVisible(cell.sortView, 6 == viewMode);
            setViewVisible(cell.typeTag, paper.contentType == eContentType.AgcShow);
            // This initial menu visibility is later overridden for modes 0, 1, 2 and 5. Only mode
            // 6 and other values keep the isSelectable result.
            setViewVisible(cell.menuButton, isSelectable(cell, paper));

            ResourceUtil.setImageRes(cell.selectButton, selectedPapers.contains(paper) ? R.drawable.ls_cell_theme_new_selected : R.drawable.ls_cell_theme_new_normal);
            // In the listen-music flow, the select button depends only on whether the paper has
            // audio, which overrides the mode rule above.
            if ("eFromListenMusic".equals(parameter.eFrom)) {
                cell.selectButton.setVisibility(paper.hasAudio ? View.VISIBLE : View.GONE);
            }
            // In normal mode inside a class, outside the three listed origins, the select button
            // becomes a plus marker. It is shown only on papers already in selectedPapers, for
            // example those added through addSelected.
            if (viewMode == 0) {
                if (parameter.mClassGroupInfo != null && !"eFromListenMusic".equals(parameter.eFrom) && !"eFromLetureBooks".equals(parameter.eFrom) && !"eFromPractiseSelect".equals(parameter.eFrom)) {
                    if (selectedPapers.contains(paper)) {
                        ResourceUtil.setImageRes(cell.selectButton, R.drawable.ls_plus_btn);
                        cell.selectButton.setVisibility(View.VISIBLE);
                    } else {
                        cell.selectButton.setVisibility(View.GONE);
                    }
                }
            }
            cell.sortView.setTextSize(24);
            cell.sortView.setText(paper.sortWeight);
            // Rebinding the listener on each bind keeps the recycled button tied to the paper now
            // shown in this cell.
            cell.menuButton.setOnClickListener((v) -> showItemMenu(paper, cellView, v));

            // 隐藏按钮的菜单按钮;
            if (2 == viewMode || 5 == viewMode) {
                // In the selection modes the menu and the select button exclude each other. Mode 1
                // does the same with the delete button, and mode 0 always shows the menu.
                ActivityTracker.setVisible(cell.menuButton, cell.selectButton.getVisibility() != View.VISIBLE);
            } else if (1 == viewMode) {
                ActivityTracker.setVisible(cell.menuButton, cell.deleteButton.getVisibility() != View.VISIBLE);
            } else if (viewMode == 0) {
                ActivityTracker.setVisible(cell.menuButton, true);
            }
        }
    }

    /**
     * True only when a lesson listener exists and reports that it is in lesson mode.
     */
    private boolean isSelectLessonMode() {
        if (parameter.mSelectLessonListener != null && parameter.mSelectLessonListener.isLessonMode()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isFolderOrGroup(Paper paper) {
        return paper.isFolder() || paper.isCoursewareGroup();
    }

    /**
     * Always returns false. Mode 2 toggles any paper. Mode 1 either lists a class folder or
     * removes or moves the paper, depending on isShowMyUpload. Mode 5 toggles only papers that are
     * not courseware groups. Mode 6 opens the sort dialog except for own uploads. Mode 0 opens
     * folders or picks or plays the paper.
     */
    private boolean onPaperItemClick(int position, Paper paper) {
        switch (viewMode) {
            case 2: {
                toggleSelection(paper);
                break;
            }

            case 1: {
                if (parameter.mClassGroupInfo != null) {
                    // The listing result itself is not shown. onFolderLoaded only reloads the grid
                    // on success.
                    ServiceHub.groupService.listFolderItems(paper.shareId, (r, e) -> onFolderLoaded(r, e));
                } else {
                    if (isShowMyUpload()) {
                        new CoursewareShareHelper().removeFolder(getActivity(), paper, (result -> refreshAfterRemove(result)));
                    } else {
                        // The 0 is passed straight through to moveFolder.
                        new CoursewareShareHelper().moveFolder(getActivity(), paper, 0, (result -> refreshAfterMove(result)));
                    }

                }
                break;
            }

            case 5: {
                if (!paper.isCoursewareGroup()) {
                    toggleSelection(paper);
                }
                break;
            }
            case 6: {
                if (!parameter.isShowMyUpload) { // 我的上传没有排刑
                    showSortNumberDialog(paper);
                }
                break;
            }

            // normal;
            case 0: {
                // The early return applies only when mCanAddFolder is false. Otherwise folders and
                // groups continue into the lesson or story handling below.
                if (paper.isCoursewareGroup() || paper.isFolder()) {
                    if (!parameter.mCanAddFolder) {
                        if (parameter.mSubviewStock != null) {
                            // The nested view inherits context, origin, category and upload flag,
                            // but is always non-fullscreen and typed as a music score.
                            InnerCoursewareSubview.Parameter param = new InnerCoursewareSubview.Parameter();
                            param.folderPaper = paper;
                            param.mAgcType = eAgcType.music_score;
                            param.mClassGroupInfo = parameter.mClassGroupInfo;
                            param.mIsFullScreen = false;
                            param.mSubviewStock = parameter.mSubviewStock;
                            param.mSelectLessonListener = parameter.mSelectLessonListener;
                            param.eFrom = parameter.eFrom;
                            param.categoryId = parameter.categoryId;
                            param.isShowMyUpload = isShowMyUpload();
                            InnerCoursewareSubview subview = new InnerCoursewareSubview(activity, param);
                            parameter.mSubviewStock.addSubview(subview);
                        } else {
                            MusicCourseActivity.launch(activity, true, paper.title, paper.contentId, eAgcType.music_score, paper.snapshotUrl, parameter.mShowCreateItem, parameter.showSearch, parameter.mClassGroupInfo, isShowMyUpload(), paper);
                        }

                        return false;
                    }
                }
                // With a lesson listener, the paper is offered as a simple lesson at index 0, and
                // onLessonChosen handles the answer. Without one, the paper's story is loaded.
                if (parameter.mSelectLessonListener != null) {

                    parameter.mSelectLessonListener.pickLesson(paper.toAgcSimpleLesson(), 0, (success) -> onLessonChosen(paper, success));
                } else {
                    openPaperStory(paper);
                }

                break;
            }
            default: {
                break;
            }
        }

        return false;
    }

    /**
     * On success it reloads and, if the adapter then reports zero items, turns off load-more. On
     * failure it still reloads so the grid matches the server.
     */
    private void refreshAfterRemove(boolean success) {
        if (success) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setShowLoadMore(false);
                }
            }
        } else {
            if (gridPager != null) {
                gridPager.reload();
            }
        }
    }

    /**
     * Same refresh rule as refreshAfterRemove, used after moving a folder.
     */
    private void refreshAfterMove(boolean success) {
        if (success) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setShowLoadMore(false);
                }
            }
        } else {
            if (gridPager != null) {
                gridPager.reload();
            }
        }
    }

    /**
     * Reloads only when the silent check passes. A failed listing leaves the grid unchanged and
     * shows nothing.
     */
    private void onFolderLoaded(ServiceResponse role, Exception e) {
        if (ResponseChecker.checkSilently(role, e, "")) {
            if (gridPager != null) {
                gridPager.reload();
                if (gridPager.getCount() == 0) {
                    gridPager.setShowLoadMore(false);
                }
            }
        }
    }

    /**
     * A paper already selected is removed. In mode 2 a new pick goes to the front, otherwise to
     * the end. For example, picking A then B gives [B, A] in mode 2 but [A, B] in mode 5, which is
     * why submitSelection's single case reads index 0.
     */
    private void toggleSelection(Paper paper) {
        if (selectedPapers == null)
            selectedPapers = new ArrayList<Paper>();
        if (selectedPapers.contains(paper)) {
            selectedPapers.remove(paper);
        } else if (viewMode == 2) {
            selectedPapers.add(0, paper);
        } else {
            selectedPapers.add(paper);
        }
        if (gridPager != null) {
            gridPager.notifyDataSetChanged();
        }
    }

    /**
     * Adds only if absent and never removes, so repeated calls leave one entry. It then redraws
     * the cells so the plus marker appears.
     */
    private void addSelected(Paper paper, boolean result) {
        if (selectedPapers == null)
            selectedPapers = new ArrayList<Paper>();
        if (!selectedPapers.contains(paper)) {
            selectedPapers.add(paper);
        }
        if (gridPager != null) {
            gridPager.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing unless the pick succeeded. In lesson mode it toggles and confirms the paper. In
     * a class it either selects and finishes, for the live and custom-select origins, or asks for
     * a lesson type and marks the paper. Outside a class it always selects and finishes.
     */
    private void onLessonChosen(Paper paper, boolean result) {
        if (result) {
            if (parameter.mSelectLessonListener.isLessonMode()) {
                toggleSelection(paper);
                parameter.mSelectLessonListener.confirmLesson(paper.toAgcSimpleLesson(), 0);
            } else {
                if (parameter.mClassGroupInfo != null) {
                    if (!TextUtils.isEmpty(parameter.eFrom) && (parameter.eFrom.equals("eFromZhibo") || parameter.eFrom.equals("eFromCustomSelect"))) {
                        selectPaperAsLesson(paper);
                    } else {
                        parameter.mSelectLessonListener.pickLessonType(paper.toAgcSimpleLesson(), SelectType.Def, 0, 0, (success) -> addSelected(paper, success));
                    }
                } else {
                    selectPaperAsLesson(paper);
                }
            }
        }
    }

    /**
     * The "eFromArea" origin shares the selection instead of closing. Otherwise the lesson
     * listener fills a fresh Intent, which is returned with RESULT_OK before the activity
     * finishes. That branch therefore requires mSelectLessonListener to be non-null.
     */
    public void finishWithLesson() {
        if (!TextUtils.isEmpty(parameter.eFrom) && parameter.eFrom.equals("eFromArea")) {
            shareSelectedPapers();
        } else {
            Intent retIntent = new Intent();
            parameter.mSelectLessonListener.finishWithResult(retIntent);
            getActivity().setResult(Activity.RESULT_OK, retIntent);
            getActivity().finish();
        }
    }

    /**
     * Selecting before finishing lets the listener hold the lesson before finishWithResult writes
     * it into the result intent.
     */
    private void selectPaperAsLesson(Paper paper) {
        parameter.mSelectLessonListener.selectLesson(paper.toAgcSimpleLesson(), 0);
        finishWithLesson();
    }

    /**
     * With a song library the story is loaded normally; otherwise it is loaded for editing. Both
     * use the no-record type and close the item popup when done.
     */
    private void openPaperStory(Paper paper) {
        if (AppContext.contentConfig.hasSongLibrary) {
            StoryLoader.StoryRequest request = new StoryLoader.StoryRequest(paper.toShare());
            StoryLoader.load(getActivity(), request, eLoadStoryType.noRecord, (s) -> finishAfterStory(s));
        } else {
            StoryLoader.StoryRequest request = new StoryLoader.StoryRequest(paper.toShare());
            StoryLoader.loadForEdit(getActivity(), request, eLoadStoryType.noRecord, (s) -> closeDialog(s));
        }

    }

    /**
     * Loads the paper as a preview. Its completion sets finished and closes any open item popup.
     */
    private void previewPaper(Paper paper) {
        StoryLoader.StoryRequest request = new StoryLoader.StoryRequest(paper.toShare());
        StoryLoader.loadForPreview(getActivity(), request, eLoadStoryType.noRecord, (s) -> onPreviewFinished(s));
    }

    private void onPreviewFinished(boolean result) {
        finished = true;
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    private void closeDialog(boolean success) {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    private void finishAfterStory(boolean result) {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }
    }

    /**
     * Teachers get a two-item popup menu anchored to the cell. Others get a function popup placed
     * at the cell's window position, sized 227 by 367 scaled units, with play, preview and edit
     * handlers. The preview and edit handlers may be null under the rules of
     * buildPlayClickListener and buildEditClickListener.
     */
    private void showItemMenu(final Paper paper, View cell, View v) {
        ClickTracker.onClick(v);

        if (AppContext.roles.isTeacher()) {
            showPopupMenu(paper, cell);
        } else {
            FunctionPopupBuilder builder = new FunctionPopupBuilder();
            // getLocationInWindow fills index 0 with x and index 1 with y, which position the
            // popup.
            int[] location = new int[2];
            cell.getLocationInWindow(location);
            popupDialog = builder.build(activity, R.layout.dialog_music_course_select_funtion, location[0], location[1], AppContext.runtime.screenAdapter.current().scaleWidth(227), AppContext.runtime.screenAdapter.current().scaleHeight(367), true, eAgcType.music_score, v1 -> onPlayPaperClick(paper, v1), buildPlayClickListener(paper), buildEditClickListener(paper));
            popupDialog.show();
        }

    }

    private void onPlayPaperClick(Paper paper, View view) {
        ClickTracker.onClick(view);

        openPaperStory(paper);
    }

    private void showPopupMenu(Paper paper, View v) {
        // The first item opens the story. The second, created unchecked, fetches the paper's
        // detail and goes to the practice upload or review flow.
        PopupMenuBuilder.create(getActivity())
                .add(PopupMenuBuilder.item(view -> onOpenClick(paper, view)))
                .add(PopupMenuBuilder.checkItem(false, view -> onShareClick(paper, view)))
                .show(v);
    }

    private void onOpenClick(Paper paper, View view) {
        ClickTracker.onClick(view);

        openPaperStory(paper);
    }

    /**
     * The loading dialog shown here is hidden in onAgcLoaded, whatever the outcome.
     */
    private void onShareClick(Paper paper, View view) {
        ClickTracker.onClick(view);

        showLoading();
        ServiceHub.agc.fetchAgcDetail(paper.contentId, paper.contentType, (role, e) -> onAgcLoaded(paper, role, e));
    }

    /**
     * Continues only when there is no exception and the response exists. role.content may still be
     * null, which openHomeworkForPaper treats as no existing homework. Every other case shows an
     * error.
     */
    private void onAgcLoaded(final Paper paper, AgcResponse role, Exception e) {
        hideLoading();
        if (e == null) {
            if (role != null) {
                openHomeworkForPaper(paper, role.content);
                return;
            }
        }

        ResponseChecker.showError(getActivity(), role, e);
    }

    /**
     * Four paths. Without existing content, it either downloads audio and records a new upload
     * (song library) or opens the creator for a practice item. With content, it either downloads
     * audio and opens a review with camera, or opens the review directly.
     */
    private void openHomeworkForPaper(Paper paper, SAgcContent homeworkAgc) {
        if (homeworkAgc == null) {
            if (AppContext.contentConfig.hasSongLibrary) {
                StoryLoader.StoryRequest request = new StoryLoader.StoryRequest(paper.toShare());
                this.requestSongFile(getActivity(), request, (musicZipPath) -> {
                    requestCameraForUpload(paper, musicZipPath);
                });
            } else {
                AgcRequestBuilder agcRequestBuilder = AgcRequestBuilder.create(paper.title, paper.contentId, paper.contentType, eAgcType.practice);
                agcRequestBuilder.content = homeworkAgc;
                CreateAgcActivity.launchWithCallback(getActivity(), new CreateAgcActivity.AgcRequest(agcRequestBuilder), SchoolCommonMusicSubview::ignoreCreated);
            }
        } else {
            if (AppContext.contentConfig.hasSongLibrary) {
                StoryLoader.StoryRequest request = new StoryLoader.StoryRequest(paper.toShare());
                this.requestSongFile(getActivity(), request, (musicZipPath) -> {
                    requestCameraForReview(homeworkAgc, paper, musicZipPath);
                });
            } else {
                CustomeHomeworkReviewActivity.launch(getActivity(), homeworkAgc.id, homeworkAgc.title, paper.contentId, paper.contentType, eAgcType.music_score, null, null, true);
            }
        }
    }


    /**
     * Asks for permissions through requestPermissionsOnce before any download. If they are
     * refused, the callback receives null.
     */
    public void requestSongFile(BaseActivity activity, StoryLoader.StoryRequest source, ResultCallback<String> callback) {
        PermissionHelper.instance.requestPermissionsOnce(activity, false, (ret) -> downloadLessonStory(activity, source, callback, ret));
    }

    /**
     * Shows a percent dialog while the lesson audio loads. The "downloadStroy" tag and 30000 are
     * passed to Downloader as given. On refusal the callback gets null if one was given.
     */
    private static void downloadLessonStory(BaseActivity activity, StoryLoader.StoryRequest source, ResultCallback<String> callback, boolean ret) {
        if (ret) {
            Downloader downloader = new Downloader(activity, "downloadStroy", 30000);
            final ShowPercentProgress progress = new ShowPercentProgress(activity);
            progress.show();
            AppContext.contentManager.loadLessonAudio(source.contentId, source.contentType, downloader, progress.getProgressListener(), (result, lesson) -> {
                onLessonDownloaded(progress, callback, result, lesson);
            });
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    /**
     * Hops to the main handler because the completion may arrive off the UI thread, and the next
     * step dismisses a dialog and runs UI callbacks. The result flag is not examined here.
     */
    private static void onLessonDownloaded(ShowPercentProgress progress, ResultCallback<String> callback, boolean result, final Lesson lesson) {
        AppContext.runtime.mainHandler.post(() -> fetchLessonAudio(progress, lesson, callback));
    }

    /**
     * Delivers the URL of the first audio item, or null when the lesson has no audio or an empty
     * item list. For example, a lesson with two items yields the first item's audioUrl. A null
     * callback is tolerated on every path.
     */
    private static void fetchLessonAudio(ShowPercentProgress progress, Lesson lesson, ResultCallback<String> callback) {
        progress.dismiss();
        if (lesson.hasAudio()) {
            if (lesson.getAgcAudioItems().size() > 0 && callback != null)
                callback.onResult(((AgcAudioItem) lesson.getAgcAudioItems().get(0)).audioUrl);
            else if (callback != null)
                callback.onResult(null);
        } else {
            if (callback != null)
                callback.onResult(null);
        }
    }

    /**
     * The downloaded audio path may be null, and it is forwarded as is to the review screen once
     * camera access is granted.
     */
    private void requestCameraForReview(SAgcContent agc, Paper paper, String musicFile) {
        PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, (result) -> openReviewAfterPermission(agc, paper, musicFile, result));
    }

    private void openReviewAfterPermission(SAgcContent agc, Paper paper, String musicFile, boolean result) {
        if (result) {
            CustomeHomeworkReviewActivity.launch(getActivity(), agc.id, agc.title, paper.contentId, paper.contentType, eAgcType.music_score, musicFile, paper.title, true);
        }
    }

    /**
     * Camera permission comes first. A refusal ends the upload flow silently in showUploadDialog.
     */
    private void requestCameraForUpload(Paper paper, String musicFile) {
        PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, (result) -> showUploadDialog(paper, musicFile, result));
    }

    /**
     * Opens the recorder with the paper's audio and title. The recorded file path then goes
     * through the song-name dialog in startCreateFromFile.
     */
    private void showUploadDialog(final Paper paper, final String musicFile, boolean granted) {
        if (granted) {
            CreateAgcActivity.CreateNewAgcParmeter param = new CreateAgcActivity.CreateNewAgcParmeter(false, null, ResourceUtil.getString(R.string.title_upload_music), false, eAgcType.music_score);
            CustomAgcMediaPicker mediaPicker = new CustomAgcMediaPicker();
            mediaPicker.openRecorder(getActivity(), param, (missionPath) -> {
                startCreateFromFile(paper, musicFile, missionPath);
            }, musicFile, paper.title);
        }
    }

    private static void ignoreCreated(boolean result) {
    }

    /**
     * The name dialog receives the recorded path, and its answer drives createVideoHomework.
     */
    private void startCreateFromFile(Paper paper, String musicFile, String missionPath) {
        if (pendingCreator == null) {
            pendingCreator = new SongNameDialogHelper();
        }

        pendingCreator.showDialog(missionPath, (result, name) -> {
            createVideoHomework(paper, musicFile, missionPath, result, name);
        });
    }

    /**
     * Builds a practice request that carries the source audio and paper title, with content made
     * from the recorded video and the entered name. The creator's callback is ignored.
     */
    private void createVideoHomework(Paper paper, String musicFile, String missionPath, Boolean updateSong, String name) {
        String title = paper.title;
        AgcRequestBuilder agcRequestBuilder = AgcRequestBuilder.createWithSource(title, paper.contentId, paper.contentType, eAgcType.practice, true, musicFile, paper.title);
        agcRequestBuilder.content = SAgcContent.createVideoAgc(missionPath, name);
        CreateAgcActivity.AgcRequest request = new CreateAgcActivity.AgcRequest(agcRequestBuilder);
        CreateAgcActivity.launchWithCallback(getActivity(), request, (result) -> ignoreVideoCreated(result));
    }

    /**
     * Reloads unconditionally, so a refresh before initView would fail on a null gridPager.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        gridPager.reload();
    }

    /**
     * Disabled cells never get a menu. Otherwise the paper must be a plain paper outside lesson
     * picking with some action available, and either in a class, without a song library, or viewed
     * by a non-teacher. For example, a teacher with a song library outside a class gets no menu.
     */
    private boolean isSelectable(PaperCellHolder cell, Paper paper) {
        if (cell.isDisabled())
            return false;
        return parameter.mSelectLessonListener == null && !paper.isCoursewareGroup() && !paper.isFolder() && canSelectPaper(paper) && (parameter.mClassGroupInfo != null || !AppContext.contentConfig.hasSongLibrary || !AppContext.roles.isTeacher());
    }


    /**
     * True when an edit or preview action exists, or when a teacher in a class has a personal
     * material library configured.
     */
    private boolean canSelectPaper(Paper paper) {
        return buildEditClickListener(paper) != null || buildPlayClickListener(paper) != null || (AppContext.contentConfig.myMaterialLibrary != null && parameter.mClassGroupInfo != null && AppContext.roles.isTeacher());
    }

    /**
     * Returns a listener only outside a class, in own-upload view, for a user who can edit and
     * owns the paper. The ownership check compares user ids with equals.
     */
    private View.OnClickListener buildEditClickListener(Paper paper) {
        View.OnClickListener editClick = v -> onPaperActionClick(paper, v);
        if (parameter.mClassGroupInfo != null)
            return null;
        if (parameter.isShowMyUpload && AppContext.roles.canEdit()) {
            if (paper.user.userId.equals(AppContext.roles.currentUser.userId)) {
                return editClick;
            }
        }
        return null;
    }

    /**
     * A song library disables preview entirely. Otherwise only users who can edit get it.
     */
    private View.OnClickListener buildPlayClickListener(Paper paper) {
        View.OnClickListener playClick = v -> onPaperPreviewClick(paper, v);
        if (AppContext.contentConfig.hasSongLibrary) {
            return null;
        }
        if (AppContext.roles.canEdit()) {
            return playClick;
        }
        return null;
    }

    private void onPaperPreviewClick(Paper paper, View v) {
        ClickTracker.onClick(v);

        previewPaper(paper);
    }

    /**
     * With a song library, edit means re-recording through the song picker. Without one, it opens
     * the creator seeded from the paper.
     */
    private void onPaperActionClick(Paper paper, View v) {
        ClickTracker.onClick(v);

        if (AppContext.contentConfig.hasSongLibrary) {
            showSongPicker(true, paper);
        } else {
            createAgcFromPaper(paper);
        }
    }

    /**
     * The listener is replaced on every call, so it captures this call's isEdit flag and selected
     * paper. Close and cancel only dismiss the item popup.
     */
    private void showSongPicker(boolean isEdit, Paper selected) {
        if (songPicker == null) {
            List<SongModel> musicList = MediaPicker.getInstance().getSongList(getActivity());
            songPicker = new SongPickerDialog(getActivity(), musicList);
        }
        songPicker.setListener(new SongPickerDialog.Listener() {
            @Override
            public void onSongPicked(SongModel song) {
                // A song whose local file no longer exists is ignored silently and the picker
                // stays as it is.
                if (!new File(song.getFileUrl()).exists()) {
                    return;
                }
                // A null selection, as from onCreateClick, builds fresh audio-only content titled
                // after the song. Otherwise the paper's content is fetched first.
                if (selected == null) {
                    SAgcContent agcContent = new SAgcContent();
                    agcContent.pages = new SContentPage().createOnlyAudio(song.getFileUrl());
                    agcContent.title = song.getTitle();
                    openDoTask(isEdit, selected, agcContent, song);
                } else {
                    ServiceHub.agc.fetchAgc(selected.contentType, selected.contentId, (result, ex) -> onContentLoaded(isEdit, selected, song, result, ex));

                }
            }

            @Override
            public void onClose() {
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
            }
        });
        songPicker.show();
    }

    /**
     * Shows the error and stops when the fetch failed or returned nothing. Otherwise it continues
     * with the fetched content.
     */
    private void onContentLoaded(boolean isEdit, Paper selected, SongModel song, AgcResponse result, Exception ex) {
        if (ex != null || result == null) {
            ResponseChecker.showError(getActivity(), result, ex);
            return;
        }
        openDoTask(isEdit, selected, result.content, song);
    }

    /**
     * The song is registered as both media and a page-audio file at index 0, and prepare runs
     * before showing. The second callback reopens the song picker so the user can choose another
     * song.
     */
    private void openDoTask(boolean isEdit, Paper selected, SAgcContent content, SongModel song) {
        DoTaskDialog dialog = DoTaskDialog.create(false, content, eContentType.Agc, getActivity());
        dialog.addMedia(0, CommonUtils.toUri(song.getFileUrl()));
        dialog.addFile(0, eFileType.PageAudio, song.getFileUrl());
        dialog.prepare();
        dialog.showWithCallbacks(false, eAgcType.music_score, loadingDialog, getActivity(), song.getTitle(), (result, id) -> onSaveResult(isEdit, result, id), this::showPicker);
    }

    private void showPicker() {
        if (songPicker != null) {
            songPicker.show();
        }
    }

    /**
     * Acts only when the save succeeded and produced an id. The toast wording depends on isEdit.
     * Posting event 27 makes initView's listener reload the grid.
     */
    private void onSaveResult(boolean isEdit, boolean result, String contentId) {
        if (result && contentId != null) {
            if (popupDialog != null) {
                popupDialog.dismiss();
            }
            if (isEdit) {
                showMessage(ResourceUtil.getString(R.string.message_tst_successfully_modified));
            } else {
                showMessage(ResourceUtil.getString(R.string.message_tst_save_success));
            }
            AppContext.contentManager.markSaved(contentId, eContentType.Agc);
            AppContext.runtime.eventBus.post(27, null);
        }
    }

    // item模式顶部按钮事件
    public void onSearchButtonClick(final ColorFiltButton btn, FinishCallback callback) {
        if (!inSelectMode) { // 正常模式下,点击搜索
            showSearchInput(btn, callback);
        } else {
            cancelSearch(btn, callback);
        }
    }

    // 选择模式下点击下方按钮事件
    public void bottomAction() {
        switch (viewMode) {
            case 2: {
                submitSelection();
                break;
            }
            case 5: {
                shareCourseware();
                break;
            }
            default: {
                break;
            }

        }
    }

    /**
     * Clears the cache first. Students may create only while the loaded item count is below the
     * limit; for example, with a limit of 10 and 10 items loaded, they get a toast instead. Others
     * get the song picker when a material library is ready, otherwise the create-type dialog.
     */
    public void onCreateClick() {
        boolean isStudentMode = AppContext.isStudentMode();
        AppContext.cacheManager.clear();
        if (isStudentMode) {
            if (gridPager.getCount() < AppContext.limits.maxCreatCount) {
                // This local shadows the parameter field only inside this branch.
                CreateAgcActivity.CreateNewAgcParmeter parameter = new CreateAgcActivity.CreateNewAgcParmeter(false, null, "", false, null);
                CreateAgcActivity.startCreate(activity, null, parameter, null);
            } else {
                showToast(R.string.description_tst_creation_count_reach_the_upper_limit);
            }
        } else {
            MaterialLibrary myMaterialLibrary = AppContext.contentConfig.myMaterialLibrary;
            if (myMaterialLibrary != null && myMaterialLibrary.isReady()) {
                showSongPicker(false, null);
            } else {
                showCreateTypeDialog();
            }
        }

    }

    // 检索模式
    private void showSearchInput(ColorFiltButton btn, FinishCallback callback) {
        // The keyword is passed on as entered, without checks.
        final InputDialog dialog = new InputDialog(getActivity(), ResourceUtil.getString(R.string.button_s_suo), "", ResourceUtil.getString(R.string.message_tst_input_name), input -> onSearchKeywordEntered(btn, callback, input));
        dialog.show();
    }

    /**
     * The keyword is stored before reloadGrid so the next loadPage call already filters with it.
     * The button then switches to its cancel label and the caller learns that search is active.
     */
    private void onSearchKeywordEntered(ColorFiltButton btn, FinishCallback callback, String input) {
        searchKeyword = input;
        inSelectMode = true;
        ResourceUtil.setButtonText(btn, R.string.button_q_xiao);

        reloadGrid();
        btn.resetState();
        callback.onFinish(inSelectMode);
    }

    /**
     * A null button is tolerated, but the callback is always invoked, so it must be non-null.
     */
    private void cancelSearch(ColorFiltButton btn, FinishCallback callback) {
        searchKeyword = null;
        inSelectMode = false;
        if (btn != null) {
            ResourceUtil.setButtonText(btn, R.string.button_s_suo);
            btn.resetState();
        }

        reloadGrid();
        callback.onFinish(inSelectMode);
    }

    /**
     * Uses the adapter's refresh, unlike the reload used by most other paths, and does nothing
     * before initView.
     */
    private void reloadGrid() {
        if (gridPager != null) {
            gridPager.refresh();
        }
    }

    // items 操作模式

    public void setViewMode(int viewMode) {
        if (gridPager != null) {
            this.viewMode = viewMode;
            boolean hasData;
            if (viewMode == 0) {
                selectedPapers.clear();
            } else if (viewMode == 5) {
                hasData = hasNonFolderItem();
                if (!hasData) {
                    ToastUtils.showRes(getActivity(), R.string.message_tst_no_movable_musicscore);
                }
            }
            gridPager.notifyDataSetChanged();
        }
    }

    @Override
    public Class<?> getCellClass() {
        return PaperCellHolder.class;
    }

    @Override
    public View createCellView(ViewGroup parent) {
        return new PaperCellHolder(R.drawable.ls_book_default).createView(getContext(), parent);
    }

    /**
     * Left empty: cell visibility is fully handled in bindPaperCell.
     */
    @Override
    public void setCellVisible(View view, boolean visible) {

    }

    public int getViewMode() {
        return viewMode;
    }

    public boolean isSelecting() {
        return inSelectMode;
    }


    /**
     * With an empty selection it only shows a toast. Otherwise it sends one entry per selected
     * paper, in list order, to the configured category.
     */
    public void shareSelectedPapers() {
        if (selectedPapers.size() == 0) {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_please_select_content));
        } else {
            List<ShareParamter> shareContents = new ArrayList<>();
            for (int i = 0; i < selectedPapers.size(); i++) {
                shareContents.add(new ShareParamter(selectedPapers.get(i).contentId, selectedPapers.get(i).title, selectedPapers.get(i).contentType));
            }
            ShareParamterSender shareParamterSender = new ShareParamterSender(shareContents);
            shareParamterSender.send(parameter.categoryId);
        }
    }

    /**
     * Opens the creator for a music score seeded from the paper's content. Its completion closes
     * any open item popup.
     */
    private void createAgcFromPaper(Paper paper) {

        CreateAgcActivity.AgcRequest agcRequest = new CreateAgcActivity.AgcRequest(paper.contentId, eAgcType.music_score, paper.contentType);
        CreateAgcActivity.launchWithTitle(getActivity(), agcRequest, paper.title, (s) -> closeDialog(s));
    }

    /**
     * Converts each selected paper into a courseware entry. The selection is cleared and the grid
     * reloaded only when the share helper reports success.
     */
    private void shareCourseware() {
        if (selectedPapers.size() > 0) {
            List<SCoursewares> selectedCoursewares = new ArrayList<>();
            for (Paper paper : selectedPapers) {
                selectedCoursewares.add(new SCoursewares().fromPaper(paper));
            }
            new CoursewareShareHelper().share(activity, "", selectedCoursewares, false, this::clearSelectionIfConfirmed, eCategoryType.music_inst_all, isShowMyUpload());
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_please_select_content));
        }
    }


    private void clearSelectionIfConfirmed(boolean result) {
        if (result) {
            selectedPapers.clear();
            reloadGrid();
        }
    }

    /**
     * A single plain paper goes through the single-item share, using the folder type that matches
     * the upload view. Everything else, including a lone folder, goes through the multi-item
     * share. Forwarding is enabled when read content or all content is available.
     */
    private void submitSelection() {
        boolean supportForwardToWechat = AppContext.contentConfig.hasReadContent() || AppContext.contentConfig.hasAllContent;
        if (selectedPapers.size() > 0) {
            if (selectedPapers.size() == 1) {
                Paper paper = selectedPapers.get(0);
                if (!paper.isFolder() && !paper.isCoursewareGroup()) {
                    ShareAgcHelper.shareSingle(getActivity(), paper.user.nickname, paper.contentType, paper.contentId, paper.title, paper.snapshotUrl, false, true, AppContext.contentConfig.isHasAchievement(), paper.hasVideo, true, supportForwardToWechat, eAgcType.music_score, paper.contentType != eContentType.AgcShow, isShowMyUpload(), isShowMyUpload() ? eShareGroupType.myFolder : eShareGroupType.schoolFolder);
                    return;
                }
            }

            // For example, [folder, paper] leaves allGroup false, so the two content flags passed
            // to shareMulti are true. An all-folder selection passes them as false.
            boolean allGroup = true;
            for (Paper paper : selectedPapers) {
                if (!paper.isFolder() && !paper.isCoursewareGroup()) {
                    allGroup = false;
                    break;
                }
            }
            ShareAgcHelper.shareMulti(getActivity(), eContentType.Agc, selectedPapers, true, !allGroup, !allGroup, supportForwardToWechat, eAgcType.music_score, isShowMyUpload());
        } else {
            ToastUtils.show(getActivity(), ResourceUtil.getString(R.string.description_please_select_content));
        }
    }

    /**
     * Scans only the items the adapter has loaded so far, so unloaded pages are not considered.
     */
    private boolean hasNonFolderItem() {
        boolean ret = false;
        if (gridPager != null) {
            List<Paper> papers = gridPager.getItems();
            for (Paper paper : papers) {
                if (!paper.isFolder() && !paper.isCoursewareGroup()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }


    private void showSortNumberDialog(Paper paper) {
        // Integer.valueOf needs sortWeight to be a decimal integer string, or it throws before the
        // dialog opens.
        InputDialog updateNumberDialog = new InputDialog(getActivity(), ResourceUtil.getString(R.string.button_p_xu), "", String.format(ResourceUtil.getString(R.string.message_dia_show_current_num_input_new_num_enq_d), Integer.valueOf(paper.sortWeight)), input -> onSortNumberEntered(paper, input));
        updateNumberDialog.show();
    }

    private void onSortNumberEntered(Paper paper, String input) {
        // Rejects null, non-numeric text after trimming, and values of zero or less. For example,
        // " 3 " passes while "0" and "-2" show the serial-number toast.
        if (input == null || !NumberUtils.isNumeric(input.trim()) || Integer.parseInt(input.trim()) <= 0) {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_input_right_serial_num), Toast.LENGTH_SHORT).show();
        } else {
            // The class context uses the group endpoint with the share id. Own uploads update by
            // share id, and school papers update by content id and type.
            if (parameter.mClassGroupInfo != null) {
                ServiceHub.groupService.updateSerialNumber(parameter.mClassGroupInfo.id, paper.shareId, input, eQueryMeidaType.show_music, this::onSortFailedAgain);
            } else {
                if (isShowMyUpload()) {
                    ServiceHub.paperService.updateSerialByShare(paper.shareId, input, this::onSortFailedFinal);
                } else {
                    ServiceHub.paperService.updateSerial(paper.contentId, paper.contentType, input, eCategoryType.music_inst_all, this::onSortFailed);
                }

            }
        }
    }

    /**
     * Reloads on a passing check, otherwise shows the retry toast. The other two sort handlers
     * below do exactly the same.
     */
    private void onSortFailed(ServiceResponse role, Exception e) {
        if (ResponseChecker.check(getActivity(), role, e, ResourceUtil.getString(R.string.description_p_xu))) {
            gridPager.reload();
        } else {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSortFailedFinal(ServiceResponse role, Exception e) {
        if (ResponseChecker.check(getActivity(), role, e, ResourceUtil.getString(R.string.description_p_xu))) {
            gridPager.reload();
        } else {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again), Toast.LENGTH_SHORT).show();
        }
    }

    private void onSortFailedAgain(ServiceResponse role, Exception e) {
        if (ResponseChecker.check(getActivity(), role, e, ResourceUtil.getString(R.string.description_p_xu))) {
            gridPager.reload();
        } else {
            ToastUtils.makeText(getActivity(), ResourceUtil.getString(R.string.message_tst_sort_fail_again), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers picture, camera and drawing sources, all feeding the same music-score creation
     * parameters. The dialog cannot be cancelled, and its title is set after show.
     */
    private void showCreateTypeDialog() {
        CreateAgcActivity.CreateNewAgcParmeter parmeter = new CreateAgcActivity.CreateNewAgcParmeter(false, null, ResourceUtil.getString(R.string.title_upload_music), false, eAgcType.music_score);

        CreateTypeDialog createTypeDialog = new CreateTypeDialog(getActivity(), AppContext.runtime.screenAdapter.current().scaleWidth(676));
        createTypeDialog.setHeader(ResourceUtil.getString(R.string.description_hbms))
                .addOption(R.string.description_t_pian, R.drawable.kjlx_tp, view -> onPhotoPickClick(parmeter, view))
                .addOption(R.string.description_p_zhao, R.drawable.kjlx_ps, view -> onCameraClick(parmeter, view))
                .addOption(R.string.description_h_ban, R.drawable.kjlx_hb, view -> onDrawingClick(parmeter, view))
                .cancelable(false);
        createTypeDialog.show();
        createTypeDialog.setTitle(ResourceUtil.getString(R.string.title_select_music_image));
    }

    private void onCameraClick(final CreateAgcActivity.CreateNewAgcParmeter param, View v) {
        ClickTracker.onClick(v);

        // Capture starts only after camera permission is granted. A refusal ends the flow
        // silently.
        PermissionHelper.instance.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, (allow) -> onCameraPermissionResult(param, allow));
    }

    private void onCameraPermissionResult(CreateAgcActivity.CreateNewAgcParmeter param, boolean allow) {
        if (allow) {
            MediaPicker.getInstance().captureImage(getActivity(), (path) -> onPhotoPathPicked(param, path));
        }
    }

    private void onPhotoPathPicked(CreateAgcActivity.CreateNewAgcParmeter param, String path) {

        // An empty or null path means no photo was taken, so nothing is created.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        List<String> paths = new ArrayList<>();
        paths.add(path);
        CreateAgcActivity.startCreate(getActivity(), new SAgcContent().createPhotoAgc(paths), param, null);
    }

    private void onDrawingClick(final CreateAgcActivity.CreateNewAgcParmeter param, View v) {
        ClickTracker.onClick(v);


        // Starts the drawing board with an empty result. onDrawingCreated continues only if a
        // drawing comes back.
        DrawingBoardActivity.launchForResult(getActivity(), new DrawingResult(null, null), (requestCode, result) -> onDrawingCreated(param, requestCode, result));
    }

    private void onDrawingCreated(CreateAgcActivity.CreateNewAgcParmeter param, int requestCode, DrawingResult result) {
        // The drawing's data, thumbnail and image path become the new content. A null result, such
        // as an abandoned board, creates nothing.
        if (result != null) {
            List<String> paths = new ArrayList<>();
            paths.add(result.imagePath);
            CreateAgcActivity.startCreate(getActivity(), new SAgcContent().createDrawAgc(result.data, result.thumbnail, result.imagePath), param, null);
        }
    }

    private static void ignoreVideoCreated(boolean result) {
        //创建成功后回调不需要操作
    }

    private void onPhotoPickClick(final CreateAgcActivity.CreateNewAgcParmeter param, View v) {
        ClickTracker.onClick(v);

        // Integer.MAX_VALUE as the limit leaves the number of pictured images effectively
        // uncapped.
        MediaPicker.getInstance().filter(MediaPicker.imageFilter()).limit(Integer.MAX_VALUE).pick(getActivity(), (medias) -> onPhotosSelected(param, medias));
    }

    private void onPhotosSelected(final CreateAgcActivity.CreateNewAgcParmeter param, List<String> paths) {
        // A null or empty pick creates nothing. Otherwise all chosen paths become one photo item.
        if (paths == null || paths.size() == 0) {
            return;
        }
        CreateAgcActivity.startCreate(getActivity(), new SAgcContent().createPhotoAgc(paths), param, null);
    }
}
