/*
 * Drives the assigned-homework list into the preview screen and checks three cases. A plan
 * homework's tasks are listed, and finishing each one moves on to the next. A serial clock-in is
 * browsed by calendar day. A serial card is previewed from its editor by day number. Before each
 * test, setup seeds the fake server, moves clock-in share s2 so it runs from two days ago to two
 * days ahead, and signs in. preview() clicks the last child of a row's container, picks the
 * preview entry from the popup, and starts whichever screen the list asked for.
 */
package com.quanevan.tyty.inst.dotask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.AssignedHomeworkActivity;
import com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import testsupport.AppDriver;

/** Previewing an assigned homework, from the main screen's assigned homework list. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTaskTest {
    private AppDriver driver;
    private AssignedHomeworkActivity list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("dotask_today.json"));
        com.google.gson.JsonObject serial = driver.server.store.find("shareAssignments", "s2");
        // Dates are relative to the current day, so the tests hold on any day: day(-2) through
        // day(2) span the five days of the clock-in, and today falls on its day 3.
        serial.addProperty("startDateTime", TodayTaskTest.day(-2) + " 00:00:00");
        serial.addProperty("endDateTime", TodayTaskTest.day(2) + " 23:59:59");
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        list = AppDriver.openEntry(main, R.string.main_task_statistics);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private PreviewAndDoTaskActivity preview(String title) {
        AppDriver.waitUntil("the rows", () -> AppDriver.findText(list.getWindow().getDecorView(), title) != null);
        View row = AppDriver.findText(list.getWindow().getDecorView(), title);
        ViewGroup parent = (ViewGroup) row.getParent();
        // The click goes to the last child of the row's container, not to the title text that was
        // found.
        parent.getChildAt(parent.getChildCount() - 1).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), list.getString(R.string.button_y_lan));
        // Robolectric does not launch started activities by itself, so the Intent the list fired
        // is taken and the preview screen is built from it.
        return AppDriver.start(PreviewAndDoTaskActivity.class, AppDriver.waitForScreen(list));
    }

    /** The title of the task screen that the preview opened last. */
    private static String opened(PreviewAndDoTaskActivity screen) {
        // Each finished task makes the preview launch an explanation screen, and the task it opens
        // is carried in the Intent's "element" extra.
        android.content.Intent next = AppDriver.waitForScreen(screen);
        assertEquals(com.quanevan.tyty.inst.ui.homework.custom.dotask.CustomTaskExplainActivity.class.getName(),
                next.getComponent().getClassName());
        return ((com.quanevan.tyty.common.model.task.TaskElement) next.getSerializableExtra("element")).taskTitle;
    }

    @Test
    public void planHomeworkIsPreviewedAndWalkedThroughToItsEnd() {
        PreviewAndDoTaskActivity screen = preview("音阶练习");
        AppDriver.waitUntil("the tasks", () -> TodayTaskTest.shown(screen).contains("听音阶"));
        String text = TodayTaskTest.shown(screen);
        assertTrue(text, text.startsWith("预览任务内容|"));
        // The text pins the order of the plan homework's three tasks: position out of three,
        // title, type and do button, with a done count only on the first button.
        assertTrue(text, text.contains("音阶练习|1/3|听音阶|听|做作业(0/3)|2/3|唱一遍C大调|自定义|做作业|3/3|自我介绍|自定义|做作业"));
        // Each finished task goes on to the next; past the last one it stays on the last.
        String[] next = {"唱一遍C大调", "自我介绍", "自我介绍"};
        for (String title : next) {
            // Each dispatch reports the open task as finished. idle() then lets the preview react
            // before the Intent it launched is read.
            com.quanevan.common.app.AppGlobals.app.events.dispatch(events.EventCodes.FINISH_TASK, "kTaskFromDetailAll");
            AppDriver.idle();
            assertEquals(title, opened(screen));
        }
        // Running past the last task does not close the preview.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void serialHomeworkIsBrowsedByCalendar() {
        // Waits for the list to load before switching it to its clock-in entries, so the click
        // finds a populated screen.
        AppDriver.waitUntil("the rows", () -> AppDriver.findText(list.getWindow().getDecorView(), "音阶练习") != null);
        AppDriver.clickText(list.getWindow().getDecorView(), "打卡练习");
        PreviewAndDoTaskActivity screen = preview("五天打卡");
        // The calendar labels days by day of month with no padding, so today's label is just that
        // number.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        AppDriver.waitUntil("the calendar", () -> AppDriver.findText(screen.getWindow().getDecorView(), today) != null);
        AppDriver.clickText(screen.getWindow().getDecorView(), today);
        // Today is the clock-in's day 3.
        AppDriver.waitUntil("day 3's task", () -> TodayTaskTest.shown(screen).contains("练声曲三"));
        assertFalse(TodayTaskTest.shown(screen).contains("暂无作业"));
        // Day 4 has nothing.
        String tomorrow = String.valueOf(Integer.parseInt(TodayTaskTest.day(1).substring(8)));
        AppDriver.clickText(screen.getWindow().getDecorView(), tomorrow);
        AppDriver.waitUntil("an empty day", () -> TodayTaskTest.shown(screen).contains("暂无作业"));
        assertFalse(TodayTaskTest.shown(screen).contains("练声曲三"));
    }

    /** A serial workcell previewed from its card editor: day by day, from the workcell's own days. */
    @Test
    public void workcellIsPreviewedDayByDayFromItsEditor() {
        com.quanevan.service.social.model.SDorredex card = new com.quanevan.service.social.model.SDorredex();
        card.dorredexId = "d2";
        card.title = "五天打卡";
        card.dorredexType = com.quanevan.service.social.model.eDorredexType.serial;
        card.dorredexModel = "custom";
        card.duration = 5;
        card.days = 5;
        // Opens the editor for card d2 with a result callback that does nothing. The card's title
        // and five-day length match the clock-in previewed in the calendar test.
        com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H.startCreatePage(list, null, card, 1, true, null, (code, data) -> { });
        com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H editor =
                AppDriver.start(com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H.class, AppDriver.waitForScreen(list));
        AppDriver.waitUntil("day 1 in the editor", () -> TodayTaskTest.shown(editor).contains("练声曲一"));
        AppDriver.click(editor, R.id.iv_preview_work_cell);
        PreviewAndDoTaskActivity screen = AppDriver.start(PreviewAndDoTaskActivity.class, AppDriver.waitForScreen(editor));
        AppDriver.waitUntil("day 1", () -> TodayTaskTest.shown(screen).contains("练声曲一"));
        // Day labels here count from the workcell's first day, not from calendar dates.
        AppDriver.clickText(screen.getWindow().getDecorView(), "第3天");
        AppDriver.waitUntil("day 3", () -> TodayTaskTest.shown(screen).contains("练声曲三"));
        assertFalse(TodayTaskTest.shown(screen).contains("练声曲一"));
    }
}
