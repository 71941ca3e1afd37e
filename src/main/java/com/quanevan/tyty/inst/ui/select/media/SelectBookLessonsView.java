/*
 * Shows the lessons of one book unit in a grid and returns a single picked lesson to the caller.
 * initView builds the headers and a PagingGridAdapter that calls back into this view to load
 * lessons and to create and bind cells. A tap on an available lesson writes it into whichever
 * selection-parameter object the caller passed, fills the result intent from it, then either
 * finishes the activity with RESULT_OK or, for a live entry, hands the intent to
 * SelectContentActivity_H. Unavailable lessons show a lock icon whose tap opens code activation.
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
import com.quanevan.service.social.model.offlineCourse.SourceHelper;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.activity.exchangeCode.SuperExchangeBase;
import com.quanevan.tyty.common.model.UserSelectable;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.iRightBaseViewListener;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.SelectContent;
import com.quanevan.tyty.inst.ui.opw.ui.SelectBookToOPW;

import app.common.ToastUtils;

import resources.ResourceUtil;

import tracking.ClickTracker;

import lessoncell.LessonCellHolder;

import logging.LogHelper;

import activecode.ActiveCodeHelper;

import com.quanevan.tyty.common.app.AppContext;

public class SelectBookLessonsView extends SearchableListFragment implements UserSelectable<CourseBookListResponse.Units.CourseLesson>, PageLoader<CourseBookListResponse.Units.CourseLesson> {
    /**
     * Can be swapped through setUnits; while null, loadLessons shows a toast and delivers no list.
     */
    private CourseBookListResponse.Units units;
    /**
     * Cover image used for any lesson whose own snapshot URL is null or empty.
     */
    private String defaultSnapshotUrl;

    public PagingGridAdapter<CourseBookListResponse.Units.CourseLesson, GridView> lessonGrid;

    /**
     * Its runtime type decides which parameter object receives the lesson in finishWithLesson; a
     * type outside the four checked there adds nothing to the result intent.
     */
    private iActivityListenerCreator activityListener;

    public SelectBookLessonsView(BaseActivity activity, iActivityListenerCreator listener, CourseBookListResponse.Units units, String defaultSnapshotUrl) {
        super(activity, R.layout.subview_right_select_lessons);
        this.units = units;
        this.defaultSnapshotUrl = defaultSnapshotUrl;
        this.activityListener = listener;
    }

    /**
     * createAsFragment picks the layout: fragment_right_base when true, otherwise the same subview
     * layout as the other constructor.
     */
    public SelectBookLessonsView(BaseActivity activity, iActivityListenerCreator listener, CourseBookListResponse.Units units, String defaultSnapshotUrl, boolean createAsFragment) {
        super(activity, createAsFragment ? R.layout.fragment_right_base : R.layout.subview_right_select_lessons, createAsFragment);
        this.units = units;
        this.defaultSnapshotUrl = defaultSnapshotUrl;
        this.activityListener = listener;
    }

    @Override
    protected void initView() {
        super.initView();

        // In dialog mode the unit title goes in the main header; otherwise the main header is
        // empty and a secondary header carries the title.
        if (isDialog) {
            setHeader(new TitleHeader(units.getTitle(), false, isDialog));
        } else {
            setHeader(new TitleHeader(""));
            setSubHeader(new TitleHeader(units.getTitle(), R.layout.header_title_secondary));
        }

        PullToRefreshGridView gridView = (PullToRefreshGridView) this.createRefreshView(iRightBaseViewListener.eContentStyle.ePullToRefreshGrid);

        // 38 dp is turned into pixels by the current screen adapter; dialog mode keeps the grid's
        // default spacing.
        if (!isDialog) {
            gridView.getRefreshableView().setVerticalSpacing(AppContext.instance.screenAdapter.current().dpToPx(38));
        }

        // This view is passed for both source arguments, since it implements both the loader and
        // the cell interfaces the adapter calls back into.
        lessonGrid = new PagingGridAdapter<>(getActivity(), this, this, gridView, -1);
        lessonGrid.setOnItemClickListener((index, object) -> onLessonItemClick(index, object));
        lessonGrid.startLoad();
    }

    /**
     * Before initView only the field changes; afterwards the grid is reset and reloaded, so
     * loadLessons runs again with the new unit.
     */
    public void setUnits(CourseBookListResponse.Units units) {
        this.units = units;

        if (this.lessonGrid != null) {
            this.lessonGrid.resetAndReload();
        }
    }

    @Override
    public Class<?> getCellClass() {
        return LessonCellHolder.class;
    }

    @Override
    public View createCellView(ViewGroup parent) {
        try {
            // Dialog mode uses the fragment cell; otherwise grid_cell_select_lesson is inflated.
            // Any exception is logged and null is returned as the cell.
            return isDialog ? LessonCellHolder.createForFragment(getContext(), parent, isDialog) : LessonCellHolder.create(getContext(), parent, R.layout.grid_cell_select_lesson);
        } catch (Exception exception) {
            LSLogUtils.d(exception);
        }
        return null;
    }

    @Override
    public void bindCell(final int position, View cellView, CourseBookListResponse.Units.CourseLesson lesson) {
        // Cells whose tag is not a LessonCellHolder are left as they are.
        if (cellView.getTag() instanceof LessonCellHolder) {
            LessonCellHolder viewHolder = (LessonCellHolder)cellView.getTag();

            if (!TextUtils.isEmpty(lesson.getSnapshotUrl())) {
                viewHolder.setImageUrl(lesson.getSnapshotUrl());
            } else {
                viewHolder.setImageUrl(defaultSnapshotUrl);
            }

            // The lock shows only for unavailable lessons; the click listener is set again on each
            // bind because a cell view can be reused for another lesson.
            viewHolder.lockView.setVisibility(lesson.isAvailable() ? View.INVISIBLE : View.VISIBLE);
            viewHolder.lockView.setOnClickListener((v) -> onActivateCodeClick(lesson, v));
            viewHolder.titleText.setText(lesson.getTitle());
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
        // pageIndex and pageSize are not used: every call delivers the unit's whole lesson list as
        // one result.
        if (units == null) {
            ToastUtils.showToastText(getActivity(), ResourceUtil.getString(R.string.message_tst_whqdc));
            callback.onLoaded(null, null);
        } else {
            callback.onLoaded(units.getCourseLessons(), null);
        }
    }

    /**
     * Does nothing when the lesson has no source helper. Otherwise the exchange URL comes from the
     * lesson's paid book type, and it goes to ActiveCodeHelper with the content id, content type,
     * paid book type and source code.
     */
    private void onActivateCodeClick(CourseBookListResponse.Units.CourseLesson lesson, View v) {
        ClickTracker.onClick(v);

        if (lesson.getSourceHelper() != null) {
            SourceHelper sourceHelper = lesson.getSourceHelper();
            String paidBookType = sourceHelper.getLesson().paidBookType;
            String url = SuperExchangeBase.getExchangeUrl(paidBookType, getActivity());
            String contentId = sourceHelper.getContentId();
            String srcCode = sourceHelper.getLesson().srcCode;
            LogHelper.info("Course Active Code", "url = " + url);
            ActiveCodeHelper.open(getActivity(), contentId, sourceHelper.getContentType(), paidBookType, url, srcCode);
        }
    }

    /**
     * A locked (unavailable) lesson is not picked; its lock icon leads to activation.
     */
    private boolean onLessonItemClick(final int position, final CourseBookListResponse.Units.CourseLesson lesson) {
        if (!lesson.isAvailable()) {
            return false;
        }
        // Only available lessons get here, so a locked lesson never ends the screen.
        finishWithLesson(lesson);
        return false;
    }

    /**
     * Nothing happens once the fragment has lost its activity, and the lesson is then dropped.
     */
    private void finishWithLesson(CourseBookListResponse.Units.CourseLesson lesson) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (activityListener != null) {
                // The first matching parameter type receives the lesson; the live and OPW
                // parameters also clear their share, and OPW its lesson, so the result they fill
                // carries only the course lesson.
                if (activityListener instanceof SelectBookToOnlineLive.Parameter) {
                    SelectBookToOnlineLive.Parameter parameter = (SelectBookToOnlineLive.Parameter) activityListener;
                    parameter.courseLesson = lesson;
                    parameter.share = null;
                    parameter.create(getActivity().getActivityHost()).fillResult(intent);
                }
                else if (activityListener instanceof SelectContent.Parameter) {
                    SelectContent.Parameter parameter = (SelectContent.Parameter) activityListener;
                    parameter.courseLesson = lesson;
                    parameter.create(getActivity().getActivityHost()).fillResult(intent);
                }
                else if (activityListener instanceof SelectAgcMusicCourse.Parameter) {
                    SelectAgcMusicCourse.Parameter parameter = (SelectAgcMusicCourse.Parameter) activityListener;
                    parameter.courseLesson = lesson;
                    parameter.create(getActivity().getActivityHost()).fillResult(intent);
                }
                else if (activityListener instanceof SelectBookToOPW.Parameter) {
                    SelectBookToOPW.Parameter parameter = (SelectBookToOPW.Parameter) activityListener;
                    parameter.courseLesson = lesson;
                    parameter.lesson = null;
                    parameter.share = null;
                    parameter.create(getActivity().getActivityHost()).fillResult(intent);
                }
            }
            // An empty or missing from_live_type extra means a plain result return; any other
            // value routes the intent back through finishToSource together with that type and the
            // from_activity_name extra.
            String lessonOuter = getActivity().getIntent().getStringExtra("from_live_type");
            if (TextUtils.isEmpty(lessonOuter)) {
                getActivity().setResult(Activity.RESULT_OK,intent);
                getActivity().finish();
            } else {
                // 从直播入口进入时，记录来源页面并转交选择结果
                SelectBookActivity_H.sourceActivityName = getActivity().getClass().getName();
                String fromActivityName = getActivity().getIntent().getStringExtra("from_activity_name");
                LSLogUtils.e("fromActivity = " + fromActivityName);
                // needResult is a static flag, so clearing it here holds for every later reader
                // until something sets it again.
                SelectBookActivity_H.needResult = false;
                SelectContentActivity_H.finishToSource(getActivity(), lessonOuter, fromActivityName, intent);
            }
        }
    }
}
