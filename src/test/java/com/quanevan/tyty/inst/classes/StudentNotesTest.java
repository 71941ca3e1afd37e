/*
 * Robolectric tests for a student's notes and follow-up plans on the user-info screen, opened from
 * a class's member list. Setup seeds the school fixture, opens the member entry, picks the student
 * and waits until one plan and one note are on screen. The tests press row buttons found by
 * climbing up from a shown text, answer dialogs and pop-ups, then check both the screen and the
 * driver's server store, where notes and plans are records in the traces collection keyed to the
 * student's id. They cover adding, editing and deleting notes, rescheduling and cancelling a plan,
 * completing it through a separate result screen, and a pull-to-refresh whose load fails.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.intention.trace.CompleteTraceActivity;
import com.quanevan.tyty.inst.ui.user.info.ShowUserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.AppDriver;

/** A student's notes and plans (TraceListPanel), from a class's member list. */
@RunWith(RobolectricTestRunner.class)
public class StudentNotesTest {
    private AppDriver driver;
    private ShowUserInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
        ClassPagesActivity members = Classes.openClass(driver, R.string.main_class_members, "声乐一班");
        AppDriver.waitUntil("the members", () -> AppDriver.findText(members.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(members, "李小明");
        screen = AppDriver.next(members);
        AppDriver.waitUntil("the notes", () -> shown("下周加练视唱") && shown("第一次课表现很好"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private boolean shown(String text) {
        return AppDriver.findText(screen.getWindow().getDecorView(), text) != null;
    }

    /** Taps the action in the row that shows this text. */
    private void act(String text, String action) {
        // Climbs from the text's view until an ancestor also contains the action label, so the
        // click hits that row's button and not the same label in another row; the label must exist
        // somewhere above, or the loop climbs off the tree.
        View row = AppDriver.findText(screen.getWindow().getDecorView(), text);
        while (AppDriver.findText(row, action) == null) {
            row = (View) row.getParent();
        }
        AppDriver.clickText(row, action);
    }

    private List<JsonObject> notes() {
        // Records come back in store order, so after the two records seen at setup, a newly added
        // note is at index 2.
        return driver.server.store.where("traces", "intendedStudentId", "s1");
    }

    private static View dialog() {
        // The newest dialog Robolectric recorded, whether or not it is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    @Test
    public void addsEditsAndDeletesNotes() {
        AppDriver.clickText(screen.getWindow().getDecorView(), "添加备注");
        // Adding asks through a dialog first, and the editor that follows opens as a pop-up
        // window, not a dialog.
        AppDriver.clickText(dialog(), "确定");
        View editor = AppDriver.latestPopup();
        AppDriver.clickText(editor, "保存");
        // An empty save is refused with a toast asking for the note.
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.g1_trace_content)).setText("今天练了音阶");
        AppDriver.clickText(editor, "保存");
        AppDriver.waitUntil("the new note", () -> shown("今天练了音阶"));
        JsonObject added = notes().get(2);
        assertEquals("今天练了音阶", added.get("content").getAsString());
        // A note added from this screen is stored with type 2.
        assertEquals(2, added.get("type").getAsInt());

        act("第一次课表现很好", "编辑");
        editor = AppDriver.latestPopup();
        ((EditText) editor.findViewById(R.id.g1_trace_content)).setText("第一次课表现很好，气息稳");
        AppDriver.clickText(editor, "保存");
        AppDriver.waitUntil("the edit", () -> shown("第一次课表现很好，气息稳"));
        // The edit changes the existing record in place, checked by its seeded id.
        assertEquals("第一次课表现很好，气息稳", driver.server.store.find("traces", "tr2").get("content").getAsString());

        act("今天练了音阶", "删除");
        AppDriver.clickText(dialog(), "确定");
        AppDriver.waitUntil("the delete", () -> !shown("今天练了音阶"));
        // After the delete, only the two records from setup remain.
        assertEquals(2, notes().size());
    }

    @Test
    public void changesAndCancelsAPlanWithAReason() {
        act("下周加练视唱", "修改计划");
        View planDialog = dialog();
        // Tapping the plan's shown time opens a date picker, and confirming it opens a time
        // picker, so both are driven in that order.
        AppDriver.clickText(planDialog, "2027-01-05 10:00");
        android.app.DatePickerDialog day = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is the first month of the year.
        day.updateDate(2027, 0, 8);
        day.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the date confirmation, which shows the time picker that the next line fetches.
        AppDriver.idle();
        android.app.TimePickerDialog hour = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        hour.updateTime(16, 30);
        hour.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The text and the new time are both written to the same plan record, as the store checks
        // below show.
        AppDriver.typeInto(planDialog, "下周加练视唱和音阶");
        AppDriver.clickText(planDialog, "确定");
        AppDriver.waitUntil("the plan", () -> shown("下周加练视唱和音阶") && shown("2027-01-08 16:30"));
        assertEquals("下周加练视唱和音阶", driver.server.store.find("traces", "tr1").get("content").getAsString());
        assertEquals("2027-01-08 16:30", driver.server.store.find("traces", "tr1").get("planTime").getAsString());

        act("下周加练视唱和音阶", "取消跟进");
        // The reason dialog is kept in a variable so its state can still be checked after later
        // taps.
        Dialog reason = ShadowDialog.getLatestDialog();
        AppDriver.clickText(dialog(), "确定");
        // Confirming with no reason leaves the dialog open, and the plan gets no status.
        assertTrue("a reason is required", reason.isShowing());
        assertTrue(!driver.server.store.find("traces", "tr1").has("traceStatus"));
        AppDriver.typeInto(dialog(), "学员请假");
        AppDriver.clickText(dialog(), "确定");
        AppDriver.waitUntil("the cancel", () -> !reason.isShowing());
        JsonObject plan = driver.server.store.find("traces", "tr1");
        assertEquals("CANCELLED", plan.get("traceStatus").getAsString());
        assertEquals("学员请假", plan.get("cancelReason").getAsString());
        // A cancelled plan loses its actions, so neither the change nor the cancel button remains.
        AppDriver.waitUntil("no plan left", () -> AppDriver.findText(screen.getWindow().getDecorView(), "修改计划") == null);
        assertNull(AppDriver.findText(screen.getWindow().getDecorView(), "取消跟进"));
    }
    /** 完成 a plan: its result is asked for, then the plan is filed as a record and the list shows it. */
    @Test
    public void completesAPlanWithItsResult() {
        act("下周加练视唱", "完成");
        // Completing starts a separate screen for a result; its form shows the plan's text, which
        // the next lines check.
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        CompleteTraceActivity complete = AppDriver.start(CompleteTraceActivity.class, asked);
        View form = complete.getWindow().getDecorView();
        assertTrue(AppDriver.findText(form, "下周加练视唱") != null);
        AppDriver.clickText(form, "完成");
        // Without a result, the form refuses with a toast and the plan keeps its time.
        assertEquals("请输入跟进结果", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("2027-01-05 10:00", driver.server.store.find("traces", "tr1").get("planTime").getAsString());
        AppDriver.typeInto(form, "视唱练了三遍");
        AppDriver.clickText(form, "完成");
        AppDriver.waitUntil("done", complete::isFinishing);
        // Completing files the plan as a record, which empties its plan time in the store.
        assertEquals("", driver.server.store.find("traces", "tr1").get("planTime").getAsString());
        // Only the result code is handed back, with no intent; the list then refreshes, shows the
        // result and drops the plan's actions.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(asked, org.robolectric.Shadows.shadowOf(complete).getResultCode(), null);
        AppDriver.waitUntil("the refresh", () -> !shown("修改计划") && shown("视唱练了三遍"));
    }

    /** A pull whose load fails ends, and the notes already shown stay. */
    @Test
    public void aFailedRefreshEndsThePull() {
        View row = AppDriver.findText(screen.getWindow().getDecorView(), "下周加练视唱");
        // Climbs from a row to the pull-to-refresh container that holds the list.
        while (!(row instanceof com.handmark.pulltorefresh.library.PullToRefreshBase)) {
            row = (View) row.getParent();
        }
        com.handmark.pulltorefresh.library.PullToRefreshBase<?> list = (com.handmark.pulltorefresh.library.PullToRefreshBase<?>) row;
        // Points the app's domain at an address where requests fail, so the refresh's load fails.
        com.quanevan.service.common.global.GlobalConfig.setDomain("http://127.0.0.1:1", false);
        long t = android.os.SystemClock.uptimeMillis();
        // Synthetic touches: down, two moves downward of 60 and then 800 more pixels, then up; the
        // next assertion checks that this drag started a refresh.
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 100, 160, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue("pulled", list.isRefreshing());
        // The failed load must still end the refreshing state, and the rows already shown must
        // stay.
        AppDriver.waitUntil("the pull ends", () -> !list.isRefreshing());
        assertTrue(shown("下周加练视唱") && shown("第一次课表现很好"));
    }
}
