/*
 * Picker screen with a single course tab whose selections go to a CourseSelectListener made by the
 * same serialized creator the base class reads. launch packs the creator into the intent and
 * starts the screen for a result. The tab's CourseTabListener holds this activity, so course
 * choices reach onCourseSelected, which forwards them to courseListener with the caller's
 * callback.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.social.model.offlineCourse.CourseResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.ItemTitleUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;

import holder.ItemHolder;
import holder.TextItemHolder;

import resources.ResourceUtil;

import selection.CourseSelectListener;

import callback.FinishCallback;

import coursetab.CourseTabListener;

import tracker.ActivityTracker;

public class SelectCourseActivity extends SelectContentActivity_H implements CourseSelectListener {

    /**
     * The creator extra is added only when non-null; without it, neither this class nor its base
     * builds any listener.
     */
    public static void launch(BaseActivity baseActivity, iActivityListenerCreator creator, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(baseActivity, SelectCourseActivity.class);
        if (creator != null) {
            intent.putExtra("kActivityLisstenerCreator", creator);
        }
        baseActivity.startForResult(intent, callback);
    }
    
    private CourseSelectListener courseListener;

    @Override
    public void onCourseSelected(CourseResponse.Course course, FinishCallback callback) {
        // Without a course listener, the callback is never called.
        if (courseListener != null) {
            courseListener.onCourseSelected(course, (success)->onCourseFinished(callback,success));
        }
    }

    /**
     * Only forwards the outcome; the course tab closes the picker with the lessons taken.
     */
    private static void onCourseFinished(FinishCallback callback, boolean success) {

        if (callback != null) {
            callback.onFinish(success);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which builds the views and looks up R.id.scrollview in
        // rootView.
        setContentLayout(R.layout.activity_select_book);
        super.onCreate(savedInstanceState);

        // Pads the scroll content by 10 small-size units at top and bottom. With clipToPadding
        // false, items can scroll through that padding.
        scrollView.getScrollView().setPadding(0, AppContext.layoutHelper.sizeHelper.getSmallSize().toPx(10), 0, AppContext.layoutHelper.sizeHelper.getSmallSize().toPx(10));
        scrollView.getScrollView().setClipToPadding(false);

        Intent intent = getIntent();

        // Calls create again after super.onCreate, and so after setupContent. Because the tab
        // holds this activity rather than the listener, courseListener only has to be set before a
        // course is chosen.
        iActivityListenerCreator creator = (iActivityListenerCreator) intent.getSerializableExtra("kActivityLisstenerCreator");
        if (creator != null) {
            Object listener = creator.create(baseContext);
            if (listener instanceof CourseSelectListener) {
                courseListener = (CourseSelectListener) listener;
            }
        }
    }

    private int getItemLayoutId() {
        return R.layout.container_category_manage_item;
    }

    @Override
    public void setupContent() {

        // Adds one left-aligned tab titled for oxfordInterestingReadingCourse, with 20 large-size
        // units of padding on each side.
        View v = scrollView.createTabButton(this, null, getItemLayoutId());
        ItemHolder itemHolder = new TextItemHolder(v);

        itemHolder.textView.setText(ItemTitleUtils.getTitle(eMainItemActionType.oxfordInterestingReadingCourse));
        ActivityTracker.apply(itemHolder.textView);
        itemHolder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        itemHolder.textView.setPadding(
                AppContext.layoutHelper.sizeHelper.getLargeSize().toPx(20),
                0,
                AppContext.layoutHelper.sizeHelper.getLargeSize().toPx(20),
                0);

        // Selections on this tab reach this activity through onCourseSelected.
        CourseTabListener listener = new CourseTabListener(this.getHostActivity(), this);
        super.addTab(itemHolder, ResourceUtil.getColor(R.color.white), ResourceUtil.getColor(R.color.ls_color_gray),
                R.drawable.btn_default, R.drawable.left_btn_select_bg, listener, null);
    }

    @Override
    public void fillResultIntent(Intent intent) {
        // Relies on courseListener having been set from the creator in onCreate.
        courseListener.fillResultIntent(intent);
    }
}
