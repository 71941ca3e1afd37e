/*
 * Shows a course outline: a header with cover, title, age range, lecture count and description,
 * and below it an expandable tree of units and their lessons. Course data comes from intent extras
 * when present, otherwise from courseService, and both paths end in the same ResultCallback. Event
 * 132 drops the cached data and reloads it, but only the unit tree is rebuilt, using the colors
 * parsed on the first load. A static reference to the live screen is set in onCreate and cleared
 * in onRelease so other code can reach it.
 */
package com.quanevan.tyty.inst.ui.opw.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import outline.UnitTreeItem;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.eDorredexCollectorType;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.treerecyclerview.adpater.TreeRecyclerAdapter;
import com.quanevan.treerecyclerview.adpater.TreeRecyclerType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.ActivityTemplateActivity;
import com.quanevan.tyty.inst.ui.homework.TaskTemplateCollectionActivity;
import com.quanevan.tyty.inst.ui.opw.beans.CourseParam;

import logging.LogHelper;

import callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import tracking.ClickTracker;

import resources.ResourceUtil;

import treenode.TreeNode;
import treenode.TreeNodeGroup;

import uiutil.ActivityTracker;
import uiutil.SpanHelper;

@Route(path = "/course/outline")
public class CourseOutlineActivity extends BaseActivity {

    /**
     * Null before onCreate and after onRelease; with several instances it holds the most recently
     * created one.
     */
    private static BaseActivity currentActivity;
    private CourseBookListResponse courseBookList;
    /**
     * Comma-separated colors from the response; only index 1 is used, as the tint for units and
     * lessons.
     */
    private String[] colors;
    private String courseId;
    private final TreeRecyclerAdapter treeAdapter = new TreeRecyclerAdapter(TreeRecyclerType.SHOW_EXPAND);

    public static void start(BaseActivity acti, CourseParam param) {
        Intent intent = new Intent(acti, CourseOutlineActivity.class);
        // Stored under the key that parseIntentExtras checks first.
        intent.putExtra("COURSE_PARAM", param);
        acti.startActivity(intent);
    }

    @Override
    protected void onRelease() {
        currentActivity = null;
        super.onRelease();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_outline);
        currentActivity = mActivity;
        parseIntentExtras(getIntent());
        initViews();
        registerListener();
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    private void registerListener() {
        registerEvent(132, this::onWisdomActive);
    }

    private void parseIntentExtras(Intent intent) {
        // A CourseParam takes precedence; otherwise the separate "courseid" and "courseBookList"
        // extras are read. A null list from either path makes loadCourse fetch from the server.
        CourseParam param = (CourseParam) intent.getSerializableExtra("COURSE_PARAM");
        if (param != null) {
            courseId = param.getCourseId();
            courseBookList = param.getResponse();
        } else {
            courseId = intent.getStringExtra("courseid");
            courseBookList = (CourseBookListResponse) intent.getSerializableExtra("courseBookList");
        }
    }

    private void initViews() {
        findView(R.id.iv_course_outline_back).setOnClickListener(this::onBackClick);
        final ImageView coverView = (ImageView) findView(R.id.iv_course_outline_cover);
        final TextView titleView = (TextView) findView(R.id.tv_course_title);
        final TextView ageView = (TextView) findView(R.id.iv_right_age);
        final TextView pageTotalView = (TextView) findView(R.id.iv_book_page_total);
        final TextView synopsisView = (TextView) findView(R.id.iv_synopsis);
        final RecyclerView rvCourseOutline = (RecyclerView) findView(R.id.rv_course_outline);
        rvCourseOutline.setLayoutManager(new LinearLayoutManager(this));
        rvCourseOutline.setAdapter(treeAdapter);
        // The header views are captured here so the load callback can fill them once data arrives.
        loadCourse(o -> onDetailLoaded(coverView, titleView, ageView, pageTotalView, synopsisView, o));
    }

    // 已有课程数据时直接回调，否则从服务端获取
    private void loadCourse(ResultCallback callback) {
        if (courseBookList == null) {
            // The callback runs only when ResponseChecker accepts the response, so on failure
            // neither the header nor the tree is filled.
            ServiceHub.courseService.getCourseBookList(courseId, 0, 0,
                    (o, e) -> onCourseLoaded(callback, o, e)
            );
        } else {
            // With cached data the callback runs synchronously, inside initViews.
            callback.onLoaded(courseBookList);
        }
    }

    private void onCourseLoaded(ResultCallback callback, CourseBookListResponse response, Exception exp) {
        if (ResponseChecker.check(mActivity, response, exp)) {
            callback.onLoaded(response);
        }
    }

    private void onBackClick(View view) {
        ClickTracker.onClick(view);
        finish();
    }

    private void onCollectorClick(Object o, String s, View view) {
        ClickTracker.onClick(view);
        // o is the response captured in updateHeader and s is the course title.
        final CourseBookListResponse response = (CourseBookListResponse) o;
        // System collectors open the template screen. Any other type opens the copy flow with the
        // collector's dorredex type.
        if (response.getDorredexCollectorType() == eDorredexCollectorType.system) {
            ActivityTemplateActivity.start(
                    getActivity(), response.getDorredexCollectorId(), s
            );
        } else {
            TaskTemplateCollectionActivity.startCopy(getActivity(), response.getDorredexCollectorId(),
                    s, response.getDorredexTypeInCollector(), null);
        }
    }

    private void onDetailLoaded(final ImageView coverView, final TextView titleView, final TextView ageView, final TextView pageTotalView, final TextView synopsisView, Object o) {
        final CourseBookListResponse response = (CourseBookListResponse) o;
        final String title = response.getCourseTitle();
        final String rightAge = response.getRightAge();
        // A color string such as "a,b" gives two entries; when it is missing, both entries fall
        // back to the same default so colors[1] exists.
        if (!TextUtils.isEmpty(response.getColor())) {
            colors = response.getColor().split(",");
        } else {
            colors = new String[2];
            colors[0] = "#FFA033";
            colors[1] = "#FFA033";
        }

        // 优质课程介绍页共x页
        int total = response.getLectureNumber();
        // The formatted count has the digits of total highlighted in the main color at 28dp.
        String totalStr = String.format(ResourceUtil.getString(R.string.title_course_detail_page_count), total);
        SpannableString totalSpanStr = SpanHelper.highlight(totalStr, String.valueOf(total),
                getResources().getColor(R.color.ls_new_color_main), ActivityTracker.dpToPx(28), true);

        final String liker = response.getDesc();
        final String url = response.getSnapshotUrl();
        // Activity.runOnUiThread runs the update at once when already on the main thread and posts
        // it otherwise.
        runOnUiThread(() -> {
            updateHeader(url, coverView, titleView, title, ageView, rightAge, pageTotalView, totalSpanStr, synopsisView, liker, response, o);
        });
    }

    private void updateHeader(String url, ImageView coverView, TextView titleView, String title, TextView ageView,
                              String rightAge, TextView pageTotalView, SpannableString totalSpanStr, TextView synopsisView,
                              String liker, CourseBookListResponse response, Object o) {
        AppContext.imageLoader.load(url, coverView, R.drawable.default_transparent_bg);
        titleView.setText(title);
        ageView.setText(rightAge);
        pageTotalView.setText(totalSpanStr);
        synopsisView.setText(liker);
        setUnitItems(response.getUnits(), Color.parseColor(colors[1]), response.getCourseId());
        // The collector row is hidden when the response has no collector id; tapping the layer
        // opens the collector with the course title.
        findView(R.id.group).setVisibility(
                (((CourseBookListResponse) o).getDorredexCollectorId() == null) ? View.GONE : View.VISIBLE);
        findView(R.id.layer).setOnClickListener(
                view -> onCollectorClick(o, title, view)
        );
    }

    /**
     * A null unit list leaves the tree as it is. Only the first unit starts expanded. A running
     * count keeps lesson numbers continuous across units, so units with 3 and 2 lessons are
     * numbered 1 to 3 and 4 to 5. A unit with a null lesson list adds nothing to the count.
     */
    private void setUnitItems(final List<CourseBookListResponse.Units> units, final int color, final int courseId) {
        if (units == null) {
            return;
        }
        final List<TreeNode> data = new ArrayList<>();
        int currentLessionSum = 0;
        for (int i = 0, size = units.size(); i < size; i++) {
            final TreeNodeGroup<CourseBookListResponse.Units> parent = new UnitTreeItem();
            final CourseBookListResponse.Units unit = units.get(i);
            if (i == 0) {
                parent.setExpanded(true);
            }
            unit.setTargetColor(color);
            if (unit.getCourseLessons() != null) {
                unit.setCourseLessons(assignLessonInfo(unit.getCourseLessons(), color, currentLessionSum, String.valueOf(courseId)));
                final int lessionSize = unit.getCourseLessons().size();
                currentLessionSum += lessionSize;
            }
            parent.setData(unit);
            data.add(parent);
        }
        // Replaces all items in the adapter on each call.
        treeAdapter.getItemManager().setItems(data);
    }


    /**
     * Changes the lessons in place and returns the same list; each lesson gets the course id, the
     * tint and the index currentLessionSum + j + 1.
     */
    private List<CourseBookListResponse.Units.CourseLesson> assignLessonInfo(List<CourseBookListResponse.Units.CourseLesson> units, final int color, int currentLessionSum, String courseId) {
        final int unitLessionSize = units.size();
        for (int j = 0; j < unitLessionSize; j++) {
            CourseBookListResponse.Units.CourseLesson courseLesson = units.get(j);
            courseLesson.setCourseId(courseId);
            courseLesson.setTargetColor(color);
            courseLesson.setLessonIndex(currentLessionSum + j + 1);
        }
        return units;
    }


    private void onWisdomActive(int id, Object o) {
        LogHelper.log("wisdom", "CourseOutlineActivity NOTIFY_WISDOM_ACTIVE_SUCCESS");
        // Clearing the cache makes loadCourse request fresh data instead of returning the old
        // list.
        courseBookList = null;
        loadCourse(this::onCourseRefreshed);
    }

    private void onCourseRefreshed(Object o) {
        final CourseBookListResponse response = (CourseBookListResponse) o;
        courseBookList = response;
        bindUnits(response);
    }

    private void bindUnits(CourseBookListResponse response) {
        // Reuses colors from the first onDetailLoaded, so a color change in the refreshed response
        // is not applied; the header is not refreshed either.
        final int color = Color.parseColor(colors[1]);
        setUnitItems(response.getUnits(), color, response.getCourseId());
    }

}
