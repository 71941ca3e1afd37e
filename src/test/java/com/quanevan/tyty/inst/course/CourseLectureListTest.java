/*
 * Drives a course's lecture list, CourseDetailActivityV2 reached from the main screen's lectures
 * entry, against the stub server seeded from course_lectures.json, checking rows on screen against
 * the lectures the store holds for course c1. Tests log in as a teacher, an admin or another
 * teacher, may seed extra rows into driver.server.store, then add, delete, page, edit or
 * reschedule lectures and wait for the row count to match. They also follow screens started from
 * the lecture menu and the main screen: book and lesson pickers, the teach flow, lecture detail,
 * rescheduling, remarks and the timetable. Results of screens started by hand are handed back with
 * receiveResult.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;

import android.content.Intent;
import com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.ShowBooksParameter;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;
import com.quanevan.tyty.inst.ui.course.CourseLessonDetailActivity_H;
import com.quanevan.tyty.inst.ui.course.ScheduleToCourseV2Activity;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;

import testsupport.AppDriver;

/** A course's lecture list from the main screen: paging, adding, deleting one and a batch. */
@RunWith(RobolectricTestRunner.class)
public class CourseLectureListTest extends CourseTestBase {
    /**
     * Both set by openCourse and read by the helpers below.
     */
    private CourseDetailActivityV2 screen;
    private ListView list;

    /**
     * Needs main set by a login first; picks the first course under the lectures entry, then takes
     * its screen and lecture ListView.
     */
    private void openCourse() {
        entry(R.string.main_course_lectures);
        pick(0);
        screen = AppDriver.next(main);
        list = lectureRows(screen);
    }

    /**
     * Gives -1 while the list has no adapter, so a wait for a count, even 0, cannot pass before
     * the list is loaded.
     */
    private int rows() {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private View row(int i) {
        return shownRow(list, i);
    }

    /**
     * Counts the store's lectures of course c1, independent of what the list shows.
     */
    private int lectures() {
        return driver.server.store.where("lectures", "courseId", "c1").size();
    }

    @Test
    public void teacherAddsAndDeletesLectures() throws Exception {
        // A teacher of the course, who may add and delete lectures.
        open("course_lectures.json", "wanglaoshi", "abc123");
        openCourse();
        // Four seeded lectures, two held and two waiting; the first row's attendance reads 2/2 and
        // the fourth's reads "-".
        AppDriver.waitUntil("the lectures", () -> rows() == 4);
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_end_count)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_wait_count)).getText().toString());
        assertEquals("2/2", ((TextView) row(0).findViewById(R.id.e1_lecture_cell_attendance)).getText().toString());
        assertEquals("-", ((TextView) row(3).findViewById(R.id.e1_lecture_cell_attendance)).getText().toString());

        // 新增: confirming without a date is refused; then two dates at the picked time.
        AppDriver.clickText(root(screen), screen.getString(R.string.button_x_zeng));
        // 新增 opens SelectTimeCourseDialog; 确定 before any date is refused with a toast.
        app.ui.dialog.SelectTimeCourseDialog add = (app.ui.dialog.SelectTimeCourseDialog) dialog();
        AppDriver.clickText(root(add), screen.getString(R.string.button_q_ding));
        waitToast(screen.getString(R.string.message_tst_please_select_begin_date));
        add.onDatesSelected(new HashSet<>(java.util.Arrays.asList("2099-02-01", "2099-02-08")));
        // The class's teachers to pick from (a teacher sees only those): 李老师 teaches them.
        driver.server.store.find("groups", "g1").add("teacherIds", com.google.gson.JsonParser.parseString("[\"u2\"]"));
        // The teacher field opens the teacher list, where CreateClassTest.pickRows picks the
        // second teacher.
        add.findViewById(R.id.dialog_edit_teacher).performClick();
        CreateClassTest.pickRows(screen, "李老师");
        // The time picker's 确定 takes its preset; the dialog's 确定 then asks in an AlertDialog,
        // whose positive button adds the lectures.
        add.findViewById(R.id.dialog_edit_time).performClick();
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_q_ding));
        AppDriver.clickText(root(add), screen.getString(R.string.button_q_ding));
        android.app.AlertDialog confirm = (android.app.AlertDialog) dialog();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Four plus two dates gives six rows and six stored lectures; the sixth stored one, at
        // index 5, has teacher u2, and exactly two stored lectures start in 2099-02, one for each
        // date.
        AppDriver.waitUntil("the new lectures", () -> rows() == 6);
        assertEquals(6, lectures());
        JsonObject added = driver.server.store.where("lectures", "courseId", "c1").get(5);
        assertEquals("u2", added.getAsJsonObject("teacher").get("userId").getAsString());
        assertEquals(2, driver.server.store.list("lectures").asList().stream()
                .filter(l -> l.getAsJsonObject().get("startTime").getAsString().startsWith("2099-02-")).count());

        // The row menu: delete only this lecture (the first).
        row(0).findViewById(R.id.e1_lecture_cell_more).performClick();
        AppDriver.idle();
        // The row's more button opens a popup; 删除 there, then "delete this" in the dialog, removes
        // only lecture "1", leaving five rows.
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_s_chu));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lecture_delete_this));
        AppDriver.waitUntil("one lecture fewer", () -> rows() == 5);
        assertEquals(null, driver.server.store.find("lectures", "1"));

        // Batch mode: two rows picked, then 删除 and the confirm.
        AppDriver.click(screen, R.id.ll_del);
        // The first ll_del tap enters batch mode, where taps on a row's content select it and the
        // checkbox label counts them (已选2节); the second ll_del tap asks, and 确定 deletes both,
        // leaving 5 − 2 = 3.
        row(0).findViewById(R.id.e1_lecture_cell_content).performClick();
        row(1).findViewById(R.id.e1_lecture_cell_content).performClick();
        AppDriver.idle();
        assertEquals("已选2节", ((TextView) screen.findViewById(R.id.checkbox)).getText().toString());
        AppDriver.click(screen, R.id.ll_del);
        AppDriver.clickText(root(dialog()), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the batch deleted", () -> rows() == 3);
        assertEquals(3, lectures());
        assertEquals(null, driver.server.store.find("lectures", "2"));
    }

    @Test
    public void listPagesTwentyAtATimeAndOnlyTheTeacherChangesIt() throws Exception {
        // Another teacher, who neither teaches nor assists this course.
        open("course_lectures.json", "lilaoshi", "abc123");
        // Nineteen copies of lecture 4 get ids 100 to 118 and days 2099-05-01 to 2099-05-19 (%02d
        // pads i + 1), raising the course to 4 + 19 = 23 lectures.
        JsonObject template = driver.server.store.find("lectures", "4");
        for (int i = 0; i < 19; i++) {
            JsonObject more = template.deepCopy();
            more.addProperty("id", 100 + i);
            more.addProperty("startTime", String.format("2099-05-%02d 09:00:00", i + 1));
            more.addProperty("endTime", String.format("2099-05-%02d 10:00:00", i + 1));
            driver.server.store.add("lectures", more);
        }
        openCourse();
        // The first page holds 20 rows while the header counts all 23.
        AppDriver.waitUntil("the first page", () -> rows() == 20);
        assertNotNull(AppDriver.findText(root(screen), "课节列表（23节）"));
        // Selecting and fetching row 19, the page's last, loads the next page with the remaining
        // 3; the last row's index then reads 23.
        list.setSelection(19);
        row(19);
        AppDriver.waitUntil("the next page", () -> rows() == 23);
        assertEquals("23", ((TextView) row(22).findViewById(R.id.e1_lecture_cell_index)).getText().toString());

        // 李老师 neither teaches nor assists this course: no adding, no deleting.
        assertEquals(null, AppDriver.findText(root(screen), screen.getString(R.string.button_x_zeng)));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_del).getVisibility());
    }

    /** The row menu's books open the book picker for the course's lectures, a book its lessons; delete "it and those after". */
    @Test
    public void rowMenuBooksAndDeleteFollowing() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        openCourse();
        // Row 1's "add lecture books" item starts SelectBookActivity_H with a JSON
        // ShowBooksParameter: index 1, all four lecture ids in order, and lecture id 2, the
        // lecture of that row.
        lectureMenu(screen, 1, screen.getString(R.string.description_add_lecturebooks_desc));
        Intent books = AppDriver.waitForScreen(screen);
        assertEquals(SelectBookActivity_H.class.getName(), books.getComponent().getClassName());
        ShowBooksParameter p = new Gson().fromJson(books.getStringExtra("kShowBooksParameter"), ShowBooksParameter.class);
        assertEquals(1, p.index);
        assertEquals(java.util.Arrays.asList("1", "2", "3", "4"), p.lectureIds);
        assertEquals("2", String.valueOf(p.lecture.id));
        // The book picker lists the user's books; the one tapped opens its lessons for this lecture.
        driver.server.store.add("medias", com.google.gson.JsonParser.parseString("{\"mediaId\":\"m1\",\"title\":\"新概念英语\",\"bookType\":\"book\"}").getAsJsonObject());
        // The picker is started by hand with the captured intent.
        SelectBookActivity_H picker = AppDriver.start(SelectBookActivity_H.class, books);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(root(picker), "新概念英语") != null);
        com.quanevan.tyty.inst.select.SelectCourseTest.clickRow(root(picker), "新概念英语");
        // The tapped book starts its lessons with mediaId m1 and the lecture (id 2) inside the
        // Serializable under kActivityLisstenerCreator.
        Intent lessons = org.robolectric.Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals("m1", lessons.getStringExtra("mediaId"));
        assertEquals(2, ((com.quanevan.tyty.inst.ui.course.courselist.editLecturebook.SelectContent.Parameter) lessons.getSerializableExtra("kActivityLisstenerCreator")).lecture.id);

        // 删除 on row 2, then "delete following", removes that lecture and the ones after it,
        // leaving lectures 1 and 2 and no lecture 4.
        lectureMenu(screen, 2, screen.getString(R.string.button_s_chu));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lecture_delete_following));
        AppDriver.waitUntil("the later lectures gone", () -> rows() == 2);
        assertEquals(2, lectures());
        assertEquals(null, driver.server.store.find("lectures", "4"));
    }

    /** 添加课堂教材: a book, then two of its lessons picked and confirmed; they are stored as the lecture's books and shown. */
    @Test
    public void lessonsPickedBecomeTheLecturesBooks() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // Each pair names a store list and a JSON row appended to it: one book, one chapter, two
        // lessons of that chapter.
        String[][] rows = {{"medias", "{\"mediaId\":\"m1\",\"title\":\"新概念英语\",\"bookType\":\"book\"}"},
                {"chapters", "{\"chapterId\":\"ch1\",\"mediaId\":\"m1\",\"title\":\"第一单元\"}"},
                {"lessons", "{\"lessonId\":\"l1\",\"mediaId\":\"m1\",\"chapterId\":\"ch1\",\"title\":\"Hello\"}"},
                {"lessons", "{\"lessonId\":\"l2\",\"mediaId\":\"m1\",\"chapterId\":\"ch1\",\"title\":\"Goodbye\"}"}};
        for (String[] row : rows) {
            driver.server.store.list(row[0]).add(com.google.gson.JsonParser.parseString(row[1]));
        }
        openCourse();
        lectureMenu(screen, 1, screen.getString(R.string.description_add_lecturebooks_desc));
        SelectBookActivity_H books = AppDriver.next(screen);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(root(books), "新概念英语") != null);
        com.quanevan.tyty.inst.select.SelectCourseTest.clickRow(root(books), "新概念英语");
        // The book tap's intent is captured and SelectLessonsActivity is started with it by hand.
        Intent request = AppDriver.waitForScreen(books);
        com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity lessons = AppDriver.start(
                com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity.class, request);
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(root(lessons), "Goodbye") != null);
        AppDriver.clickText(root(lessons), "Hello");
        AppDriver.clickText(root(lessons), "Goodbye");
        AppDriver.clickText(root(lessons), lessons.getString(R.string.button_sure_add));
        // The lessons screen's result code and intent are handed to the book picker with the
        // request that started it, as a return from that screen would deliver them.
        org.robolectric.Shadows.shadowOf(books).receiveResult(request,
                org.robolectric.Shadows.shadowOf(lessons).getResultCode(), org.robolectric.Shadows.shadowOf(lessons).getResultIntent());
        AppDriver.waitUntil("the lecture's books", () -> AppDriver.findText(root(books), "Goodbye") != null);
        assertNotNull(AppDriver.findText(root(books), "Hello"));
        // Both lessons are stored as lectureBooks rows of lecture 2 and shown on the picker.
        assertEquals(2, driver.server.store.where("lectureBooks", "lectureId", "2").size());
    }

    /** A series lecture's books: the teach flow of its course, step by step; a course without its book list opens none. */
    @Test
    public void seriesLectureOpensItsTeachFlow() throws Exception {
        open("course_lectures.json", "wanglaoshi", "abc123");
        // Lecture 3, shown at row 2, becomes a series lecture.
        driver.server.store.find("lectures", "3").addProperty("openType", "seriesCourses");
        openCourse();
        lectureMenu(screen, 2, screen.getString(R.string.description_add_lecturebooks_desc));
        // With no courseBooks row for c1 the menu item only toasts 课程不存在 and starts no screen.
        AppDriver.waitUntil("no book list", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("课程不存在"));
        org.junit.Assert.assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());

        // The course's book c1 with two units, each of one lesson.
        driver.server.store.add("courseBooks", com.google.gson.JsonParser.parseString("{\"id\":\"c1\",\"courseTitle\":\"声乐提高班\",\"units\":["
                + "{\"id\":\"un1\",\"title\":\"第一单元 气息\",\"courseLessons\":[{\"id\":\"cl1\",\"title\":\"吸气\"}]},"
                + "{\"id\":\"un2\",\"title\":\"第二单元 共鸣\",\"courseLessons\":[{\"id\":\"cl2\",\"title\":\"哼鸣\"}]}]}").getAsJsonObject());
        // With the book present, the same menu item starts PrepareLessonActivity, which shows the
        // course title and each unit's title.
        lectureMenu(screen, 2, screen.getString(R.string.description_add_lecturebooks_desc));
        com.quanevan.tyty.inst.ui.opw.ui.preparation.PrepareLessonActivity flow = AppDriver.start(
                com.quanevan.tyty.inst.ui.opw.ui.preparation.PrepareLessonActivity.class, AppDriver.waitForScreen(screen));
        AppDriver.waitUntil("the steps", () -> AppDriver.findText(root(flow), "第二单元 共鸣") != null);
        assertEquals("声乐提高班", ((TextView) flow.findViewById(R.id.mPrepareLessonTitle)).getText().toString());
        assertNotNull(AppDriver.findText(root(flow), "第一单元 气息"));
    }

    /** 编辑 as an admin: a held lecture opens its detail at once; a later one asks first, its times are changed, then it is rescheduled. */
    @Test
    public void adminEditsLectures() throws Exception {
        // An admin account; lecture 3 is given lessonIndex "3".
        open("course_lectures.json", "zhangxiaozhang", "abc123");
        driver.server.store.find("lectures", "3").addProperty("lessonIndex", "3");
        openCourse();
        // Row 0, a held lecture, opens CourseLessonDetailActivity_H at once; the default true
        // makes the false isOpen check prove the extra was set to false, and the course extra
        // carries the course title.
        lectureMenu(screen, 0, screen.getString(R.string.button_b_ji_bian));
        Intent held = AppDriver.waitForScreen(screen);
        assertEquals(CourseLessonDetailActivity_H.class.getName(), held.getComponent().getClassName());
        assertEquals(false, held.getBooleanExtra("isOpen", true));
        assertEquals(true, held.getStringExtra("course").contains("声乐提高班"));

        // Row 2, a later lecture, asks first; its edit choice opens the lecture detail.
        lectureMenu(screen, 2, screen.getString(R.string.button_b_ji_bian));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lesson_action_edit));
        CourseLessonDetailActivity_H detail = AppDriver.next(screen);
        assertNotNull(AppDriver.findText(root(detail), "老师：王老师"));
        // The start field is found by its current text; 12:00 is refused with the end-after-start
        // toast, while 08:00 is saved to the store and the screen finishes with RESULT_OK.
        android.widget.EditText start = (android.widget.EditText) AppDriver.findText(root(detail), "2099-01-10 09:00:00");
        start.setText("2099-01-10 12:00:00");
        AppDriver.clickText(root(detail), screen.getString(R.string.button_b_cun));
        waitToast(screen.getString(R.string.message_tst_end_must_greater_start_again));
        start.setText("2099-01-10 08:00:00");
        AppDriver.clickText(root(detail), screen.getString(R.string.button_b_cun));
        AppDriver.waitUntil("saved", detail::isFinishing);
        assertEquals("2099-01-10 08:00:00", driver.server.store.find("lectures", "3").get("startTime").getAsString());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(detail).getResultCode());

        // 重新排课 from the third lecture on: its eight lectures again, weekly at 14:00.
        lectureMenu(screen, 2, screen.getString(R.string.button_b_ji_bian));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lesson_action_reschedule));
        Intent request = AppDriver.waitForScreen(screen);
        ScheduleToCourseV2Activity plan = AppDriver.start(ScheduleToCourseV2Activity.class, request);
        // Start 09:00 becomes 14:00 and end 10:00 becomes 13:00, which is refused; end 15:00 then
        // passes.
        AppDriver.findText(root(plan), "09:00").setText("14:00");
        AppDriver.findText(root(plan), "10:00").setText("13:00");
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        waitToast(screen.getString(R.string.message_tst_end_must_greater_start_again));
        AppDriver.findText(root(plan), "13:00").setText("15:00");
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("rescheduled", plan::isFinishing);
        // The reschedule screen's result is handed back to the list with code 171 so it reloads.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request, 171, org.robolectric.Shadows.shadowOf(plan).getResultIntent());
        // Two lectures before the third plus the eight rescheduled give ten; the one starting
        // 2099-02-28 14:00 ends 15:00.
        AppDriver.waitUntil("the new lectures", () -> rows() == 10);
        assertEquals(10, lectures());
        assertEquals("2099-02-28 15:00:00", driver.server.store.where("lectures", "startTime", "2099-02-28 14:00:00").get(0).get("endTime").getAsString());
    }

    /** Today's lecture of the teacher is a card on the main screen; a tap opens its remarks. */
    @Test
    public void todaysLectureIsACardOnTheMainScreen() throws Exception {
        // Builds its own driver rather than using open, adds lecture 60 taught by account u1 for
        // today's date, 09:00 to 10:30, then logs in as the teacher.
        driver = new AppDriver(AppDriver.seed("course_lectures.json"));
        String day = java.time.LocalDate.now().toString();
        JsonObject lecture = new JsonObject();
        lecture.addProperty("id", 60);
        lecture.addProperty("title", "声乐提高班");
        lecture.addProperty("groupName", "声乐一班");
        lecture.add("teacher", driver.server.store.publicUser(driver.server.store.find("accounts", "u1")));
        lecture.addProperty("liveLectureType", "teacherLecture");
        lecture.addProperty("startDateTime", day + " 09:00:00");
        lecture.addProperty("startTime", day + " 09:00:00");
        lecture.addProperty("endTime", day + " 10:30:00");
        driver.server.store.add("lectures", lecture);
        main = AppDriver.login("wanglaoshi", "abc123");
        View entries = main.findViewById(R.id.main_entries);
        // The main screen's entries card shows the lecture's start and end times and a class name
        // ending in ":声乐一班".
        AppDriver.waitUntil("today's lecture", () -> AppDriver.findText(entries, "09:00") != null);
        assertEquals("10:30", ((TextView) entries.findViewById(R.id.tv_end_time)).getText().toString());
        assertEquals(true, ((TextView) entries.findViewById(R.id.tv_s_class_name)).getText().toString().endsWith(":声乐一班"));
        // Tapping the card starts RemarkActivity with lecture 60 under kLecture.
        entries.findViewById(R.id.acl_s_parent).performClick();
        Intent remarks = AppDriver.waitForScreen(main);
        assertEquals(com.quanevan.tyty.inst.ui.course.remark.RemarkActivity.class.getName(), remarks.getComponent().getClassName());
        assertEquals(60, ((com.quanevan.service.social.model.course.SLecture) remarks.getSerializableExtra("kLecture")).id);
    }

    /** Login asked to go on to the timetable (MyTimetableActivity): the teacher's lectures of this week, then of the next. */
    @Test
    public void loginGoesOnToTheTimetable() throws Exception {
        driver = new AppDriver(AppDriver.seed("course_lectures.json"));
        // Tomorrow and eight days ahead, so each falls in a different week.
        String[] days = {java.time.LocalDate.now().plusDays(1).toString(), java.time.LocalDate.now().plusDays(8).toString()};
        for (String day : days) {
            JsonObject lecture = driver.server.store.find("lectures", "4").deepCopy();
            // lectures() grows with each add, so the two copies of lecture 4 get ids 74 and 75.
            lecture.addProperty("id", 70 + lectures());
            lecture.addProperty("startDateTime", day + " 09:00:00");
            lecture.addProperty("startTime", day + " 09:00:00");
            driver.server.store.add("lectures", lecture);
        }
        com.quanevan.tyty.inst.ui.course.timetable.ScheduleTableActivity table = AppDriver.start(
                com.quanevan.tyty.inst.ui.course.timetable.ScheduleTableActivity.class, AppDriver.loginTo("MyTimetableActivity", "wanglaoshi", "abc123"));
        // Each lecture reads "date time  title"; tomorrow's shows this week and the later one does
        // not, and 下一周 swaps them.
        AppDriver.waitUntil("this week", () -> AppDriver.findText(root(table), days[0] + " 09:00:00  声乐提高班") != null);
        assertEquals(null, AppDriver.findText(root(table), days[1] + " 09:00:00  声乐提高班"));
        AppDriver.clickText(root(table), "下一周");
        AppDriver.waitUntil("next week", () -> AppDriver.findText(root(table), days[1] + " 09:00:00  声乐提高班") != null);
        assertEquals(null, AppDriver.findText(root(table), days[0] + " 09:00:00  声乐提高班"));
    }

    /** 重新排课 with the end hour typed without its leading zero: 9:30 before 10:00 is refused, 9:30 after 08:00 is taken. */
    @Test
    public void rescheduleReadsAnEndHourWithoutItsLeadingZero() throws Exception {
        open("course_lectures.json", "zhangxiaozhang", "abc123");
        driver.server.store.find("lectures", "3").addProperty("lessonIndex", "3");
        openCourse();
        lectureMenu(screen, 2, screen.getString(R.string.button_b_ji_bian));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lesson_action_reschedule));
        Intent request = AppDriver.waitForScreen(screen);
        ScheduleToCourseV2Activity plan = AppDriver.start(ScheduleToCourseV2Activity.class, request);
        // The end field is changed first, because once the start also read 10:00 the search for
        // "10:00" could hit either; afterwards only the start reads 10:00.
        AppDriver.findText(root(plan), "10:00").setText("9:30");
        AppDriver.findText(root(plan), "09:00").setText("10:00");
        // An end of 9:30, read as 09:30, is before the 10:00 start, so 确定 is refused, the screen
        // stays and the four lectures remain.
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        waitToast(screen.getString(R.string.message_tst_end_must_greater_start_again));
        assertEquals(false, plan.isFinishing());
        assertEquals(4, lectures());

        // With start 08:00 the same end is taken, and all eight rescheduled lectures end at "
        // 09:30:00", the hour written with its leading zero.
        AppDriver.findText(root(plan), "10:00").setText("08:00");
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("rescheduled", plan::isFinishing);
        assertEquals(8, driver.server.store.where("lectures", "courseId", "c1").stream()
                .filter(l -> l.get("endTime").getAsString().endsWith(" 09:30:00")).count());
    }

    /** 重新排课 whose add fails after the old lectures went: the list is told to reload, and a second 确定 adds them. */
    @Test
    public void rescheduleWhoseAddFailedAddsOnTheNextConfirm() throws Exception {
        open("course_lectures.json", "zhangxiaozhang", "abc123");
        openCourse();
        lectureMenu(screen, 2, screen.getString(R.string.button_b_ji_bian));
        AppDriver.clickText(root(dialog()), screen.getString(R.string.g1_lesson_action_reschedule));
        ScheduleToCourseV2Activity plan = AppDriver.start(ScheduleToCourseV2Activity.class, AppDriver.waitForScreen(screen));
        // The real addLectures handler is saved so it can be put back after the failing one.
        stubserver.AppServer.Endpoint add = driver.server.endpoint("course/addLectures");
        driver.server.on("course/addLectures", (body, token) -> {
            throw new stubserver.AppServer.ServerError(500, "排课失败");
        });
        // The old lectures from the third on are removed before the add fails: two remain, the
        // screen stays with the server's message in a toast, and result code 171 is already set
        // for the list to reload.
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the failure", () -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).contains("排课失败"));
        assertEquals(false, plan.isFinishing());
        assertEquals(2, lectures());
        assertEquals(171, org.robolectric.Shadows.shadowOf(plan).getResultCode());

        // With the real handler back, a second 确定 adds the lectures: 2 kept plus the course's 10
        // gives 12.
        driver.server.on("course/addLectures", add);
        AppDriver.clickText(root(plan), screen.getString(R.string.button_q_ding));
        AppDriver.waitUntil("rescheduled", plan::isFinishing);
        assertEquals("the two before it and the course's ten", 12, lectures());
    }
}
