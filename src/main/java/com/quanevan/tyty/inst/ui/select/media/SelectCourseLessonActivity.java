/*
 * Shows the lessons of one course in a split screen: a left tab list with a synthetic "all" tab
 * first, followed by one tab per unit, each backed by a SelectLessonsView. start packs the course
 * id and a serializable listener creator into the intent. onCreate rebuilds a
 * HomeworkLessonListener from that creator and passes it to every view. showUnits builds the tabs
 * from the course book list fetched by loadCourse, reusing existing views by unit id when it runs
 * again.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse.Units;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;

import api.ApiRequests;

import callback.ResultCallback;

import listener.HomeworkLessonListener;

import resources.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ui.base.SubviewBase;

public class SelectCourseLessonActivity extends SubviewSplitActivity {
    private String courseId;
    private SpeedDialog tabView;
    private HomeworkLessonListener listener;
    private final Map<String, SelectLessonsView> lessonViews = new HashMap<>();

    /**
     * The result is delivered through the given callback by BaseActivity.startActivityForCallback
     * rather than through onActivityResult.
     */
    public static void start(BaseActivity activity, String courseId, iActivityListenerCreator creator, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectCourseLessonActivity.class);
        intent.putExtra("key_course_id", courseId);
        intent.putExtra("kActivityLisstenerCreator", creator);
        activity.startActivityForCallback(intent, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSplitLayout(R.layout.activity_split_select_lessons);

        super.onCreate(savedInstanceState);

        setLeftLayout(R.layout.view_left_button_list);
        tabView = (SpeedDialog) findView(R.id.scrollview);
        // Adds 16 (converted to pixels) of top and bottom padding; with clipToPadding off, the
        // list scrolls through the padding instead of being cut at it.
        tabView.getScrollView().setPadding(0, AppContext.handles.metrics.get().toPx(16), 0, AppContext.handles.metrics.get().toPx(16));
        tabView.getScrollView().setClipToPadding(false);

        // The creator comes back as a Serializable extra. If what it creates is not a
        // HomeworkLessonListener, listener stays null and the views get null.
        iActivityListenerCreator creator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityLisstenerCreator");
        courseId = getIntent().getStringExtra("key_course_id");

        // Without a course id there is nothing to load, so the screen closes before any request is
        // made.
        if (TextUtils.isEmpty(courseId)) {
            finish();
            return;
        }

        if (creator != null) {
            Object obj = creator.create(activityHost);
            if (obj instanceof HomeworkLessonListener) {
                listener = (HomeworkLessonListener) obj;
            }
        }

        // false means the first tab is selected once the lessons arrive.
        loadCourse(false);

        getTabManager().setOnTabSelectedListener(SelectCourseLessonActivity::refreshLessonView);
    }

    /**
     * Runs on every tab change; only SelectLessonsView tabs are refreshed, and any other subview
     * is ignored.
     */
    private static void refreshLessonView(String tag, SubviewBase subview) {
        if (subview instanceof SelectLessonsView) {
            ((SelectLessonsView) subview).refreshSelection();
        }
    }

    /**
     * justAddTitle only decides whether tab 0 is selected after showUnits; the views are built or
     * updated either way.
     */
    public void loadCourse(boolean justAddTitle) {
        ApiRequests.getInstance().getCourseBookList(getActivity(), courseId, (ResultCallback<CourseBookListResponse>) courseBookList -> showUnits(justAddTitle, courseBookList));
    }

    private void showUnits(boolean justAddTitle, CourseBookListResponse courseBookList) {
        // A null or empty unit list adds no tabs and selects nothing.
        if (courseBookList.getUnits() == null || courseBookList.getUnits().isEmpty()) {
            return;
        }

        // 显示全部
        Units all = new Units();
        // "all" is the key of this tab in lessonViews, sharing that map with the real unit ids.
        all.setId("all");
        all.setIndex("0");
        all.setTitle(ResourceUtil.getString(R.string.button_q_bu));
        all.setCourseLessons(new ArrayList<>());

        // Concatenates lessons in unit order; units with 3 and 2 lessons give an "all" tab of 5.
        for (Units u : courseBookList.getUnits()) {
            all.getCourseLessons().addAll(u.getCourseLessons());
        }

        // Views are reused by id on a later load, so tabs are not added twice; setUnits swaps in
        // the fresh data.
        SelectLessonsView view = lessonViews.get(all.getId());
        if (view == null) {
            view = new SelectLessonsView(getActivity(), all, listener, courseBookList);
            View tabButton = tabView.createTabButton(getActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons);

            addTab(tabButton, all.getTitle(),
                    ResourceUtil.getColor(R.color.ls_color_white), ResourceUtil.getColor(R.color.ls_color_gray), R.drawable.btn_default, R.drawable.left_btn_select_bg,
                    view);
            lessonViews.put(all.getId(), view);
        } else {
            view.setUnits(all);
        }

        // 添加其余分册
        for (int i = 0; i < courseBookList.getUnits().size(); i++) {
            Units units = courseBookList.getUnits().get(i);
            view = lessonViews.get(units.getId());
            if (view == null) {
                view = new SelectLessonsView(getActivity(), units, listener, courseBookList);
                View tabButton = tabView.createTabButton(getActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons);
                addTab(tabButton, units.getTitle(),
                        ResourceUtil.getColor(R.color.ls_color_white), ResourceUtil.getColor(R.color.ls_color_gray), R.drawable.btn_default, R.drawable.left_btn_select_bg,
                        view);
                lessonViews.put(units.getId(), view);
            } else {
                view.setUnits(units);
            }
        }

        // On the first load tab 0 is the "all" tab, since it is added before the units.
        if (!justAddTitle) {
            selectTab(0);
        }

    }

}
