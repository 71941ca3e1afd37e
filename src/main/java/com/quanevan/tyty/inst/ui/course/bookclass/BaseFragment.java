/*
 * Base for the book-class calendar pages. It keeps the selected day, reacts to taps on the
 * calendar and its header, and turns red-dot lists into marked days. Subclasses must set
 * calendarView before calling initCalendar, which builds the adapter and wires two paths. A day
 * picked on the calendar goes through selectDate, which stores it and loads that day's data via
 * loadData(true). A day chosen by redDotLoader only moves the calendar and reloads the marks.
 */
package com.quanevan.tyty.inst.ui.course.bookclass;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.bookclass.BCRedDot;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.DateUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.LSCalendarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import helper.RedDotLoader;
import ui.base.BaseSubview;

/**
 * 约课日历页的底子：上面一条可收起的周日历（有约课的日子标红点），下面是选中那天的内容。
 * 子类在 initView 里把自己的布局放进 getContainer()，找到日历等视图，再实现按天、按页、
 * 红点的载入。
 */
public abstract class BaseFragment extends BaseSubview<Object, Object> implements View.OnClickListener {
    /**
     * One day in milliseconds; the today button uses it to span fourteen days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    protected View calendarLayout;
    protected TextView calendarTitle;
    protected LSCalendarView calendarView;
    protected SmartRefreshLayout refreshLayout;
    protected final RedDotLoader redDotLoader = new RedDotLoader();

    /** 约课查询的条件：按老师查自己的。 */
    protected String queryType = "teacher";
    protected String querySource = "";
    protected String queryScope = "";
    protected String queryExtra;

    private LSCalendarView.CalendarAdapter calendarAdapter;
    /**
     * Starts as today in DateUtils.day format. It changes only through selectDate, the today
     * button or the red-dot loader.
     */
    private String selectedDate = DateUtils.day.today();

    public BaseFragment(BaseActivity activity) {
        super(activity, R.layout.area_g1_container);
        // Needs a signed-in session, because AppContext.session.user is read here without a null
        // check.
        queryExtra = AppContext.session.user.userId;
    }

    /** 子类的布局放在这里。 */
    public ViewGroup getContainer() {
        return (ViewGroup) getRootView();
    }

    /** 日历：从选中的那天起，点一天就载入那天。 */
    protected void initCalendar() {
        // calendarView must already be set by the subclass, since it is used here without a null
        // check.
        calendarAdapter = new LSCalendarView.CalendarAdapter(true, getHostActivity());
        calendarView.setInitialDate(selectedDate);
        calendarAdapter.setMarkEnabled(true);
        calendarView.setAdapter(calendarAdapter);
        // 选中一天走日历自己的钩子，页面另设的 OnClickItemListener 不会把它顶掉
        calendarView.setOnSelectListener((date, position) -> selectDate(date));
        // 红点载入后选中有约课的第一天，并标出日历上这段日子的红点
        redDotLoader.setSelectionListener(time -> {
            // The loader gives a time in milliseconds, which becomes a day string. The marks then
            // reload from today's midnight to the midnight fourteen days on. Day data is not
            // reloaded on this path.
            selectedDate = DateUtils.day.format(new java.util.Date(time));
            calendarView.setInitialDate(selectedDate);
            updateCalendarTitle();
            loadRedDotRange(getRangeStart(0), getRangeStart(14));
        });
        updateCalendarTitle();
    }

    /** 选中的那天，yyyy-MM-dd。 */
    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Every day change made here reloads the whole day, never just the next page.
     */
    protected void selectDate(String date) {
        selectedDate = date;
        updateCalendarTitle();
        loadData(true);
    }

    private void updateCalendarTitle() {
        // The title view is optional, so subclasses without one can still use selectDate.
        if (calendarTitle != null) {
            calendarTitle.setText(selectedDate);
        }
    }

    /** 标题一行收起、展开日历；“今天”回到今天。 */
    @Override
    public void onClick(View v) {
        if (v == calendarLayout) {
            // Toggles between VISIBLE and GONE, so a hidden calendar takes up no space.
            calendarView.setVisibility(calendarView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.tv_today) {
            selectedDate = DateUtils.day.today();
            calendarView.setInitialDate(selectedDate);
            // The marks span fourteen days from today's midnight before the day itself reloads.
            long start = getRangeStart(0);
            loadRedDotRange(start, start + 14 * DAY_MILLIS);
            selectDate(selectedDate);
        }
    }

    /** refresh 时重新载入一整天，否则载入下一页。 */
    protected void loadData(boolean refresh) {
        if (refresh) {
            loadDayData();
        } else {
            loadPageData();
        }
    }

    /** 今天起第 dayOffset 天的零点。 */
    protected long getRangeStart(int dayOffset) {
        // Takes local midnight and then adds whole days. Offset 0 is today at 00:00 and offset 14
        // is 00:00 fourteen days on, with Calendar handling month ends.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, dayOffset);
        return c.getTimeInMillis();
    }

    /** 两组红点（BCRedDot）合在一起标到日历上；任一组可以是 null。 */
    @SuppressWarnings("rawtypes")
    protected void showRedDots(List dots, List reservedDots) {
        List<String> dates = new ArrayList<>();
        addDates(dates, dots);
        addDates(dates, reservedDots);
        // Does nothing until initCalendar has created the adapter.
        if (calendarAdapter != null) {
            calendarAdapter.setMarkedDates(dates, calendarView.getCurrentIndex());
        }
    }

    @SuppressWarnings("rawtypes")
    private static void addDates(List<String> dates, List dots) {
        if (dots == null) {
            return;
        }
        for (Object o : dots) {
            // Items that are not BCRedDot, or that have no date, are skipped. Dates longer than
            // ten characters keep only their first ten, so a date with a time part still marks its
            // day. Each day is added once, even when both lists hold it.
            if (o instanceof BCRedDot && ((BCRedDot) o).getDate() != null) {
                String date = ((BCRedDot) o).getDate();
                date = date.length() > 10 ? date.substring(0, 10) : date;
                if (!dates.contains(date)) {
                    dates.add(date);
                }
            }
        }
    }

    /** 返回键：页面自己处理掉时返回 true。 */
    public boolean onBackPressed() {
        // Returning false lets the activity handle back as usual.
        return false;
    }

    /** 选中那天的全部内容。 */
    protected abstract void loadDayData();

    /** 选中那天的下一页。 */
    protected abstract void loadPageData();

    /** 日历初次显示时的红点。 */
    protected abstract void loadRedDots();

    /** 一段日子的红点。 */
    protected abstract void loadRedDotRange(long rangeStartMillis, long rangeEndMillis);
}
