/*
 * Keeps a list of days and a parallel list of marks, one per day, plus a set of 0-based indexes of
 * days that have tasks, and draws them as a horizontal strip through the inner adapter. Every
 * public change updates these collections first and then refreshes the adapter. insertDay and
 * removeDay shift the task-day indexes so the dots stay with their days, then pad or cut both
 * lists to the new duration. Row taps go through onDayClick to the selected-day listener, or to
 * the menu listener when the tapped day is already selected.
 */
package serial;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanevan.tyty.common.model.task.DailyTask;
import com.quanevan.tyty.inst.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import resources.ResourceUtil;

/**
 * The strip of days of a serial task ("第1天", "第2天", ...), in a horizontal list with buttons
 * that page back and forth. One day is the selected one; days can be marked (for syncing) and
 * days that have tasks show a dot. A tap selects a day; a tap on the selected day (or a long
 * press) asks for the day's menu.
 */
public class SerialLessonHelper {

    /** A day was selected (0-based). */
    public interface OnDaySelectedListener {
        void onDaySelected(int index, DailyTask day);
    }

    /** The menu of a day (its row) is asked for. */
    public interface OnDayMenuListener {
        void onDayMenu(int index, RecyclerView.ViewHolder holder);
    }

    private final Activity activity;
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    /**
     * Days moved per page by pageBy; the constructor keeps it at 1 or more, so paging always
     * moves.
     */
    private final int pageSize;
    private final boolean markable;
    private final List<DailyTask> days = new ArrayList<>();
    /**
     * Always the same length as days: every method that adds or removes a day does the same here,
     * and onBindViewHolder reads marks.get(position) for each row.
     */
    private final List<Boolean> marks = new ArrayList<>();
    /**
     * 0-based day indexes; setDays turns the caller's 1-based numbers into these.
     */
    private final Set<Integer> daysWithTasks = new HashSet<>();
    private final DayAdapter adapter = new DayAdapter();
    /**
     * -1 means no day is selected, so no row is drawn as selected.
     */
    private int selectedIndex = -1;
    private boolean enabled = true;
    private OnDaySelectedListener daySelectedListener;
    private OnDayMenuListener dayMenuListener;

    /**
     * duration days, made from initialDays when given (else empty days); markable shows the
     * marks on the days; pageSize days are paged at a time by the two buttons.
     */
    public SerialLessonHelper(Activity activity, View previousButton, View nextButton, RecyclerView recyclerView,
                              int duration, List<DailyTask> initialDays, boolean markable, int pageSize) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.markable = markable;
        this.pageSize = Math.max(pageSize, 1);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        for (int i = 0; i < duration; i++) {
            // Extra entries in initialDays past duration are ignored, and missing ones become new
            // empty days; for example, duration 3 with two initial days gives those two plus one
            // empty day.
            days.add(initialDays != null && i < initialDays.size() ? initialDays.get(i) : new DailyTask());
            marks.add(false);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(v -> pageBy(-1));
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(v -> pageBy(1));
        }
    }

    /** The days that have tasks, by their 1-based numbers. */
    public void setDays(List<Integer> dayNumbers) {
        daysWithTasks.clear();
        if (dayNumbers != null) {
            for (Integer number : dayNumbers) {
                // null entries and numbers below 1 are skipped; number 1 becomes index 0.
                if (number != null && number >= 1) {
                    daysWithTasks.add(number - 1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** One entry per day. */
    public List<DailyTask> getDays() {
        // The strip's own list, not a copy, so a caller's changes show after the next refresh.
        return days;
    }

    /** One mark per day. */
    public List<Boolean> getDayMarks() {
        return marks;
    }

    public void setDayMark(int index, boolean marked) {
        if (index >= 0 && index < marks.size()) {
            marks.set(index, marked);
            adapter.notifyItemChanged(index);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    public void scrollToIndex(int index) {
        if (index >= 0 && index < days.size()) {
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    /** While off, taps on the days do nothing. */
    public void setDaysEnabled(boolean enabled) {
        this.enabled = enabled;
        adapter.notifyDataSetChanged();
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.daySelectedListener = listener;
    }

    public void setOnDayMenuListener(OnDayMenuListener listener) {
        this.dayMenuListener = listener;
    }

    /** duration days anew, with these marks (missing ones unmarked); selectedIndex is selected. */
    public void resetDays(int duration, int selectedIndex, List<Boolean> newMarks) {
        // The marks are copied before days and marks are cleared, so clearing cannot empty them if
        // the caller passed this strip's own list from getDayMarks.
        List<Boolean> copy = newMarks == null ? new ArrayList<>() : new ArrayList<>(newMarks);
        days.clear();
        marks.clear();
        for (int i = 0; i < duration; i++) {
            days.add(new DailyTask());
            marks.add(i < copy.size() && Boolean.TRUE.equals(copy.get(i)));
        }
        this.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
        // Scrolling to the day before puts it at the left edge, leaving the selected day second in
        // view; with selectedIndex 4 the strip scrolls to 3, and with 0 it stays at 0.
        scrollToIndex(Math.max(selectedIndex - 1, 0));
    }

    /** A new empty day is put at index; the task now has duration days. */
    public void insertDay(int duration, int index) {
        // Clamped so a position outside the list inserts at its start or end instead of throwing.
        int at = Math.max(0, Math.min(index, days.size()));
        days.add(at, new DailyTask());
        marks.add(at, false);
        // Task days at or after the new day move up by one, so their dots stay on the same days.
        shiftDaysWithTasks(at, 1);
        trimTo(duration);
        selectedIndex = at;
        adapter.notifyDataSetChanged();
        scrollToIndex(Math.max(at - 1, 0));
    }

    /** The day at index goes; the task now has duration days; the day before it is selected. */
    public void removeDay(int duration, int index) {
        if (index >= 0 && index < days.size()) {
            days.remove(index);
            marks.remove(index);
            // The removed day's own dot goes first; the dots after it then move down one. For
            // example, {2, 5} with index 2 removed becomes {4}.
            daysWithTasks.remove(index);
            shiftDaysWithTasks(index + 1, -1);
        }
        trimTo(duration);
        // The day before the removed one is selected, clamped to the list. Removing index 0
        // selects 0, and removing index 5 selects 4.
        selectedIndex = Math.max(0, Math.min(index - 1, days.size() - 1));
        adapter.notifyDataSetChanged();
    }

    private void shiftDaysWithTasks(int from, int by) {
        Set<Integer> shifted = new HashSet<>();
        for (Integer day : daysWithTasks) {
            shifted.add(day >= from ? day + by : day);
        }
        daysWithTasks.clear();
        daysWithTasks.addAll(shifted);
    }

    private void trimTo(int duration) {
        // A negative duration leaves the lists as they are: this loop needs duration >= 0 and the
        // next needs size < duration.
        while (days.size() > duration && duration >= 0) {
            days.remove(days.size() - 1);
            marks.remove(marks.size() - 1);
        }
        while (days.size() < duration) {
            days.add(new DailyTask());
            marks.add(false);
        }
    }

    private void pageBy(int pages) {
        int first = layoutManager.findFirstVisibleItemPosition();
        // Starts from the first visible day, or 0 when none is visible, and moves a page, kept
        // within the list. With pageSize 5 and day 3 first visible, back gives 0 and forward gives
        // 8.
        int target = Math.max(0, Math.min(days.size() - 1, Math.max(first, 0) + pages * pageSize));
        // Going forward scrolls to the last day of the new page so the whole page comes into view;
        // in the example above that is day 12, or the last day if the list is shorter.
        recyclerView.smoothScrollToPosition(pages > 0 ? Math.min(days.size() - 1, target + pageSize - 1) : target);
    }

    private void onDayClick(int index) {
        // Taps are ignored while days are disabled, and so are stale positions such as NO_POSITION
        // (-1) from a row being removed.
        if (!enabled || index < 0 || index >= days.size()) {
            return;
        }
        // The row is selected and redrawn before the listener hears of it, so a listener reading
        // the strip sees the new selection.
        setSelectedIndex(index);
        if (daySelectedListener != null) {
            daySelectedListener.onDaySelected(index, days.get(index));
        }
    }

    /** The day rows. */
    private class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(activity);
            float density = activity.getResources().getDisplayMetrics().density;
            int padH = Math.round(14 * density);
            int padV = Math.round(8 * density);
            view.setPadding(padH, padV, padH, padV);
            view.setGravity(Gravity.CENTER);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            StringBuilder text = new StringBuilder(String.format(ResourceUtil.getString(R.string.description_d_tian_enq_s), position + 1));
            if (daysWithTasks.contains(position)) {
                text.append(" •");
            }
            // Marks only show when the strip was made markable; the tick goes before the day text
            // and the task dot after it.
            if (markable && marks.get(position)) {
                text.insert(0, "✓ ");
            }
            view.setText(text);
            boolean selected = position == selectedIndex;
            view.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            view.setTextColor(selected ? 0xFF2196F3 : 0xFF424242);
            // Disabled days are drawn faded, matching the taps that enabled blocks.
            view.setAlpha(enabled ? 1f : 0.5f);
            view.setOnClickListener(v -> {
                // The holder's current position is read at tap time, because the position bound
                // here goes stale after days are inserted or removed.
                int index = holder.getAdapterPosition();
                if (enabled && index == selectedIndex && dayMenuListener != null) {
                    dayMenuListener.onDayMenu(index, holder);
                } else {
                    onDayClick(index);
                }
            });
            view.setOnLongClickListener(v -> {
                if (!enabled || dayMenuListener == null) {
                    // Returning false leaves the long press unhandled while disabled or without a
                    // menu listener.
                    return false;
                }
                dayMenuListener.onDayMenu(holder.getAdapterPosition(), holder);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
