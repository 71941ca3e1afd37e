/*
 * End-to-end Robolectric tests of the teacher's workcell list. AppDriver seeds a fake server from
 * workcells.json, logs in, opens the list from the main screen, and the tests then tap rows, popup
 * menus, list dialogs and the screens these start. Each test checks both the UI and the JSON
 * records that requests leave in driver.server.store. Loads and saves run asynchronously, so the
 * helpers wait with AppDriver.waitUntil and reach dialogs through ShadowDialog.getLatestDialog.
 * Screens started for result are launched by the test from the started intent, and their results
 * are passed back by hand.
 */
package app.homework.assign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import holder.WorkcellItemHolder;
import testsupport.AppDriver;

/** The teacher's workcell list, from the main screen: rows, delete, share to school. */
@RunWith(RobolectricTestRunner.class)
public class WorkcellListTest {
    /**
     * Holds the fake server; tests read driver.server.store to see what each request stored or
     * removed.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // A fresh seed for each test, so the deletes, shares and new records of one test never
        // reach another.
        driver = new AppDriver(AppDriver.seed("workcells.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → login → main screen → the workcell list entry. */
    private AssignDorredexActivity openFromMain() {
        // Signing in is needed first: the serial test shows that a list opened without it gets the
        // server's expired-login message.
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        return AppDriver.openEntry(main, R.string.main_workcells);
    }

    private static ListAdapter rows(AssignDorredexActivity screen) {
        // PullToRefreshListView wraps a ListView, and the adapter lives on that inner refreshable
        // view.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.assign_listview)).getRefreshableView();
        return list.getAdapter();
    }

    private static void waitForRows(AssignDorredexActivity screen, int count) {
        // The adapter can be null before the first load, so it is checked first; waiting for an
        // exact count also covers a row disappearing after a delete.
        AppDriver.waitUntil(count + " rows", () -> rows(screen) != null && rows(screen).getCount() == count);
    }

    /** The row's holder, built as the list builds it. */
    private static WorkcellItemHolder row(AssignDorredexActivity screen, int position) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.assign_listview)).getRefreshableView();
        // With a null convertView the adapter inflates a fresh row for that position, and its tag
        // holds the holder whose buttons carry the listeners bound to that item.
        return (WorkcellItemHolder) rows(screen).getView(position, null, list).getTag();
    }

    private static String title(AssignDorredexActivity screen, int position) {
        // The adapter's items are the SDorredex records, so titles come from the data rather than
        // from a row view.
        return ((SDorredex) rows(screen).getItem(position)).title;
    }

    private static void menuItem(AssignDorredexActivity screen, int position, String item) {
        // The more button opens a popup menu; idling lets it show before AppDriver.latestPopup
        // looks for it.
        row(screen, position).moreButton.performClick();
        AppDriver.idle();
        View menu = AppDriver.latestPopup();
        assertNotNull("the row's menu", menu);
        AppDriver.clickText(menu, item);
    }

    /** Taps the index-th row of the list dialog shown last. */
    private static void pickItem(int index) {
        // Lists in these dialogs can fill after an asynchronous load, so the wait holds until the
        // latest dialog is a showing android.app.AlertDialog with more than index rows.
        AppDriver.waitUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > index);
        ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row index is passed as both position and id.
        list.performItemClick(list.getChildAt(index), index, index);
        AppDriver.idle();
    }

    private static void confirm() {
        // The same button closes the delete and share confirmations and the multiple-choice lists
        // picked in pickTarget.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void listsOwnPlanWorkcellsThenDeletesAndSharesOne() {
        // One long flow over the seeded list: row contents, preview, assigning with a new task,
        // the editor, then delete and share to school.
        AssignDorredexActivity screen = openFromMain();
        // Three rows are this teacher's plan workcells; d5 belongs to another teacher and is not
        // listed.
        waitForRows(screen, 3);
        assertEquals("视唱练耳", title(screen, 0));
        WorkcellItemHolder second = row(screen, 1);
        assertEquals("发声练习", second.name.getText().toString());
        assertEquals("3天", second.stateLabel.getText().toString());
        assertEquals(View.VISIBLE, second.remark.getVisibility());

        // Its details: the workcell's tasks in the preview.
        second.name.performClick();
        // Tapping the name starts the preview; waitForScreen returns the intent the list started,
        // and AppDriver.start launches it.
        android.app.Activity detail = AppDriver.start(com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity.class, AppDriver.waitForScreen(screen));
        AppDriver.waitUntil("the tasks", () -> AppDriver.findText(detail.getWindow().getDecorView(), "读 (1)") != null);
        // Assigning loads the workcell into the assign overview; it needs a class first.
        second.assignButton.performClick();
        AssignTaskOverviewActivity overview = AppDriver.start(AssignTaskOverviewActivity.class, AppDriver.waitForScreen(screen));
        assertEquals("发声练习", ((android.widget.TextView) overview.findViewById(R.id.g1_assign_title)).getText().toString());
        // Confirming before any class or student is picked only shows the no-target toast.
        AppDriver.click(overview, R.id.g1_assign_confirm);
        assertEquals(overview.getString(R.string.g1_assign_no_target), ShadowToast.getTextOfLatestToast());
        // A listening task added: its book, then its lessons laid over days; it is stored on the workcell.
        addListeningTask(overview);
        // The seeded workcell has one task setting, so the added listening task becomes index 1,
        // with the picked book b1 as its content.
        AppDriver.waitUntil("the task stored", () -> driver.server.store.find("dorredexes", "d2").getAsJsonArray("taskSettings").size() == 2);
        assertEquals("b1", driver.server.store.find("dorredexes", "d2").getAsJsonArray("taskSettings").get(1).getAsJsonObject().get("contentId").getAsString());
        // Position 0 of the class dialog is class g1, as the stored share shows below.
        pickClasses(overview, 0);
        AppDriver.click(overview, R.id.g1_assign_confirm);
        // The overview finishes itself once the assignment is stored.
        AppDriver.waitUntil("assigned", overview::isFinishing);
        com.google.gson.JsonObject share = driver.server.store.list("shareAssignments").get(0).getAsJsonObject();
        assertEquals("d2", share.get("dorredexId").getAsString());
        assertEquals("g1", share.getAsJsonArray("typeDatas").get(0).getAsJsonObject().get("teamId").getAsString());
        // The editor is only checked by the component of the started intent, not launched.
        second.editButton.performClick();
        Intent edit = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(com.quanevan.tyty.inst.ui.homework.EditPlanTaskModelActivity_V.class.getName(), edit.getComponent().getClassName());

        // Deleting d1 at position 0 removes it on the server, the list reloads to two rows, and d2
        // moves up to position 0.
        menuItem(screen, 0, "删除");
        confirm();
        AppDriver.waitUntil("the delete", () -> driver.server.store.find("dorredexes", "d1") == null);
        waitForRows(screen, 2);
        assertEquals("发声练习", title(screen, 0));

        // The share-to-school menu item marks d2 on the server with a sharedToSchool field.
        menuItem(screen, 0, screen.getString(R.string.button_fxdqy));
        confirm();
        AppDriver.waitUntil("the share", () -> driver.server.store.find("dorredexes", "d2").has("sharedToSchool"));
        // The delete and share touched only this teacher's records.
        assertNotNull("the other teacher's workcell stays", driver.server.store.find("dorredexes", "d5"));
    }
    /** Picks the classes at these positions in the overview's class dialog. */
    private static void pickClasses(AssignTaskOverviewActivity overview, int... positions) {
        // Mode 0 is the class list of the target dialog.
        pickTarget(overview, 0, positions);
    }

    /** Taps the target, then 选择班级 (0) or 选择学员 (1), then these rows (students: the class, then its students), then 确定. */
    private static void pickTarget(AssignTaskOverviewActivity overview, int mode, int... rows) {
        // Each picked row opens the next list: for students, the class list first and then that
        // class's students.
        AppDriver.click(overview, R.id.g1_assign_target);
        pickItem(mode);
        for (int i : rows) {
            pickItem(i);
        }
        // The final multiple-choice list may still be loading, so its 确定 button is awaited before
        // confirming.
        AppDriver.waitUntil("the last list", () -> ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        confirm();
        AppDriver.idle();
    }

    /** Assigning to two classes stores a share for each. */
    @Test
    public void assigningToTwoClassesStoresAShareForEach() {
        AssignDorredexActivity screen = openFromMain();
        waitForRows(screen, 3);
        row(screen, 1).assignButton.performClick();
        AssignTaskOverviewActivity overview = AppDriver.start(AssignTaskOverviewActivity.class, AppDriver.waitForScreen(screen));
        // Students mode, class 0, student 0 picks s1; picking two classes next replaces that
        // choice, as the last assertion shows.
        pickTarget(overview, 1, 0, 0);
        pickClasses(overview, 0, 1);
        String target = ((android.widget.TextView) overview.findViewById(R.id.g1_assign_target)).getText().toString();
        // The target label reads 等(2个班级) for two picked classes.
        assertTrue(target, target.contains("等(2个班级)"));
        AppDriver.click(overview, R.id.g1_assign_confirm);
        AppDriver.waitUntil("assigned", overview::isFinishing);
        com.google.gson.JsonArray shares = driver.server.store.list("shareAssignments");
        // One share per class, in picking order: g1 first, then g2.
        assertEquals(2, shares.size());
        assertEquals("g2", shares.get(1).getAsJsonObject().getAsJsonArray("typeDatas").get(0).getAsJsonObject().get("teamId").getAsString());
        assertFalse("the student picked before the classes", shares.toString().contains("\"s1\""));
    }

    /** 选择学员 — two students of one class and one of another; each class gets a personal share with them. */
    @Test
    public void assigningToChosenStudentsStoresAPersonalShareForEachClass() {
        AssignDorredexActivity screen = openFromMain();
        waitForRows(screen, 3);
        row(screen, 1).assignButton.performClick();
        AssignTaskOverviewActivity overview = AppDriver.start(AssignTaskOverviewActivity.class, AppDriver.waitForScreen(screen));
        // A class picked with none of its students leaves no target, so the confirm below only
        // shows the toast.
        pickTarget(overview, 1, 0);
        AppDriver.click(overview, R.id.g1_assign_confirm);
        assertEquals(overview.getString(R.string.g1_assign_no_target), ShadowToast.getTextOfLatestToast());
        // Class 0 with students 0 and 2, then class 1 with student 0: the second pick adds to the
        // first, so the label counts three people.
        pickTarget(overview, 1, 0, 0, 2);
        pickTarget(overview, 1, 1, 0);
        String target = ((android.widget.TextView) overview.findViewById(R.id.g1_assign_target)).getText().toString();
        assertTrue(target, target.contains("等(3人)"));
        AppDriver.click(overview, R.id.g1_assign_confirm);
        AppDriver.waitUntil("assigned", overview::isFinishing);
        // RESULT_OK is what the list screen reads to reload after an assignment.
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(overview).getResultCode());
        com.google.gson.JsonArray shares = driver.server.store.list("shareAssignments");
        assertEquals(2, shares.size());
        // Traced from the picks above: class g1 with s1 and s3, class g2 with s4, each as a
        // personal share.
        String[][] expected = {{"g1", "[\"s1\",\"s3\"]"}, {"g2", "[\"s4\"]"}};
        for (int i = 0; i < 2; i++) {
            com.google.gson.JsonObject data = shares.get(i).getAsJsonObject().getAsJsonArray("typeDatas").get(0).getAsJsonObject();
            assertEquals("personal", data.get("personalType").getAsString());
            assertEquals(expected[i][0], data.get("teamId").getAsString());
            assertEquals(expected[i][1], data.get("userIds").toString());
        }
    }

    /** A new homework from the empty list gets a listening task, shows it, and is assigned. */
    @Test
    public void newHomeworkFromTheEmptyListIsAssigned() {
        // list() hands back the stored array itself, so emptying it in place makes the list load
        // empty and show its create button.
        com.google.gson.JsonArray stored = driver.server.store.list("dorredexes");
        while (stored.size() > 0) stored.remove(0);
        AssignDorredexActivity screen = openFromMain();
        String create = screen.getString(R.string.button_creat_now);
        AppDriver.waitUntil("the create button", () -> AppDriver.findText(screen.getWindow().getDecorView(), create) != null);
        AppDriver.clickText(screen.getWindow().getDecorView(), create);
        // The create button starts the overview for result; the test launches it from that intent
        // and returns its result at the end.
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        AssignTaskOverviewActivity overview = AppDriver.start(AssignTaskOverviewActivity.class, opened.intent);
        AppDriver.type(overview, R.id.g1_assign_title, "练声");
        addListeningTask(overview);
        android.widget.LinearLayout tasks = overview.findViewById(R.id.g1_assign_tasks);
        // The added task appears as one child of the overview's task container.
        AppDriver.waitUntil("the task listed", () -> tasks.getChildCount() == 1);
        pickClasses(overview, 0);
        AppDriver.click(overview, R.id.g1_assign_confirm);
        AppDriver.waitUntil("assigned", overview::isFinishing);
        // The store was emptied, so the only record, at index 0, is the homework just created.
        String id = stored.get(0).getAsJsonObject().get("id").getAsString();
        assertEquals(id, driver.server.store.list("shareAssignments").get(0).getAsJsonObject().get("dorredexId").getAsString());
        // Passing the overview's result code back makes the list reload and show the new homework
        // as its only row.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(opened.intent, org.robolectric.Shadows.shadowOf(overview).getResultCode(), null);
        waitForRows(screen, 1);
        assertEquals("练声", title(screen, 0));
    }

    @Test
    public void newTaskIsCreatedWithItsSettingThenOpensInTheEditor() {
        AssignDorredexActivity screen = openFromMain();
        waitForRows(screen, 3);
        // The new button opens a type dialog; choosing the listening type creates the workcell on
        // the server at once.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.workcells_new));
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.g1_task_listen));
        // The new workcell opens in the plan editor, where its title is set and saved.
        com.quanevan.tyty.inst.ui.homework.EditPlanTaskModelActivity_V editor =
                AppDriver.start(com.quanevan.tyty.inst.ui.homework.EditPlanTaskModelActivity_V.class, AppDriver.waitForScreen(screen));
        android.widget.TextView title = editor.findViewById(R.id.card_title_edit);
        assertEquals(screen.getString(R.string.description_untitle_task), title.getText().toString());
        // Appended after the five seeded records, so the new workcell is at index 5, owned by the
        // signed-in teacher as a plan with one task setting.
        com.google.gson.JsonObject created = driver.server.store.list("dorredexes").get(5).getAsJsonObject();
        assertEquals("u1", created.get("ownerId").getAsString());
        assertEquals("plan", created.get("dorredexType").getAsString());
        assertEquals(1, created.getAsJsonArray("taskSettings").size());
        AppDriver.type(editor, R.id.card_title_edit, "练声");
        AppDriver.clickText(editor.getWindow().getDecorView(), editor.getString(R.string.button_b_cun));
        AppDriver.waitUntil("saved", editor::isFinishing);
        // Read from the same stored object after saving, so this relies on the store updating the
        // record in place.
        assertEquals("练声", created.get("title").getAsString());
    }

    @Test
    public void serialListAndMistakesTheListChecks() {
        // Opened before any sign-in, the serial list's load fails, and the toast shows the
        // load-failure text followed by the server's message.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AssignDorredexActivity.class)
                .putExtra("dorredexType", eDorredexType.serial);
        AssignDorredexActivity serial = AppDriver.start(AssignDorredexActivity.class, intent);
        AppDriver.waitUntil("the sign-in answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("a failed load: the server's message", "获取连续作业库失败：登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());

        // Closed so the login flow below starts from the launcher.
        serial.finish();
        AssignDorredexActivity screen = openFromMain();
        waitForRows(screen, 3);
        // A workcell without content can't be assigned yet.
        row(screen, 2).assignButton.performClick();
        AppDriver.idle();
        assertEquals("请先编辑任务内容", ShadowToast.getTextOfLatestToast());
        assertNull("no assign screen", org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());

        // Deleted meanwhile on another device: the server's error shows and the row stays.
        driver.server.store.list("dorredexes").remove(driver.server.store.find("dorredexes", "d2"));
        menuItem(screen, 1, "删除");
        confirm();
        AppDriver.waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("作业不存在"));
        assertEquals(3, rows(screen).getCount());

        // Signed in now, the serial list loads its one seeded record.
        AssignDorredexActivity serialList = AppDriver.start(AssignDorredexActivity.class, intent);
        waitForRows(serialList, 1);
        assertEquals("二十一天打卡", title(serialList, 0));
        // Assigning a custom serial one loads it into the assign overview.
        row(serialList, 0).assignButton.performClick();
        AssignTaskOverviewActivity overview = AppDriver.start(AssignTaskOverviewActivity.class, AppDriver.waitForScreen(serialList));
        assertEquals("二十一天打卡", ((android.widget.TextView) overview.findViewById(R.id.g1_assign_title)).getText().toString());
        // Editing a serial one loads its settings first.
        row(serialList, 0).editButton.performClick();
        Intent practice = AppDriver.waitForScreen(serialList);
        assertEquals(com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V.class.getName(), practice.getComponent().getClassName());
        // Parsed back with Gson, as the extra is a JSON string of an SDorredex.
        SDorredex loaded = new com.google.gson.Gson().fromJson(practice.getStringExtra("dorredex"), SDorredex.class);
        assertEquals(1, loaded.taskSettings.size());
        assertEquals(com.quanevan.service.media.model.eTaskType.listen, loaded.taskType);
    }

    /** 听: the book 声乐教材, then its first two lessons laid over days. */
    private static void addListeningTask(AssignTaskOverviewActivity overview) {
        // Item 0 of the task-type dialog is the listening task.
        AppDriver.click(overview, R.id.g1_assign_add_task);
        pickItem(0);
        AppDriver.pickBook(overview, "声乐教材");
        // Picking the book starts the lesson-rule screen for result; the test launches it from
        // that request.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = org.robolectric.Shadows.shadowOf(overview).getNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.homework.SetAssignQuickAddRuleActivity rule = AppDriver.start(
                com.quanevan.tyty.inst.ui.homework.SetAssignQuickAddRuleActivity.class, asked.intent);
        // Start lesson 0 and end lesson 1 lay the book's first two lessons over days.
        AppDriver.click(rule, R.id.card_select_start_edit);
        pickItem(0);
        AppDriver.click(rule, R.id.card_select_end_edit);
        pickItem(1);
        AppDriver.clickText(rule.getWindow().getDecorView(), rule.getString(R.string.button_xyb));
        AppDriver.waitUntil("the lessons set", rule::isFinishing);
        // The rule screen's result code and intent are passed back so the overview adds the task.
        org.robolectric.Shadows.shadowOf(overview).receiveResult(asked.intent, org.robolectric.Shadows.shadowOf(rule).getResultCode(),
                org.robolectric.Shadows.shadowOf(rule).getResultIntent());
    }
}
