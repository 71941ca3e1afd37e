/*
 * A focusable PopupWindow built from the trace edit layout. On save it starts from the trace given
 * to setTrace, or from a new AddTraceArgu, fills in the trimmed content and the type, and passes
 * the result to onSave. It sends no request itself and does not dismiss itself on save.
 */
package com.quanevan.tyty.inst.ui.intention.trace;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanevan.service.social.model.SIntendTraceList;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.tyty.inst.R;

import callback.ResultCallback;
import resources.ResourceUtil;

/**
 * 从右侧滑出的跟进记录编辑框：写内容，保存时把 AddTraceArgu 交给 onSave（修改时带原记录的 id）。
 * 学员模式记为跟进学员（type 2），否则为跟进意向用户（type 1）。
 */
public class TraceEditPopup extends PopupWindow {
    private final TextView titleText;
    private final EditText contentEdit;
    private boolean studentMode;
    private SIntendTraceList.SIntendTrace trace;

    public TraceEditPopup(Activity activity, ViewGroup parent, ResultCallback<AddTraceArgu> onSave) {
        super(LayoutInflater.from(activity).inflate(R.layout.area_g1_trace_edit, parent, false),
                parent.getWidth() > 0 ? parent.getWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        View content = getContentView();
        titleText = content.findViewById(R.id.g1_trace_title);
        contentEdit = content.findViewById(R.id.g1_trace_content);
        titleText.setText(ResourceUtil.getString(R.string.g1_trace_title));
        content.findViewById(R.id.g1_trace_save).setOnClickListener(v -> {
            // When a trace is set, toTraceDetail carries its other fields, including the id, and
            // only the content is overwritten afterwards.
            AddTraceArgu argu = trace != null ? trace.toTraceDetail() : new AddTraceArgu();
            argu.content = contentEdit.getText().toString().trim();
            // The mode is read at tap time, so a later setStudentMode still applies.
            argu.type = studentMode ? 2 : 1;
            if (onSave != null) {
                onSave.onResult(argu);
            }
        });
        setOutsideTouchable(true);
    }

    public void setStudentMode(boolean studentMode) {
        this.studentMode = studentMode;
        titleText.setText(ResourceUtil.getString(studentMode ? R.string.g1_trace_student_title : R.string.g1_trace_title));
    }

    /** 修改这一条：内容从它开始。 */
    public void setTrace(SIntendTraceList.SIntendTrace trace) {
        this.trace = trace;
        // trace must not be null, because its content is read here. The cursor is then placed at
        // the end of the text.
        contentEdit.setText(trace.content);
        contentEdit.setSelection(contentEdit.getText().length());
    }
}
