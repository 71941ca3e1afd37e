/*
 * Builds each list row in code through the factory that create returns, keeps the row's views in a
 * holder, and bind refills that holder for each trace. Whether a trace has a plan time picks the
 * section title, the time line and the buttons. Each button posts its trace to the app's event
 * bus, so screens listening there do the actual work.
 */
package tracelist;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.service.social.model.SIntendTraceList;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;

import pullrefresh.PullRefreshController;
import resources.ResourceUtil;

/**
 * One row of a follow-up (trace) list: the section title on the first row of a section, the
 * trace's time and content, and its actions. A tapped action goes out on the event bus as event
 * 95 with a TraceItemEvent; editing a record goes out as event 96 with the trace.
 */
public class TraceListRequest implements PullRefreshController.RowHolder<SIntendTraceList.SIntendTrace> {
    /** The event of a row action (data: TraceItemEvent). */
    private static final int EVENT_ITEM_ACTION = 95;
    /** The event that opens the editor of a trace (data: the trace). */
    private static final int EVENT_EDIT_TRACE = 96;

    /** Action codes of TraceItemEvent. */
    private static final int ACTION_FOLLOW = 0;
    /**
     * Sent when the section title of a plan row is tapped.
     */
    private static final int ACTION_PLAN_HELP = 2;
    private static final int ACTION_COMPLETE = 4;
    private static final int ACTION_EDIT_PLAN = 5;
    private static final int ACTION_DELETE = 6;
    private static final int ACTION_CANCEL = 7;

    /** An action tapped on a row. */
    public static class TraceItemEvent {
        public final SIntendTraceList.SIntendTrace trace;
        public final int action;

        public TraceItemEvent(SIntendTraceList.SIntendTrace trace, int action) {
            this.trace = trace;
            this.action = action;
        }
    }

    /**
     * True leaves the follow-up button off plan rows.
     */
    private final boolean forStudent;
    private final TextView sectionView;
    private final TextView timeView;
    private final TextView contentView;
    private final LinearLayout actionsView;

    private TraceListRequest(View row, boolean forStudent, TextView sectionView, TextView timeView,
                             TextView contentView, LinearLayout actionsView) {
        this.forStudent = forStudent;
        this.sectionView = sectionView;
        this.timeView = timeView;
        this.contentView = contentView;
        this.actionsView = actionsView;
        // The holder is kept only as the row's tag, since create drops the new object right away;
        // the holder is reached again through this tag.
        row.setTag(this);
    }

    /**
     * The rows of the trace list of a student (forStudent) or of a prospective student; traceType
     * is the person's follow-up state.
     */
    public static PullRefreshController.HolderFactory<TraceListRequest> create(boolean forStudent, String traceType) {
        // Each call makes one row. Sizes are in dp scaled by density: at density 3, pad is
        // round(12 * 3) = 36px across and 36 / 2 = 18px above and below.
        return parent -> {
            Context context = parent.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            int pad = Math.round(12 * density);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);

            TextView section = new TextView(context);
            section.setTypeface(Typeface.DEFAULT_BOLD);
            section.setPadding(0, pad / 2, 0, pad / 2);
            row.addView(section);

            TextView time = new TextView(context);
            time.setTextColor(0xFF757575);
            row.addView(time);

            TextView content = new TextView(context);
            content.setTextColor(0xFF212121);
            row.addView(content);

            LinearLayout actions = new LinearLayout(context);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setGravity(Gravity.END);
            row.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Builds the holder and hangs it on the row as its tag; the result needs no variable.
            new TraceListRequest(row, forStudent, section, time, content, actions);
            return row;
        };
    }

    @Override
    public void bind(int position, SIntendTraceList.SIntendTrace trace) {
        // A trace with a non-empty plan time is a plan; a null or empty plan time makes it a
        // record.
        boolean isPlan = !TextUtils.isEmpty(trace.planTime);
        // Only the first row of a section shows its title. Visibility, text and click listener are
        // all set on every bind, so a rebound row keeps nothing from its previous trace.
        sectionView.setVisibility(trace.isFirstItem ? View.VISIBLE : View.GONE);
        sectionView.setText(isPlan ? R.string.e4_trace_plan : R.string.e4_trace_records);
        // Null clears a listener left from a plan trace the row showed before.
        sectionView.setOnClickListener(isPlan ? v -> send(trace, ACTION_PLAN_HELP) : null);
        timeView.setText(isPlan ? trace.planTime : "");
        timeView.setVisibility(isPlan ? View.VISIBLE : View.GONE);
        // Null content shows as empty text.
        contentView.setText(trace.content == null ? "" : trace.content);

        // Buttons from the row's previous trace are dropped before the new ones are added.
        actionsView.removeAllViews();
        // A plan row gets follow (only when not for a student), complete, edit plan and cancel, in
        // that order. A record row gets edit and delete.
        if (isPlan) {
            if (!forStudent) {
                addAction(trace, R.string.button_g_jin, ACTION_FOLLOW);
            }
            addAction(trace, R.string.button_w_cheng, ACTION_COMPLETE);
            addAction(trace, R.string.e4_trace_edit_plan, ACTION_EDIT_PLAN);
            addAction(trace, R.string.pull_down_title_qxgj, ACTION_CANCEL);
        } else {
            TextView edit = addButton(R.string.button_b_ji_bian);
            // Editing goes out on its own event with the bare trace, not wrapped in a
            // TraceItemEvent.
            edit.setOnClickListener(v -> AppContext.app.eventBus.post(EVENT_EDIT_TRACE, trace));
            addAction(trace, R.string.button_s_chu, ACTION_DELETE);
        }
    }

    /**
     * Adds a button that sends this trace with the given action code.
     */
    private void addAction(SIntendTraceList.SIntendTrace trace, int labelRes, int action) {
        addButton(labelRes).setOnClickListener(v -> send(trace, action));
    }

    /**
     * Buttons are appended in call order and pushed to the right by the container's END gravity.
     * Padding is 8dp: at density 2, that is 16px across and 8px above and below.
     */
    private TextView addButton(int labelRes) {
        TextView button = new TextView(actionsView.getContext());
        int pad = Math.round(8 * actionsView.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        button.setText(ResourceUtil.getString(labelRes));
        button.setTextColor(0xFF2196F3);
        actionsView.addView(button);
        return button;
    }

    /**
     * Static, because it needs only the app-wide event bus and the trace, not the row.
     */
    private static void send(SIntendTraceList.SIntendTrace trace, int action) {
        AppContext.app.eventBus.post(EVENT_ITEM_ACTION, new TraceItemEvent(trace, action));
    }
}
