/*
 * Checks that changing the day count of a not-started serial assignment in the assign overview
 * writes a draft record to the stub server's "drafts" store. It also checks that the assignment's
 * stored totalDays changes only when the assignment is confirmed. setUp builds a fresh driver from
 * its seed for each test, logs in and opens the task-statistics list. It then switches to the
 * serial tab, opens the "七天打卡" row's menu, picks edit and keeps the screen started next as the
 * overview. Each test types a day count, waits on the draft in the store, then confirms or backs
 * out and checks the stored share "s5".
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity;
import com.quanevan.tyty.inst.ui.homework.AssignedHomeworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/**
 * A serial assignment not started yet gets other days in the assign overview. The days go
 * into a draft of the assignment; confirming commits the draft, leaving deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AssignDraftDaysTest {
    private AppDriver driver;
    private AssignTaskOverviewActivity overview;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("hw5_assign_draft.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AssignedHomeworkActivity list = AppDriver.openEntry(main, R.string.main_task_statistics);
        AppDriver.clickText(list.getWindow().getDecorView(), list.getString(R.string.description_dklx));
        AppDriver.waitUntil("the serial row", () -> AssignedHomeworkTest.shown(list).contains("七天打卡"));
        // The row is the title view's parent, and its last child is clicked as the row's menu
        // trigger.
        ViewGroup row = (ViewGroup) AssignedHomeworkTest.find(list.getWindow().getDecorView(), "七天打卡").getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), list.getString(R.string.button_b_ji_bian));
        // The edit choice starts a new activity, and that started activity is taken as the
        // overview under test.
        overview = AppDriver.next(list);
        AppDriver.waitUntil("its class", () -> AssignedHomeworkTest.shown(overview).contains("声乐一班"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Matches by simple class name across every dialog Robolectric has recorded, and counts only
     * those still showing, so a dismissed loading dialog no longer blocks.
     */
    private static boolean loading() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getClass().getSimpleName().equals("LoadingDialog")) return true;
        }
        return false;
    }

    /**
     * Only the first draft is read, so these tests rely on there being at most one; an empty list
     * gives null rather than an index error.
     */
    private JsonObject draft() {
        return driver.server.store.list("drafts").size() == 0 ? null
                : driver.server.store.list("drafts").get(0).getAsJsonObject();
    }

    @Test
    public void changedDaysAreCommittedWithTheAssignment() {
        AppDriver.type(overview, R.id.g1_assign_days, "10");
        // The null check runs first so that draft().get is never called before a draft exists.
        AppDriver.waitUntil("the draft's days", () -> draft() != null && "10".equals(draft().get("duration").getAsString()));
        // The draft's days are loaded back while the loading shows.
        AppDriver.waitUntil("the draft's days loaded", () -> !loading());

        AppDriver.click(overview, R.id.g1_assign_confirm);
        AppDriver.waitUntil("assigned", overview::isFinishing);
        JsonObject share = driver.server.store.find("shareAssignments", "s5");
        assertEquals("10", share.get("totalDays").getAsString());
        // The draft is kept and flagged as committed, not deleted, after a confirm.
        assertTrue(draft().get("committed").getAsBoolean());
        assertEquals("2098-03-10 23:59:00", share.get("endDateTime").getAsString());
    }

    @Test
    public void leavingWithoutConfirmDropsTheDraft() {
        AppDriver.type(overview, R.id.g1_assign_days, "5");
        AppDriver.waitUntil("the draft", () -> draft() != null && "5".equals(draft().get("duration").getAsString()));
        // Back without confirm is the leave path that must delete the draft.
        overview.onBackPressed();
        AppDriver.waitUntil("the draft deleted", () -> draft() == null);
        AppDriver.waitUntil("the screen closed", overview::isFinishing);
        // totalDays still reads "7", so the draft's 5 never reached the assignment.
        assertEquals("7", driver.server.store.find("shareAssignments", "s5").get("totalDays").getAsString());
    }
}
