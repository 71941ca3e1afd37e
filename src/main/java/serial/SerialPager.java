package serial;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.AssignmentsResponse;
import com.quanevan.service.social.model.DorreDexDayResponse;
import com.quanevan.service.social.model.SAssignment;
import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.List;

import callbacks.BiCallback;

/**
 * Pages through the days of a serial (daily) task: a row of day labels with previous and next
 * buttons. Picking a day loads its tasks from the server and hands them, with the day, to the
 * callback. The days come from the dorredex, from a shared task's draft, or from the dorredex as
 * shown in a group for one book.
 */
public class SerialPager {
    private final BaseActivity activity;
    private final View prevButton;
    private final View nextButton;
    private final RecyclerView dayList;
    private final int dayCount;
    private final Integer initialDay;
    private final boolean showAllDays;
    private final List<Integer> days = new ArrayList<>();
    private final DayAdapter adapter = new DayAdapter();
    private int selected = -1;
    private int requestSeq;
    private DayLoader loader;
    private BiCallback<Integer, DailyTask> callback;

    /**
     * dayCount is the task's number of days; initialDay the day shown first (null for the first
     * day); showAllDays lists every day 1..dayCount rather than only days that have tasks.
     */
    public SerialPager(BaseActivity activity, View prevButton, View nextButton, RecyclerView dayList,
                       int dayCount, Integer initialDay, boolean showAllDays) {
        this.activity = activity;
        this.prevButton = prevButton;
        this.nextButton = nextButton;
        this.dayList = dayList;
        this.dayCount = dayCount;
        this.initialDay = initialDay;
        this.showAllDays = showAllDays;
        dayList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        dayList.setAdapter(adapter);
        prevButton.setOnClickListener(v -> select(selected - 1));
        nextButton.setOnClickListener(v -> select(selected + 1));
        updateButtons();
    }

    /** The days of a dorredex, each day's tasks from the dorredex. */
    public void load(String dorredexId, BiCallback<Integer, DailyTask> callback) {
        start(callback, (day, done) -> ServiceHub.dorredexService.getAssignments(dorredexId, String.valueOf(day), done));
        ServiceHub.dorredexService.getDorredexDays(dorredexId, this::onDaysLoaded);
    }

    /** The days of a shared task's draft; autoSelect shows the first day at once. */
    public void loadDraft(String shareId, boolean autoSelect, BiCallback<Integer, DailyTask> callback) {
        start(callback, (day, done) -> ServiceHub.dorredexService.getAssignmentsByDate(shareId, String.valueOf(day), done));
        ServiceHub.shareService.getSerialDays(shareId, (serialDays, e) -> {
            // The draft gives its day count; each of its days 1..count is listed.
            DorreDexDayResponse response = serialDays == null ? null : serialDays.toDayResponse();
            if (autoSelect) {
                onDaysLoaded(response, e);
            } else {
                setDays(response, e);
            }
        });
    }

    /** The days of a dorredex as shown in a group, each day's tasks for the book mediaId. */
    public void loadInGroup(String dorredexId, String mediaId, BiCallback<Integer, DailyTask> callback) {
        start(callback, (day, done) -> ServiceHub.dorredexService.getAssignments(dorredexId, mediaId, String.valueOf(day), done));
        ServiceHub.dorredexService.getDorredexDays(dorredexId, this::onDaysLoaded);
    }

    private void start(BiCallback<Integer, DailyTask> callback, DayLoader loader) {
        this.callback = callback;
        this.loader = loader;
        activity.showLoading();
    }

    private boolean setDays(DorreDexDayResponse response, Exception e) {
        activity.hideLoading();
        days.clear();
        if (showAllDays) {
            for (int day = 1; day <= dayCount; day++) {
                days.add(day);
            }
        } else if (ResponseChecker.check(activity, response, e) && response.days != null) {
            days.addAll(response.days);
        }
        adapter.notifyDataSetChanged();
        updateButtons();
        return !days.isEmpty();
    }

    private void onDaysLoaded(DorreDexDayResponse response, Exception e) {
        if (setDays(response, e)) {
            int first = initialDay == null ? 0 : Math.max(0, days.indexOf(initialDay));
            select(first);
        }
    }

    /** Shows the day at position in the row and loads its tasks. */
    private void select(int position) {
        if (position < 0 || position >= days.size() || loader == null) {
            return;
        }
        selected = position;
        adapter.notifyDataSetChanged();
        dayList.scrollToPosition(position);
        updateButtons();
        int day = days.get(position);
        activity.showLoading();
        int request = ++requestSeq;
        loader.load(day, (response, e) -> {
            if (request != requestSeq) {
                return;
            }
            onTasksLoaded(day, response, e);
        });
    }

    private void onTasksLoaded(int day, AssignmentsResponse response, Exception e) {
        activity.hideLoading();
        DailyTask dailyTask = new DailyTask();
        if (ResponseChecker.check(activity, response, e) && response.assignments != null) {
            for (SAssignment assignment : response.assignments) {
                dailyTask.addElements(assignment);
            }
        }
        if (callback != null) {
            callback.onCallback(day, dailyTask);
        }
    }

    private void updateButtons() {
        prevButton.setEnabled(selected > 0);
        nextButton.setEnabled(selected >= 0 && selected < days.size() - 1);
        prevButton.setAlpha(prevButton.isEnabled() ? 1f : 0.4f);
        nextButton.setAlpha(nextButton.isEnabled() ? 1f : 0.4f);
    }

    /** Fetches one day's tasks. */
    private interface DayLoader {
        void load(int day, com.quanevan.service.common.ResponseCallback<AssignmentsResponse> done);
    }

    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView label = new TextView(parent.getContext());
            int pad = Math.round(10 * parent.getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad / 2, pad, pad / 2);
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(label) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView label = (TextView) holder.itemView;
            label.setText(activity.getString(R.string.description_d_tian_enq_s, days.get(position)));
            boolean isSelected = position == selected;
            label.setTextColor(isSelected ? ContextCompat.getColor(activity, R.color.ls_color_theme)
                    : ContextCompat.getColor(activity, R.color.ls_color_black));
            label.setBackgroundColor(isSelected ? 0x1A1E88E5 : Color.TRANSPARENT);
            label.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
