/*
 * Draws a horizontal strip of seven day cells, starting at initialDate shifted by currentIndex
 * whole weeks. Every change goes through refresh: the initial date, the week, the cell sizes, the
 * adapter's marks or available dates, and a selection. refresh asks the adapter to fill the seven
 * days, then rebuilds every cell view from scratch. The adapter keeps the marked and available
 * date sets and a link back to the view, set in setAdapter, so its setters redraw the strip. A
 * click on an available day stores it as selectedDate when the adapter is selectable and redraws.
 * It then calls onSelectListener and after that onClickItemListener.
 */
package com.quanevan.tyty.inst.customView;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.inst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 一行七天的日历条。第一格是初始日期，previousWeek / nextWeek 前后翻七天；点某天就选中它并通知监听者。
 * 日期都是 "yyyy-MM-dd"。标记的日期下有小圆点；给了可用日期时，其余日期变灰、不能点。
 */
public class LSCalendarView extends LinearLayout {
    private static final int DAYS = 7;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) is the first entry.
     */
    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    public interface OnClickItemListener {
        void onClickItem(String date, int position);
    }

    private CalendarAdapter adapter;
    private OnClickItemListener onClickItemListener;
    /** The owner's own hook for a picked day, kept apart from the click listener a page may set. */
    private OnClickItemListener onSelectListener;
    /**
     * Today at midnight; week 0 starts on this day until setInitialDate changes it.
     */
    private Calendar initialDate = today();
    /** The week shown, counted from the initial date's week (0). */
    private int currentIndex;
    /**
     * Compared by string with each day's date, so the selection stays highlighted when paging away
     * and back to its week.
     */
    private String selectedDate;
    private int itemWidth;
    private int itemMargin;

    public LSCalendarView(Context context) {
        this(context, null);
    }

    public LSCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The default adapter is selectable, so picked days are highlighted.
        setAdapter(new CalendarAdapter(true, context));
    }

    /** The first day shown; it is selected and the view goes back to week 0. */
    public void setInitialDate(String date) {
        // A date that cannot be parsed keeps the old initial date and selection, but the view
        // still returns to week 0.
        Calendar calendar = parse(date);
        if (calendar != null) {
            initialDate = calendar;
            selectedDate = format(calendar);
        }
        currentIndex = 0;
        refresh();
    }

    public void setAdapter(CalendarAdapter adapter) {
        this.adapter = adapter;
        // The back link lets the adapter's setters call refresh.
        adapter.calendarView = this;
        refresh();
    }

    public void previousWeek() {
        currentIndex--;
        refresh();
    }

    public void nextWeek() {
        currentIndex++;
        refresh();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        onClickItemListener = listener;
    }

    public void setOnSelectListener(OnClickItemListener listener) {
        onSelectListener = listener;
    }

    /** The width of one day in pixels; 0 shares the width equally. */
    public void setItemViewWith(int width) {
        itemWidth = width;
        refresh();
    }

    /** The space on each side of a day, in pixels. */
    public void setItemViewMargin(int margin) {
        itemMargin = margin;
        refresh();
    }

    /** Rebuilds the days of the current week and their cells. */
    void refresh() {
        if (adapter == null) {
            return;
        }
        // The days must be refilled before the cells are rebuilt from them.
        adapter.fillWeek(initialDate, currentIndex);
        removeAllViews();
        for (int i = 0; i < adapter.days.size(); i++) {
            CalendarDay day = adapter.days.get(i);
            View cell = createCell(day, i);
            // A positive itemWidth gives fixed-width cells. Otherwise width 0 with weight 1 shares
            // the row equally. The margins apply on both sides either way.
            LayoutParams params = itemWidth > 0
                    ? new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = itemMargin;
            params.rightMargin = itemMargin;
            addView(cell, params);
        }
    }

    private View createCell(CalendarDay day, int position) {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        // The selection is drawn only when the adapter is selectable.
        boolean selected = adapter.selectable && day.date.equals(selectedDate);

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);

        TextView weekView = new TextView(context);
        // weekDay runs from 1 to 7, so minus one indexes WEEK_DAYS.
        weekView.setText(WEEK_DAYS[day.weekDay - 1]);
        weekView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        weekView.setGravity(Gravity.CENTER);
        cell.addView(weekView);

        TextView dayView = new TextView(context);
        dayView.setText(String.valueOf(day.dayOfMonth));
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        dayView.setGravity(Gravity.CENTER);
        // A 28dp square, so the oval background of a selected day is a circle.
        int size = Math.round(28 * density);
        cell.addView(dayView, new LayoutParams(size, size));

        View dot = new View(context);
        int dotSize = Math.round(4 * density);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(ContextCompat.getColor(context, R.color.ls_color_theme));
        dot.setBackground(dotShape);
        // INVISIBLE rather than GONE keeps the dot's space, so every cell has the same height with
        // or without a mark.
        dot.setVisibility(adapter.markEnabled && day.marked ? VISIBLE : INVISIBLE);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.topMargin = Math.round(2 * density);
        cell.addView(dot, dotParams);

        // Days that cannot be picked are grey.
        int textColor = ContextCompat.getColor(context, day.available ? R.color.ls_color_black : R.color.ls_color_gray);
        weekView.setTextColor(textColor);
        if (selected) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(context, R.color.ls_color_theme));
            dayView.setBackground(circle);
            dayView.setTextColor(ContextCompat.getColor(context, R.color.ls_color_white));
            dayView.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            dayView.setTextColor(textColor);
        }

        // onDayClick checks availability as well, so a click on such a cell does nothing.
        cell.setEnabled(day.available);
        // The lambda holds this refresh's day and position; the next refresh replaces the cell and
        // its listener.
        cell.setOnClickListener(v -> onDayClick(day, position));
        return cell;
    }

    private void onDayClick(CalendarDay day, int position) {
        if (!day.available) {
            return;
        }
        if (adapter.selectable) {
            // The selection is stored and redrawn before either listener runs.
            selectedDate = day.date;
            refresh();
        }
        if (onSelectListener != null) {
            onSelectListener.onClickItem(day.date, position);
        }
        if (onClickItemListener != null) {
            onClickItemListener.onClickItem(day.date, position);
        }
    }

    /**
     * Midnight, so adding whole days keeps the time fields at zero.
     */
    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Calendar parse(String date) {
        // Only the first ten characters are parsed, so a value with a time after the date is
        // accepted.
        if (date == null || date.length() < 10) {
            return null;
        }
        try {
            // setTime replaces all of today's fields with the parsed date at local midnight.
            Calendar calendar = today();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.substring(0, 10)));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar calendar) {
        // Same pattern as parse, so formatted dates match parsed ones and the adapter's sets.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * 日历的数据：当前这一周的七天（days，按位置），哪些日期有标记，哪些日期能点。
     * selectable 为 true 时点中的日子会高亮。
     */
    public static class CalendarAdapter {
        /** The days shown, by position (0 is the first day on the left). */
        public final SparseArray<CalendarDay> days = new SparseArray<>();
        private final boolean selectable;
        private boolean markEnabled;
        private final Set<String> markedDates = new HashSet<>();
        /** null: every date can be picked. */
        private Set<String> availableDates;
        private LSCalendarView calendarView;

        /** context: the screen the calendar is on. */
        public CalendarAdapter(boolean selectable, Context context) {
            this.selectable = selectable;
        }

        /** Whether marked dates show their dot. */
        public void setMarkEnabled(boolean enabled) {
            markEnabled = enabled;
            update();
        }

        /** Marks the dates; weekIndex is the week they were loaded for. */
        public void setMarkedDates(List<String> dates, int weekIndex) {
            // Marks loaded for a week that is no longer shown are dropped, for example a result
            // for week 2 arriving after the user moved to week 3.
            if (calendarView != null && calendarView.getCurrentIndex() != weekIndex) {
                return;
            }
            markedDates.clear();
            if (dates != null) {
                for (String date : dates) {
                    // Only the date part is kept, so values with a time still match day.date.
                    if (date != null && date.length() >= 10) {
                        markedDates.add(date.substring(0, 10));
                    }
                }
            }
            update();
        }

        /** Only these dates can be picked. */
        public void setAvailableDates(List<String> dates) {
            // Replaces the previous set. An empty or null list gives an empty set rather than
            // null, so no date can be picked.
            availableDates = new HashSet<>();
            if (dates != null) {
                for (String date : dates) {
                    if (date != null && date.length() >= 10) {
                        availableDates.add(date.substring(0, 10));
                    }
                }
            }
            update();
        }

        /**
         * Before setAdapter links a view, the setters only store their data.
         */
        private void update() {
            if (calendarView != null) {
                calendarView.refresh();
            }
        }

        void fillWeek(Calendar first, int weekIndex) {
            days.clear();
            // Works on a clone so initialDate itself never moves; weekIndex -1 starts seven days
            // earlier.
            Calendar calendar = (Calendar) first.clone();
            calendar.add(Calendar.DATE, weekIndex * DAYS);
            for (int i = 0; i < DAYS; i++) {
                CalendarDay day = new CalendarDay();
                day.date = format(calendar);
                day.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                day.weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                day.marked = markedDates.contains(day.date);
                // A null set means every date is available.
                day.available = availableDates == null || availableDates.contains(day.date);
                days.put(i, day);
                calendar.add(Calendar.DATE, 1);
            }
        }
    }

    /** One day of the calendar. */
    public static class CalendarDay {
        /** yyyy-MM-dd */
        public String date;
        public int dayOfMonth;
        /** Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
        public int weekDay;
        public boolean marked;
        public boolean available;
    }
}
