/*
 * Opens a screen that picks a course and returns the result. The pick runs through a listener
 * built from a serializable creator passed in the intent. launch stores the creator under an extra
 * key, and onCreate reads it back and keeps the created object only if it is a
 * CourseSelectListener. setupContent adds one tab and hands this activity to it. Picks then reach
 * onCourseSelected, which forwards them to the stored listener and passes its success flag back to
 * the tab's callback. fillResultIntent lets that same listener write the result.
 */
package com.quanevan.tyty.inst.ui.select.media;

import android.content.Intent;
import android.os.Bundle;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.social.model.offlineCourse.CourseResponse;
import com.quanevan.tyty.common.tools.ItemTitleUtils;
import com.quanevan.tyty.common.ui.common.iActivityListenerCreator;
import com.quanevan.tyty.inst.R;

import holder.ItemHolder;
import holder.TextItemHolder;

import selection.CourseSelectListener;

import callback.FinishCallback;

import coursetab.CourseTabListener;

/**
 * Portrait counterpart of SelectCourseActivity: the single course tab. A course pick goes to the
 * CourseSelectListener built from the creator extra and, when it succeeds, the course tab closes
 * the screen with the listener's result.
 */
public class SelectCourseActivity_V extends SelectContentActivity_V implements CourseSelectListener {

    /**
     * The creator is optional; when it is null no extra is written, and onCreate then leaves
     * courseListener null.
     */
    public static void launch(BaseActivity baseActivity, iActivityListenerCreator creator, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(baseActivity, SelectCourseActivity_V.class);
        if (creator != null) {
            intent.putExtra("kActivityLisstenerCreator", creator);
        }
        baseActivity.startForResult(intent, callback);
    }

    /**
     * Set only in onCreate, and only when the creator's product is a CourseSelectListener; every
     * later step delegates to it.
     */
    private CourseSelectListener courseListener;

    @Override
    public void onCourseSelected(CourseResponse.Course course, FinishCallback callback) {
        if (courseListener != null) {
            // The tab's callback is wrapped so it fires only after the stored listener reports
            // success or failure; with no listener the callback is never called.
            courseListener.onCourseSelected(course, success -> onCourseFinished(callback, success));
        }
    }

    private void onCourseFinished(FinishCallback callback, boolean success) {
        if (callback != null) {
            callback.onFinish(success);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must use the same key as launch, spelling included, or the creator is not found and no
        // listener is built.
        iActivityListenerCreator creator = (iActivityListenerCreator) getIntent().getSerializableExtra("kActivityLisstenerCreator");
        if (creator != null) {
            Object listener = creator.create(baseContext);
            // The creator may build some other kind of object, so a failed type check leaves
            // courseListener null instead of throwing.
            if (listener instanceof CourseSelectListener) {
                courseListener = (CourseSelectListener) listener;
            }
        }
    }

    @Override
    public void setupContent() {
        ItemHolder itemHolder = new TextItemHolder(scrollView.createTabButton(this, null, R.layout.container_category_manage_item));
        itemHolder.textView.setText(ItemTitleUtils.getTitle(eMainItemActionType.oxfordInterestingReadingCourse));
        // The activity itself is the CourseSelectListener given to the tab, so picks in the tab
        // come back through onCourseSelected.
        addPage(itemHolder.itemView, new CourseTabListener(this, this));
    }

    @Override
    public void fillResultIntent(Intent intent) {
        // The listener built in onCreate writes the data handed back to the caller of launch.
        courseListener.fillResultIntent(intent);
    }
}
