/*
 * Tests EditCourseTimeDialog, opened from class g1's member page, and the students' hours list
 * reached from the main screen. The dialog test checks, in order, the missing-amount message, the
 * 100-character cap on the note with its counter, and the toast that sums up a reduction. It then
 * opens the dialog again to check that adding is the default. The hours list test taps a student's
 * row and waits for that student's courses to appear in a dialog.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.StuCourse.StuCourseLessonActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.group.EditCourseTimeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The class hours dialog, from a class's members: add or reduce, an amount and a note. */
@RunWith(RobolectricTestRunner.class)
public class ClassHoursTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void reducesByAnAmountWithANote() {
        ClassPagesActivity screen = Classes.openClass(driver, R.string.main_class_members, "声乐一班");
        AppDriver.clickText(screen.getWindow().getDecorView(), "编辑课时数");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditCourseTimeDialog);
        android.view.View window = dialog.getWindow().getDecorView();

        // No amount: asked for one, and the dialog stays.
        AppDriver.clickText(window, "确定");
        assertEquals("请输入课时数", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The note is cut at 100 characters, and the counter shows it.
        EditText note = dialog.findViewById(R.id.edit_course_time_desc_et);
        // 120 characters go in and only the first 100 are kept. The counter shows the kept length
        // over the limit, 100/100.
        note.setText("补".repeat(120));
        assertEquals(100, note.getText().length());
        assertEquals("100/100", ((TextView) dialog.findViewById(R.id.edit_course_time_desct_count_tv)).getText().toString());
        note.setText("请假两次");

        // 退课 switches the dialog to reducing, so the toast reads 减少 with the amount as typed and
        // the note after the colon.
        AppDriver.findText(window, "退课").performClick();
        ((EditText) dialog.findViewById(R.id.edit_course_time)).setText("1.5");
        AppDriver.clickText(window, "确定");
        assertEquals("减少 1.5 课时：请假两次", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Adding is the default.
        AppDriver.clickText(screen.getWindow().getDecorView(), "编辑课时数");
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edit_course_time)).setText("10");
        AppDriver.clickText(again.getWindow().getDecorView(), "确定");
        assertEquals("增加 10 课时：", ShadowToast.getTextOfLatestToast());
    }

    /** 学员课时 on the main screen: the classes' students with the hours left; a tap lists a student's courses. */
    @Test
    public void studentsHoursFromTheMainScreen() {
        com.quanevan.tyty.inst.activity.main.MainActivity main = Classes.login("zhouxiaozhang", "boss888");
        Classes.tap(main, R.string.main_member_period);
        StuCourseLessonActivity screen = AppDriver.next(main);
        // The row text joins class, student and hours left with two spaces between each part, and
        // it must match exactly.
        AppDriver.waitUntil("the students", () -> AppDriver.findText(screen.getWindow().getDecorView(), "声乐一班  李小明  剩余8课时") != null);
        TextView row = AppDriver.findText(screen.getWindow().getDecorView(), "声乐一班  李小明  剩余8课时");
        // Each row is a direct child of the ListView. performItemClick at the row's position runs
        // the list's item listener as a tap would.
        android.widget.ListView rows = (android.widget.ListView) row.getParent();
        org.robolectric.Shadows.shadowOf(rows).performItemClick(rows.getPositionForView(row));
        // The student's courses load from the server into a dialog, so the test waits for both the
        // dialog and the course line.
        AppDriver.waitUntil("the courses", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视唱练耳  剩余3课时") != null);
    }
}
