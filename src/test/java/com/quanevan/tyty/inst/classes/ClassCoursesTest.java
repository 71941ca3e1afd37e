/*
 * Tests the course page of ClassPagesActivity for class g1, opened through Classes.openClass with
 * an admin or teacher login. Row actions are found by taking the parent of a course's name text
 * and clicking the action text inside it, then confirming in the latest dialog. Bound courses are
 * read from g1's courses array in the store, in stored order. The charge-mode row action starts
 * ChargeModeSettingActivity for a result. The test starts that screen itself, fills the form, and
 * passes its result code back so the class screen reloads.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.courselist.ChargeModeSettingActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** A class's courses, from the main screen's 班级课程: list, bind, unbind, filter, search. */
@RunWith(RobolectricTestRunner.class)
public class ClassCoursesTest {
    private AppDriver driver;
    private ClassPagesActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
    }

    /**
     * Each test signs in with its own account because what a row allows depends on the role; the
     * wait ensures the course list has loaded.
     */
    private void open(String user, String password) {
        screen = Classes.openClass(driver, user, password, R.string.main_class_courses, "声乐一班");
        AppDriver.waitUntil("the courses", () -> shown("视唱练耳"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private boolean shown(String text) {
        return AppDriver.findText(screen.getWindow().getDecorView(), text) != null;
    }

    /**
     * Returns the id of each course object in g1's courses array, keeping the stored order that
     * the assertions compare.
     */
    private List<String> bound() {
        List<String> ids = new ArrayList<>();
        JsonArray list = driver.server.store.find("groups", "g1").getAsJsonArray("courses");
        for (JsonElement e : list) {
            ids.add(e.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    /** Taps the row's action (关联 / 解除关联) and confirms. */
    private void act(String course, String action) {
        act(course, action, true);
    }

    /**
     * The action must sit directly in the same parent as the course name. Pass confirm as false
     * for actions that open no confirm dialog.
     */
    private void act(String course, String action, boolean confirm) {
        View row = (View) AppDriver.findText(screen.getWindow().getDecorView(), course).getParent();
        AppDriver.clickText(row, action);
        if (confirm) {
            AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        }
    }

    @Test
    public void bindsAndUnbindsAfterAConfirm() {
        open("zhouxiaozhang", "boss888");
        int[] events = new int[1];
        // Counts each event with id 141 posted while the test runs.
        AppContext.services.eventBus.subscribe(141, (id, data) -> events[0]++);
        assertTrue(shown("声乐基础") && shown("声乐公开课"));

        act("视唱练耳", "关联");
        AppDriver.waitUntil("the bind", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The course c2 is the one being bound. It is appended after c1, which the seed already
        // bound, giving c1 then c2.
        assertEquals(List.of("c1", "c2"), bound());
        act("声乐基础", "解除关联");
        AppDriver.waitUntil("the unbind", () -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unbinding the other course removes c1, which leaves only c2.
        assertEquals(List.of("c2"), bound());
        // One event is posted for each successful change: a bind and an unbind make 2.
        assertEquals(2, events[0]);
        // The rows show the new states.
        View row = (View) AppDriver.findText(screen.getWindow().getDecorView(), "视唱练耳").getParent();
        assertNotNull(AppDriver.findText(row, "已关联"));
    }

    @Test
    public void filtersByStateAndTypeAndSearches() {
        open("zhouxiaozhang", "boss888");
        // Bound only.
        AppDriver.clickText(screen.getWindow().getDecorView(), "状态");
        // The choice reloads the list, so the test waits for the change instead of checking at
        // once.
        AppDriver.clickText(AppDriver.latestPopup(), "已关联");
        AppDriver.waitUntil("the bound list", () -> !shown("视唱练耳") && shown("声乐基础"));
        AppDriver.clickText(screen.getWindow().getDecorView(), "状态");
        AppDriver.clickText(AppDriver.latestPopup(), "全部");
        AppDriver.waitUntil("all again", () -> shown("视唱练耳"));

        // The class has 3 students: a 4-entry type list; without series courses it has no 系列课.
        AppDriver.clickText(screen.getWindow().getDecorView(), "课程类型");
        // The menu is read before a choice is made: it must offer 全部 and lack 系列课. Tapping 线下 then
        // leaves only the offline courses.
        View menu = AppDriver.latestPopup();
        assertNotNull(AppDriver.findText(menu, "全部"));
        assertNull(AppDriver.findText(menu, "系列课"));
        AppDriver.clickText(menu, "线下");
        AppDriver.waitUntil("offline only", () -> !shown("声乐公开课") && shown("视唱练耳"));

        // A search by part of the name.
        AppDriver.clickText(screen.getWindow().getDecorView(), "搜索");
        android.app.AlertDialog search = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK with the field empty must leave the dialog showing.
        search.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("an empty search is ignored", search.isShowing());
        // The latest dialog is looked up again for typing and for the second OK press.
        AppDriver.typeInto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视唱");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the search", () -> !shown("声乐基础") && shown("视唱练耳"));
    }

    /** The price column: admins set the charge mode (hours and price, both asked for), and the row shows the new price; others may not. */
    @Test
    public void chargeModeIsForAdmins() {
        open("zhouxiaozhang", "boss888");
        // 设置 opens a screen, not a confirm dialog, so act runs without confirming.
        act("视唱练耳", "设置", false);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        ChargeModeSettingActivity mode = AppDriver.start(ChargeModeSettingActivity.class, asked.intent);
        View form = mode.getWindow().getDecorView();
        AppDriver.clickText(form, "保存");
        // Saving with both fields empty only shows a toast; c2 still has no coursePrices on the
        // server.
        assertEquals("请输入课时数和价格", ShadowToast.getTextOfLatestToast());
        assertNull(driver.server.store.find("courses", "c2").get("coursePrices"));
        hinted(form, "课时数").setText("10");
        hinted(form, "价格（元）").setText("300");
        AppDriver.clickText(form, "保存");
        AppDriver.waitUntil("saved", mode::isFinishing);
        // The price is stored as the first entry of c2's coursePrices array.
        assertEquals("300", driver.server.store.find("courses", "c2").getAsJsonArray("coursePrices").get(0).getAsJsonObject().get("price").getAsString());
        // Handing back the result code makes the class screen reload. The row then shows price
        // over hours, so 300 yuan for 10 hours reads ¥300/10.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(asked.intent, org.robolectric.Shadows.shadowOf(mode).getResultCode(), null);
        AppDriver.waitUntil("the new price", () -> shown("¥300/10"));
    }

    /**
     * Makes the same depth-first search as the other finders. The loop's instanceof condition
     * stops it at views that are not groups.
     */
    private static android.widget.EditText hinted(View root, String hint) {
        if (root instanceof android.widget.EditText && hint.contentEquals(((android.widget.EditText) root).getHint())) {
            return (android.widget.EditText) root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.widget.EditText found = hinted(((android.view.ViewGroup) root).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void teachersMayNotSetTheChargeMode() {
        open("wanglaoshi", "abc123");
        act("视唱练耳", "设置", false);
        assertEquals("该课程未设置定价，请联系管理员", ShadowToast.getTextOfLatestToast());
        // Drains every started activity until the queue returns null and checks that none is the
        // charge-mode screen.
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertTrue(!i.getComponent().getClassName().endsWith("ChargeModeSettingActivity"));
        }
    }
}
