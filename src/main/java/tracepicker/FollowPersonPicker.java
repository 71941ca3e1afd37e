/*
 * Shows a list dialog with one entry for each planned trace and a final new-follow entry. The
 * chosen trace goes to the listener, or null for that last entry. Cancel closes the dialog and
 * calls nothing.
 */
package tracepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.quanevan.service.social.model.SIntendTraceList;
import com.quanevan.tyty.inst.R;

import java.util.List;

/**
 * Lets the user follow up one of the planned traces, or start a new one (null).
 */
public class FollowPersonPicker {
    private final Activity activity;
    private final List<SIntendTraceList.SIntendTrace> traces;
    private final OnTracePicked listener;

    public FollowPersonPicker(Activity activity, List<SIntendTraceList.SIntendTrace> traces, OnTracePicked listener) {
        this.activity = activity;
        this.traces = traces;
        this.listener = listener;
    }

    public void show() {
        // One slot more than there are traces holds the new-follow entry. With 3 traces, items 0
        // to 2 are traces and item 3 is new, which the click handler maps back to null.
        String[] items = new String[traces.size() + 1];
        for (int i = 0; i < traces.size(); i++) {
            SIntendTraceList.SIntendTrace trace = traces.get(i);
            String time = trace.planTime == null ? "" : String.valueOf(trace.planTime);
            String content = trace.content == null ? "" : trace.content;
            // Time and content are joined by two spaces; without a time, only the content shows.
            items[i] = TextUtils.isEmpty(time) ? content : time + "  " + content;
        }
        items[traces.size()] = activity.getString(R.string.e1_new_follow);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.button_g_jin)
                .setItems(items, (dialog, which) -> listener.onTracePicked(which < traces.size() ? traces.get(which) : null))
                .setNegativeButton(R.string.button_q_xiao, null)
                .show();
    }

    /** trace is null for a new trace. */
    public interface OnTracePicked {
        void onTracePicked(SIntendTraceList.SIntendTrace trace);
    }
}
