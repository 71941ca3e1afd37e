/*
 * Shows one unit's lessons in a grid for single or multiple selection, with the
 * LessonSelectListener host deciding whether Select All and a confirm button appear, whether a
 * lesson may be picked and how the result is written. selectedLessons holds the local selection;
 * for a SelectCourseCreateHomework host it is rebuilt from the host's id map at startup and in
 * refreshSelection. A tap on a locked lesson opens a locked-lesson dialog, and a successful unlock
 * reloads the course in SelectCourseLessonActivity. A tap on an unlocked lesson asks the host's
 * checkLessonAllowed first; when allowed, multi-select toggles it and single-select asks the host
 * to select it, finishing on success.
 */
package com.quanevan.tyty.inst.ui.select.media;

import cellview.FocusableHolder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import paging.PageLoader;
import paging.PagingGridAdapter;

import app.tabs.SearchableListFragment;
import tabs.TitleHeader;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;

import headerview.ButtonHeader;

import lessoncell.LessonCellHolder;

import selection.LessonSelectListener;

import app.common.ToastUtils;

import resources.ResourceUtil;

import tracking.ClickTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectLessonsView extends SearchableListFragment implements UserSelectable<CourseBookListResponse.Units.CourseLesson>, PageLoader<CourseBookListResponse.Units.CourseLesson> {
    private CourseBookListResponse.Units units;
    /**
     * Supplies the fallback snapshot URL for cells and the course id and title for the
     * locked-lesson dialog.
     */
    private CourseBookListResponse courseResponse;

    private LessonSelectListener host;
    private ColorFiltButton selectAllButton;
    private ColorFiltButton confirmButton;

    public PagingGridAdapter<CourseBookListResponse.Units.CourseLesson, GridView> lessonGrid;

    /**
     * Membership checks use List.contains and remove, so they rely on the lesson's equals; entries
     * stay in the order they were picked.
     */
    public List<CourseBookListResponse.Units.CourseLesson> selectedLessons = new ArrayList<>();

    public SelectLessonsView(BaseActivity activity, CourseBookListResponse.Units units, LessonSelectListener host, CourseBookListResponse response) {
        super(activity, R.layout.subview_right_select_lessons);
        this.units = units;
        this.host = host;
        this.courseResponse = response;
    }

    @Override
    protected void initView() {
        super.initView();
        ButtonHeader header = new ButtonHeader(getActivity(), "");
        setHeader(header);
        setSubHeader(new TitleHeader(units.getTitle(), R.layout.header_title_secondary));

        // Header buttons depend on the host: Select All needs canSelectAll, and the confirm button
        // needs multi-select with the confirm button not hidden.
        if (host.canSelectAll()) {
            selectAllButton = header.addTextButton(R.string.button_all_selected);
            selectAllButton.setOnClickListener(view -> onSelectAllClick(view));
        }

        if (host.isMultiSelect()) {
            if (!host.isConfirmHidden()) {
                confirmButton = header.addColorButton(R.string.button_sure_add, R.drawable.bg_button_common, R.color.ls_color_white);
                refreshConfirmButton();
                confirmButton.setOnClickListener(view -> onConfirmClick(view));
            }
        }

        loadSelectedLessons();
        refreshConfirmButton();

        PullToRefreshGridView gridView = (PullToRefreshGridView) this.createRefreshView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);
        if (!isDialog) {
            gridView.getRefreshableView().setVerticalSpacing(AppContext.instance.screenAdapter.current().dpToPx(38));
        }
        lessonGrid = new PagingGridAdapter<>(getActivity(), this, this, gridView, -1);
        lessonGrid.setOnItemClickListener((index, object) -> onLessonItemClick(index, object));
        lessonGrid.startLoad();
    }

    /**
     * Skips a null unit, a unit without lessons and the unit whose id is "all"; otherwise it
     * pre-marks lessons the host already holds, e.g. host ids {a, c} with unit lessons a, b, c
     * give [a, c].
     */
    private void loadSelectedLessons() {
        if (units == null) {
            return;
        }

        if (units.getCourseLessons() == null || units.getCourseLessons().isEmpty()) {
            return;
        }

        if (units.getId().equals("all")) {
            return;
        }

        // Cleared only after the checks pass, so an early return keeps whatever was selected
        // before.
        selectedLessons.clear();
        if (host instanceof SelectCourseCreateHomework) {
            Map<String, CourseBookListResponse.Units.CourseLesson> selectLessonMap = ((SelectCourseCreateHomework)host).getSelectedLessons();
            for (CourseBookListResponse.Units.CourseLesson lesson : units.getCourseLessons()) {
                if (selectLessonMap.containsKey(lesson.getId())) {
                    selectedLessons.add(lesson);
                }
            }
        }
    }

    private void refreshConfirmButton() {
        if (confirmButton == null) {
            return;
        }

        // The button is made unclickable while the selection is empty.
        confirmButton.setCanClickable(!selectedLessons.isEmpty());
    }

    public void setUnits(CourseBookListResponse.Units units) {
        this.units = units;

        if (this.lessonGrid != null) {
            this.lessonGrid.resetAndReload();
        }
    }

    /**
     * Reads the grid's loaded list rather than the unit, so only lessons already delivered to the
     * grid are matched; nothing happens before data arrives or for other hosts.
     */
    public void refreshSelection() {
        if (this.lessonGrid == null || this.lessonGrid.getDataList() == null || this.lessonGrid.getDataList().isEmpty()) {
            return;
        }

        if (host instanceof SelectCourseCreateHomework) {
            Map<String, CourseBookListResponse.Units.CourseLesson> selectLessonMap = ((SelectCourseCreateHomework)host).getSelectedLessons();
            selectedLessons.clear();

            for (CourseBookListResponse.Units.CourseLesson lesson : this.lessonGrid.getDataList()) {
                if (selectLessonMap.containsKey(lesson.getId())) {
                    selectedLessons.add(lesson);
                }
            }

            if (lessonGrid != null) {
                lessonGrid.notifyDataChanged();
            }

            refreshConfirmButton();
        }
    }

    private void onSelectAllClick(View view) {
        ClickTracker.onClick(view);

        // The button's selected state is the toggle, and it changes only here; single taps on
        // lessons leave it and its label as they are.
        if (selectAllButton.isSelected()) {
            clearSelection();
            selectAllButton.setSelected(false);
            selectAllButton.setText(ResourceUtil.getString(R.string.button_all_selected));
        } else {
            selectAllLessons();
            selectAllButton.setSelected(true);
            selectAllButton.setText(ResourceUtil.getString(R.string.button_deselect_all));
        }

        lessonGrid.notifyDataChanged();
    }

    /**
     * Goes through toggleLesson so the host's onLessonToggled hears each removal, not just the
     * local list.
     */
    private void clearSelection() {
        List<CourseBookListResponse.Units.CourseLesson> lessons = lessonGrid.getDataList();
        for (int i = 0; lessons != null && i < lessons.size(); i++) {
            if (selectedLessons.contains(lessons.get(i))) {
                toggleLesson(lessons.get(i), i);
            }
        }
    }

    /** Each unlocked lesson not yet picked goes through the host's check, as a tap does. */
    private void selectAllLessons() {
        // Lessons join the selection only when the host's callback allows them, so if the host
        // replies later, the grid refresh in onSelectAllClick runs before those lessons are
        // marked.
        List<CourseBookListResponse.Units.CourseLesson> lessons = lessonGrid.getDataList();
        for (int i = 0; lessons != null && i < lessons.size(); i++) {
            CourseBookListResponse.Units.CourseLesson lesson = lessons.get(i);
            int position = i;
            if (!lesson.isLock() && !selectedLessons.contains(lesson)) {
                host.checkLessonAllowed(lesson, position, (allow) -> onLessonAllowed(lesson, position, allow));
            }
        }
    }

    private void onConfirmClick(View view) {
        ClickTracker.onClick(view);

        // The empty case shows a toast instead of returning an empty result.
        if (selectedLessons.isEmpty()) {
            ToastUtils.showToastRes(getActivity(), R.string.message_tst_not_selecte_lesson);
        } else {
            finishWithSelection();
        }
    }

    /**
     * The host writes the whole result into the intent; this view only sets RESULT_OK and
     * finishes.
     */
    private void finishWithSelection() {
        if (getActivity() != null) {
            Intent intent = new Intent();
            host.fillResult(intent);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public Class<?> getCellClass() {
        return LessonCellHolder.class;
    }

    @Override
    public View createCellView(ViewGroup parent) {
        try {
            return isDialog ? LessonCellHolder.createForFragment(getContext(), parent, isDialog) : LessonCellHolder.create(getContext(), parent, R.layout.grid_cell_select_lesson);
        } catch (Exception exception) {
            LSLogUtils.d(exception);
        }
        return null;
    }

    @Override
    public void bindCell(final int position, View cellView, CourseBookListResponse.Units.CourseLesson lesson) {
        if (cellView.getTag() instanceof LessonCellHolder) {
            LessonCellHolder viewHolder = (LessonCellHolder)cellView.getTag();
            if (!TextUtils.isEmpty(lesson.getSnapshotUrl())) {
                viewHolder.setImageUrl(lesson.getSnapshotUrl());
            } else {
                // Falls back to the course-level snapshot when the lesson has none.
                viewHolder.setImageUrl(courseResponse.getSnapshotUrl());
            }

            viewHolder.titleText.setText(lesson.getTitle());
            // Locking here follows isLock, and the same lock icon leads into the normal tap
            // handling.
            viewHolder.lockView.setVisibility(lesson.isLock() ? View.VISIBLE : View.INVISIBLE);
            viewHolder.lockView.setOnClickListener((view) -> onLockIconClick(position, lesson, view));
            // The select marker is always visible; only its drawable shows whether the lesson is
            // picked.
            viewHolder.selectView.setVisibility(View.VISIBLE);
            if (selectedLessons.contains(lesson)) {
                ResourceUtil.setDrawable(viewHolder.selectView, R.drawable.ls_cell_theme_new_selected);
            } else {
                ResourceUtil.setDrawable(viewHolder.selectView, R.drawable.ls_cell_theme_new_normal);
            }
        }
    }

    @Override
    public void setCellVisible(View cellView, boolean focused) {
        if (cellView.getTag() instanceof FocusableHolder) {
            ((FocusableHolder) cellView.getTag()).setFocused(focused);
        }
    }

    @Override
    public void loadLessons(int pageIndex, int pageSize, com.quanevan.tyty.common.model.ListCallback<CourseBookListResponse.Units.CourseLesson> callback) {
        if (units == null) {
            ToastUtils.showToastText(getActivity(), ResourceUtil.getString(R.string.message_tst_whqdc));
            callback.onLoaded(null, null);
        } else {
            callback.onLoaded(units.getCourseLessons(), null);
        }
    }

    private void onLockIconClick(final int position, CourseBookListResponse.Units.CourseLesson lesson, View v) {
        ClickTracker.onClick(v);
        onLessonItemClick(position, lesson);
    }

    /**
     * A refused lesson is left untouched; multi-select toggles it, and single-select hands it to
     * the host before the screen finishes.
     */
    private void onLessonAllowed(CourseBookListResponse.Units.CourseLesson lesson, int position, boolean allow) {
        if (allow) {
            if (host.isMultiSelect()) {
                toggleLesson(lesson, position);
            } else {
                requestUnlock(lesson, position);
            }
        }
    }

    private void requestUnlock(CourseBookListResponse.Units.CourseLesson lesson, int position) {
        // The screen finishes only when the host reports success; a failure leaves the screen
        // open.
        host.selectSingleLesson(lesson, position, (success) -> onRequestUnlockResult(success));
    }

    /**
     * Only a SelectCourseLessonActivity host reloads the course after a successful unlock; other
     * activities do nothing.
     */
    private void onUnlockResult(boolean success) {
        if (success) {
            BaseActivity activity = getActivity();
            if (activity instanceof SelectCourseLessonActivity) {
                ((SelectCourseLessonActivity) activity).loadCourse(true);
            }
        }
    }

    private void onRequestUnlockResult(boolean success) {
        if (success) {
            finishWithSelection();
        }
    }

    private void showLockedDialog(CourseBookListResponse.Units.CourseLesson lesson) {
        // Uses the inherited baseActivity as the dialog's owner and passes the course id and title
        // it shows.
        lockdialog.LockedLessonDialog.show(baseActivity, lesson, courseResponse.getCourseId(), courseResponse.getCourseTitle(), (success) -> onUnlockResult(success));
    }

    private boolean onLessonItemClick(final int position, final CourseBookListResponse.Units.CourseLesson lesson) {
        if (lesson.isLock()) {
            showLockedDialog(lesson);
        }  else {
            host.checkLessonAllowed(lesson, position, (allow) -> onLessonAllowed(lesson, position, allow));
        }

        return false;
    }

    /**
     * Order of steps: change the list, redraw the grid, tell the host, then update the confirm
     * button, so the host sees the list after the change.
     */
    private void toggleLesson(CourseBookListResponse.Units.CourseLesson lesson, int position) {
        if (selectedLessons.contains(lesson)) {
            selectedLessons.remove(lesson);
        } else {
            selectedLessons.add(lesson);
        }

        lessonGrid.notifyDataChanged();

        host.onLessonToggled(lesson, position);

        refreshConfirmButton();
    }
}
