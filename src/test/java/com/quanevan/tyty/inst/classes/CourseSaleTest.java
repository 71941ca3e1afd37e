/*
 * Robolectric tests for the course-purchase screen, reached by opening the buy-course entry,
 * choosing a class and then a student from its list. Each test starts a new driver seeded from the
 * school fixture and stops it afterwards. Setup waits for a card price to render, so every test
 * starts with the screen's data loaded. One test checks the remaining hours per course and the
 * card-price lookup on each renewal; the other sets and clears the performance owner through a
 * teacher picker that returns a result.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.deal.way.CourseDealActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.group.addUser.AddTeacherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testsupport.AppDriver;

/** Selling a student courses (学员购课): his hours, the total, card prices, the belonger. */
@RunWith(RobolectricTestRunner.class)
public class CourseSaleTest {
    private AppDriver driver;
    private CourseDealActivity screen;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new driver seeded from the same fixture file.
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
        ClassPagesActivity classes = Classes.openClass(driver, R.string.main_buy_course, "声乐一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(classes.getWindow().getDecorView(), "李小明") != null);
        Classes.pick(classes, "李小明");
        // next returns the activity that the pick started from the list screen.
        screen = AppDriver.next(classes);
        AppDriver.waitUntil("the prices", () -> shown("¥1800.0"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private boolean shown(String text) {
        return AppDriver.findText(screen.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void showsHoursAndLooksUpCardPrices() {
        AppDriver.waitUntil("the hours", () -> shown("声乐基础 剩余 5 课时\n视唱练耳 剩余 3 课时"));
        AppDriver.waitUntil("the cards", () -> shown("课时卡 1 张"));

        AppDriver.clickText(screen.getWindow().getDecorView(), "续费 声乐基础");
        AppDriver.waitUntil("the card price", () -> shown("声乐基础：课时卡 cp1"));
        // 视唱练耳 sells no course card: the order says so.
        AppDriver.clickText(screen.getWindow().getDecorView(), "续费 视唱练耳");
        AppDriver.waitUntil("no card price", () -> shown("声乐基础：课时卡 cp1\n视唱练耳：暂无课时卡价格"));
    }

    @Test
    public void picksAndClearsTheBelonger() {
        // The label's parent is taken as the owner row, so the later lookups for select, delete
        // and the teacher's name stay inside that row.
        View belongerRow = (View) AppDriver.findText(screen.getWindow().getDecorView(), "业绩归属：").getParent();
        AppDriver.clickText(belongerRow, "选择");
        // Robolectric records an activity started for a result instead of launching it, so the
        // test answers the request by hand.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Going back without a pick changes nothing.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // While no owner is set, the delete action stays hidden.
        assertEquals(View.GONE, AppDriver.findText(belongerRow, "删除").getVisibility());

        AppDriver.clickText(belongerRow, "选择");
        asked = shadowOf(screen).getNextStartedActivityForResult();
        // The recorded intent is started as a real activity so that the teacher list loads.
        AddTeacherActivity teachers = AppDriver.start(AddTeacherActivity.class, asked.intent);
        // The school's teachers: another school's 刘老师 is not among them.
        AppDriver.waitUntil("the teachers", () -> AppDriver.findText(teachers.getWindow().getDecorView(), "王老师") != null);
        assertEquals(null, AppDriver.findText(teachers.getWindow().getDecorView(), "刘老师"));
        Classes.pick(teachers, "王老师");
        // Passes the picker's own result code and intent back to the purchase screen, as a real
        // return would.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(teachers).getResultCode(), shadowOf(teachers).getResultIntent());
        assertNotNull(AppDriver.findText(belongerRow, "王老师"));
        AppDriver.clickText(belongerRow, "删除");
        // Deleting hides the delete action again, and the next line checks that the name is gone.
        assertEquals(View.GONE, AppDriver.findText(belongerRow, "删除").getVisibility());
        assertEquals(null, AppDriver.findText(belongerRow, "王老师"));
    }
}
