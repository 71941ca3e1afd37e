/*
 * Robolectric tests for the roll-call popup on the third lecture row, checking the popup's
 * counters against the lectureUsers records in the server store. The first test calls everyone
 * through the warning dialog, then marks 小明 as on leave with zero hours and a required reason. The
 * second test stores a pending rollCalls record first, so the call-all request waits in line.
 * status() reads a student's state straight from the store.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** A lecture's students from the lecture list's 点名: attend all (with the exceed warning), and one student's leave with its reason. */
@RunWith(RobolectricTestRunner.class)
public class LectureStudentsTest extends CourseTestBase {

    /**
     * Reads lectureStatus from the lectureUsers record with this id, so assertions check server
     * state, not the grid.
     */
    private String status(String id) {
        return driver.server.store.find("lectureUsers", id).get("lectureStatus").getAsString();
    }

    @Test
    public void attendAllThenOneStudentOnLeave() throws Exception {
        CourseDetailActivityV2 screen = openLectureList();
        lectureMenu(screen, 2, screen.getString(R.string.button_d_ming));

        View popup = AppDriver.latestPopup();
        GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) popup.findViewById(R.id.rv_student_list)).getRefreshableView();
        // The popup loads its students asynchronously; the wait ends once both are bound.
        AppDriver.waitUntil("the students", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("2", ((TextView) popup.findViewById(R.id.tv_total_value)).getText().toString());
        assertEquals("0", ((TextView) popup.findViewById(R.id.tv_student_attend)).getText().toString());

        // 一键点名: 小红 has too few class hours left, so the warning names her first.
        popup.findViewById(R.id.btn_attend_all).performClick();
        // Calling all shows a warning dialog first. Nothing is called until its button_jxdm button
        // is clicked.
        Dialog warning = dialog();
        assertNotNull(AppDriver.findText(root(warning), screen.getString(R.string.button_jxdm)));
        AppDriver.clickText(root(warning), screen.getString(R.string.button_jxdm));
        // The attend counter reaching 2 shows that the roll call finished; the test then reads the
        // store.
        AppDriver.waitUntilTicking("the roll call", 500, () -> "2".equals(((TextView) popup.findViewById(R.id.tv_student_attend)).getText().toString()));
        assertEquals("done", status("lu4"));
        assertEquals("done", status("lu5"));
        // lu5's periodsLeft may go below zero. It ends at -0.5, which is why the warning appeared.
        assertEquals(-0.5, driver.server.store.find("lectureUsers", "lu5").get("periodsLeft").getAsDouble(), 0.001);
        // Call-all is disabled once everyone has attended.
        assertEquals(false, popup.findViewById(R.id.btn_attend_all).isEnabled());

        // A tap on 小明: the consume dialog, marked as leave with no class hours.
        ((student.LectureStudentCell) grid.getAdapter().getView(0, null, grid).getTag()).getRootView().performClick();
        Dialog consume = dialog();
        consume.findViewById(R.id.g1_consume_leave).performClick();
        ((TextView) consume.findViewById(R.id.g1_consume_period)).setText("0");
        AppDriver.clickText(root(consume), screen.getString(R.string.button_q_ding));
        // Then the reason, which the confirm button waits for.
        Dialog reason = dialog();
        TextView reasonText = reason.findViewById(R.id.ask_leave_reason_et);
        reasonText.setText("");
        // The confirm button of the reason dialog is disabled while the reason is empty.
        assertEquals(false, ((app.schedule.FrameDialog) reason).getPositiveButtonView().isEnabled());
        reasonText.setText("家里有事");
        AppDriver.clickText(root(reason), screen.getString(R.string.button_q_ding));
        // The attend counter drops from 2 to 1 as lu4 changes from done to leave.
        AppDriver.waitUntil("the leave", () -> "1".equals(((TextView) popup.findViewById(R.id.tv_student_attend)).getText().toString()));
        assertEquals("leave", status("lu4"));
        assertEquals(5.0, driver.server.store.find("lectureUsers", "lu4").get("periodsLeft").getAsDouble(), 0.001);
        assertEquals("家里有事", driver.server.store.find("lectureUsers", "lu4").get("comment").getAsString());
    }

    /** 一键点名 behind another lecture's roll call: the queue message (-8001) shows and polling goes on until it is done. */
    @Test
    public void attendAllWaitsItsTurn() throws Exception {
        CourseDetailActivityV2 screen = openLectureList();
        JsonObject earlier = new JsonObject();
        earlier.addProperty("id", "rollcall-4");
        // An existing rollCalls record puts this lecture's call behind it.
        driver.server.store.add("rollCalls", earlier);
        lectureMenu(screen, 2, screen.getString(R.string.button_d_ming));
        View popup = AppDriver.latestPopup();
        popup.findViewById(R.id.btn_attend_all).performClick();
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_jxdm));
        waitToast("点名排队中，请稍候");
        // While queued, no student has been called yet.
        assertEquals("not_start", status("lu4"));
        AppDriver.waitUntilTicking("the roll call", 500, () -> "2".equals(((TextView) popup.findViewById(R.id.tv_student_attend)).getText().toString()));
        assertEquals("done", status("lu5"));
        // The queue is empty once the roll call has run.
        assertEquals(0, driver.server.store.list("rollCalls").size());
    }
}
