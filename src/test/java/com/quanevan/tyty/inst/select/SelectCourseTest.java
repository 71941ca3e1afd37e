/*
 * Drives the app under Robolectric through lesson-picking flows against a seeded server: log in,
 * walk from the main screen to a picker, pick lessons, then check the result each screen hands
 * back. Each test peeks at a screen's started-for-result request before going on, and later feeds
 * the child's result into the parent with receiveResult, innermost screen first. openCoursePicker
 * leaves the tasks screen and its pending request in fields, so tests can complete the chain back
 * to the workcell, whose stored taskSettings on the server are the final check. clickRow is public
 * so other tests can tap list rows by their text.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseCreateHomework;
import com.quanevan.tyty.inst.ui.select.media.SelectCourseLessonActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** A textbook course, then its lessons by unit, for a homework task. */
@RunWith(RobolectricTestRunner.class)
public class SelectCourseTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Both steps run before every test, so each test begins on the main screen after a fresh
        // login over the same seed file.
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Taps the row of a list that shows the text, as a tap on the list. */
    public static void clickRow(View root, String text) {
        // The text must sit inside an AdapterView: the loop climbs until the parent is the list,
        // so row is the list's direct child, which getPositionForView needs.
        View row = AppDriver.findText(root, text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick goes through the list's item listener as a real tap would; clicking the
        // text view itself would not.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Lets work posted by the item listener run before the caller checks the screen.
        AppDriver.idle();
    }

    /**
     * Set by openCoursePicker: the tasks screen and the request it started for the picker, kept so
     * a test can later hand the picker's result back to it.
     */
    private Activity tasks;
    private org.robolectric.shadows.ShadowActivity.IntentForResult tasksAsked;

    /** Workcell list → its edit → the plan's tasks → 课程: the course picker. */
    private <T extends Activity> T openCoursePicker() {
        app.homework.assign.AssignDorredexActivity list = AppDriver.openEntry(main, R.string.main_workcells);
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.assign_listview)).getRefreshableView();
        // Waits for exactly one row, the seeded workcell; its view is built with getView only to
        // reach the holder in its tag and that holder's edit button.
        AppDriver.waitUntil("the workcell", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        ((holder.WorkcellItemHolder) rows.getAdapter().getView(0, null, rows).getTag()).editButton.performClick();
        Activity editor = AppDriver.next(list);
        // The second task type opens the plan's tasks screen.
        AppDriver.click(editor, R.id.select_task_type_2);
        tasks = AppDriver.next(editor);
        AppDriver.clickText(decor(tasks), tasks.getString(R.string.i30_course_lessons));
        // Peeking leaves the started intent in place for AppDriver.next; the request's intent is
        // what receiveResult later answers.
        tasksAsked = shadowOf(tasks).peekNextStartedActivityForResult();
        // The generic return lets each test name the picker class it expects; which one starts
        // depends on orientation, as the two tests below show.
        return AppDriver.next(tasks);
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void picksLessonsOfACourse() {
        // The land qualifier makes the picker the landscape SelectCourseActivity.
        SelectCourseActivity courses = openCoursePicker();
        AppDriver.waitUntil("the courses", () -> AppDriver.findText(decor(courses), "牛津阅读") != null);
        clickRow(decor(courses), "牛津阅读");
        // Captured before the lessons screen is taken, so its intent can be answered once the
        // lessons are picked.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(courses).peekNextStartedActivityForResult();
        SelectCourseLessonActivity lessons = AppDriver.next(courses);
        AppDriver.waitUntil("the units", () -> AppDriver.findText(decor(lessons), "第二册") != null
                && AppDriver.findText(decor(lessons), "Lesson C") != null);

        clickRow(decor(lessons), "Lesson A");
        clickRow(decor(lessons), "Lesson C");
        // A locked lesson is not picked: it tells so.
        clickRow(decor(lessons), "Lesson B");
        assertNotNull(AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                lessons.getString(R.string.e1_lesson_locked)));
        ShadowDialog.getLatestDialog().dismiss();

        AppDriver.clickText(decor(lessons), lessons.getString(R.string.button_sure_add));
        assertTrue(lessons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lessons).getResultCode());
        SelectCourseCreateHomework.Parameter picked = CommonUtils.getExtra(shadowOf(lessons).getResultIntent(), SelectCourseCreateHomework.Parameter.class);
        // Two lessons in tap order: A (content cl1) first, C (media 101) second, with the locked B
        // absent.
        assertEquals(2, picked.taskSettings.size());
        assertEquals("cl1", picked.taskSettings.get(0).contentId);
        assertEquals("Lesson C", picked.taskSettings.get(1).taskTitle);
        assertEquals("101", picked.taskSettings.get(1).mediaId);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = tasksAsked;
        // Results go innermost first: lessons to picker, then picker to tasks; the picker finishes
        // only after receiving its child's result.
        shadowOf(courses).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());
        AppDriver.idle();
        // The picker closes with the lessons, which the workcell's tasks store as lecture tasks.
        assertTrue(courses.isFinishing());
        shadowOf(tasks).receiveResult(asked.intent, shadowOf(courses).getResultCode(), shadowOf(courses).getResultIntent());
        // Polled, since the tasks screen stores the lessons on the server after handling the
        // result; workcell d1 ends with one taskSettings entry per picked lesson.
        AppDriver.waitUntil("the tasks stored", () -> driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings").size() == 2);
    }

    /** In portrait the course picker is the portrait one, and a course's lessons picked close it with them. */
    @Test
    public void portraitPickerClosesWithThePickedLessons() {
        // With no qualifier the picker is the portrait SelectCourseActivity_V.
        com.quanevan.tyty.inst.ui.select.media.SelectCourseActivity_V courses = openCoursePicker();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = tasksAsked;
        AppDriver.waitUntil("the courses", () -> AppDriver.findText(decor(courses), "牛津阅读") != null);
        clickRow(decor(courses), "牛津阅读");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(courses).peekNextStartedActivityForResult();
        SelectCourseLessonActivity lessons = AppDriver.next(courses);
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor(lessons), "Lesson A") != null);
        clickRow(decor(lessons), "Lesson A");
        AppDriver.clickText(decor(lessons), lessons.getString(R.string.button_sure_add));
        // Confirming closes only the lessons screen; the picker stays open until its result
        // arrives.
        assertTrue(!courses.isFinishing());
        shadowOf(courses).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());
        AppDriver.idle();
        assertTrue(courses.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(courses).getResultCode());
        // Back on the workcell's tasks: the lesson is a lecture task stored on it.
        shadowOf(tasks).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(courses).getResultIntent());
        AppDriver.waitUntil("the task stored", () -> driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings").size() == 1);
        com.google.gson.JsonObject task = driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings").get(0).getAsJsonObject();
        assertEquals("cl1", task.get("contentId").getAsString());
        // The picked course lesson is stored as a lecture task with its content id.
        assertEquals("lecture", task.get("taskType").getAsString());
    }

    /**
     * For a live class, the book picker's course, then a lesson of its units; a locked lesson is not picked, its lock
     * leads to entering an activation code; the lesson picked is handed back through the book picker.
     */
    @Test
    public void lockedLessonStaysLocked() {
        Activity books = AppDriver.openEntry(main, R.string.main_live_book_lessons);
        // For a live class the course button opens a dialog listing courses; its first item starts
        // the lesson screen.
        AppDriver.clickText(decor(books), books.getString(R.string.button_course));
        AppDriver.waitUntil("the courses", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(books).peekNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.select.media.SelectOpwCourseActivity_H screen = AppDriver.next(books);
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor(screen), "Lesson B") != null);

        // Tapping a locked lesson picks nothing, so the screen stays open.
        clickRow(decor(screen), "Lesson B");
        assertTrue(!screen.isFinishing());
        View cell = AppDriver.findText(decor(screen), "Lesson B");
        // Climbs from the text to the cell whose tag is the LessonCellHolder, the holder that
        // carries the lock view.
        while (!(cell.getTag() instanceof lessoncell.LessonCellHolder)) {
            cell = (View) cell.getParent();
        }
        View lock = ((lessoncell.LessonCellHolder) cell.getTag()).lockView;
        assertEquals(View.VISIBLE, lock.getVisibility());
        // The lock's click starts a web screen for entering an activation code, again leaving the
        // lesson screen open.
        lock.performClick();
        android.content.Intent code = shadowOf(screen).getNextStartedActivity();
        assertTrue(code.getComponent().getClassName().endsWith("WebNoTitleActivity"));
        assertTrue(!screen.isFinishing());

        clickRow(decor(screen), "Lesson A");
        // An unlocked lesson finishes the screen at once, returning a Parameter that names course
        // lesson cl1.
        assertTrue(screen.isFinishing());
        com.quanevan.tyty.inst.ui.select.media.SelectBookToOnlineLive.Parameter picked = CommonUtils.getExtra(
                shadowOf(screen).getResultIntent(), com.quanevan.tyty.inst.ui.select.media.SelectBookToOnlineLive.Parameter.class);
        assertEquals("cl1", picked.courseLesson.getId());
        // The book picker, given that result, finishes too and hands on the same lesson.
        shadowOf(books).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(books.isFinishing());
        assertEquals("cl1", CommonUtils.getExtra(shadowOf(books).getResultIntent(),
                com.quanevan.tyty.inst.ui.select.media.SelectBookToOnlineLive.Parameter.class).courseLesson.getId());
    }
}
