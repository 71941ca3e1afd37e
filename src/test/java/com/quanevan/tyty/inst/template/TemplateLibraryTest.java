/*
 * Tests the template library reached from the main screen, with the server seeded from
 * "templates.json". It covers own templates, search, the row menu's delete, copy, move, share and
 * collect, assigning, editing with a task added, and the manage screens that delete ticked
 * templates and sort by a typed index. Its static helpers shown, collect, find and tapText read
 * and tap views by their text, and the other tests in this package call them too. shown flattens
 * the visible TextViews of a tree, depth-first, into one string, so contains checks what is
 * displayed and indexOf comparisons check the order shown. row climbs from a title's TextView to
 * the ListView child that holds it, so later taps stay inside that row.
 */
package com.quanevan.tyty.inst.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TaskTemplateLibraryActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionMoveDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import testsupport.AppDriver;

/** The template library from the main screen: own templates, search, delete. */
@RunWith(RobolectricTestRunner.class)
public class TemplateLibraryTest {
    /**
     * Built anew for each test; the assertions read its server.store, and tearDown must call
     * stop() on it.
     */
    private AppDriver driver;
    private TaskTemplateLibraryActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("templates.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        screen = AppDriver.openEntry(main, R.string.main_templates);
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void listsOwnTemplates() {
        try {
            // On timeout, the failure is rethrown carrying the screen text and the latest toast.
            AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        } catch (AssertionError e) {
            throw new AssertionError(shown(screen) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        String text = shown(screen);
        assertTrue(text, text.contains("视唱练习模板"));
        // Templates owned by another teacher must not be listed.
        assertFalse("another teacher's", text.contains("钢琴指法模板"));
    }

    @Test
    public void searchFindsByTitleAndShowsNoResults() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        // Typing "视唱" must leave only "视唱练习模板", and the screen then shows "取消" while the search is
        // active.
        search("视唱");
        AppDriver.waitUntil("one row", () -> !shown(screen).contains("音阶练习模板")
                && shown(screen).contains("视唱练习模板"));
        assertTrue(shown(screen).contains("取消"));
        AppDriver.click(screen, R.id.btn_search);
        search("钢琴");
        // A keyword with no match must show the no-results text and no template rows.
        AppDriver.waitUntil("the empty list", () -> shown(screen).contains("搜索无结果"));
        assertFalse(shown(screen).contains("视唱练习模板"));
    }

    @Test
    public void deletesOwnTemplateFromRowMenu() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        // "删除" opens a confirm dialog. Its "确定" removes record t1, and the reloaded list still
        // shows the other template.
        rowMenu("音阶练习模板", "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppDriver.clickText(confirm.getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the list reloaded", () -> !shown(screen).contains("音阶练习模板")
                && shown(screen).contains("视唱练习模板"));
        assertNull(driver.server.store.find("dorredexes", "t1"));
    }

    @Test
    public void copiesOwnTemplateIntoInstitution() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("视唱练习模板"));
        rowMenu("视唱练习模板", "复制模板");
        // The copy is found by its title with the "(副本)" suffix. It is then added to institution
        // "10001" and owned by "u1".
        AppDriver.waitUntil("the copy", () -> driver.server.store.where("dorredexes", "title", "视唱练习模板(副本)").size() == 1);
        JsonObject copy = driver.server.store.where("dorredexes", "title", "视唱练习模板(副本)").get(0);
        AppDriver.waitUntil("added to the school", () -> copy.has("addedToInst"));
        assertEquals("10001", copy.get("addedToInst").getAsString());
        assertEquals("u1", copy.get("ownerId").getAsString());
    }

    @Test
    public void movesTemplateIntoCollection() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("视唱练习模板"));
        rowMenu("视唱练习模板", "移动");
        // The last CollectionMoveDialog among the shown dialogs is taken; move is reassigned in
        // the loop, so the lambda below needs the effectively final copy dialog.
        Dialog move = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof CollectionMoveDialog) move = d;
        }
        Dialog dialog = move;
        AppDriver.waitUntil("the collections", () -> AppDriver.findText(dialog.getWindow().getDecorView(), "基础练习合集") != null);
        AppDriver.clickText(move.getWindow().getDecorView(), "基础练习合集");
        // Confirming with "基础练习合集" chosen must store collectionId "k1" on t2, and the row then
        // leaves the top level.
        move.findViewById(R.id.tv_que_ding).performClick();
        AppDriver.waitUntil("moved", () -> driver.server.store.find("dorredexes", "t2").has("collectionId"));
        assertEquals("k1", driver.server.store.find("dorredexes", "t2").get("collectionId").getAsString());
        AppDriver.waitUntil("out of the top level", () -> !shown(screen).contains("视唱练习模板")
                && shown(screen).contains("音阶练习模板"));
    }

    @Test
    public void sharesOwnTemplateToSchoolTab() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        // Sharing asks for confirmation; sharedToSchool is set on t1, and the school tab must list
        // it beside the school's own templates.
        rowMenu("音阶练习模板", "分享");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("shared", () -> driver.server.store.find("dorredexes", "t1").has("sharedToSchool"));
        AppDriver.click(screen, R.id.layout_inst_template);
        AppDriver.waitUntil("the school's templates", () -> shown(screen).contains("学校合唱模板"));
        assertTrue(shown(screen).contains("音阶练习模板"));
    }

    @Test
    public void assignOpensOverviewAndCollectOnSchoolTab() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        // "布置" on the row starts AssignTaskOverviewActivity; only the started intent's component
        // is checked.
        tapText(row("音阶练习模板"), "布置");
        android.content.Intent assign = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity", assign.getComponent().getClassName());

        AppDriver.click(screen, R.id.layout_inst_template);
        AppDriver.waitUntil("the school's templates", () -> shown(screen).contains("学校合唱模板"));
        // Collecting a school template must create one collectedTemplates record for t4 with
        // userId "u1".
        rowMenu("学校合唱模板", "收藏");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("collected", () -> driver.server.store.where("collectedTemplates", "dorredexId", "t4").size() == 1);
        assertEquals("u1", driver.server.store.where("collectedTemplates", "dorredexId", "t4").get(0).get("userId").getAsString());
    }

    @Test
    public void editOpensTheTemplateInItsEditorAndSaves() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        AppDriver.clickText(row("音阶练习模板"), screen.getString(R.string.button_b_ji_bian));
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V editor = AppDriver.next(screen);
        TextView title = editor.findViewById(R.id.card_title_edit);
        assertEquals("音阶练习模板", title.getText().toString());
        // Its content: the template's tasks, where a task type added is stored on it.
        AppDriver.click(editor, R.id.layout_selected_content);
        // The request is peeked, not consumed, before the task screen opens, so its intent can
        // later be answered with that screen's result.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.homework.EditTaskActivityNew_V tasks = AppDriver.next(editor);
        AppDriver.clickText(tasks.getWindow().getDecorView(), tasks.getString(R.string.button_t_jia));
        org.robolectric.Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppDriver.waitUntil("the task stored", () -> driver.server.store.find("dorredexes", "t1").has("taskSettings"));
        AppDriver.clickText(tasks.getWindow().getDecorView(), tasks.getString(R.string.button_q_ding));
        // The task screen's result code and intent are passed to the editor by hand through
        // receiveResult.
        org.robolectric.Shadows.shadowOf(editor).receiveResult(asked.intent, org.robolectric.Shadows.shadowOf(tasks).getResultCode(),
                org.robolectric.Shadows.shadowOf(tasks).getResultIntent());
        assertEquals("listen", driver.server.store.find("dorredexes", "t1").getAsJsonArray("taskSettings").get(0).getAsJsonObject().get("taskType").getAsString());
        AppDriver.type(editor, R.id.card_title_edit, "音阶练习模板二");
        AppDriver.click(editor, R.id.btn_save);
        AppDriver.waitUntil("saved", editor::isFinishing);
        assertEquals("音阶练习模板二", driver.server.store.find("dorredexes", "t1").get("title").getAsString());
    }

    @Test
    public void manageDeletesTheTemplatesTicked() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("音阶练习模板"));
        AppDriver.click(screen, R.id.btn_manage);
        // The delete item opens TaskTemplateManageActivity for a result; the request is peeked so
        // its result can be delivered back to the library.
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_s_chu));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.homework.TaskTemplateManageActivity manage = AppDriver.next(screen);
        android.widget.ListView list = manage.findViewById(android.R.id.list);
        AppDriver.waitUntil("the templates", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Nothing ticked: asked to choose, nothing deleted.
        AppDriver.clickText(manage.getWindow().getDecorView(), manage.getString(R.string.button_q_ding));
        // Confirming with nothing ticked must only toast the choose-template message. Row 0 is
        // then checked to be "音阶练习模板" before it is ticked.
        assertEquals(manage.getString(R.string.title_choose_template_please), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("音阶练习模板", list.getAdapter().getItem(0));
        list.setItemChecked(0, true);
        AppDriver.clickText(manage.getWindow().getDecorView(), manage.getString(R.string.button_q_ding));
        AppDriver.waitUntil("deleted", manage::isFinishing);
        // Only the ticked template t1 is deleted; t2 stays.
        assertNull(driver.server.store.find("dorredexes", "t1"));
        assertNotNull(driver.server.store.find("dorredexes", "t2"));
        // Delivering the manage screen's result code makes the library reload without the deleted
        // row.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request.intent, org.robolectric.Shadows.shadowOf(manage).getResultCode(), null);
        AppDriver.waitUntil("the list reloaded", () -> !shown(screen).contains("音阶练习模板"));
    }

    /** 管理 → 排序: a template given a new 序号 is stored in that order, which the library then shows. */
    @Test
    public void manageSortsTheTemplatesByTheIndexTyped() {
        AppDriver.waitUntil("the rows", () -> shown(screen).contains("视唱练习模板"));
        AppDriver.click(screen, R.id.btn_manage);
        AppDriver.clickText(AppDriver.latestPopup(), screen.getString(R.string.button_p_xu));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.homework.TaskTemplateManageActivity manage = AppDriver.next(screen);
        assertNotNull(AppDriver.findText(manage.getWindow().getDecorView(), screen.getString(R.string.title_long_press_move_or_input_index_to_sort)));
        android.widget.ListView list = manage.findViewById(android.R.id.list);
        AppDriver.waitUntil("the templates", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Tapping row 1 opens an index input. Typing 1 moves "视唱练习模板" from position 1 to position
        // 0, so the typed index counts from 1.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Dialog input = ShadowDialog.getLatestDialog();
        AppDriver.typeInto(input.getWindow().getDecorView(), "1");
        AppDriver.clickText(input.getWindow().getDecorView(), "确定");
        assertEquals("视唱练习模板", list.getAdapter().getItem(0));
        AppDriver.clickText(manage.getWindow().getDecorView(), manage.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the order stored", manage::isFinishing);
        // The stored order of t2 must now be below that of t1, and the library must list "视唱练习模板"
        // first once the result is delivered.
        assertTrue(driver.server.store.find("dorredexes", "t2").get("order").getAsInt()
                < driver.server.store.find("dorredexes", "t1").get("order").getAsInt());
        org.robolectric.Shadows.shadowOf(screen).receiveResult(request.intent, org.robolectric.Shadows.shadowOf(manage).getResultCode(), null);
        AppDriver.waitUntil("the library in the new order", () -> shown(screen).indexOf("视唱练习模板") >= 0
                && shown(screen).indexOf("视唱练习模板") < shown(screen).indexOf("音阶练习模板"));
    }

    /**
     * Climbs from the title's TextView until its parent is a ListView, so the returned row is the
     * list item holding that title.
     */
    private View row(String rowTitle) {
        View row = find(screen.getWindow().getDecorView(), rowTitle);
        while (!(row.getParent() instanceof android.widget.ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    private void search(String keyword) {
        // btn_search opens an input dialog; the keyword is typed into its first text field and
        // confirmed with "确定".
        AppDriver.click(screen, R.id.btn_search);
        Dialog input = ShadowDialog.getLatestDialog();
        AppDriver.typeInto(input.getWindow().getDecorView(), keyword);
        AppDriver.clickText(input.getWindow().getDecorView(), "确定");
    }

    /** Taps the row's "···" and then the menu item. */
    private void rowMenu(String rowTitle, String item) {
        tapText(row(rowTitle), "···");
        AppDriver.clickText(AppDriver.latestPopup(), item);
    }

    // ---------- helpers ----------

    static String shown(Activity activity) {
        // Reads from the activity's decor view, so open dialogs, which have their own windows, are
        // not included.
        return shown(activity.getWindow().getDecorView());
    }

    static String shown(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /**
     * A view that is INVISIBLE or GONE is skipped with its whole subtree. Each visible TextView
     * adds its text and a '|' in depth-first order, so visible "A" then "B" yield "A|B|".
     */
    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Taps the first view whose text matches and then idles so posted work runs. It fails with an
     * AssertionError when no view matches.
     */
    static void tapText(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError("no " + text);
        found.performClick();
        AppDriver.idle();
    }

    /**
     * Matches only the whole text through contentEquals, not a substring. It returns the first
     * match in depth-first child order, or null when none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
