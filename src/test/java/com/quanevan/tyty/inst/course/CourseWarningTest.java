/*
 * Drives the course-warning screen against a seeded in-process server. Each test signs in through
 * open and reaches the screen through openWarnings, which caches the warning list in the list
 * field and waits for its three rows. Rows are then worked through menu, which opens a row's popup
 * and taps an item by string resource. Results are checked on screen (cells, toasts, dialogs,
 * started intents) and in the server store's reminders, deductions and studentCourses collections.
 * Screens started from a row are started by hand from the captured intent, and their result code
 * is handed back with receiveResult so that the list reloads.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quanevan.service.social.model.course.eLectureType;
import com.quanevan.tyty.common.tools.LectureTypeNames;
import com.quanevan.tyty.inst.R;

import android.content.Intent;
import com.quanevan.tyty.inst.ui.course.deal.way.CourseDealActivity;
import com.quanevan.tyty.inst.ui.course.deal.way.finish.FinishCourseActivity;
import com.quanevan.tyty.inst.ui.manage.LessonRecordActivity;
import com.google.gson.Gson;
import com.quanevan.service.user.model.SUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import course.warning.CourseWarningActivity;
import testsupport.AppDriver;

/** Course warnings from the main screen: the type filter, one reminder, and a batch reminder. */
@RunWith(RobolectricTestRunner.class)
public class CourseWarningTest extends CourseTestBase {
    /**
     * Set only by openWarnings to the refreshable list inside the pull-to-refresh view, so rows,
     * cell, row and menu must run after it.
     */
    private ListView list;

    /**
     * Returns -1 while no adapter is set, so waits such as rows() == 3 keep polling instead of
     * throwing before the first load.
     */
    private int rows() {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * The row's tag is cast to WarningCell. Going through shownRow lays the list out first, and i
     * is an adapter position that must be on screen, since shownRow subtracts the first visible
     * position.
     */
    private course.warning.WarningCell cell(int i) {
        return (course.warning.WarningCell) row(i).getTag();
    }

    private View row(int i) {
        return shownRow(list, i);
    }

    /**
     * Counts what the server stored rather than what the screen shows, so the assertions below
     * hold on requests that actually arrived.
     */
    private int reminders() {
        return driver.server.store.list("reminders").size();
    }

    @Test
    public void teacherRemindsOneStudentThenABatch() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        CourseWarningActivity screen = openWarnings();

        // The type filter: one-to-one live only, then all again.
        AppDriver.click(screen, R.id.course_type);
        // The popup item is matched by the display name LectureTypeNames gives the type, so the
        // test follows whatever label that class returns.
        AppDriver.clickText(AppDriver.latestPopup(), LectureTypeNames.nameOf(eLectureType.one_to_one_live));
        // With the seed, the one-to-one live filter leaves one of the three rows, and switching
        // back to all must restore all three.
        AppDriver.waitUntil("the live course only", () -> rows() == 1);
        assertEquals("一对一声乐", cell(0).courseView.getText().toString());
        AppDriver.click(screen, R.id.course_type);
        AppDriver.clickText(AppDriver.latestPopup(), LectureTypeNames.nameOf(eLectureType.all));
        AppDriver.waitUntil("all again", () -> rows() == 3);

        // One reminder from the row menu; a second one the same day is turned away.
        menu(1, R.string.button_renew_inform);
        // Kept so that a later check can show that the refused second reminder did not open a new
        // dialog.
        Dialog remind = dialog();
        AppDriver.clickText(root(remind), screen.getString(R.string.e1_send));
        AppDriver.waitUntil("the reminder", () -> reminders() == 1);
        // The reminder sent from row 1 is stored under that row's student id, s2.
        assertEquals("s2", driver.server.store.list("reminders").get(0).getAsJsonObject().get("userId").getAsString());
        // cell(1) is fetched again on each poll because the list may rebind its rows after the
        // reminder.
        AppDriver.waitUntil("the row marked", () -> screen.getString(R.string.description_ytx).equals(
                cell(1).actionView.getText().toString()));
        // The same row on the same day now shows the description_ytx toast instead of the send
        // dialog, which is why the latest dialog is still the first one.
        menu(1, R.string.button_renew_inform);
        waitToast(screen.getString(R.string.description_ytx));
        assertEquals(remind, ShadowDialog.getLatestDialog());

        // Batch: one row picked, then select-all: each student once in the batch.
        AppDriver.clickText(root(screen), screen.getString(R.string.e1_warning_batch));
        // In batch mode an item click picks row 0. The iv_warning tap then selects all, so the
        // batch must still name each student only once.
        shadowOf(list).performItemClick(0);
        AppDriver.click(screen, R.id.iv_warning);
        AppDriver.click(screen, R.id.xufei_button);
        Dialog batch = dialog();
        AppDriver.clickText(root(batch), screen.getString(R.string.e1_send));
        // Waiting for more than one reminder and then asserting 4 checks the total: the single
        // earlier reminder plus one per listed student (3), with the picked row not sent twice.
        AppDriver.waitUntil("the batch", () -> reminders() > 1);
        assertEquals(4, reminders());
        // bottom_parent2 being hidden is taken as the sign that the screen has left batch mode
        // after sending.
        AppDriver.waitUntil("out of batch mode", () -> screen.findViewById(R.id.bottom_parent2).getVisibility() != View.VISIBLE);
    }

    /** 超时处理 on a student past his class hours: the charge is shown, then made; the row no longer shows an excess. */
    @Test
    public void exceededHoursAreCharged() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // The price goes on course c1 before the screen opens, so the screen's first load already
        // sees it.
        driver.server.store.find("courses", "c1").addProperty("periodPrice", 80);
        CourseWarningActivity screen = openWarnings();
        assertEquals("小红", cell(1).nameView.getText().toString());
        // The cscl item opens a choice dialog. Its bkks button leads to a second dialog, found as
        // the latest showing dialog that is not the choice.
        menu(1, R.string.button_course_cscl);
        Dialog choice = dialog();
        AppDriver.clickText(root(choice), screen.getString(R.string.button_bkks));
        AppDriver.waitUntil("the charge shown", () -> ShadowDialog.getLatestDialog() != choice && ShadowDialog.getLatestDialog().isShowing());
        Dialog charge = ShadowDialog.getLatestDialog();
        org.junit.Assert.assertNotNull(AppDriver.findText(root(charge), screen.getString(R.string.button_q_ding_confirm)));
        AppDriver.clickText(root(charge), screen.getString(R.string.button_q_ding_confirm));
        // Confirming stores exactly one deduction of type deductPeriod. The student's first
        // studentCourses record then reads "0" available class periods.
        AppDriver.waitUntil("the charge", () -> driver.server.store.list("deductions").size() == 1);
        assertEquals("deductPeriod", driver.server.store.list("deductions").get(0).getAsJsonObject().get("type").getAsString());
        assertEquals("0", driver.server.store.where("studentCourses", "userId", "s2").get(0).get("availableClassPeriod").getAsString());
        // After the reload, an empty exceed text on row 1 means no excess is shown for that
        // student.
        AppDriver.waitUntil("the list again", () -> rows() == 3 && "".equals(cell(1).exceedView.getText().toString()));
    }

    /** Past both its hours and days: 提示超时不再提醒 opens the lesson records, which let the excess go. */
    @Test
    public void exceededDaysOpenTheLessonRecords() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // A negative available duration on the student's first course record puts the row past its
        // days as well as its hours. The final wait expects the exceed text to report those 3
        // days.
        driver.server.store.where("studentCourses", "userId", "s2").get(0).addProperty("availableClassDuration", "-3");
        CourseWarningActivity screen = openWarnings();
        menu(1, R.string.button_course_cscl);
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_course_tscsbztx));
        // waitForScreen returns the intent the warning screen started. The records screen is
        // started from that intent by hand.
        Intent asked = AppDriver.waitForScreen(screen);
        LessonRecordActivity records = AppDriver.start(LessonRecordActivity.class, asked);
        AppDriver.waitUntil("the records", () -> AppDriver.findText(root(records), "2026-01-10 09:00:00  已结束  1") != null);
        AppDriver.clickText(root(records), screen.getString(R.string.button_course_tscsbztx));
        // Letting the excess go finishes the records screen and stores an ignoreDeduction record.
        AppDriver.waitUntil("let go", records::isFinishing);
        assertEquals("ignoreDeduction", driver.server.store.list("deductions").get(0).getAsJsonObject().get("type").getAsString());
        // Hands the records screen's result code back to the warning screen, as the platform
        // would. The reload this triggers is what the last wait checks.
        shadowOf(screen).receiveResult(asked, shadowOf(records).getResultCode(), null);
        AppDriver.waitUntil("the list again", () -> rows() == 3 && "超期3天".equals(cell(1).exceedView.getText().toString()));
    }

    /**
     * Three rows is the warning count the course_lectures.json seed yields. Waiting for them keeps
     * cell lookups from racing the first load.
     */
    private CourseWarningActivity openWarnings() {
        entry(R.string.main_course_warning);
        CourseWarningActivity screen = AppDriver.next(main);
        list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) screen.findViewById(R.id.warning_students_listview)).getRefreshableView();
        AppDriver.waitUntil("the warnings", () -> rows() == 3);
        return screen;
    }

    /**
     * The item text is resolved through the list's context. idle lets the popup appear before
     * latestPopup is read.
     */
    private void menu(int row, int item) {
        cell(row).menuButton.performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), list.getContext().getString(item));
    }

    /** The row menu's call (none without a number), renew (none while the course is closed), note and finish course (confirmed). */
    @Test
    public void rowMenuCallRenewNoteAndFinish() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // Only account s2 gets a mobile number here. Calling row 0's student therefore gives the
        // message_tst_bind_phoneNum toast instead of a dial intent.
        driver.server.store.find("accounts", "s2").addProperty("mobile", "13900000002");
        CourseWarningActivity screen = openWarnings();
        assertEquals("小明", cell(0).nameView.getText().toString());
        menu(0, R.string.button_call);
        waitToast(screen.getString(com.quanevan.tyty.common.R.string.message_tst_bind_phoneNum));
        menu(1, R.string.button_call);
        // The call item only starts an ACTION_DIAL intent carrying the tel: number. No call is
        // placed.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000002", dial.getDataString());

        // While course c1 is not marked canUse, renew is refused with a toast. Setting canUse on
        // the stored course lets the next tap open CourseDealActivity.
        menu(1, R.string.button_renew);
        waitToast(screen.getString(R.string.description_p_o_kcwkq_wfxf));
        driver.server.store.find("courses", "c1").addProperty("canUse", true);
        menu(1, R.string.button_renew);
        Intent deal = AppDriver.waitForScreen(screen);
        assertEquals(CourseDealActivity.class.getName(), deal.getComponent().getClassName());
        // The deal screen gets the student as JSON in the user extra, and a courses string that
        // contains the course title.
        assertEquals("小红", new Gson().fromJson(deal.getStringExtra("user"), SUser.class).nickname);
        assertEquals(true, deal.getStringExtra("courses").contains("声乐提高班"));

        // The note item opens a screen for the same student, s2, with openType NOTE.
        menu(1, R.string.description_b_zhu);
        Intent note = AppDriver.waitForScreen(screen);
        assertEquals("s2", note.getStringExtra("userId"));
        assertEquals("NOTE", note.getStringExtra("openType"));
        menu(1, R.string.button_course_jk);
        Intent finish = AppDriver.waitForScreen(screen);
        FinishCourseActivity ending = AppDriver.start(FinishCourseActivity.class, finish);
        org.junit.Assert.assertNotNull(AppDriver.findText(root(ending), "小红  声乐提高班"));
        // Cancelled at the confirm: nothing ends.
        AppDriver.clickText(root(ending), screen.getString(R.string.button_course_jk));
        // Cancelling the confirm leaves both of the student's studentCourses records in place.
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_q_xiao));
        assertEquals(2, driver.server.store.where("studentCourses", "userId", "s2").size());
        AppDriver.clickText(root(ending), screen.getString(R.string.button_course_jk));
        // Confirming removes the finished course record. Only the c2 record is left for s2.
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the course ended", ending::isFinishing);
        assertEquals("c2", driver.server.store.where("studentCourses", "userId", "s2").get(0).get("courseId").getAsString());
        // Handing back the finish screen's result makes the warning list reload and drop that row,
        // from 3 to 2.
        shadowOf(screen).receiveResult(finish, shadowOf(ending).getResultCode(), null);
        AppDriver.waitUntil("the list without it", () -> rows() == 2);
    }

    /** A student picked in batch mode is not reminded once another course type hides the row. */
    @Test
    public void batchPicksGoWhenTheTypeChanges() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        CourseWarningActivity screen = openWarnings();
        AppDriver.clickText(root(screen), screen.getString(R.string.e1_warning_batch));
        assertEquals("小红", cell(1).nameView.getText().toString());
        // Row 1 is picked while all types are shown. The filter change below then hides that row.
        shadowOf(list).performItemClick(1);
        AppDriver.click(screen, R.id.course_type);
        AppDriver.clickText(AppDriver.latestPopup(), LectureTypeNames.nameOf(eLectureType.one_to_one_live));
        AppDriver.waitUntil("the live course only", () -> rows() == 1);
        // Row 0 of the filtered list is the one-to-one live student, picked alongside the now
        // hidden one.
        shadowOf(list).performItemClick(0);
        AppDriver.click(screen, R.id.xufei_button);
        AppDriver.clickText(root(dialog()), screen.getString(R.string.e1_send));
        AppDriver.waitUntil("the batch", () -> reminders() > 0);
        // idle after the first stored reminder lets any further requests land before counting.
        // Exactly one reminder, for s1, shows that the hidden pick was dropped.
        AppDriver.idle();
        assertEquals(1, reminders());
        assertEquals("s1", driver.server.store.list("reminders").get(0).getAsJsonObject().get("userId").getAsString());
    }
}
