/*
 * Wraps LectureStudentsPopup for one lecture. open builds the popup with the lecture id as a
 * string, anchors it to the activity's decor view, and runs onChanged only when the popup reports
 * a change.
 */
package com.quanevan.tyty.inst.ui.course.progress;

import android.content.Context;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.course.LectureDetailParams;

import app.lecture.popup.LectureStudentsPopup;

/**
 * 一节课的点名：学员名单弹窗（LectureStudentsPopup）；名单里有改动时执行 onChanged。
 */
public class LectureDetailDialog {
    private final BaseActivity activity;
    private final LectureDetailParams params;
    private final Runnable onChanged;

    public LectureDetailDialog(Context context, LectureDetailParams params, Runnable onChanged) {
        // The context must be a BaseActivity; any other Context fails here with a
        // ClassCastException.
        this.activity = (BaseActivity) context;
        this.params = params;
        this.onChanged = onChanged;
    }

    public void open() {
        LectureStudentsPopup popup = new LectureStudentsPopup(activity, String.valueOf(params.getLectureId()), changed -> {
            // A null onChanged is allowed, and changes are then ignored.
            if (changed && onChanged != null) {
                onChanged.run();
            }
        });
        popup.show(activity.getWindow().getDecorView());
    }
}
