/*
 * Remembers one search keyword together with the day it was set, read from the default Calendar.
 * Callers can then tell whether a search is active and whether it was made on an earlier day.
 */
package com.quanevan.common.UI.base;

import java.util.Calendar;

/**
 * 页面的搜索状态：记下搜索的关键字和搜索的日期。f 记下搜索，c 判断是否在搜索，
 * d 判断这次搜索是不是以前某天的（已过时），a 清除。
 */
public class PageDateStatusHelper {
    private String keyword;
    private int dayStamp;

    /** 清除搜索状态。 */
    public void a() {
        keyword = null;
        dayStamp = 0;
    }

    /** 正在搜索（记有关键字）。 */
    public boolean c() {
        return keyword != null;
    }

    /** 记下的搜索是今天以前的。 */
    public boolean d() {
        // Today is read at call time, so a search recorded before midnight counts as stale after
        // it.
        return keyword != null && dayStamp != today();
    }

    /** 记下一次搜索。 */
    public void f(String searchText) {
        keyword = searchText;
        dayStamp = today();
    }

    private static int today() {
        Calendar calendar = Calendar.getInstance();
        // Year Y and day D give Y*1000+D. D is at most 366, so two different days never share a
        // value.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
