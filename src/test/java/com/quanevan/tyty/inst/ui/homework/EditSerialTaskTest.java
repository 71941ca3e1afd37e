/*
 * Drives the serial template editor against the driver's seeded server, reaching it from the
 * serial workcell list and asserting on both the editor's views and the stored "dorredexes"
 * records. openEditor goes through login and the main screen. editRow(int) instead starts the list
 * directly, for a second visit within a test whose first editor has already finished. Both paths
 * end in editRow(list, row), which waits for the two seeded rows, taps the row's edit button and
 * launches the editor from the Intent the tap queued. Row 0 edits record d4.
 */
package com.quanevan.tyty.inst.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.homework.assign.AssignDorredexActivity;
import holder.WorkcellItemHolder;
import testsupport.AppDriver;

/** The serial template editor, opened from the serial workcell list's edit button. */
@RunWith(RobolectricTestRunner.class)
public class EditSerialTaskTest {
    /**
     * Built fresh for each test and stopped after it; the tests read its server's store directly.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("edit_serial_task.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → login → main screen → the serial workcell list → the row's edit button. */
    private CreateCardPracticeActivity_V openEditor(int row) {
        com.quanevan.tyty.inst.activity.main.MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        // The list is reached through the main screen's serial-workcells entry.
        return editRow(AppDriver.openEntry(main, R.string.main_serial_workcells), row);
    }

    /** The second visit: the serial list as the main screen's entry starts it. */
    private static CreateCardPracticeActivity_V editRow(int row) {
        // The only extra is dorredexType serial. No login happens here, so this relies on the
        // session from an earlier openEditor in the same test.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AssignDorredexActivity.class)
                .putExtra("dorredexType", eDorredexType.serial);
        return editRow(AppDriver.start(AssignDorredexActivity.class, intent), row);
    }

    private static CreateCardPracticeActivity_V editRow(AssignDorredexActivity list, int row) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.assign_listview)).getRefreshableView();
        // The rows arrive asynchronously; waiting for both seeded rows ensures getView can build
        // the requested one.
        AppDriver.waitUntil("the rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        ((WorkcellItemHolder) rows.getAdapter().getView(row, null, rows).getTag()).editButton.performClick();
        // waitForScreen gives the Intent the edit tap started, and the editor is launched from it
        // by hand.
        return AppDriver.start(CreateCardPracticeActivity_V.class, AppDriver.waitForScreen(list));
    }

    private static String text(CreateCardPracticeActivity_V screen, int id) {
        // Returns the text of whichever TextView or EditText has this id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void days(String value) {
        // Types into the field of the latest dialog and presses its 确定 button, so the day-count
        // dialog must be the most recent dialog shown.
        AppDriver.typeInto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), value);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }

    @Test
    public void changesTitleAndDaysThenSaves() {
        CreateCardPracticeActivity_V screen = openEditor(0);
        assertEquals("二十一天打卡", text(screen, R.id.card_title_edit));
        // The day count fills in after the title, so it is awaited; the seed gives d4 a duration
        // of 21.
        AppDriver.waitUntil("the days", () -> text(screen, R.id.completed_days_num).equals("21"));

        AppDriver.click(screen, R.id.completed_days_num);
        // The new count is written to the server on its own, before the save button is pressed, as
        // the wait on the stored duration shows.
        days("30");
        AppDriver.waitUntil("the day count", () -> driver.server.store.find("dorredexes", "d4").get("duration").getAsInt() == 30);
        AppDriver.waitUntil("the days shown", () -> text(screen, R.id.completed_days_num).equals("30"));

        AppDriver.type(screen, R.id.card_title_edit, "三十天打卡");
        AppDriver.type(screen, R.id.card_explain_edit, "每天唱一遍");
        AppDriver.click(screen, R.id.btn_save);
        // The editor finishes only after the server stored the save, so the checks below read the
        // final record.
        AppDriver.waitUntil("the save", screen::isFinishing);
        JsonObject stored = driver.server.store.find("dorredexes", "d4");
        assertEquals("三十天打卡", stored.get("title").getAsString());
        assertEquals("每天唱一遍", stored.get("desc").getAsString());
        assertEquals(30, stored.get("duration").getAsInt());
        // Record d6 keeps its seeded title, showing that the save wrote only d4.
        assertEquals("二十八天打卡", driver.server.store.find("dorredexes", "d6").get("title").getAsString());
    }

    @Test
    public void anEmptyTitleIsRefusedAndServerErrorsShow() {
        CreateCardPracticeActivity_V screen = openEditor(0);
        // An empty title is refused locally with the title_qsrzymc toast, so nothing is sent and
        // the editor stays open.
        AppDriver.type(screen, R.id.card_title_edit, "");
        AppDriver.click(screen, R.id.btn_save);
        assertEquals(screen.getString(R.string.title_qsrzymc), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Deleted meanwhile on another device: the server's message shows and the editor stays.
        driver.server.store.list("dorredexes").remove(driver.server.store.find("dorredexes", "d4"));
        // After d4's removal from the store, a non-empty title gets past the local check. The
        // server then answers with an error containing 不存在, and the editor stays open.
        AppDriver.type(screen, R.id.card_title_edit, "新名字");
        AppDriver.click(screen, R.id.btn_save);
        AppDriver.waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("不存在"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void uploadsACoverAndOpensTheCardEditorAndTheAssignOverview() throws Exception {
        CreateCardPracticeActivity_V screen = openEditor(0);
        // The cover button queues a gallery request, checked by its ACTION_GET_CONTENT action,
        // which is answered below with a three-byte temp file.
        AppDriver.click(screen, R.id.course_cover_add);
        Intent gallery = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        java.io.File photo = java.io.File.createTempFile("cover", ".jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The gallery is never run, so its result is delivered by hand with RESULT_OK and the
        // file's Uri.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        // The picked file is uploaded right away. The test waits for that upload and then for the
        // latest dialog to close before it saves.
        AppDriver.waitUntil("the upload", () -> driver.server.store.list("uploads").size() == 1);
        AppDriver.waitUntil("the cover", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppDriver.click(screen, R.id.btn_save);
        AppDriver.waitUntil("the save", screen::isFinishing);
        String cover = driver.server.store.find("dorredexes", "d4").get("snapshotUrl").getAsString();
        // The stored snapshotUrl points at the driver's server, so the cover saved is the uploaded
        // copy rather than the local file.
        assertEquals(true, cover.startsWith(driver.serverUrl));

        // The first editor has finished, so the second row is opened by starting the list
        // directly, without logging in again.
        CreateCardPracticeActivity_V again = editRow(1);
        AppDriver.click(again, R.id.layout_selected_content);
        // The selected-content area opens the hand-made card editor, checked only by the started
        // Intent's component.
        Intent cards = AppDriver.waitForScreen(again);
        assertEquals(CreateCardByHandActivityNew_H.class.getName(), cards.getComponent().getClassName());
        AppDriver.click(again, R.id.btn_assign);
        // The assign button opens the assign overview, again checked only by the component it
        // starts.
        Intent assign = AppDriver.waitForScreen(again);
        assertEquals(AssignTaskOverviewActivity.class.getName(), assign.getComponent().getClassName());
    }
}
