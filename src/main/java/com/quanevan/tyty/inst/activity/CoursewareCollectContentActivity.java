package com.quanevan.tyty.inst.activity;

import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;

import java.io.Serializable;

/**
 * 课件合集的内容（extra "kParameter"）。The first commit only opens it: plain form that shows what it
 * was opened with.
 */
public class CoursewareCollectContentActivity extends ExtrasActivity {
    public static void startForResult(BaseActivity activity, CourswareParameter parameter,
                                      ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, CoursewareCollectContentActivity.class);
        intent.putExtra("kParameter", parameter);
        activity.startForResult(intent, callback);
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
            return title + " (" + mediaId + ") selectMode=" + selectMode + " editable=" + editable
                    + " deletable=" + deletable;
        }
    }
}
