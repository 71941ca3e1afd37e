/*
 * Shows a paged grid of lessons and lets the user pick one or several to hand back to a
 * SelectionListener. Pages come from a supplied PagedSource, a search across a media item when the
 * chapter is the all-categories id, or a chapter's lesson list. PagingGridAdapter calls
 * requestPage, handleLessonResponse delivers each page and then reconciles selectedIds with the
 * selector's own record, and bindCell draws check marks from selectedIds. Taps go through
 * tryOpenLesson to the selector, whose callbacks toggle, add or finish. onCreate builds the
 * headers and adapter, so it must run before the other UI methods, and setSelectionGate must be
 * called before it whenever the confirm buttons get created.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.SearchableListFragment;
import tabs.SimpleTitleHeader;
import tabs.TitleHeader;

import app.common.ToastUtils;

import cell.CellHolder;
import lessoncell.LessonCellHolder;
import lock.LessonLockUtil;
import selection.SelectionListener;
import selection.ShareListener;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.CheckedPagesMapExpress;
import com.quanevan.service.media.model.SLessonMapExpress;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.SimpleLessonResponse;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.media.model.eVoiceAssessType;
import com.quanevan.service.media.model.gson.eActiveOrigin;
import com.quanevan.service.social.model.PaidBookTypeConstant;
import com.quanevan.service.social.model.Paper;
import com.quanevan.service.social.model.SAgcAttach;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.service.social.model.eShowType;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.SearchInputDialog;
import com.quanevan.tyty.common.model.PageCallback;
import com.quanevan.tyty.common.model.SpeedDialog;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.SettingsCache;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.SelectContent;
import com.quanevan.tyty.inst.ui.select.media.iListener.SelectType;
import com.quanevan.tyty.inst.ui.select.media.iListener.eShowSelectType;
import com.quanevan.tyty.inst.ui.select.media.subview.LiveContentSubview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import tracking.ClickTracker;
import listener.TraceStatusPopup;
import resources.ResourceUtil;

/**
 * Acts as the adapter's page loader and cell factory, so the adapter drives createCell, bindCell
 * and requestPage on it.
 */
public class SelectLessonsFragment
        extends SearchableListFragment
        implements
        TraceStatusPopup,
        UserSelectable<SSimpleLesson>,
        PageLoader<SSimpleLesson> {
    private TextView searchButton2;
    /**
     * Created in onCreate with a page size of 20, and null before that.
     */
    public PagingGridAdapter<SSimpleLesson, GridView> pagingAdapter;

    private eShowType showType = eShowType.eNormal;
    private String searchKeyword;
    private final String headerTitle;
    private final SelectionListener selector;
    /**
     * When non-null, it takes over loading, the header title, the search hint and the empty
     * message from the chapter and network path.
     */
    public PagedSource<SSimpleLesson> lessonSource;
    /**
     * True while a keyword search is active, so the search icon acts as a cancel button.
     */
    private boolean searching = false;
    private eVoiceAssessType voiceAssessType;
    private eShowSelectType showSelectType;
    private boolean showCheckbox;
    /**
     * Offset added to every cell position before it reaches the selector, so positions count from
     * the chapter's start rather than from zero.
     */
    private int baseIndex;
    /**
     * While true, each page arriving in handleLessonResponse is added to the selection as well as
     * shown.
     */
    private boolean selectAllMode;
    private ColorFiltButton confirmButton;
    /**
     * Set only when the selector is a SelectBookCreateHomework, and homeworkParameter is non-null
     * only then.
     */
    private boolean homeworkMode = false;
    private eActiveOrigin activeOrigin;
    /**
     * Computed in onCreate from the task type and the selector's direct mode, and it gates the
     * page-assignment button and the media checks in tryOpenLesson.
     */
    private boolean pageAssignMode = false;
    private SelectBookCreateHomework.Parameter homeworkParameter;
    /**
     * Ids drawn as checked by bindCell, kept in step with the selector by toggleLesson,
     * refreshSelection and the select-all helpers.
     */
    private final List<String> selectedIds = new ArrayList<>();
    private ShareListener selectListener;
    private ColorFiltButton addPagesButton;
    private eBookType bookType;
    private eTaskType taskType;
    private ColorFiltButton selectAllButton;
    /**
     * Null, the all-categories id, or a real chapter id, and each one picks a different branch in
     * requestPage.
     */
    private final String chapterId;
    private String mediaId;
    /**
     * Read by refreshButtons with no null check, so it must be set before any confirm button
     * exists.
     */
    private SelectionGate selectionGate;

    /**
     * Decides whether the confirm and page-assignment buttons accept clicks.
     */
    public static interface SelectionGate {
        boolean isSubmittable();
    }

    @Override
    public Class<?> getCellClass() {
        return LessonCellHolder.class;
    }

    /**
     * Builds a portrait cell in a dialog and the select-lesson layout otherwise, and returns null
     * after logging if creation throws.
     */
    @Override
    public View createCell(ViewGroup g) {
        try {
            if (isDialog) {
                return LessonCellHolder.createPortrait(getViewContext(), g, isDialog);
            } else {
                return LessonCellHolder.create(getViewContext(), g, R.layout.grid_cell_select_lesson);
            }
        } catch (Exception e) {
            LSLogUtils.logError(e);
        }
        return null;
    }

    /**
     * Cells whose tag is not a CellHolder are left unchanged.
     */
    @Override
    public void setCellVisible(View cellView, boolean visible) {
        if (cellView.getTag() instanceof CellHolder) {
            CellHolder tag = (CellHolder) cellView.getTag();
            tag.setVisible(visible);
        }
    }

    /**
     * Builds the headers, optional buttons and adapter in that order, because the button wiring
     * needs the headers and the adapter needs the refresh view.
     */
    @Override
    protected void onCreate() {
        super.onCreate();

        // Existing EduLesson attachments with a content id are pre-checked when deduplication is
        // enabled, so they show as selected before the user touches them.
        if (selector instanceof SelectBookCreateHomework) {
            homeworkParameter = ((SelectBookCreateHomework) selector).getParameter();
            homeworkMode = true;
            if (homeworkParameter.sAgcAttacheList != null && homeworkParameter.isSupportDeduplication) {
                for (SAgcAttach sAgcAttach : homeworkParameter.sAgcAttacheList) {
                    if (!TextUtils.isEmpty(sAgcAttach.contentId) && sAgcAttach.contentType == eContentType.EduLesson) {
                        selectedIds.add(sAgcAttach.contentId);
                    }
                }
            }

        }

        // Title precedence is the source title, then the dialog's default title, then an empty
        // string.
        TitleHeader mainHeader = new SimpleTitleHeader(lessonSource != null ? lessonSource.getTitle() : (isDialog ? ResourceUtil.getString(R.string.title_xzkw) : ""), false, isDialog);
        setMainHeader(mainHeader);

        TitleHeader secondaryHeader = null;
        if (!isDialog) {
            secondaryHeader = new SimpleTitleHeader(headerTitle, R.layout.header_title_secondary);
            addSecondaryHeader(secondaryHeader);
        }

        // Page assignment applies only to homework whose task is record, read or listen, and only
        // when the selector is not in direct mode.
        pageAssignMode = homeworkMode && ((taskType == eTaskType.record || taskType == eTaskType.read || taskType == eTaskType.listen) && !selector.isDirectMode());

        // In a dialog the search icon goes in the main header, and otherwise in the secondary
        // header, where it is made INVISIBLE for the all-categories chapter so the header keeps
        // its layout space.
        if (isDialog) {
            searchButton2 = mainHeader.addSearchIcon(R.drawable.icon_search_dialog_portrait);
        } else if(secondaryHeader != null) {
            searchButton2 = secondaryHeader.addIconButton(R.drawable.ls_new_style_search_btn, 54, 54);
            if ("all_category_id".equals(chapterId)) {
                searchButton2.setVisibility(View.INVISIBLE);
            }
        }
        searchButton2.setOnClickListener(this::onSearchClick);

        // && binds tighter than ||, so select-all appears when the selector allows it, or for a
        // multiple-choice, non-direct homework selector.
        if (selector.canSelectAll() || selector.isMultipleChoice() && !selector.isDirectMode() && selector instanceof SelectBookCreateHomework) {
            if (isDialog) {
                selectAllButton = mainHeader.addTextButton(ResourceUtil.getString(R.string.button_all_selected));
            } else if (secondaryHeader != null) {
                selectAllButton = secondaryHeader.addSizedTextButton(ResourceUtil.getString(R.string.button_all_selected), 16);
            }
            selectAllButton.setOnClickListener(this::onSelectAllClick);
        }

        // Multiple choice outside direct mode needs explicit confirmation, so both buttons are
        // added, and refreshButtons runs once confirmButton exists to set their first enabled
        // state.
        if (selector.isMultipleChoice() && !selector.isDirectMode()) {
            addPagesButton = mainHeader.addWidthButton(ResourceUtil.getString(R.string.button_fybz), R.dimen.spinner_5_length_w);
            addPagesButton.setOnClickListener(this::onConfirmPages);

            confirmButton = mainHeader.addStyledButton(ResourceUtil.getString(R.string.button_sure_add), R.drawable.bg_button_common, R.color.ls_color_white);
            refreshButtons();
            confirmButton.setOnClickListener(this::onAddClick);
        }

        PullToRefreshGridView refreshGrid;
        // The 38-unit vertical spacing is scaled to the screen and applied only outside dialogs.
        refreshGrid = (PullToRefreshGridView) createRefreshView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);
        if(!isDialog) {
            refreshGrid.getRefreshableView().setVerticalSpacing(AppContext.instance.screen.getAdapter().scale(38));
        }

        // A page size of 20 means requestPage is asked for 20 lessons at a time.
        pagingAdapter = new PagingGridAdapter<>(getBaseActivity(), this, this, refreshGrid, 20);

        // A supplied source gets the "no paper" message, and a chapter listing gets the "no
        // content for this category" message.
        if (lessonSource != null) {
            pagingAdapter.setEmptyView(R.drawable.ls_default_teaching_material_icon, ResourceUtil.getString(R.string.nodata_message_header_no_paper_yet), "");
        } else {
            pagingAdapter.setEmptyViewRes(R.drawable.ls_default_teaching_material_icon, R.string.nodata_message_header_no_content_for_this_category);
        }

        pagingAdapter.setOnItemClick(this::tryOpenLesson);
        pagingAdapter.start();

        // The two event ids are bound to finishing with the current selection and to reloading all
        // pages.
        registerEvent(71, this::onFinishRequested);
        registerEvent(176, this::onRefreshRequested);
        // Checkboxes are shown when sharing or when several lessons can be picked
        showCheckbox = (selectListener != null && selectListener.isShareMode()) || selector.isMultipleChoice();
    }

    private void onFinishRequested(int i, Object o) {
        finishWithResult();
    }

    private void onRefreshRequested(int i, Object o) {
        pagingAdapter.reload();
    }

    /**
     * In page-assign homework both buttons show and their states are refreshed on every show,
     * because the selection may have changed on the page screen. Otherwise only the confirm button
     * shows.
     */
    @Override
    public void onShow(boolean isFirst) {
        super.onShow(isFirst);

        if (addPagesButton != null && confirmButton != null) {
            if (homeworkMode && pageAssignMode) {
                addPagesButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                refreshButtons();
                updateSelectAllState();
            } else {
                addPagesButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The three check-mark blocks run in sequence, so a later matching block overrides an earlier
     * one. Example: in share mode in a dialog, a selected cell first gets the send icon and then
     * the plus icon.
     */
    @Override
    public void bindCell(int i, View cell, SSimpleLesson lesson) {
        Object tag = cell.getTag();

        if (tag instanceof LessonCellHolder) {
            final LessonCellHolder gridViewHolder = (LessonCellHolder) tag;

            // A page size of zero leaves the holder's default size.
            if (lessonSource != null && lessonSource.getPageSize() != 0) {
                gridViewHolder.applySize(lessonSource.getPageSize());
            }

            View container = cell.findViewById(R.id.sl_contaner);
            if (container != null) {
                // Tapping the cell body goes through the same tryOpenLesson checks as an adapter
                // item click.
                container.setOnClickListener(v -> onItemClickAlt(i, lesson, v));
            }

            // The related-lock badge and its click are wired only for lessons that have related
            // content.
            if (lesson.hasRelated) {
                gridViewHolder.setRelatedLocked(lesson.isRelatedLock);
                gridViewHolder.relatedView.setOnClickListener(v -> onLockedClick(lesson, v));
            }

            // INVISIBLE rather than GONE keeps the layout stable. Tapping the lock runs
            // tryOpenLesson, which opens the lock dialog for a locked lesson.
            gridViewHolder.lockView.setVisibility(lesson.isLock ? View.VISIBLE : View.INVISIBLE);
            gridViewHolder.lockView.setOnClickListener(v -> onItemClick(i, lesson, v));

            gridViewHolder.bindAssess(lesson, voiceAssessType);
            // The primary style wins when both apply, and neither is bound when both checks are
            // false.
            if (SelectBookActivity_H.showsPrimaryInfo(showSelectType, gridViewHolder.styleFlag)) {
                gridViewHolder.bindPrimaryStyle(lesson);
            } else if (SelectBookActivity_H.showsSecondaryInfo(showSelectType, gridViewHolder.styleFlag)) {
                gridViewHolder.bindSecondaryStyle(lesson);
            }

            gridViewHolder.loadSnapshot(lesson.snapshotUrl);

            gridViewHolder.titleView.setText(lesson.title);

            // Unselected cells hide the mark in a dialog, and elsewhere show an empty box only
            // when checkboxes are enabled.
            if (selectedIds.contains(lesson.getID())) {
                gridViewHolder.checkView.setVisibility(View.VISIBLE);
                ResourceUtil.setImage(gridViewHolder.checkView, isDialog ? R.drawable.ls_icon_send : R.drawable.ls_cell_theme_new_selected);
            } else {

                if (isDialog) {
                    gridViewHolder.checkView.setVisibility(View.INVISIBLE);
                } else {
                    gridViewHolder.checkView.setVisibility(showCheckbox ? View.VISIBLE : View.INVISIBLE);
                    ResourceUtil.setImage(gridViewHolder.checkView, R.drawable.ls_cell_theme_new_normal);
                }
            }

            if (showType == eShowType.eShare) {
                if (selectedIds.contains(lesson.getID())) {
                    ResourceUtil.setImage(gridViewHolder.checkView, isDialog ? R.drawable.ls_plus_btn : R.drawable.ls_cell_theme_new_selected);
                    gridViewHolder.checkView.setVisibility(View.VISIBLE);
                } else {
                    if (isDialog) {
                        gridViewHolder.checkView.setVisibility(View.INVISIBLE);
                    } else {
                        gridViewHolder.checkView.setVisibility(showCheckbox ? View.VISIBLE : View.INVISIBLE);
                        ResourceUtil.setImage(gridViewHolder.checkView, R.drawable.ls_cell_theme_new_normal);
                    }
                }
            }

            // Serial, auto-ordered homework redraws the marks with the default icons, undoing any
            // share-mode icons.
            if (homeworkParameter != null && homeworkParameter.dorreDexType == eDorredexType.serial && homeworkParameter.IsAuto) {
                if (selectedIds.contains(lesson.getID())) {
                    gridViewHolder.checkView.setVisibility(View.VISIBLE);
                    ResourceUtil.setImage(gridViewHolder.checkView, isDialog ? R.drawable.ls_icon_send : R.drawable.ls_cell_theme_new_selected);
                } else {
                    if (isDialog) {
                        gridViewHolder.checkView.setVisibility(View.INVISIBLE);
                    } else {
                        gridViewHolder.checkView.setVisibility(showCheckbox ? View.VISIBLE : View.INVISIBLE);
                        ResourceUtil.setImage(gridViewHolder.checkView, R.drawable.ls_cell_theme_new_normal);
                    }
                }
            }
        }
    }

    @Override
    public void onSearch(String keyword) {
        searchKeyword = keyword;
        pagingAdapter.reload();
    }

    @Override
    public void onSearchCleared() {
        // Uses an empty string rather than null, and both values are passed unchanged to the
        // service or the source.
        searchKeyword = "";
        pagingAdapter.reload();
    }

    /**
     * Routing order: a supplied source first, then a null chapter, then the all-categories search,
     * then the chapter listing. The index and count come straight from the adapter.
     */
    @Override
    public void requestPage(int index, int count, final PageCallback<SSimpleLesson> loadCallback) {
        if (lessonSource != null) {
            // Passes the chapter id in the title field and the keyword in the url field to the
            // source.
            MediaSelectInfo info = new MediaSelectInfo();
            info.index = 20;
            info.title = chapterId;
            info.url = searchKeyword;
            lessonSource.loadPage(index, count, info, loadCallback);
        } else if (chapterId == null) {
            // With no chapter, a toast is shown and a null list with no error is delivered, so the
            // adapter gets an empty result instead of waiting.
            ToastUtils.showText(getBaseActivity(), ResourceUtil.getString(R.string.message_tst_whqdc));
            loadCallback.onLoaded(null, null);
        } else if ("all_category_id".equals(chapterId)) {
            // The all-categories search needs a mediaId; an empty one shows a toast and loads nothing.
            if (TextUtils.isEmpty(mediaId)) {
                ToastUtils.showText(getBaseActivity(), "mediaId为空");
                loadCallback.onLoaded(null, null);
                return;
            }

            ServiceHub.media.searchLessons(index, count, mediaId, searchKeyword, null, (response, exception) -> {
                handleLessonResponse(loadCallback, response, exception);
            });

        } else {
            ServiceHub.media.getLessons(chapterId, searchKeyword, index, count, (response, exception) -> {
                handleLessonResponse(loadCallback, response, exception);
            });
        }
    }

    public boolean hasSelection() {
        return !selectedIds.isEmpty();
    }

    public void setSelectionGate(SelectionGate gate) {
        selectionGate = gate;
    }

    /**
     * Rebuilds selectedIds from the selector's own record, limited to the lessons already loaded.
     * With no loaded data it returns early and leaves selectedIds untouched. Selectors of any
     * other kind end with an empty set.
     */
    public void refreshSelection() {
        if (pagingAdapter == null || pagingAdapter.getData() == null || pagingAdapter.getData().isEmpty()) {
            return;
        }

        selectedIds.clear();

        if (homeworkMode) {
            LinkedHashMap<String, SSimpleLesson> selected = homeworkParameter.getSelectLessons();
            for (SSimpleLesson lesson : pagingAdapter.getData()) {
                if (selected.containsKey(lesson.lessonId)) {
                    selectedIds.add(lesson.lessonId);
                }
            }
        } else if (selector instanceof SelectContent) {
            SelectContent sc = (SelectContent) selector;
            HashMap<String, Paper> selectedMap = sc.getSelectedPapers();
            for (SSimpleLesson lesson : pagingAdapter.getData()) {
                // SelectContent keys combine the lesson id with its content type, so the same id
                // under another type does not match.
                String key = sc.buildKey(lesson.lessonId, lesson.getContentType());
                if (selectedMap.containsKey(key)) {
                    selectedIds.add(lesson.lessonId);
                }
            }
        }

        if (pagingAdapter != null) {
            pagingAdapter.notifyDataChanged();
        }
        refreshButtons();
        updateSelectAllState();
    }

    /**
     * Reports a single lesson at the given position. A true callback finishes the screen, and
     * false opens page selection.
     */
    public void addLessonDirect(SSimpleLesson lesson, int position) {
        selector.onLessonClick(lesson, SelectType.Def, position, 1, (res) -> {
            onSelectCallback(res);
        });
    }

    /**
     * On success, every lesson is stamped with this fragment's chapter id, and the page is handed
     * to the adapter before selection runs, so getData already includes it. Example: during
     * select-all, page two arrives and its selectable lessons are added. Otherwise the whole
     * selection is re-read from the selector.
     */
    private void handleLessonResponse(final PageCallback<SSimpleLesson> loadCallback, SimpleLessonResponse response, Exception exception) {
        boolean b = ResponseChecker.check(getBaseActivity(), response, exception, ResourceUtil.getString(R.string.message_tst_get_content));
        if (b) {
            if (response.simpleLessons != null && !response.simpleLessons.isEmpty()) {
                Iterator<SSimpleLesson> iterator = response.simpleLessons.iterator();

                while (iterator.hasNext()) {
                    SSimpleLesson lesson = iterator.next();
                    lesson.chapterId = chapterId;
                }
            }
            loadCallback.onLoaded(response.simpleLessons, null);

            if (selectAllMode && response.simpleLessons != null) {
                addLessonsToSelection(response.simpleLessons);
                pagingAdapter.notifyDataChanged();
            } else {
                refreshSelection();
            }
        } else {
            // On failure the response and exception are wrapped for the adapter's error display,
            // and the selection is left as it was.
            loadCallback.onLoaded(null, new SpeedDialog(response, exception));
        }
    }

    /**
     * Checks run in order: task-type support, then the lock, then page-assignment media, and only
     * then the selector. Every path returns false, and the real outcome arrives through the
     * selector callbacks.
     */
    private boolean tryOpenLesson(int cellIndex, SSimpleLesson lesson) {
        if (!checkTaskTypeSupported(lesson)) {
            return false;
        }

        if (lesson.isLock) {
            showLockedDialog(lesson);
            return false;
        }

        lesson.bookType = bookType;

        // Page assignment needs pages, so a lesson with a link, or with video or audio but no
        // photo, is refused. Example: a video-only lesson shows the unsupported toast.
        if (pageAssignMode && homeworkParameter.pageAssign && (((!lesson.hasPhoto && (lesson.hasVideo || lesson.hasAudio)) || lesson.hasLink))) {
            ToastUtils.showTextRes(getBaseActivity(), R.string.page_lesson_unsupported_message);
            return false;
        }

        // Entering share mode sets showType for the rest of the fragment's life, which switches
        // bindCell to the share icons.
        if (selectListener != null && selectListener.isShareMode()) {
            showType = eShowType.eShare;
            selector.onLessonIndexSelected(lesson, baseIndex + cellIndex, (res) -> onLessonSelected(lesson, cellIndex, res));
        } else {
            selector.onLessonIndexSelected(lesson, baseIndex + cellIndex, (res) -> onPickResult(lesson, cellIndex, res));
        }
        return false;
    }

    /**
     * Filters only when a task type is set and the lesson is an attainment paid book. Then a
     * lesson with audio is refused for read, record and watchVideo, each with its own toast, and
     * any other task passes.
     */
    private boolean checkTaskTypeSupported(SSimpleLesson lesson) {
        if (taskType == null) {
            return true;
        }

        if (!PaidBookTypeConstant.isAttainmentType(lesson.paidBookType)) {
            return true;
        }

        switch (taskType) {
            case read:
                if (lesson.hasAudio) {
                    showToast(R.string.message_tst_this_type_does_not_support_read);
                }
                return !lesson.hasAudio;
            case record:
                if (lesson.hasAudio) {
                    showToast(R.string.message_tst_this_type_does_not_support_recording);
                }
                return !lesson.hasAudio;
            case watchVideo:
                if (lesson.hasAudio) {
                    showToast(R.string.description_tip_wspnr);
                }
                return !lesson.hasAudio;
            default:
                return true;
        }
    }

    private void onItemClickAlt(int position, SSimpleLesson lesson, View v) {
        ClickTracker.onClick(v);
        tryOpenLesson(position, lesson);
    }

    private void onItemClick(int position, SSimpleLesson lesson, View v) {
        ClickTracker.onClick(v);
        tryOpenLesson(position, lesson);
    }

    /**
     * Only a related-locked lesson opens the lock dialog, and a tap on an unlocked related badge
     * does nothing.
     */
    private void onLockedClick(SSimpleLesson lesson, View v) {
        ClickTracker.onClick(v);
        if (lesson.isRelatedLock) {
            showLockedDialog(lesson);
        }
    }

    /**
     * Confirming in the lock dialog reloads the current page, so a changed lock state is redrawn.
     */
    private void showLockedDialog(SSimpleLesson lesson) {
        LessonLockUtil.show(activity, lesson, activeOrigin, true, this::onLockedConfirm);
    }

    /**
     * A false result from the selector cancels the pick. Multiple choice toggles the lesson, and
     * single choice reports it at once.
     */
    private void onPickResult(SSimpleLesson lesson, int cellIndex, boolean res) {
        if (!res) {
            return;
        }

        if (selector.isMultipleChoice()) {
            toggleLesson(lesson, baseIndex + cellIndex);
        } else {
            addLessonDirect(lesson, baseIndex + cellIndex);
        }
    }

    /**
     * The share path reports the lesson with a count of 1 and checks it only when the selector
     * confirms.
     */
    private void onLessonSelected(SSimpleLesson lesson, int cellIndex, boolean res) {
        if (!res) {
            return;
        }

        selector.onLessonClick(lesson, SelectType.Def, baseIndex + cellIndex, 1, (selected) -> {
            onLessonSelectResult(lesson, selected);
        });
    }

    /**
     * This uses homeworkParameter's selected lessons when the selector does not finish.
     */
    private void onSelectCallback(boolean selected) {
        if (selected) {
            finishWithResult();
        } else {
            openPagesSelect(homeworkParameter.getSelectLessons());
        }
    }

    /**
     * Only adds: an id already present is not duplicated, and nothing here removes one.
     */
    private void onLessonSelectResult(SSimpleLesson lesson, boolean selected) {
        if (selected) {
            if (!selectedIds.contains(lesson.getID())) {
                selectedIds.add(lesson.getID());
            }
            pagingAdapter.updateVisibleCells();
            refreshButtons();
        }
    }

    /**
     * Page selection starts only when the homework already holds at least one lesson, and
     * otherwise a toast asks for a lesson.
     */
    private void onConfirmPages(View v) {
        ClickTracker.onClick(v);

        LinkedHashMap<String, SSimpleLesson> selectLessons = homeworkParameter.getSelectLessons();
        if (selectLessons.isEmpty()) {
          ToastUtils.showTextRes(getBaseActivity(), R.string.message_tst_not_selecte_lesson);
          return;
        }

        openPagesSelect(selectLessons);
    }

    /**
     * Flips membership and redraws the visible cells before telling the selector. The select-all
     * label is updated only for homework selectors.
     */
    private void toggleLesson(SSimpleLesson lesson, int position) {
        if (selectedIds.contains(lesson.getID())) {
            selectedIds.remove(lesson.getID());
        } else {
            selectedIds.add(lesson.getID());
        }
        pagingAdapter.updateVisibleCells();

        if (selector instanceof SelectBookCreateHomework) {
            SelectBookCreateHomework.Parameter parameter = ((SelectBookCreateHomework) selector).getParameter();

            List<SAgcAttach> sAgcAttachs = parameter.sAgcAttacheList;
            if(sAgcAttachs != null && parameter.isSupportDeduplication) {
                // A lesson already attached is only detached here, not reported to the selector
                Iterator<SAgcAttach> iterator = sAgcAttachs.iterator();
                while(iterator.hasNext()) {
                    SAgcAttach sAgcAttach = iterator.next();
                    if (lesson.getID().equals(sAgcAttach.contentId)) {
                        iterator.remove();
                        return;
                    }
                }

            }

            updateSelectAllState();
        }

        selector.updateLessonSelection(lesson, position);
        refreshButtons();
    }

    /**
     * Both buttons follow the same gate answer, so they are always enabled or disabled together.
     */
    private void refreshButtons() {
        if (addPagesButton != null) {
            addPagesButton.setCanClickable(selectionGate.isSubmittable());
        }
        if (confirmButton != null) {
            confirmButton.setCanClickable(selectionGate.isSubmittable());
        }
    }

    /**
     * The task type is passed only for a homework selector, and null otherwise. The result comes
     * back through onPagesResult.
     */
    private void openPagesSelect(LinkedHashMap<String, SSimpleLesson> lessons) {
        SLessonMapExpress mapExpress = new SLessonMapExpress(lessons);
        SelectionListener selectBookActivity = selector;
        eTaskType type = null;
        if (selectBookActivity instanceof SelectBookCreateHomework) {
            type = ((SelectBookCreateHomework) selectBookActivity).getTaskType();
        }
        SelectLessonPagesActivity.startWithMap(getBaseActivity(), mapExpress, type, (code, data) -> {
            onPagesResult(code, data);
        });
    }

    /**
     * The checked pages come back through SettingsCache rather than the Intent, and the entry is
     * removed after reading so a later result cannot reuse it. A cancel, null data or a missing
     * entry ends the method without saving.
     */
    private void onPagesResult(int code, Intent data) {
        if (code == Activity.RESULT_OK && data != null) {
            CheckedPagesMapExpress mapExpress = (CheckedPagesMapExpress) SettingsCache.getInstance().get("checkedPages");
            SettingsCache.getInstance().remove("checkedPages");
            if (mapExpress == null) {
                return;
            }

            selector.saveCheckedPages(mapExpress.getMap());
            Intent intent = new Intent();
            selector.writeToIntent(intent);
            if (getBaseActivity() != null) {
                getBaseActivity().setResult(Activity.RESULT_OK, intent);
                getBaseActivity().finish();
            }
        }
    }

    /**
     * Locked lessons are never selectable. A playlist selector rejects lessons without media, and
     * a homework selector decides for itself with its flag false.
     */
    private boolean isSelectable(SSimpleLesson lesson) {
        if (lesson.isLock) {
            return false;
        }
        if (selector instanceof SelectLessonsAddToPlayerlist) {
            return !((SelectLessonsAddToPlayerlist) selector).hasNoMedia(lesson);
        }
        if (selector instanceof SelectBookCreateHomework) {
            return ((SelectBookCreateHomework) selector).isLessonSelectable(lesson, false);
        }
        return true;
    }

    /**
     * Skips locked, unselectable or already-selected lessons. Each added lesson is reported to the
     * selector with position 0.
     */
    private void addLessonsToSelection(List<SSimpleLesson> lessons) {
        if (lessons == null) {
            return;
        }
        for (SSimpleLesson lesson : lessons) {
            if (!isSelectable(lesson) || selectedIds.contains(lesson.lessonId)) {
                continue;
            }
            selectedIds.add(lesson.getID());
            selector.updateLessonSelection(lesson, 0);
        }
    }

    /**
     * Shows "deselect all" only when the selected count equals the selectable count and that count
     * is non-zero. Example: 12 loaded homework lessons, 10 playable and 10 selected gives
     * "deselect all".
     */
    private void updateSelectAllState() {
        if (selectAllButton != null) {
            int total = countSelectable();
            boolean allChecked = pagingAdapter.getData() != null
                    && total != 0
                    && selectedIds.size() == total;
            if (allChecked) {
                selectAllButton.setSelected(true);
                selectAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
            } else {
                selectAllButton.setSelected(false);
                selectAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
            }
        }
    }

    /**
     * Homework counts only the lessons its selector calls playable, and other selectors count
     * every loaded lesson.
     */
    private int countSelectable() {
        List<SSimpleLesson> lessons = pagingAdapter.getData();
        int count = 0;

        if (lessons == null) {
            return 0;
        }

        if (selector instanceof SelectBookCreateHomework) {
            for (SSimpleLesson lesson : pagingAdapter.getData()) {
                if (((SelectBookCreateHomework) selector).isLessonPlayable(lesson)) {
                    count++;
                }
            }
            return count;
        }

        return pagingAdapter.getData().size();
    }

    /**
     * Adds only the leading run of lessons and stops at the first locked or refused one. Example:
     * A, B, then a locked C, then D adds A and B only.
     */
    private void autoSelectHomeworkLessons(List<SSimpleLesson> lessons) {
        for (SSimpleLesson lesson : lessons) {
            if (lesson.isLock) {
                break;
            }
            boolean added = ((SelectBookCreateHomework) selector).isLessonSelectable(lesson, true);
            if (!added) {
                break;
            }
            selectedIds.add(lesson.getID());
            selector.updateLessonSelection(lesson, 0);
        }
    }

    /**
     * When a search is active, a second tap cancels it: it restores the icon, clears the keyword,
     * leaves select-all mode and reloads from the first page.
     */
    private void onSearchClick(View v) {
        ClickTracker.onClick(v);

        if (searching) {
            if (isDialog) {
                LiveContentSubview.resetSearchButton(searchButton2, true);
            } else {
                searchButton2.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_btn));
            }
            searchKeyword = "";
            searching = false;
            selectAllMode = false;
            pagingAdapter.reload();
        } else {
            showSearchDialog();
        }
    }

    private void showSearchDialog() {
        new SearchInputDialog(getBaseActivity(), ResourceUtil.getString(R.string.button_s_suo), "", getSearchHint(), this::startSearch).show();
    }

    /**
     * An empty keyword shows the hint as a toast and keeps the current listing.
     */
    private void startSearch(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtils.showText(getBaseActivity(), getSearchHint());
        } else {
            searchKeyword = keyword;
            searching = true;
            if (isDialog) {
                LiveContentSubview.showCancelButton(searchButton2, true);
            } else {
                searchButton2.setBackground(ResourceUtil.getDrawable(R.drawable.ls_new_style_search_cancel_btn));
            }
            pagingAdapter.reload();
        }
    }

    /**
     * selectedIds is cleared first, and the button's selected state decides the branch. Selecting
     * warns when homework leaves some loaded lessons out. When nothing could be selected, homework
     * falls back to the leading-run auto-selection and select-all mode ends.
     */
    private void onSelectAllClick(View v) {
        ClickTracker.onClick(v);

        selectedIds.clear();
        if (selectAllButton.isSelected()) {
            deselectAll();
            selectAllButton.setSelected(false);
            selectAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
        } else {
            selectAllLessons();
            if (!selectedIds.isEmpty()) {
                selectAllButton.setSelected(true);
                selectAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
                if (selector instanceof SelectBookCreateHomework && countSelectable() < pagingAdapter.getData().size()) {
                    ToastUtils.showText(getBaseActivity(), String.format(ResourceUtil.getString(R.string.message_select_all_lesson_but_part), eTaskType.getTypeName(homeworkParameter.taskType)));
                }
            } else {
                if (selector instanceof SelectBookCreateHomework && pagingAdapter.getData() != null) {
                    autoSelectHomeworkLessons(pagingAdapter.getData());
                }
                selectAllMode = false;
            }
        }
        pagingAdapter.notifyDataChanged();
        refreshButtons();
    }

    /**
     * The selector's matching entries are cleared first, so re-adding does not double them. Loaded
     * lessons are added now, and loadAllPages brings the rest through handleLessonResponse while
     * selectAllMode is true.
     */
    private void selectAllLessons() {
        selectAllMode = true;
        if (selector instanceof SelectLessonsAddToPlayerlist && pagingAdapter.getData() != null) {
            ((SelectLessonsAddToPlayerlist) selector).clearSelection();
        }
        if (selector instanceof SelectBookCreateHomework && pagingAdapter.getData() != null) {
            ((SelectBookCreateHomework) selector).removeLessons(pagingAdapter.getData());
        }
        if (pagingAdapter.getData() != null) {
            addLessonsToSelection(pagingAdapter.getData());
            pagingAdapter.notifyDataChanged();
        }
        pagingAdapter.loadAllPages();
    }

    /**
     * Clears select-all mode and removes the loaded lessons from a playlist or homework selector.
     * selectedIds has already been cleared by the caller.
     */
    private void deselectAll() {
        selectAllMode = false;
        if (selector instanceof SelectLessonsAddToPlayerlist && pagingAdapter.getData() != null) {
            ((SelectLessonsAddToPlayerlist) selector).removeLessons(pagingAdapter.getData());
        }
        if (selector instanceof SelectBookCreateHomework && pagingAdapter.getData() != null) {
            ((SelectBookCreateHomework) selector).removeLessons(pagingAdapter.getData());
        }
    }

    private void onAddClick(View v) {
        ClickTracker.onClick(v);

        finishWithResult();
    }

    /**
     * Writes the selector's result into a new Intent and records the finishing activity's class
     * name in a static field. The launching Intent's extras then pick where to return.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        selector.writeToIntent(intent);
        if (getBaseActivity() != null) {
            getBaseActivity().setResult(Activity.RESULT_OK, intent);
            SelectBookActivity_H.sourceActivityName = getBaseActivity().getClass().getName();
            SelectBookActivity_H.restoreSelection = false;

            SelectContentActivity_H.finishToSource(getBaseActivity(), getBaseActivity().getIntent().getStringExtra("from_live_type"), getBaseActivity().getIntent().getStringExtra("from_activity_name"), intent);
        }
    }

    /**
     * A declined dialog leaves the page as it is.
     */
    private void onLockedConfirm(boolean confirmed) {
        if (confirmed) {
            pagingAdapter.refreshCurrent();
        }
    }

    /**
     * Source-backed variant: baseIndex stays 0, taskType stays null so checkTaskTypeSupported
     * accepts every lesson, and mediaId stays null. The portrait flag picks the layout.
     */
    public SelectLessonsFragment(final BaseActivity activity,
                                 String chapterId,
                                 String headerTitle,
                                 SelectionListener selector,
                                 final ShareListener selectListener,
                                 PagedSource<SSimpleLesson> lessonSource,
                                 boolean isPotrait) {
        super(activity, isPotrait ? R.layout.fragment_right_base : R.layout.subview_right_select_lessons, isPotrait);
        this.chapterId = chapterId;
        this.headerTitle = headerTitle;
        this.selector = selector;
        this.selectListener = selectListener;
        this.lessonSource = lessonSource;
    }

    /**
     * Doubles as the empty-keyword toast text in startSearch.
     */
    private String getSearchHint() {
        return lessonSource != null ? lessonSource.getSubtitle() : ResourceUtil.getString(R.string.message_tst_input_bookName);
    }

    /**
     * Chapter-backed variant: lessonSource stays null, so requestPage loads through ServiceHub by
     * chapter, or by media for the all-categories id.
     */
    public SelectLessonsFragment(final BaseActivity activity, eBookType bookType, String mediaId, String chapterId, String headerTitle, int baseIndex, eVoiceAssessType voiceAssessType, eShowSelectType showSelectType, eActiveOrigin origin, SelectionListener selector, final ShareListener selectListener, eTaskType taskType, boolean isPotrait) {
        super(activity, isPotrait ? R.layout.fragment_right_base : R.layout.subview_right_select_lessons, isPotrait);
        this.mediaId = mediaId;
        this.chapterId = chapterId;
        this.headerTitle = headerTitle;
        this.selector = selector;
        this.baseIndex = baseIndex;
        this.showSelectType = showSelectType;
        this.voiceAssessType = voiceAssessType;
        this.selectListener = selectListener;
        this.activeOrigin = origin;
        this.bookType = bookType;
        this.taskType = taskType;
    }
}
