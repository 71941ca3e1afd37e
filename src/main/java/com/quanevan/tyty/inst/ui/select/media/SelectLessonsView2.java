/*
 * Fragment that loads one lesson's pages into a paged pull-to-refresh grid and lets the user check
 * pages, preview them and submit the selection. The grid adapter receives this object as both
 * loader and cell source: loadData fetches pages from the media service, onPagesLoaded turns them
 * into the assets list, and createView and bindView render each page. Checking a cell, select-all
 * and preview results all change the same LessonAssets objects, then refresh the grid and the
 * confirm button. Submission goes through the host, either handing the checked list back directly
 * in fixed-selection mode or writing the host's checked-pages map to the settings cache and
 * finishing the activity.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import paging.PageLoader;
import paging.PagingGridAdapter;

import subview.BarView;
import app.tabs.SearchableListFragment;
import subview.TitleBarView;

import cell.BaseCellHolder;
import holder.LessonPageHolder;
import resources.ResourceUtil;
import app.common.ToastUtils;
import tracking.ClickTracker;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.media.model.CheckedPagesMapExpress;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.PagePointReadItemArgus;
import com.quanevan.service.media.model.PagesResponse;
import com.quanevan.service.media.model.SLessonAssets;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.model.DataCallback;
import com.quanevan.tyty.common.model.LoadError;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.SettingsCache;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dialog.ConfirmDialog;

public class SelectLessonsView2 extends SearchableListFragment implements UserSelectable<LessonAssets>, PageLoader<LessonAssets> {
    /**
     * Supplies the checked-pages map and page names that drive the confirm button and submission,
     * and receives the list in fixed-selection mode.
     */
    private final SelectLessonsHost host;
    public String lessonId;
    /**
     * Set from each successful page load and passed on to the preview screen.
     */
    public String wholeResourceUrl;
    public PagingGridAdapter<LessonAssets, GridView> gridAdapter;
    private ColorFiltButton selectAllButton;
    private ColorFiltButton sureButton;
    private final String title;
    /**
     * Null until the first successful non-empty load; it then holds the list converted from the
     * latest response, and onPreviewResult and restoreSelectItems index into it by position.
     */
    private List<LessonAssets> assets = null;
    /**
     * Set only by the second constructor; when true, every task counts as point-read, saved
     * selections are restored after loading, and with no checked page names confirmation hands the
     * list to the host instead of finishing.
     */
    private boolean fixedSelection;
    /**
     * Set only by the first constructor; when it is null, isPointReadTask depends on
     * fixedSelection alone.
     */
    private eTaskType taskType;
    /**
     * Positions of pages to pre-check after loading; null skips restoring.
     */
    private Integer[] contentIndexes;
    private List<PagePointReadItemArgus> pointReadItems;

    @Override
    public Class<?> getCellClass() {
        return LessonPageHolder.class;
    }

    /**
     * Leaves fixedSelection false and provides no saved selection to restore.
     */
    public SelectLessonsView2(BaseActivity context, SSimpleLesson simpleLesson, eTaskType taskType, SelectLessonsHost host) {
        super(context, R.layout.subview_right_select_lessons);
        lessonId = simpleLesson.lessonId;
        title = simpleLesson.title;
        this.host = host;
        this.taskType = taskType;
    }

    /**
     * Reopens a saved selection: contentIndexes and item are applied in restoreSelectItems once
     * pages have loaded.
     */
    public SelectLessonsView2(BaseActivity context, String lessonId, String title, Integer[] contentIndexes, List<PagePointReadItemArgus> item, boolean fixedSelection, SelectLessonsHost host) {
        super(context, R.layout.subview_right_select_lessons);
        this.lessonId = lessonId;
        this.title = title;
        this.host = host;
        this.fixedSelection = fixedSelection;
        this.contentIndexes = contentIndexes;
        this.pointReadItems = item;
    }

    /**
     * Only views tagged with a BaseCellHolder are affected; other views are left unchanged.
     */
    @Override
    public void setCellVisible(View cell, boolean visable) {
        if (cell.getTag() instanceof BaseCellHolder) {
            ((BaseCellHolder) cell.getTag()).setVisible(visable);
        }
    }

    @Override
    protected void onInitView() {
        super.onInitView();

        BarView bottomBar = new TitleBarView("");
        setBottomBar(bottomBar);

        TitleBarView titleBar = new TitleBarView(title, R.layout.header_title_secondary);
        // The preview button is a separately inflated header view that is added to the right side
        // of the title bar.
        View header_btn_preview_and_select_sentence_button_view = getActivity().getLayoutInflater().inflate(R.layout.header_btn_preview_and_select_sentence, null);
        Button header_btn_preview_and_select_sentence_button = (Button) header_btn_preview_and_select_sentence_button_view.findViewById(R.id.header_btn);
        header_btn_preview_and_select_sentence_button.setText(ResourceUtil.getString(R.string.button_preview_and_edit));
        header_btn_preview_and_select_sentence_button.setOnClickListener(v -> {
            onPreviewClick(v);
        });
        setTitleBar(titleBar);
        titleBar.addRightView(header_btn_preview_and_select_sentence_button_view);
        selectAllButton = titleBar.addTextButton(ResourceUtil.getString(R.string.button_all_selected), 16);

        sureButton = bottomBar.addButton(ResourceUtil.getString(R.string.button_sure_add), R.drawable.bg_button_common, R.color.ls_color_white);
        // Must run after sureButton is assigned, because updateSureButton dereferences it; the
        // button starts clickable only if the host map already holds a non-empty page list.
        updateSureButton();

        selectAllButton.setOnClickListener(v -> {
            onSelectAllClick(v);
        });
        sureButton.setOnClickListener(v -> {
            onSureClick(v);
        });

        PullToRefreshGridView gridView = (PullToRefreshGridView) createRefreshView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);

        // Spacing and side padding are scaled from base sizes (38 high, 10 wide) to the current
        // screen.
        gridView.getRefreshableView().setVerticalSpacing(AppContext.instance.screen.getScaler().scaleHeight(38));

        // This fragment is passed twice, once as the page loader and once as the cell factory.
        gridAdapter = new PagingGridAdapter<>(getActivity(), this, this, gridView, -1);
        gridView.getRefreshableView().setPadding(AppContext.instance.screen.getScaler().scaleWidth(10), 0, AppContext.instance.screen.getScaler().scaleWidth(10), 0);
        gridAdapter.setOnItemClickListener((position, assets) -> onPagePreviewItem(position, assets));
        gridAdapter.refresh();
    }


    @Override
    public View createView(ViewGroup parent) {

        // A failed inflate is logged and returns null rather than throwing.
        try {
            return LessonPageHolder.create(getContext(), parent);
        } catch (Exception e) {
            LSLogUtils.d(e);
            return null;
        }
    }

    @Override
    public void bindView(int position, View containerView, LessonAssets cellData) {
        // Relies on the cell's tag being the LessonPageHolder that createView produced.
        LessonPageHolder viewHolder = (LessonPageHolder) containerView.getTag();
        viewHolder.setChecked(cellData.hasChecked());
        viewHolder.getCheckView().setOnClickListener(v -> onItemClick(cellData, v));
        viewHolder.setPhoto(cellData.getContentUtil().getPhotoUrl());

        // Content indexes are zero-based strings, so "0" is shown as 1; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        int number = Integer.parseInt(cellData.getContentIndex()) + 1;
        viewHolder.getNumberView().setText(String.valueOf(number));
    }

    /**
     * Copies edits made in preview back onto the loaded pages. Each returned item's content index
     * is used directly as a position in assets, so index 3 updates the fourth loaded page; this
     * requires content indexes and list positions to match.
     */
    private void onPreviewResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bundle values = data.getExtras();
            if (values != null) {
                List<LessonAssets> lessonAssetsList = (List<LessonAssets>) values.getSerializable("lessonAssetsList");
                if (lessonAssetsList != null && !lessonAssetsList.isEmpty()) {
                    for (SLessonAssets sLessonAssets : lessonAssetsList) {
                        int contentIndex = Integer.parseInt(sLessonAssets.getContentIndex());
                        LessonAssets lessonAssets = this.assets.get(contentIndex);
                        lessonAssets.copyData(sLessonAssets);
                    }
                    gridAdapter.notifyDataChanged();
                    updateSureButton();
                }
            }
        }
    }

    /**
     * Tapping a cell previews all loaded pages, starting at the tapped position; the method always
     * returns false to the adapter's click callback.
     */
    private boolean onPagePreviewItem(int position, LessonAssets assets) {
        openPreview(this.assets, isPointReadTask(), position);
        return false;
    }

    private void onItemClick(LessonAssets assets, View v) {
        ClickTracker.onClick(v);
        toggleAssetChecked(assets);
    }

    /**
     * Fixed-selection mode always counts as point-read; otherwise only read, record and listen
     * tasks do, and a null task type does not.
     */
    private boolean isPointReadTask() {
        if (fixedSelection) {
            return true;
        }
        return this.taskType != null &&
                (this.taskType == eTaskType.read
                        || this.taskType == eTaskType.record
                        || this.taskType == eTaskType.listen);
    }

    /**
     * The button reads "deselect all" only when the grid has data and its count equals the number
     * of checked pages in assets; for example, 10 rows with 9 checked shows "select all", and an
     * empty grid also shows "select all".
     */
    private void updateSelectAllButton() {
        if (selectAllButton != null) {
            boolean hasNoSelect;
            if (gridAdapter.getData() == null
                    || gridAdapter.getData().isEmpty()
                    || gridAdapter.getCount() != filterCheckedAssets(assets).size()) {
                hasNoSelect = false;
            } else {
                hasNoSelect = true;
            }
            if (hasNoSelect) {
                selectAllButton.setSelected(true);
                selectAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
            } else {
                selectAllButton.setSelected(false);
                selectAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
            }
        }
    }

    /**
     * Flips the page's whole-checked flag, then refreshes the grid and both buttons so they match
     * the new state.
     */
    private void toggleAssetChecked(LessonAssets assets){
        assets.setAllChecked(!assets.isAllChecked());
        gridAdapter.notifyDataChanged();
        updateSureButton();
        updateSelectAllButton();
    }
    /**
     * Drops the per-item selections on each page; a null or empty list is ignored.
     */
    private void clearSelectedItems(List<LessonAssets> data){
        if(data == null || data.isEmpty()){
            return;
        }
        for (LessonAssets assets : data){
            assets.clearSelectItems();
        }
    }
    /**
     * Changes each asset in place and returns a new list that holds the same objects.
     */
    private List<LessonAssets> setAllChecked(List<LessonAssets> assets, boolean checked) {
        List<LessonAssets> result = new ArrayList<>();
        for (LessonAssets lessonAssets : assets) {
            lessonAssets.setAllChecked(checked);
            result.add(lessonAssets);
        }
        return result;
    }

    /**
     * A null or empty list counts as fully selected, and pages without point-read items are
     * skipped; a page with 5 items and 3 selected returns false.
     */
    private boolean isAllItemsSelected(List<LessonAssets> data){
        if(data == null || data.isEmpty()){
            return true;
        }
        for (LessonAssets assets : data){
            if(assets.getPointRead() != null && assets.getPointRead().getItems() != null){
                if(assets.getSelectItems().size() != assets.getPointRead().getItems().size()){
                    return false;
                }
            }
        }
        return true;
    }
    private List<LessonAssets> filterCheckedAssets(List<LessonAssets> assets) {
        List<LessonAssets> result = new ArrayList<>();
        for (LessonAssets lessonAssets : assets) {
            if (lessonAssets.hasChecked()) {
                result.add(lessonAssets);
            }
        }
        return result;
    }

    /**
     * Same filter as filterCheckedAssets, but a null list returns null instead of being iterated.
     */
    private List<LessonAssets> filterCheckedAssetsOrNull(List<LessonAssets> assets) {
        if(assets == null){
            return null;
        }
        List<LessonAssets> result = new ArrayList<>();
        for (LessonAssets lessonAssets : assets) {
            if (lessonAssets.hasChecked()) {
                result.add(lessonAssets);
            }
        }
        return result;
    }

    /**
     * Wraps each service item in a new LessonAssets and keeps the original order.
     */
    private List<LessonAssets> toLessonAssets(List<SLessonAssets> sLessonAssets) {
        List<LessonAssets> result = new ArrayList<>();
        for (SLessonAssets lessonAssets : sLessonAssets) {
            result.add(new LessonAssets(lessonAssets));
        }
        return result;
    }

    /**
     * Reads only the host's checked-pages map, not this view's assets; it is true as soon as any
     * page list in the map is non-empty.
     */
    private boolean hasAnyChecked(){
        for (Map.Entry<String, List<LessonAssets>> entry : host.getCheckedPagesMap().entrySet()) {
            List<LessonAssets> lessonAssets = entry.getValue();
            if (lessonAssets != null && !lessonAssets.isEmpty()) return true;
        }
        return false;
    }
    /**
     * Pages whose point-read items are all chosen have their item selections cleared first, so
     * only partial selections keep an item list. The map travels back through SettingsCache under
     * "checkedPages"; the result Intent carries no extras.
     */
    private void finishWithResult(){
        Intent data = new Intent();
        Map<String, List<LessonAssets>> map = host.getCheckedPagesMap();
        for(Map.Entry<String, List<LessonAssets>> entry: map.entrySet()){
            List<LessonAssets> assets = entry.getValue();
            if(isAllItemsSelected(assets)){
                clearSelectedItems(assets);
            }
        }
        CheckedPagesMapExpress express = new CheckedPagesMapExpress(map);
        SettingsCache.getInstance().put("checkedPages", express);
        // A detached fragment still writes the cache but cannot set a result or finish the
        // activity.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }
    /**
     * Previews only the checked pages, starting from the first; it shows a warning when nothing is
     * loaded or checked.
     */
    private void onPreviewClick(View v) {
        ClickTracker.onClick(v);
        List<LessonAssets> checkedAssets = filterCheckedAssetsOrNull(assets);
        if (checkedAssets == null || checkedAssets.isEmpty()) {
            ToastUtils.show(getActivity(), R.string.message_tst_not_selecte_lesson);
            return;
        }
        openPreview(checkedAssets, isPointReadTask(), 0);
    }

    /**
     * The button's selected state decides the direction: if it is selected, every page is
     * unchecked; otherwise every page is checked. The label then swaps to match.
     */
    private void onSelectAllClick(View v) {
        ClickTracker.onClick(v);
        if (assets == null || assets.isEmpty()) {
            return;
        }
        if (selectAllButton.isSelected()) {
            this.assets = setAllChecked(this.assets, false);
            selectAllButton.setSelected(false);
            selectAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
        } else {
            this.assets = setAllChecked(this.assets, true);
            selectAllButton.setSelected(true);
            selectAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
        }
        updateSureButton();
        gridAdapter.notifyDataChanged();
    }

    private void onSureClick(View v) {
        ClickTracker.onClick(v);
        // Uses the host map, so this guard agrees with the enabled state set by updateSureButton.
        if(!hasAnyChecked()){
            ToastUtils.show(getActivity(), R.string.message_tst_not_selecte_lesson);
            return;
        }
        confirmAndSubmit();
    }

    /**
     * With no checked page names, submission happens at once: in fixed-selection mode the checked
     * pages go to the host, with item lists cleared if every item is chosen; otherwise
     * finishWithResult runs. When there are page names, the user must confirm first.
     */
    private void confirmAndSubmit(){
        String pagesDoneTemplate = ResourceUtil.getString(R.string.on_page_done_message);
        List<String> checkedPageNames = host.getCheckedPageNames();
        if(checkedPageNames == null || checkedPageNames.isEmpty()){
            if(fixedSelection){
                List<LessonAssets> checkedAssets = getCheckedAssets();
                if (isAllItemsSelected(checkedAssets)){
                    clearSelectedItems(checkedAssets);
                }
                host.onLessonsSelected(checkedAssets);
            } else {
                finishWithResult();
            }
            return;
        }
        // Each name is wrapped in curly quotes with the lesson suffix string and followed by a
        // space; for example, names A and B give “A”+suffix and “B”+suffix with a trailing space,
        // and the result is inserted into the template.
        StringBuilder pages = new StringBuilder();
        for (String pageName : checkedPageNames) {
            pages.append("\u201c")
                    .append(pageName)
                    .append(ResourceUtil.getString(R.string.description_k_wen)).append("\u201d ");
        }
        String message = String.format(pagesDoneTemplate, pages);

        // Only the callback onConfirmClick leads to finishWithResult.
        ConfirmDialog.show(getActivity(),
                ResourceUtil.getString(R.string.title_t_shi),
                message,
                ResourceUtil.getString(R.string.button_q_xiao),
                ResourceUtil.getString(R.string.button_c_jian), this::onConfirmClick);
    }

    @Override
    public void loadData(int page, int pageSize, DataCallback<LessonAssets> callback) {
        // Without a lesson id the callback receives no data and no error.
        if(lessonId == null){
            callback.onResult(null, null);
            return;
        }
        ServiceHub.mediaService.getPages(lessonId, page, pageSize,
                (PagesResponse response, Exception exception) -> onPagesLoaded(callback, response, exception));
    }

    /**
     * A successful but empty response also reports no data and no error; only a failed check
     * passes a LoadError. Saved selections are restored before the callback, so the first bind
     * already shows them.
     */
    private void onPagesLoaded(DataCallback<LessonAssets> callback, PagesResponse response, Exception e) {
        if (ResponseChecker.isSuccess(getActivity(), response, e)) {
            List<SLessonAssets> sLessonAssets = response.getLessonAssets();
            if (sLessonAssets != null && !sLessonAssets.isEmpty()) {
                wholeResourceUrl = response.getWholeResourceUrl();
                assets = toLessonAssets(sLessonAssets);
                if (fixedSelection) {
                    restoreSelectItems(contentIndexes, pointReadItems);
                }
                callback.onResult(assets, null);
            } else {
                callback.onResult(null, null);
            }
        } else {
            callback.onResult(null, new LoadError(response, e));
        }
    }

    private void openPreview(List<LessonAssets> assets,boolean isPointRead, int position) {
        PagesPreviewActivity.start(getActivity(), assets, isPointRead, position, wholeResourceUrl,
                (resultCode, data) -> onPreviewResult(resultCode, data));
    }

    private void onConfirmClick(View v){
        finishWithResult();
    }

    /**
     * Returns the title while nothing is loaded or checked, and null once any loaded page is
     * checked.
     */
    public String getEmptySelectionTitle() {
        if(assets == null){
            return title;
        } else {
            List<LessonAssets> checkedAssets = filterCheckedAssets(assets);
            if(checkedAssets.isEmpty()){
                return title;
            } else {
                return null;
            }
        }
    }

    private void updateSureButton() {
        sureButton.setCanClickable(hasAnyChecked());
    }
    /**
     * Returns null until pages have loaded.
     */
    public List<LessonAssets> getCheckedAssets() {
        return filterCheckedAssetsOrNull(assets);
    }

    /**
     * For each saved position, applies the first point-read entry whose content index matches it,
     * then checks the whole page if nothing on it is checked. For example, indexes [2] with an
     * entry for "2" sets that entry's items on the third page. It needs assets loaded, because the
     * positions index into it.
     */
    public void restoreSelectItems(Integer[] indexes, List<PagePointReadItemArgus> items) {
        if (indexes == null) {
            return;
        }
        for (int index : indexes) {
            LessonAssets assets = this.assets.get(index);
            if(assets == null){
                continue;
            }
            if (items != null && !items.isEmpty()) {
                for (PagePointReadItemArgus item : items) {
                    if (index != Integer.parseInt(item.contentIndex)) {
                        continue;
                    }
                    assets.setSelectItems(item.items);
                    break;
                }
            }
            if(!assets.hasChecked()){
                assets.setAllChecked(true);
            }
        }
        updateSureButton();
    }
    /**
     * Checks this view's own loaded pages, unlike hasAnyChecked, which reads the host map.
     */
    public boolean hasCheckedAssets() {
        if (assets != null && !assets.isEmpty()) {
            for (LessonAssets assets : this.assets) {
                if (assets.hasChecked()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callbacks the owning screen provides; its map and page names decide whether submission needs
     * confirmation and what gets stored.
     */
    public interface SelectLessonsHost {

        Map<String, List<LessonAssets>> getCheckedPagesMap();

        List<String> getCheckedPageNames();

        void onLessonsSelected(List<LessonAssets> lessons);
    }
}
