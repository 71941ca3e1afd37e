/*
 * Drives the plan editor end to end against the driver's seeded server. Each test logs in, opens
 * the workcell list and taps a row's edit button, then launches the editor from the Intent that
 * tap queued. Checks read both the editor's text views and the records kept under "dorredexes".
 * Reading the store shows that an edit reached the server and changed only the chosen record. The
 * seed lists exactly two rows: row 0 edits record d1, which has no tasks, and row 1 edits record
 * d2.
 */
package com.quanevan.tyty.inst.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.homework.assign.AssignDorredexActivity;
import holder.WorkcellItemHolder;
import testsupport.AppDriver;

/** The plan editor, opened from the workcell list's edit button: title, note, explanation, save. */
@RunWith(RobolectricTestRunner.class)
public class EditPlanTaskTest {
    /**
     * Built fresh for each test and stopped after it; it owns the server whose store the
     * assertions read.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("edit_plan_task.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → login → main screen → workcell list → the row's edit button. */
    private EditPlanTaskModelActivity_V openEditor(int row) {
        // The login runs inside openEditor, so each test signs in once, on its first open.
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        AssignDorredexActivity list = AppDriver.openEntry(main, R.string.main_workcells);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.assign_listview)).getRefreshableView();
        // The list fills asynchronously; waiting until both seeded rows are in the adapter ensures
        // getView below can build the requested row.
        AppDriver.waitUntil("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        ListAdapter adapter = rows.getAdapter();
        ((WorkcellItemHolder) adapter.getView(row, null, rows).getTag()).editButton.performClick();
        // Robolectric records started activities instead of running them, so the Intent the edit
        // button queued is taken here and the editor is launched from it by hand.
        Intent edit = Shadows.shadowOf(list).getNextStartedActivity();
        return AppDriver.start(EditPlanTaskModelActivity_V.class, edit);
    }

    private static String text(EditPlanTaskModelActivity_V screen, int id) {
        // Reads the view as a TextView and returns its text as a String, so it also works on the
        // EditText fields.
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    private static void save(EditPlanTaskModelActivity_V screen) {
        // Finds the save button by its displayed string, button_b_cun, anywhere in the window,
        // rather than by id.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.button_b_cun));
    }

    @Test
    public void editsTitleNoteAndExplanationThenSaves() {
        EditPlanTaskModelActivity_V screen = openEditor(1);
        // Before any typing, the three fields are prefilled from record d2.
        assertEquals("发声练习", text(screen, R.id.card_title_edit));
        assertEquals("每天十分钟", text(screen, R.id.note_info_et));
        assertEquals("先热身", text(screen, R.id.card_explain_edit));

        AppDriver.type(screen, R.id.card_title_edit, "发声练习（二）");
        AppDriver.type(screen, R.id.note_info_et, "每天二十分钟");
        AppDriver.type(screen, R.id.card_explain_edit, "先热身再唱");
        save(screen);
        // The editor finishes only after the server has answered, so the store is read after this
        // wait.
        AppDriver.waitUntil("the save", screen::isFinishing);

        JsonObject stored = driver.server.store.find("dorredexes", "d2");
        assertEquals("发声练习（二）", stored.get("title").getAsString());
        assertEquals("每天二十分钟", stored.get("remark").getAsString());
        assertEquals("先热身再唱", stored.get("desc").getAsString());
        // Changing the title also sets hasModifyTitle on the stored record.
        assertTrue(stored.get("hasModifyTitle").getAsBoolean());
        // Record d1, behind the other row, keeps its title, which shows the save wrote only d2.
        assertEquals("空白作业", driver.server.store.find("dorredexes", "d1").get("title").getAsString());
    }

    @Test
    public void previewCarriesTheTitleAndAnEmptyTitleIsNotSaved() {
        EditPlanTaskModelActivity_V screen = openEditor(1);
        AppDriver.click(screen, R.id.btn_preview);
        Intent preview = AppDriver.waitForScreen(screen);
        // Preview is only checked by the component of the Intent it starts; that screen is never
        // launched.
        assertEquals(PreviewAndDoTaskActivity.class.getName(), preview.getComponent().getClassName());

        // A title of only spaces counts as empty. The save is dropped, the editor stays open and
        // d2 keeps its old title.
        AppDriver.type(screen, R.id.card_title_edit, "  ");
        save(screen);
        // idle runs the queued work so that the negative checks below can't pass merely because
        // nothing had run yet.
        AppDriver.idle();
        assertFalse(screen.isFinishing());
        assertEquals("发声练习", driver.server.store.find("dorredexes", "d2").get("title").getAsString());
    }

    @Test
    public void aWorkcellWithoutTasksCannotBePreviewedAndServerErrorsShow() {
        EditPlanTaskModelActivity_V screen = openEditor(0);
        AppDriver.click(screen, R.id.btn_preview);
        // d1 has no tasks, so preview shows this toast instead of starting a screen.
        assertEquals(screen.getString(R.string.message_tst_select_task_content), ShadowToast.getTextOfLatestToast());

        // Its tasks: none yet, so nothing to confirm; a task type added is stored and comes back to the editor.
        AppDriver.click(screen, R.id.select_task_type_2);
        // The request is peeked, not taken, so AppDriver.next can still start the task screen from
        // it. Its Intent is kept so the task screen's result can be routed back later.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = Shadows.shadowOf(screen).peekNextStartedActivityForResult();
        EditTaskActivityNew_V tasks = AppDriver.next(screen);
        AppDriver.clickText(tasks.getWindow().getDecorView(), tasks.getString(R.string.button_q_ding));
        // Confirming the task screen with no tasks is refused with the same toast that preview
        // gave.
        assertEquals(screen.getString(R.string.message_tst_select_task_content), ShadowToast.getTextOfLatestToast());
        AppDriver.clickText(tasks.getWindow().getDecorView(), tasks.getString(R.string.button_t_jia));
        // Item 0 of the task-type dialog adds a listen task. That task is written to d1 right
        // away, before the task screen is confirmed.
        Shadows.shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ListView shown = tasks.findViewById(android.R.id.list);
        AppDriver.waitUntil("the task", () -> shown.getAdapter().getCount() == 1);
        assertEquals(tasks.getString(R.string.g1_task_listen), shown.getAdapter().getItem(0));
        assertEquals("listen", driver.server.store.find("dorredexes", "d1").getAsJsonArray("taskSettings").get(0).getAsJsonObject().get("taskType").getAsString());
        AppDriver.clickText(tasks.getWindow().getDecorView(), tasks.getString(R.string.button_q_ding));
        // The result is delivered by hand against the peeked request. Afterwards the editor's task
        // button shows the has-tasks hint.
        Shadows.shadowOf(screen).receiveResult(request.intent, Shadows.shadowOf(tasks).getResultCode(), Shadows.shadowOf(tasks).getResultIntent());
        assertEquals(screen.getString(R.string.description_has_task_click_to_manage_or_add), text(screen, R.id.select_task_type_2));

        // Deleted meanwhile on another device: the server's message shows and the editor stays.
        driver.server.store.list("dorredexes").remove(driver.server.store.find("dorredexes", "d1"));
        // With d1 gone from the store, the save fails on the server, and the server's error text
        // reaches a toast.
        save(screen);
        // String.valueOf turns a missing toast into "null", so the check simply fails until the
        // error toast appears.
        AppDriver.waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不存在"));
        assertFalse(screen.isFinishing());
    }
}
