/*
 * A dialog of tappable rows: a title, an "off" row, one row for each preset minute count, and a
 * cancel row. A tap on off or on a minute row reports the choice to the listener and then closes.
 * Cancel only closes.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;

/**
 * The music player's sleep timer: stop playing after a number of minutes, or never.
 */
public class TimeLimitDialog extends Dialog {
    /**
     * One row is built for each value, in this order, with the minutes filled into the row text.
     */
    private static final int[] MINUTES = {15, 30, 45, 60, 90};

    private final OnTimeLimitListener listener;

    public TimeLimitDialog(Context context, OnTimeLimitListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // 14dp of padding on every side, rounded to whole pixels, applied to each row including
        // the title.
        int pad = Math.round(14 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = row(context, context.getString(R.string.e1_time_limit_title), pad);
        title.setTextSize(17);
        root.addView(title);
        TextView off = row(context, context.getString(R.string.e1_time_limit_off), pad);
        // Off reports noLimit=true with 0 minutes.
        off.setOnClickListener(v -> choose(true, 0));
        root.addView(off);
        for (int minutes : MINUTES) {
            TextView option = row(context, context.getString(R.string.description_surplus_live_minute, minutes), pad);
            option.setOnClickListener(v -> choose(false, minutes));
            root.addView(option);
        }
        // Cancel closes without calling the listener, so the current timer setting is left as it
        // is.
        TextView cancel = row(context, context.getString(R.string.button_q_xiao), pad);
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        setContentView(root);
    }

    private static TextView row(Context context, String text, int pad) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    private void choose(boolean noLimit, int minutes) {
        // The listener is told first, then the dialog closes. A null listener just closes it.
        if (listener != null) {
            listener.onTimeLimit(noLimit, minutes);
        }
        dismiss();
    }

    /** noLimit: the timer is off; otherwise playback stops after minutes. */
    public interface OnTimeLimitListener {
        void onTimeLimit(boolean noLimit, int minutes);
    }
}
