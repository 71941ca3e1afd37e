package dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.tyty.common.R;

/**
 * The detail of a booking record: which record, and whether its lesson has started.
 */
public class PhotoShowHost {
    private final Activity activity;
    private final boolean started;
    private final String recordId;

    /** started: the lesson's start is no longer in the future. */
    public PhotoShowHost(Activity activity, boolean started, String recordId) {
        this.activity = activity;
        this.started = started;
        this.recordId = recordId;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(R.string.e3_record_id, recordId == null ? "" : recordId) + "\n"
                + activity.getString(started ? R.string.e3_record_started : R.string.e3_record_not_started);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.e3_record_title)
                .setMessage(message)
                .setPositiveButton(R.string.button_q_ding, null)
                .show();
    }
}
