/*
 * Reuses the course screen for one collection. The caller's CourswareParameter travels in the
 * Intent under "kParameter", and the overrides read it back to build the inner list's parameter
 * and to decide which mode buttons the header offers. The result goes back through the callback
 * given to startForResult.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eAgcType;
import com.quanevan.tyty.inst.ui.books.MusicCourseActivity;
import com.quanevan.tyty.inst.ui.mine.InnerCoursewareSubview;

import app.ui.header.HeaderTitleBar;

import java.io.Serializable;

/**
 * 课件合集的内容（extra "kParameter"）：合集里的课件，可排序（editable）、删除（deletable）时有那个按钮。
 */
public class CoursewareCollectContentActivity extends MusicCourseActivity {
    public static void startForResult(BaseActivity activity, CourswareParameter parameter,
                                      ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, CoursewareCollectContentActivity.class);
        intent.putExtra("kParameter", parameter);
        activity.startForResult(intent, callback);
    }

    @Override
    protected InnerCoursewareSubview.Parameter parameter() {
        // Requires the screen to have been opened through startForResult, since the extra is read
        // without a null check.
        CourswareParameter collect = (CourswareParameter) getIntent().getSerializableExtra("kParameter");
        getIntent().putExtra("title", collect.title);
        InnerCoursewareSubview.Parameter param = new InnerCoursewareSubview.Parameter();
        param.mCoursewareId = collect.mediaId;
        // The inner list always loads the collection's id as a tutorial-type item.
        param.mAgcType = eAgcType.tutorial;
        return param;
    }

    @Override
    protected void addModeButtons(HeaderTitleBar header, boolean sortable, boolean deletable) {
        CourswareParameter collect = (CourswareParameter) getIntent().getSerializableExtra("kParameter");
        // The caller's sortable and deletable arguments are replaced by the collection's editable
        // and deletable flags, so the parameter alone decides which buttons appear.
        super.addModeButtons(header, collect.editable, collect.deletable);
    }

    /**
     * 打开哪个合集，以及合集里允许做什么。
     */
    public static class CourswareParameter implements Serializable {
        public String mediaId;
        public String title;
        public String snapshotUrl;
        public boolean selectMode;
        public boolean editable;
        public boolean deletable;

        public CourswareParameter(String mediaId, String title, String snapshotUrl, boolean selectMode,
                                  boolean editable, boolean deletable) {
            this.mediaId = mediaId;
            this.title = title;
            this.snapshotUrl = snapshotUrl;
            this.selectMode = selectMode;
            this.editable = editable;
            this.deletable = deletable;
        }

        @Override
        public String toString() {
            // Shows the title, the id and the three flags; snapshotUrl is left out.
            return title + " (" + mediaId + ") selectMode=" + selectMode + " editable=" + editable
                    + " deletable=" + deletable;
        }
    }
}
