/*
 * A side panel showing a trace's planned time and editable content. save checks the trimmed text
 * and sends editTrace with the trace's details and the new content. On success it writes the
 * content back into the passed trace, marks the panel changed, and dismisses it. Every dismissal
 * reports the changed flag to the listener, whether it comes from cancel, a touch outside, or a
 * save.
 */
package com.quanevan.tyty.inst.ui.intention.trace;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SIntendTraceList;
import com.quanevan.service.social.model.SIntendUser;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.tyty.inst.R;

import resources.ResourceUtil;

/**
 * A side panel to follow up a planned trace of a prospective student: the trace's plan and
 * content, which the teacher completes and saves. When the panel closes, the listener hears
 * whether the trace was changed.
 */
public class TraceStatusPopup extends PopupWindow {

    /** Hears, when the panel closes, whether the trace was saved. */
    public interface OnResultListener {
        void onResult(boolean changed);
    }

    private final Activity activity;
    private final SIntendTraceList.SIntendTrace trace;
    private final SIntendUser user;
    private final EditText contentEdit;
    private boolean changed;
    private OnResultListener resultListener;

    public TraceStatusPopup(Activity activity, SIntendTraceList.SIntendTrace trace, SIntendUser user) {
        // The layout is inflated with no parent, and the panel's width wraps its content.
        super(LayoutInflater.from(activity).inflate(R.layout.area_e4_tools_trace_status, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.trace = trace;
        this.user = user;
        setOutsideTouchable(true);

        View root = getContentView();
        TextView timeView = root.findViewById(R.id.e4_trace_status_time);
        // A null planTime is shown as empty text.
        timeView.setText(trace.planTime == null ? "" : trace.planTime);
        contentEdit = root.findViewById(R.id.e4_trace_status_content);
        contentEdit.setText(trace.content);
        root.findViewById(R.id.e4_trace_status_cancel).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.e4_trace_status_save).setOnClickListener(v -> save());
        // The listener is read at dismiss time, so one set after construction is still heard.
        setOnDismissListener(() -> {
            if (resultListener != null) {
                resultListener.onResult(changed);
            }
        });
    }

    public void setOnResultListener(OnResultListener listener) {
        this.resultListener = listener;
    }

    private void save() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            // Empty content marks the field with an error and sends nothing.
            contentEdit.setError(ResourceUtil.getString(R.string.description_qsrbz));
            return;
        }
        AddTraceArgu argu = trace.toTraceDetail();
        argu.content = content;
        // The student id is taken from user only when the trace has none; a trace that already has
        // an id keeps it.
        if (TextUtils.isEmpty(argu.intendedStudentId) && user != null) {
            argu.intendedStudentId = user.id;
        }
        ServiceHub.intendTraceApi.editTrace(argu, (response, e) -> {
            // Only a passing check updates anything. Otherwise the panel stays open and changed
            // stays false.
            if (ResponseChecker.check(activity, response, e, ResourceUtil.getString(R.string.button_g_jin), false)) {
                // Writes the new text into the caller's trace object, so any list holding that
                // object shows it.
                trace.content = content;
                changed = true;
                dismiss();
            }
        });
    }
}
