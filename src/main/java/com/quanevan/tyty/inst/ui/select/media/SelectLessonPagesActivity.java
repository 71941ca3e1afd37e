/*
 * Lets the user pick pages (lesson assets) within lessons, one tab per lesson, each tab a
 * SelectLessonsView2. It starts in one of two modes. In update mode, a single STaskSetting is
 * edited. In map mode, a tab is built for each entry of an SLessonMapExpress. The activity is the
 * views' host: it collects the checked pages and their names across all tabs. onLessonsSelected
 * writes the chosen page indexes and read items into the task setting and returns it with
 * RESULT_OK under "updatePages". Back and the confirm button only leave the screen, asking first
 * if something is checked outside update mode.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.media.model.LessonAssets;
import com.quanevan.service.media.model.PagePointReadItemArgus;
import com.quanevan.service.media.model.SLessonMapExpress;
import com.quanevan.service.media.model.SSimpleLesson;
import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.SpeedDialog;
import com.quanevan.tyty.common.ui.base.SubviewSplitActivity;
import com.quanevan.tyty.inst.R;

import dialog.ConfirmDialog;

import tracking.ClickTracker;

import resources.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectLessonPagesActivity extends SubviewSplitActivity implements SelectLessonsView2.SelectLessonsHost {

    private SpeedDialog tabView;
    private List<SelectLessonsView2> lessonViews;
    private STaskSetting taskSetting;
    /**
     * Read from the "fromType" extra; true selects update mode and also skips the exit
     * confirmation.
     */
    private boolean fromUpdate;
    /**
     * Used only when building tabs in map mode.
     */
    private eTaskType taskType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSplitLayout(R.layout.activity_split_select_lesson_pages);
        super.onCreate(savedInstanceState);

        setupActionBar();

        initViews();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private void initViews() {
        lessonViews = new ArrayList<>();

        tabView = (SpeedDialog) findView(R.id.scrollview);
        tabView.getScrollView().setPadding(0, AppContext.handles.metrics.get().toPx(16), 0, AppContext.handles.metrics.get().toPx(16));
        tabView.getScrollView().setClipToPadding(false);

        // The confirm button only goes through the back logic; a result is set only by
        // onLessonsSelected.
        confirmButton.setOnClickListener(this::onConfirmClick);

        Intent intent = getIntent();
        if (intent != null) {
            fromUpdate = intent.getBooleanExtra("fromType", false);
            taskType = (eTaskType) intent.getSerializableExtra("key_taskType");
            // With fromType true, a single tab is built from "updateTaskSetting"; otherwise tabs
            // are built from the "selectMap" extra.
            if (fromUpdate) {
                addTaskSetting((STaskSetting) intent.getSerializableExtra("updateTaskSetting"), true);
            } else {
                SLessonMapExpress lessonMapExpress = (SLessonMapExpress) intent.getSerializableExtra("selectMap");
                addLessonsFromMap(lessonMapExpress.getMap());
            }
        } else {
            finish();
        }
    }

    private void onConfirmClick(View v) {
        ClickTracker.onClick(v);
        handleBack();
    }

    private void addTaskSetting(STaskSetting taskSetting, boolean allAssets) {
        // This is the object onLessonsSelected later fills and returns; it is set only on this
        // update-mode path.
        this.taskSetting = taskSetting;

        // allAssets is true from the update path, and the current contentIndexs and workReadItems
        // are passed so the view can start from the existing selection.
        SelectLessonsView2 view = new SelectLessonsView2(getActivity(), taskSetting.lessonId, taskSetting.lessonTitle, taskSetting.contentIndexs, taskSetting.workReadItems, allAssets, this);
        lessonViews.add(view);
        View tabButton = tabView.createTabButton(getActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons);

        addTab(tabButton, taskSetting.taskTitle,
                ResourceUtil.getColor(R.color.ls_color_white), ResourceUtil.getColor(R.color.ls_color_gray), R.drawable.btn_default, R.drawable.left_btn_select_bg,
                view);

        selectTab(0);
    }

    private void addLessonsFromMap(LinkedHashMap<String, SSimpleLesson> selectMap) {
        // LinkedHashMap iterates in insertion order, so the tabs follow the order in which the
        // lessons were put into the map.
        for (Map.Entry<String, SSimpleLesson> entry : selectMap.entrySet()) {
            SSimpleLesson lesson = entry.getValue();
            SelectLessonsView2 view = new SelectLessonsView2(getActivity(), lesson, taskType, this);
            lessonViews.add(view);
            View tabButton = tabView.createTabButton(getActivity(), null, com.quanevan.tyty.common.R.layout.tab_button_select_lessons);

            addTab(tabButton, lesson.title,
                    ResourceUtil.getColor(R.color.ls_color_white), ResourceUtil.getColor(R.color.ls_color_gray), R.drawable.btn_default, R.drawable.left_btn_select_bg,
                    view);
        }
        selectTab(0);
    }

    public static void startWithMap(BaseActivity activity, SLessonMapExpress map, eTaskType taskType, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectLessonPagesActivity.class);
        intent.putExtra("selectMap", map);
        intent.putExtra("key_taskType", taskType);
        // Map mode: fromType is absent and reads as false. The result goes to the callback through
        // the activity host.
        activity.getActivityHost().startForResult(intent, callback);
    }

    public static void startForUpdate(Activity activity, STaskSetting taskSetting, boolean fromType) {
        Intent intent = new Intent(activity, SelectLessonPagesActivity.class);
        intent.putExtra("updateTaskSetting", taskSetting);
        intent.putExtra("fromType", fromType);
        // Update mode using the framework's request code 9999, so the result arrives in the
        // caller's onActivityResult.
        activity.startActivityForResult(intent, 9999);
    }

    /**
     * Same as startForUpdate, but the result is delivered to the callback through the activity
     * host.
     */
    public static void startForUpdateCallback(BaseActivity baseActivity, STaskSetting taskSetting, boolean isEditType, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(baseActivity, SelectLessonPagesActivity.class);
        intent.putExtra("updateTaskSetting", taskSetting);
        intent.putExtra("fromType", isEditType);
        baseActivity.getActivityHost().startForResult(intent, callback);
    }

    @Override
    public Map<String, List<LessonAssets>> getCheckedPagesMap() {

        // Keyed by each view's lessonId; two views with the same lessonId would leave only the
        // later one's assets.
        Map<String, List<LessonAssets>> map = new HashMap<>();
        for (SelectLessonsView2 view : lessonViews) {
            map.put(view.lessonId, view.getCheckedAssets());
        }
        return map;
    }

    @Override
    public List<String> getCheckedPageNames() {
        // Collects each view's non-empty getEmptySelectionTitle, skipping views that return null
        // or "".
        List<String> list = new ArrayList<>();
        for (SelectLessonsView2 view : lessonViews) {
            String ret = view.getEmptySelectionTitle();
            if (!TextUtils.isEmpty(ret)) {
                list.add(ret);
            }
        }
        return list;
    }

    /**
     * True as soon as any tab has a checked asset.
     */
    private boolean hasCheckedTab() {
        boolean hasCheckedAssets = false;
        for (SelectLessonsView2 view : lessonViews) {
            if (view.hasCheckedAssets()) {
                hasCheckedAssets = true;
                break;
            }
        }

        return hasCheckedAssets;
    }

    private void handleBack() {
        // 没有任何选择回退不会提示，
        if (!hasCheckedTab() || fromUpdate) {
            finish();
        } else {
            // The dialog offers cancel and confirm; only confirm runs onExitConfirmed and closes
            // the screen.
            ConfirmDialog.show(getActivity(), ResourceUtil.getString(R.string.title_t_shi), ResourceUtil.getString(R.string.on_page_finish_message), ResourceUtil.getString(R.string.button_q_xiao),
                    ResourceUtil.getString(R.string.button_q_ding), this::onExitConfirmed);
        }
    }

    private void onExitConfirmed(View v) {
        finish();
    }

    @Override
    public void onLessonsSelected(List<LessonAssets> checked) {

        // A null list leaves the task setting unchanged, but it is still returned with RESULT_OK.
        Intent intent = new Intent();
        if (checked != null) {
            List<Integer> indexList = new ArrayList<>();
            ArrayList<PagePointReadItemArgus> indexItemList = new ArrayList<>();
            for (int i = 0; i < checked.size(); i++) {
                LessonAssets lessonAssets = checked.get(i);
                try {
                    // Non-numeric indexes are logged and skipped, so indexList can be shorter than
                    // checked; "1", "x", "3" gives [1, 3].
                    indexList.add(Integer.parseInt(lessonAssets.getContentIndex()));
                } catch (NumberFormatException e) {
                    LSLogUtils.d("页面的index有误 =doneUpdate= lessonAssets.getContentIndex()");
                }

                // Only assets with selected read items produce a PagePointReadItemArgus; the index
                // is kept as its original string, even when it failed to parse above.
                if (lessonAssets.getSelectItems() != null && !lessonAssets.getSelectItems().isEmpty()) {
                    //将index 和  item 构造成对象 传过去
                    PagePointReadItemArgus workReadItem = new PagePointReadItemArgus(lessonAssets.getContentIndex(), lessonAssets.getSelectItems());
                    indexItemList.add(workReadItem);
                }
            }

            // Overwrites the previous indexes and read items completely rather than merging with
            // them.
            taskSetting.contentIndexs = indexList.toArray(new Integer[indexList.size()]);
            taskSetting.workReadItems = indexItemList;
        }

        intent.putExtra("updatePages", taskSetting);

        // Sets the result and closes only while an activity is available.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}
