/*
 * Lists a course's units as tabs in a split layout, each tab backed by a SelectBookLessonsView.
 * onCreate reads the course id and a listener creator from the launching intent, requests the
 * course's book list and registers two message handlers: one finishes the activity and the other
 * reloads the list. Loaded units are merged through unitViewMap, keyed by unit id, so a reload
 * updates existing tab views rather than adding tabs again. start builds the launching intent and,
 * when the caller came from a live flow, also records the result callback in
 * SelectBookActivity_H.callbackMap.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.ActivityHost.ActivityResultCallback;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.offlineCourse.CourseBookListResponse;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;

import logging.TagLog;

import java.util.HashMap;
import java.util.Map;

import tracking.ClickTracker;
import resources.ResourceUtil;

public class SelectOpwCourseActivity_H extends SubviewSplitActivity {

    private SpeedDialog scrollContainer;
    private iActivityListenerCreator listenerCreator;

    /**
     * Maps unit id to the view already shown for it. It lives as long as the activity, so repeated
     * loads reuse the same views.
     */
    private final Map<String, SelectBookLessonsView> unitViewMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setSplitLayout(com.quanevan.tyty.inst.R.layout.activity_split_select_lessons);

        super.onCreate(savedInstanceState);

        initSplitViews();

        scrollContainer = (SpeedDialog) findSubview(com.quanevan.tyty.inst.R.id.scrollview);
        // Scaled 16-unit padding at the top and bottom. Turning off clipToPadding lets the content
        // scroll through that padding instead of being cut off at it.
        scrollContainer.getScrollView().setPadding(0, AppContext.shared.layoutScaler.getScaler().scale(16), 0, AppContext.shared.layoutScaler.getScaler().scale(16));
        scrollContainer.getScrollView().setClipToPadding(false);
        String courseId = getIntent().getStringExtra("courseId");
        // The extra key is spelled exactly as start writes it, and both sides must stay in step.
        listenerCreator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityLisstenerCreator");

        loadCourseBooks(courseId);

        backButton.setOnClickListener(view->{
            ClickTracker.onClick(view);
            finish();
        });
        registerListeners(courseId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static CLASS_NAME shared with SelectBookActivity_H to an empty string
        // whenever this activity is destroyed.
        SelectBookActivity_H.CLASS_NAME = "";
        LSLogUtils.d(getClass().getName() + " onDestroy CLASS_NAME = null");
    }

    private void registerListeners(String courseId) {
        // 139: close request
        registerMessage(139, this::onFinishRequested);
        // 132: wisdom activation succeeded
        registerMessage(132, (int messageType, Object data) -> onWisdomActiveSuccess(courseId, messageType, data));
    }

    /**
     * Runs the same load as onCreate; already-known units refresh their views in place.
     */
    private void onWisdomActiveSuccess(String courseId, int messageType, Object data) {
        TagLog.log("wisdom", "SelectOpwCourseSubview NOTIFY_WISDOM_ACTIVE_SUCCESS 刷新数据");
        loadCourseBooks(courseId);
    }

    private void loadCourseBooks(String courseId) {
        ServiceHub.offlineCourseService.getCourseBookList(courseId, 0, 0, this::onCourseBooksLoaded);
    }

    private void onCourseBooksLoaded(CourseBookListResponse resp, Exception e) {
        // Only a successful response with at least one unit changes the screen. Failures and empty
        // unit lists leave the current tabs untouched.
        if (ResponseChecker.isSuccess(getHost(), resp, e)) {
            if (resp.getUnits() != null && !resp.getUnits().isEmpty()) {
                for (int i = 0; i < resp.getUnits().size(); i++) {
                    CourseBookListResponse.Units themes = (CourseBookListResponse.Units) resp.getUnits().get(i);
                    // A unit seen for the first time gets a new view and a tab appended at the
                    // end. On a reload after message 132, a known id only passes the new unit data
                    // to its existing view.
                    SelectBookLessonsView themesView = unitViewMap.get(themes.getId());
                    if (themesView == null) {
                        themesView = new SelectBookLessonsView(getHost(), listenerCreator, themes, resp.getSnapshotUrl());
                        addTab(scrollContainer.createTabView(getHost(), null, R.layout.tab_button_select_lessons),
                                themes.getTitle(),
                                ResourceUtil.getColor(com.quanevan.tyty.inst.R.color.ls_color_white),
                                ResourceUtil.getColor(com.quanevan.tyty.inst.R.color.ls_color_gray),
                                com.quanevan.tyty.inst.R.drawable.btn_default, com.quanevan.tyty.inst.R.drawable.left_btn_select_bg, themesView);
                        unitViewMap.put(themes.getId(), themesView);
                    } else {
                        themesView.setUnits(themes);
                    }
                }
                // Runs after every successful non-empty load, so a reload also jumps back to the
                // first tab.
                selectTab(0);
            }
        }
    }

    private void onFinishRequested(int messageType, Object data) {
        finish();
    }

    public static void start(BaseActivity activity, String courseId, iActivityListenerCreator listenerCreatorInner, ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectOpwCourseActivity_H.class);
        // The caller's own intent decides this; only a non-empty from_live_type stores the
        // callback under the caller's class name and passes that name along. The value is copied
        // onto the new intent in either case.
        String from_live_type = activity.getIntent().getStringExtra("from_live_type");
        if (!TextUtils.isEmpty(from_live_type)) {
            SelectBookActivity_H.callbackMap.put(activity.getClass().getName(), callback);
            intent.putExtra("from_activity_name", activity.getClass().getName());
        }
        intent.putExtra("from_live_type", from_live_type);
        intent.putExtra("courseId", courseId);
        intent.putExtra("kActivityLisstenerCreator", listenerCreatorInner);
        activity.startForResult(intent, callback);
    }
}
