package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.bookclass.StudentListActivity;
import com.quanevan.tyty.inst.ui.course.bookclass.TeacherBookClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import testsupport.AppDriver;

/** The teacher's booking calendar from the main screen: the first day with bookings, its red dots, more rows, booking a student, and another day tapped. */
@RunWith(RobolectricTestRunner.class)
public class TeacherBookingTest extends CourseTestBase {
    private String day;

    private void slot(String start, String end) {
        JsonObject s = new JsonObject();
        s.addProperty("teacherId", "u1");
        s.addProperty("startTime", day + " " + start);
        s.addProperty("endTime", day + " " + end);
        driver.server.store.add("bookingSlots", s);
    }

    /** Whether the calendar's cell at this place shows its red dot. */
    private static boolean dotShown(TeacherBookClassActivity screen, int place) {
        android.view.ViewGroup cell = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(R.id.calendar_view)).getChildAt(place);
        return cell.getChildAt(2).getVisibility() == View.VISIBLE;
    }

    /** The row's view, bound, for item i. */
    private static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, i);
        return holder.itemView;
    }

    /** A finger pulling the list up past its end. */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 1450, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 200, 0));
        AppDriver.idle();
    }

    @Test
    public void teacherBooksAStudentIntoAnOpenTime() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // 王老师 runs 声乐一班, whose students he books.
        JsonObject group = driver.server.store.find("groups", "g1");
        group.addProperty("managerId", "u1");
        group.add("memberIds", com.google.gson.JsonParser.parseString("[\"s1\",\"s2\"]"));
        day = LocalDate.now().plusDays(3).toString();
        slot("09:00:00", "09:30:00");
        slot("10:00:00", "10:30:00");
        // A lecture of the teacher's own at 10:00 makes that time a conflict.
        JsonObject lecture = new JsonObject();
        lecture.addProperty("id", 50);
        lecture.add("teacher", driver.server.store.publicUser(driver.server.store.find("accounts", "u1")));
        lecture.addProperty("startTime", day + " 10:00:00");
        lecture.addProperty("startDateTime", day + " 10:00:00");
        lecture.addProperty("liveLectureType", "teacherLecture");
        lecture.addProperty("endTime", day + " 11:00:00");
        driver.server.store.add("lectures", lecture);
        for (int i = 0; i < 22; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("teacherId", "u1");
            r.addProperty("studentId", i % 2 == 0 ? "s1" : "s2");
            r.addProperty("startDate", String.format("%s %02d:%02d:00", day, 12 + i / 6, (i % 6) * 10));
            r.addProperty("endDate", String.format("%s %02d:%02d:00", day, 12 + i / 6, (i % 6) * 10 + 9));
            r.addProperty("reservationStatus", "reserved");
            driver.server.store.add("reservationRecords", r);
        }

        // One more open time two days later, on a day of its own.
        String later = LocalDate.now().plusDays(5).toString();
        JsonObject free = new JsonObject();
        free.addProperty("teacherId", "u1");
        free.addProperty("startTime", later + " 15:00:00");
        free.addProperty("endTime", later + " 15:30:00");
        driver.server.store.add("bookingSlots", free);

        entry(R.string.main_book_class);
        TeacherBookClassActivity screen = AppDriver.next(main);
        RecyclerView list = screen.findViewById(R.id.rv_data);
        AppDriver.waitUntil("the day's rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 22);
        assertEquals(day, ((TextView) screen.findViewById(R.id.tv_calendar)).getText().toString());
        assertEquals(screen.getString(R.string.g1_book_time_open), ((TextView) row(list, 0).findViewById(R.id.g1_item_subtitle)).getText().toString());
        // The week from that day: red dots on it and on the later day only.
        AppDriver.waitUntil("the red dots", () -> dotShown(screen, 0) && dotShown(screen, 2));
        org.junit.Assert.assertFalse(dotShown(screen, 1));

        // Scrolled to the end, then pulled up for more.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        pullUp(screen.findViewById(R.id.srl_refresh));
        AppDriver.waitUntil("the next page", () -> list.getAdapter().getItemCount() == 24);

        // The 10:00 time clashes with the teacher's lecture: only a message.
        row(list, 1).performClick();
        waitToast(screen.getString(R.string.description_bc_conflict_not_can));
        org.junit.Assert.assertNull(shadowOf(screen).peekNextStartedActivity());

        // The 09:00 time: a student picked from the list, then 约课.
        row(list, 0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        StudentListActivity students = AppDriver.start(StudentListActivity.class, pick.intent);
        AppDriver.waitUntil("the teacher's students", () -> AppDriver.findText(root(students), "小红") != null);
        clickRow(root(students), "小红");
        shadowOf(screen).receiveResult(pick.intent, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.e4_book_action));
        AppDriver.waitUntil("the booking", () -> driver.server.store.list("reservationRecords").size() == 23);
        JsonObject booked = driver.server.store.where("reservationRecords", "startDate", day + " 09:00:00").get(0);
        assertEquals("s2", booked.get("studentId").getAsString());
        // The day again from its first page: one open time left, then the first 20 bookings, the new one first.
        AppDriver.waitUntil("the day again", () -> list.getAdapter().getItemCount() == 21);
        assertEquals("小红", ((TextView) row(list, 1).findViewById(R.id.g1_item_title)).getText().toString());
        assertEquals(day + " 09:00:00 - " + day + " 09:30:00", ((TextView) row(list, 1).findViewById(R.id.g1_item_subtitle)).getText().toString());

        // A tap on the later day shows its one open time.
        ((android.view.ViewGroup) screen.findViewById(R.id.calendar_view)).getChildAt(2).performClick();
        AppDriver.waitUntil("the later day", () -> list.getAdapter().getItemCount() == 1
                && (later + " 15:00:00 - " + later + " 15:30:00").equals(((TextView) row(list, 0).findViewById(R.id.g1_item_title)).getText().toString()));
        assertEquals(later, ((TextView) screen.findViewById(R.id.tv_calendar)).getText().toString());
    }
}
