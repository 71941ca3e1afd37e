/*
 * Tests the lecture list's attendance cell, which is reached through openLectureList from the base
 * class. For a lecture with one unmarked student, the cell first opens a consume dialog. For a
 * lecture with more students, it opens LectureDetailActivity at once, and that screen's rows open
 * roll-call details. Server state is read back through lectureUser, which finds records in the
 * lectureUsers store by id.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;
import com.quanevan.tyty.inst.ui.course.progress.AttendanceTableActivity;
import com.quanevan.tyty.inst.ui.course.progress.LectureDetailActivity;
import com.quanevan.tyty.inst.ui.course.progress.RollCallDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** A lecture's attendance cell: the consume check, the lecture's students, and one student's roll call. */
@RunWith(RobolectricTestRunner.class)
public class LectureConsumeTest extends CourseTestBase {

    private JsonObject lectureUser(String id) {
        return driver.server.store.find("lectureUsers", id);
    }

    /** Taps the attendance (attended/total) of the lecture row. */
    private static void tapAttendance(CourseDetailActivityV2 screen, int row) {
        ListView list = lectureRows(screen);
        // Waits for at least four lectures so the row index is valid before the list is laid out.
        AppDriver.waitUntil("the lectures", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        shownRow(list, row).findViewById(R.id.e1_lecture_cell_attendance).performClick();
        AppDriver.idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void oneUnmarkedStudentIsConsumedBeforeTheDetail() throws Exception {
        CourseDetailActivityV2 screen = openLectureList();
        tapAttendance(screen, 1);
        Dialog consume = dialog();
        assertNotNull(AppDriver.findText(root(consume), "课消：小明"));
        // A slip first: a class-hour count that is no number is refused, and nothing opens.
        ((TextView) consume.findViewById(R.id.g1_consume_period)).setText("一");
        consume.findViewById(R.id.g1_consume_leave).performClick();
        AppDriver.clickText(root(consume), screen.getString(R.string.button_q_ding));
        waitToast("课时不是数字");
        assertEquals("not_start", lectureUser("lu3").get("lectureStatus").getAsString());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        tapAttendance(screen, 1);
        // The reopened dialog is a new instance, so it is found as the latest showing dialog that
        // is not the first one.
        AppDriver.waitUntil("the dialog again", () -> ShadowDialog.getLatestDialog() != consume && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.g1_consume_leave).performClick();
        ((TextView) again.findViewById(R.id.g1_consume_period)).setText("0.5");
        // Consuming 0.5 periods as leave stores the leave status and brings lu3's periodsLeft to
        // 4.5, and only then opens the detail screen.
        AppDriver.clickText(root(again), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("leave", lectureUser("lu3").get("lectureStatus").getAsString());
        assertEquals(4.5, lectureUser("lu3").get("periodsLeft").getAsDouble(), 0.001);
        LectureDetailActivity detail = AppDriver.next(screen);
        AppDriver.waitUntil("the students", () -> AppDriver.findText(root(detail), "小明  请假") != null);
    }

    @Test
    public void rollCallDetailOpensFromTheLecturesStudents() throws Exception {
        CourseDetailActivityV2 screen = openLectureList();
        // 小红's status is one this app doesn't know.
        lectureUser("lu2").addProperty("lectureStatus", "late");
        // Two students: no consume dialog, straight to the lecture's students.
        Dialog last = ShadowDialog.getLatestDialog();
        // Lecture 0 has two students, so the attendance tap must open no dialog. The latest dialog
        // stays the one saved just before.
        tapAttendance(screen, 0);
        AppDriver.waitUntil("the detail", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(last, ShadowDialog.getLatestDialog());
        LectureDetailActivity detail = AppDriver.next(screen);
        AppDriver.waitUntil("the students", () -> AppDriver.findText(root(detail), "小明  已结束") != null);
        // A tap on the row itself opens the same lecture's details.
        shownRow(lectureRows(screen), 0).findViewById(R.id.e1_lecture_cell_content).performClick();
        LectureDetailActivity byRow = AppDriver.next(screen);
        AppDriver.waitUntil("the students", () -> AppDriver.findText(root(byRow), "小红  ") != null);
        // clickRow climbs from the text to its ListView row and item-clicks it, which starts the
        // roll-call screen.
        clickRow(root(detail), "小明  已结束");
        AppDriver.waitUntil("the roll call", () -> shadowOf(detail).peekNextStartedActivity() != null);
        RollCallDetailActivity rollCall = AppDriver.next(detail);
        assertEquals(screen.getString(R.string.description_xyxm_sub) + "小明", text(rollCall, R.id.tv_student_name));
        assertEquals(screen.getString(R.string.description_cqzt_sub) + "已结束", text(rollCall, R.id.tv_attendance_status));
        assertEquals(screen.getString(R.string.description_rollcall_skls_sub) + "王老师", text(rollCall, R.id.tv_main_teacher));
        assertEquals("-", text(rollCall, R.id.tv_remark));
        androidx.recyclerview.widget.RecyclerView rows = rollCall.findViewById(R.id.rv_data);
        // The roll call lists a single entry for this student and shows "-" when there is no
        // remark.
        assertEquals(1, rows.getAdapter().getItemCount());

        // The unknown status shows "-".
        clickRow(root(detail), "小红  ");
        AppDriver.waitUntil("the roll call", () -> shadowOf(detail).peekNextStartedActivity() != null);
        RollCallDetailActivity unknown = AppDriver.next(detail);
        assertEquals(screen.getString(R.string.description_cqzt_sub) + "-", text(unknown, R.id.tv_attendance_status));

        // 考勤表: each lecture with its students' attendance.
        AppDriver.click(screen, R.id.tvAttendance);
        AttendanceTableActivity table = AppDriver.next(screen);
        AppDriver.waitUntil("the table", () -> AppDriver.findText(root(table), "2026-01-10 09:00:00  小明：已结束  小红：") != null);
        // Each lecture's students come in their own answer.
        AppDriver.waitUntil("the second lecture", () -> AppDriver.findText(root(table), "2099-01-10 09:00:00  小明：未开始  小红：未开始") != null);
    }
}
