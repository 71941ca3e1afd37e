/*
 * Tests the teacher's assigned-homework list, opened from the main screen's task-statistics entry,
 * against a stub server seeded from assigned_homework.json. Each test builds its own driver, waits
 * for rows by reading the screen's visible text, and drives taps through row menus, popups and
 * list dialogs. It then checks both the screen and the server store, which some tests also change
 * mid-run so the app's next request meets the new state. The static helpers shown, collect and
 * find walk the view tree and are also used by the other tests in this package.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.AssignedHomeworkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The teacher's assigned homework, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AssignedHomeworkTest {
    private AppDriver driver;
    private AssignedHomeworkActivity screen;

    @Before
    public void setUp() throws Exception {
        // A new driver per test means no store change made by one test carries into the next.
        driver = new AppDriver(AppDriver.seed("assigned_homework.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        screen = AppDriver.openEntry(main, R.string.main_task_statistics);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void listsOwnPlanAssignments() {
        // The list loads asynchronously, so the first row title is awaited before any text is
        // read.
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        String text = shown(screen);
        // Passing the whole text as the message shows everything on screen when the assertion
        // fails.
        assertTrue(text, text.contains("视唱练习") && text.contains("未开始") && text.contains("进行中"));
        assertFalse("another teacher's", text.contains("钢琴指法"));
        // Climbs from the title view to its enclosing ListView, so the next check reads only the
        // plan tab's list and not the rest of the screen.
        View planList = find(screen.getWindow().getDecorView(), "音阶练习");
        while (!(planList instanceof android.widget.ListView)) planList = (View) planList.getParent();
        StringBuilder plan = new StringBuilder();
        collect(planList, plan);
        // Collecting just the plan list keeps any serial rows laid out elsewhere out of this
        // check.
        assertFalse("serial work is on its own tab", plan.toString().contains("21天打卡"));
        AppDriver.clickText(screen.getWindow().getDecorView(), "打卡练习");
        AppDriver.waitUntil("the serial tab", () -> shown(screen).contains("21天打卡"));
    }

    @Test
    public void deletesOwnAssignmentAfterConfirm() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        // Delete goes through the row popup and then the confirm dialog, so two taps are needed
        // after the menu opens.
        openRowMenu("音阶练习");
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_s_chu));
        AppDriver.clickText(dialogRoot(), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the row gone", () -> !shown(screen).contains("音阶练习"));
        // store.find returns null once the share is gone, which proves the delete reached the
        // server.
        assertNull(driver.server.store.find("shareAssignments", "s1"));
        assertTrue(shown(screen).contains("视唱练习"));
    }

    @Test
    public void deletingAnAssignmentGoneFromServerShowsItsMessage() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        // The share is removed from the store while its row is still on screen, so the delete
        // request names an id the server no longer has.
        driver.server.store.list("shareAssignments").remove(driver.server.store.find("shareAssignments", "s1"));
        openRowMenu("音阶练习");
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_s_chu));
        AppDriver.clickText(dialogRoot(), screen.getString(R.string.button_q_ding));
        // equals demands the exact server message, not just any toast.
        AppDriver.waitUntil("the message", () -> "布置的作业不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statusFilterShowsOnlyNotStarted() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        // The status label opens a popup whose entries filter the list.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.description_z_tai));
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.description_wks));
        AppDriver.waitUntil("the filtered list", () -> !shown(screen).contains("音阶练习"));
        assertTrue(shown(screen).contains("视唱练习"));

        // Stored as ongoing, its end passed: it is expired.
        driver.server.store.find("shareAssignments", "s1").addProperty("endDateTime", "2020-01-31 23:59:59");
        // The filter is reopened so the changed end time is read by a fresh request.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.description_z_tai));
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.description_ygq));
        AppDriver.waitUntil("the expired", () -> shown(screen).contains("音阶练习"));
        assertFalse(shown(screen).contains("视唱练习"));
        // The '|' separators added by collect make this match a TextView whose whole text is the
        // expired label, not a longer text that contains it.
        assertTrue(shown(screen).contains("|" + screen.getString(R.string.description_ygq) + "|"));
    }

    /** A not yet started assignment is edited in the assign overview and saved. */
    @Test
    public void editsNotStartedAssignmentInOverview() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("视唱练习"));
        openRowMenu("视唱练习");
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_b_ji_bian));
        com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity overview = AppDriver.next(screen);
        AppDriver.waitUntil("its class", () -> shown(overview).contains("声乐二班"));
        // Only the title is changed, so the saved share must keep everything else and differ only
        // in title.
        AppDriver.type(overview, R.id.g1_assign_title, "视唱练习二");
        AppDriver.click(overview, R.id.g1_assign_confirm);
        AppDriver.waitUntil("saved", overview::isFinishing);
        assertEquals("视唱练习二", driver.server.store.find("shareAssignments", "s2").get("title").getAsString());
        // Event 33 reloads the list.
        AppDriver.waitUntil("the list reloaded", () -> shown(screen).contains("视唱练习二"));
    }

    /** A new assignment needs classes (the teacher's own, from the server), then content. */
    @Test
    public void newAssignmentAsksForClassesThenContent() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.description_bzrw));
        // The first dialog offers creating a new assignment; choosing it starts the overview
        // screen.
        chooseInDialog(screen.getString(R.string.g1_create_new));
        com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity overview = AppDriver.next(screen);
        // Confirming with no class yet must be refused with the no-target toast; the check runs
        // straight after the click, so the toast is expected at once.
        AppDriver.click(overview, R.id.g1_assign_confirm);
        assertEquals(overview.getString(R.string.g1_assign_no_target), ShadowToast.getTextOfLatestToast());

        AppDriver.click(overview, R.id.g1_assign_target);
        chooseInDialog(overview.getString(R.string.button_xzbj));
        // getLatestDialog is checked first because dialogRoot throws when no dialog exists.
        AppDriver.waitUntil("the classes", () -> ShadowDialog.getLatestDialog() != null && find(dialogRoot(), "声乐一班") != null);
        // The class list comes from the server and must leave out classes of other teachers.
        assertNull("another teacher's class", find(dialogRoot(), "钢琴班"));
        chooseInDialog("声乐一班");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertTrue(shown(overview), shown(overview).contains("声乐一班"));

        AppDriver.click(overview, R.id.g1_assign_confirm);
        // With a class but no content, confirm is refused again and the screen stays open.
        assertEquals(overview.getString(R.string.message_tst_select_task_content), ShadowToast.getTextOfLatestToast());
        assertFalse(overview.isFinishing());
        // Five shares in the store shows that neither refused confirm created one.
        assertEquals(5, driver.server.store.list("shareAssignments").size());
    }

    /**
     * Finds the row by its exact title, clicks the row's last child and throws when no popup
     * appears after the idle step.
     */
    private void openRowMenu(String title) {
        View titleView = find(screen.getWindow().getDecorView(), title);
        ViewGroup row = (ViewGroup) titleView.getParent();
        row.getChildAt(row.getChildCount() - 1).performClick();
        AppDriver.idle();
        if (AppDriver.latestPopup() == null) throw new AssertionError("no row menu");
    }

    /** Taps the row of the latest list dialog that shows this text. */
    private static void chooseInDialog(String text) {
        // Items are compared through String.valueOf, so items of any type match by their text;
        // clicking getChildAt(i) assumes child index equals position, which holds only while the
        // list shows from its first row. No match throws an AssertionError naming the text.
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static View dialogRoot() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Failing here with a clear message beats a null pointer in the caller.
        if (dialog == null) throw new AssertionError("no dialog");
        return dialog.getWindow().getDecorView();
    }

    // ---------- helpers ----------

    static String shown(android.app.Activity activity) {
        // Gives the activity's visible text in tree order, each TextView followed by '|', for
        // example "A|B|" for two labels A and B.
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    static void collect(View view, StringBuilder out) {
        // Returning on a non-visible view skips its whole subtree, so even visible children of a
        // GONE or INVISIBLE group are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and check boxes extend TextView, so their labels are collected too.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one; unlike
     * collect it also finds hidden views, and it returns null when nothing matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** 搜索 shows only the rows whose title holds the text; 取消 brings the others back. */
    @Test
    public void searchShowsOnlyMatchingRows() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习"));
        // The search button opens a dialog; typing into its root and confirming runs the search.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.button_s_suo));
        AppDriver.typeInto(dialogRoot(), "视唱");
        AppDriver.clickText(dialogRoot(), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the search result", () -> !shown(screen).contains("音阶练习"));
        assertTrue(shown(screen).contains("视唱练习"));
        // Cancel clears the search and must bring every row back.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.button_q_xiao));
        AppDriver.waitUntil("the whole list", () -> shown(screen).contains("音阶练习"));
    }
}
