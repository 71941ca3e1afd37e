/*
 * Tests class g1's member and teacher pages in ClassPagesActivity, and the route from login to
 * GroupListActivityNew, against classes_school.json. A row's menu is opened by climbing from a
 * name text to the view whose tag is a GroupUserViewHolder, clicking that holder's p, and reading
 * the latest popup. Results are read from the fake server's store: g1's memberIds, the accounts'
 * leftInst, endDate and nicknameNote, and g2's lists after a move. When a screen is started for
 * another one, the test starts it by hand and waits for it to finish. Where the caller needs the
 * answer, the test hands the result back.
 */
package com.quanevan.tyty.inst.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;
import com.quanevan.tyty.inst.ui.group.GroupUserViewHolder;
import com.quanevan.tyty.inst.ui.group.list.GroupListActivityNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.AppDriver;

/** A class's members, from the main screen's 班级成员: delete, remove, add, remark, points. */
@RunWith(RobolectricTestRunner.class)
public class ClassMembersTest {
    private AppDriver driver;
    private ClassPagesActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("classes_school.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private void open(String user, String password) {
        screen = Classes.openClass(driver, user, password, R.string.main_class_members, "声乐一班");
        // Waits for both seeded students, s1 and s2, before any test acts on the list.
        AppDriver.waitUntil("the members", () -> shown("李小明") && shown("张小红"));
    }

    private boolean shown(String text) {
        return AppDriver.findText(screen.getWindow().getDecorView(), text) != null;
    }

    /** Opens the row's menu and taps the item. */
    private void menu(String name, String item) {
        AppDriver.clickText(openMenu(name), item);
    }

    /**
     * Climbs parents from the name text until it reaches the row's root, the view tagged with its
     * GroupUserViewHolder. Idling lets the popup appear before latestPopup reads it.
     */
    private View openMenu(String name) {
        View row = AppDriver.findText(screen.getWindow().getDecorView(), name);
        while (!(row.getTag() instanceof GroupUserViewHolder)) {
            row = (View) row.getParent();
        }
        ((GroupUserViewHolder) row.getTag()).p.performClick();
        AppDriver.idle();
        return AppDriver.latestPopup();
    }

    /**
     * Returns the most recent dialog even after it is dismissed, so callers wait for the text they
     * expect.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Returns g1's memberIds in stored order, which the list assertions depend on.
     */
    private List<String> members() {
        List<String> ids = new java.util.ArrayList<>();
        driver.server.store.find("groups", "g1").getAsJsonArray("memberIds").forEach(e -> ids.add(e.getAsString()));
        return ids;
    }

    private JsonObject account(String id) {
        return driver.server.store.find("accounts", id);
    }

    @Test
    public void deletesFromTheSchoolRemovesFromTheClassAndAdds() {
        open("zhouxiaozhang", "boss888");
        // 删除: from the school, after the remaining-hours checks; 李小明 has hours left.
        menu("李小明", "删除");
        // The confirm opens only after the remaining-hours check answers. The warning containing
        // 自动清零 appears only for a student with hours left.
        AppDriver.waitUntil("the confirm", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(dialog(), "确认删除") != null);
        assertNotNull(AppDriver.findText(dialog(), "确定删除该学员吗？"));
        assertNotNull("the hours warning", findContaining(dialog(), "自动清零"));
        AppDriver.clickText(dialog(), "取消");

        menu("张小红", "删除");
        AppDriver.waitUntil("the confirm", () -> AppDriver.findText(dialog(), "确认删除") != null);
        assertNull("no hours, no warning", findContaining(dialog(), "自动清零"));
        // Confirming removes s2 from g1's memberIds and marks the account with leftInst true.
        AppDriver.clickText(dialog(), "确认删除");
        AppDriver.waitUntil("the delete", () -> "删除用户成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("s1"), members());
        assertTrue(account("s2").get("leftInst").getAsBoolean());
        AppDriver.waitUntil("the list", () -> !shown("张小红"));

        // 移出: from the class only.
        menu("李小明", "移出");
        // 移出 takes s1 out of the class only. The account gets no leftInst key.
        AppDriver.clickText(dialog(), "确定移除");
        AppDriver.waitUntil("the removal", () -> members().isEmpty());
        assertFalse(account("s1").has("leftInst"));

        // Add two students back by account; the class holds 3.
        for (String who : new String[]{"zhaoxiaogang", "13900000001"}) {
            // Each add waits for the count to grow by one before the next starts. The phone number
            // resolves to s1, which is appended after s3.
            int before = members().size();
            AppDriver.clickText(screen.getWindow().getDecorView(), "添加学员");
            View box = Classes.inputDialog();
            AppDriver.typeInto(box, who);
            AppDriver.clickText(box, "确定");
            AppDriver.waitUntil("the add", () -> members().size() == before + 1);
        }
        assertEquals(List.of("s3", "s1"), members());
        AppDriver.waitUntil("the list", () -> shown("赵小刚") && shown("李小明"));
    }

    @Test
    public void setsTheEndDateAndOpensTheClassPicker() {
        open("zhouxiaozhang", "boss888");
        // Batch mode shows the 截止日期 and 换班 buttons. With no one picked, the date button opens no
        // picker.
        AppDriver.clickText(screen.getWindow().getDecorView(), "批量操作");
        button("截止日期").performClick();
        assertFalse("no one picked", ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        Classes.pick(screen, "李小明");
        button("截止日期").performClick();
        AppDriver.idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 11 is the twelfth month.
        picker.updateDate(2027, 11, 31);
        int[] loads = new int[1];
        // Counts each event with id 108 after the date is confirmed; the test takes one as the
        // list loading again.
        com.quanevan.tyty.common.app.AppContext.state.eventBus.subscribe(108, (id, data) -> loads[0]++);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the end date", () -> account("s1").get("endDate").getAsString().startsWith("2027-12-31"));
        // Only the picked student s1 changes, and s2 keeps its seeded end date.
        assertEquals("2027-06-30 23:59:59", account("s2").get("endDate").getAsString());
        AppDriver.waitUntil("the list again", () -> loads[0] > 0);

        // 换班: the user's other classes; 李小明 moves to the one picked.
        button("换班").performClick();
        // With s1 still picked, 换班 opens GroupListActivityNew with the user's other classes, so g1
        // itself must not be listed.
        GroupListActivityNew classes = AppDriver.next(screen);
        AppDriver.waitUntil("the other classes", () -> AppDriver.findText(classes.getWindow().getDecorView(), "钢琴二班") != null);
        assertNull(AppDriver.findText(classes.getWindow().getDecorView(), "声乐一班"));
        Classes.pick(classes, "钢琴二班");
        AppDriver.waitUntil("moved", classes::isFinishing);
        // Picking g2 finishes the list. s1 then leaves g1's memberIds and appears in g2's.
        assertEquals(List.of("s2"), members());
        assertTrue(driver.server.store.find("groups", "g2").getAsJsonArray("memberIds").toString().contains("s1"));
        AppDriver.waitUntil("the list without him", () -> !shown("李小明") && shown("张小红"));
    }

    /**
     * Searches breadth first and returns the first shown Button whose text matches exactly. It
     * throws so that a missing button fails the test with its label.
     */
    private android.widget.Button button(String text) {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(screen.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof android.widget.Button && text.contentEquals(((android.widget.Button) v).getText()) && v.isShown()) {
                return (android.widget.Button) v;
            }
            if (v instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Login asked to go on to the class list (GroupListActivityNew): the class pages, then a class's members. */
    @Test
    public void loginGoesOnToTheClassList() {
        // loginTo names the screen that login goes on to. The list then opens the class pages
        // itself, which next picks up.
        GroupListActivityNew list = AppDriver.start(GroupListActivityNew.class, AppDriver.loginTo("GroupListActivityNew", "zhouxiaozhang", "boss888"));
        screen = AppDriver.next(list);
        AppDriver.waitUntil("the classes", () -> shown("钢琴二班"));
        Classes.pick(screen, "声乐一班");
        AppDriver.waitUntil("the members", () -> shown("李小明") && shown("张小红"));
    }

    @Test
    public void listsTheTeachers() {
        // The teacher page lists the school's teachers and no students.
        screen = Classes.openClass(driver, R.string.main_class_teachers, "声乐一班");
        AppDriver.waitUntil("the teachers", () -> shown("周校长") && shown("王老师"));
        assertNull(AppDriver.findText(screen.getWindow().getDecorView(), "李小明"));
    }

    /** 换班 on a teacher's row: the class picked in SelectMyClassActivity takes the teacher, the old class lets him go, and its list drops him. */
    @Test
    public void movesATeacherToAnotherClass() {
        screen = Classes.openClass(driver, R.string.main_class_teachers, "声乐一班");
        AppDriver.waitUntil("the teachers", () -> shown("王老师"));
        menu("王老师", "换班");
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the class picker", request);
        com.quanevan.tyty.inst.ui.select.group.SelectMyClassActivity classes = AppDriver.start(
                com.quanevan.tyty.inst.ui.select.group.SelectMyClassActivity.class, request.intent);
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(classes.getWindow().getDecorView(), "钢琴二班") != null);
        Classes.pick(classes, "钢琴二班");
        AppDriver.waitUntil("moved", classes::isFinishing);
        // g2's teacherIds is exactly u1, which shows the teacher was added once. No part of g1's
        // record mentions u1 any more.
        assertEquals("[\"u1\"]", driver.server.store.find("groups", "g2").getAsJsonArray("teacherIds").toString());
        assertFalse(driver.server.store.find("groups", "g1").toString().contains("u1"));
        // The answer handed back: the teacher list loads again without him.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request.intent, org.robolectric.Shadows.shadowOf(classes).getResultCode(),
                org.robolectric.Shadows.shadowOf(classes).getResultIntent());
        AppDriver.waitUntil("the list without him", () -> !shown("王老师") && shown("周校长"));
    }

    /** With the members listed, the empty list's notice shows nowhere on the screen. */
    @Test
    public void listedMembersShowNoEmptyNotice() {
        open("zhouxiaozhang", "boss888");
        // shownAnywhere counts only a shown TextView with exactly this text, so the notice
        // existing but hidden still passes.
        assertFalse(shownAnywhere(screen.getWindow().getDecorView(), screen.getString(R.string.nodata_message_header_no_member_yet)));
    }

    private static boolean shownAnywhere(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
            return true;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shownAnywhere(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void aFullClassTakesNoMore() {
        // With this value set on g1, 添加学员 is refused at once with a toast before any input dialog,
        // and memberIds keeps its two entries.
        driver.server.store.find("groups", "g1").addProperty("studentCount", "3");
        open("zhouxiaozhang", "boss888");
        AppDriver.clickText(screen.getWindow().getDecorView(), "添加学员");
        assertEquals("班级人数已满", ShadowToast.getTextOfLatestToast());
        assertEquals(2, members().size());
    }

    @Test
    public void teacherRenamesAndGivesPointsToActiveStudents() {
        // Signed in as a teacher. The remark is saved to s1's nicknameNote, and the row then shows
        // the new name.
        open("wanglaoshi", "abc123");
        menu("李小明", "修改备注昵称");
        AppDriver.typeInto(dialog(), "小明同学");
        AppDriver.clickText(dialog(), "确定");
        // Waits for the key to appear before reading its value, since the save reaches the server
        // asynchronously.
        AppDriver.waitUntil("the remark", () -> account("s1").has("nicknameNote"));
        assertEquals("小明同学", account("s1").get("nicknameNote").getAsString());
        AppDriver.waitUntil("the new name", () -> shown("小明同学"));

        // 张小红 has not activated her account: no points.
        Dialog before = ShadowDialog.getLatestDialog();
        View items = openMenu("张小红");
        // For this row the menu lacks 移出 and 删除. Tapping 奖励积分 only shows the not-activated toast,
        // with no new dialog showing.
        assertNull(AppDriver.findText(items, "移出"));
        assertNull(AppDriver.findText(items, "删除"));
        AppDriver.clickText(items, "奖励积分");
        assertEquals("该学员未激活", ShadowToast.getTextOfLatestToast());
        assertTrue(before == ShadowDialog.getLatestDialog() || !ShadowDialog.getLatestDialog().isShowing());

        // The renamed row is now found by its remark, not its old name.
        menu("小明同学", "奖励积分");
        AppDriver.waitUntil("the points dialog", () -> ShadowDialog.getLatestDialog() instanceof ui.ChangePointsDialog
                && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text contains the
     * part, or null.
     */
    private static android.widget.TextView findContaining(View root, String part) {
        if (root instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) root).getText()).contains(part)) {
            return (android.widget.TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.TextView found = findContaining(((android.view.ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
