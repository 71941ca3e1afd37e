/*
 * Tests the hand card editor for a serial card, opening it the way the serial editor does, against
 * a stub server seeded from card_by_hand.json. setUp builds card "d7" with serial type, custom
 * model and three days, launches the editor through startCreatePage with a no-op result callback,
 * and keeps the started activity. Tests drive the day strip, day menus, batch actions, sorting,
 * syncing and the add pickers. They then check d7's duration and its taskSettings array, where
 * each setting has an id and a dayIndex and the seed holds t1 and t2 on day 1 and t3 on day 3. One
 * test stops the stub server and starts a second one on the same port over the same store, which
 * tearDown also stops.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;

import com.google.gson.JsonObject;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The hand card editor, opened as the serial editor opens it (startCreatePage). */
@RunWith(RobolectricTestRunner.class)
public class CardByHandTest {
    private AppDriver driver;
    private MainActivity main;
    private CreateCardByHandActivityNew_H editor;
    /**
     * Only the exam-paper test sets this, so tearDown stops it only when it is non-null.
     */
    private stubserver.AppServer restarted;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("card_by_hand.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
        SDorredex card = new SDorredex();
        // The id must match the seeded store entry, since every check looks up "d7".
        card.dorredexId = "d7";
        card.title = "三天打卡";
        card.dorredexType = eDorredexType.serial;
        card.dorredexModel = "custom";
        card.duration = 3;
        // The callback does nothing, so the tests read the result through the activity's shadow
        // instead.
        CreateCardByHandActivityNew_H.startCreatePage(main, null, card, 1, true, null, (code, data) -> { });
        // The start is awaited before next takes the started activity, so it is not read too
        // early.
        AppDriver.waitUntil("the editor", () -> shadowOf(main).peekNextStartedActivity() != null);
        editor = AppDriver.next(main);
    }

    @After
    public void tearDown() {
        driver.stop();
        if (restarted != null) {
            restarted.stop();
        }
    }

    /**
     * Reuses AssignedHomeworkTest.collect on the editor, so the text is visible text joined by
     * '|'.
     */
    private String shown() {
        StringBuilder out = new StringBuilder();
        AssignedHomeworkTest.collect(editor.getWindow().getDecorView(), out);
        return out.toString();
    }

    @Test
    public void showsDayTasksAndReturnsTheCard() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        String text = shown();
        assertTrue(text, text.contains("练声曲二"));
        // Day 1 is selected first, so t3 on day 3 must not be listed.
        assertTrue("day 3's task is not on day 1", !text.contains("练声曲三"));
        AppDriver.click(editor, R.id.btn_confirm);
        AppDriver.waitUntil("saved", editor::isFinishing);
        // The result intent carries the card id, its day count and the day contents with the
        // chosen books back to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent data = shadowOf(editor).getResultIntent();
        assertEquals("d7", data.getStringExtra("extra_dorredex_id"));
        assertEquals(3, data.getIntExtra("extra_dorredex_duration", 0));
        assertTrue(data.hasExtra("key_days_content") && data.hasExtra("task_selected_books"));
        JsonObject d = driver.server.store.find("dorredexes", "d7");
        // Confirming without changes leaves the stored duration at three.
        assertEquals(3, d.get("duration").getAsInt());
    }

    @Test
    public void deletesDayAfterConfirmAndLaterTasksMoveUp() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // A long press on a day opens its menu; delete then needs the dialog's confirm.
        day("第2天").performLongClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), editor.getString(R.string.button_s_chu));
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.button_q_ding));
        // Three days less one gives two; t3, which was on day 3, moves up to day 2.
        AppDriver.waitUntil("two days", () -> driver.server.store.find("dorredexes", "d7").get("duration").getAsInt() == 2);
        assertEquals("2", setting("t3").get("dayIndex").getAsString());
        // With only two days left, the strip has no "第3天" label.
        AppDriver.waitUntil("the day gone", () -> day("第3天") == null);
    }

    @Test
    public void insertsDayAfterTheFirst() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // Inserting after day 1 shifts every later day down one, so t3 moves from day 3 to day 4
        // and duration goes from 3 to 4.
        day("第1天").performLongClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), editor.getString(R.string.description_add_adaydown));
        AppDriver.waitUntil("four days", () -> driver.server.store.find("dorredexes", "d7").get("duration").getAsInt() == 4);
        assertEquals("4", setting("t3").get("dayIndex").getAsString());
        AppDriver.waitUntil("day 4 shown", () -> day("第4天") != null);
    }

    /** Day 3 holds its own task; deleting a day the server no longer has shows its message. */
    @Test
    public void dayShowsOwnTasksAndServerErrorIsShown() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // Clicking a day switches the list to that day's tasks only.
        day("第3天").performClick();
        AppDriver.waitUntil("day 3 task", () -> shown().contains("练声曲三") && !shown().contains("练声曲一"));
        // d7 is removed from the store before the delete, so the server answers with its error;
        // contains allows extra text around the message.
        driver.server.store.list("dorredexes").remove(driver.server.store.find("dorredexes", "d7"));
        day("第3天").performLongClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), editor.getString(R.string.button_s_chu));
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the message", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("作业不存在"));
    }

    /** The day count: 181 is refused at once, 5 is stored. */
    @Test
    public void setsDurationWithinRange() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // The day-count dialog checks the range 1 to 180 as digits are typed, so 181 shows the
        // hint before any confirm.
        AppDriver.click(editor, R.id.serial_days_container);
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.typeInto(dialog, "181");
        StringBuilder text = new StringBuilder();
        AssignedHomeworkTest.collect(dialog, text);
        assertTrue(text.toString(), text.toString().contains("请输入1到180之间的数字"));
        AppDriver.typeInto(dialog, "5");
        AppDriver.clickText(dialog, editor.getString(R.string.button_q_ding));
        // Five days are stored, and the strip gains a fifth label.
        AppDriver.waitUntil("five days", () -> driver.server.store.find("dorredexes", "d7").get("duration").getAsInt() == 5);
        AppDriver.waitUntil("day 5 shown", () -> day("第5天") != null);
    }

    @Test
    public void batchDeletesAllTasksOfTheDay() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // Selects every task of day 1 for deletion; the same confirm button serves both batch
        // actions, as the complete-count test also shows.
        openBatch(editor.getString(R.string.button_s_chu));
        AppDriver.click(editor, R.id.btn_delete_confirm);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.button_q_ding));
        // Both day-1 settings disappear from the store while day 3's t3 stays.
        AppDriver.waitUntil("deleted", () -> setting("t1") == null && setting("t2") == null);
        assertTrue("day 3 keeps its task", setting("t3") != null);
        AppDriver.waitUntil("the list emptied", () -> !shown().contains("练声曲一"));
    }

    @Test
    public void setsCompleteCountOfSelectedTasks() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        openBatch(editor.getString(R.string.button_set_complete_count));
        AppDriver.click(editor, R.id.btn_delete_confirm);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((countdialog.CycleDialog) dialog).setCycle(3);
        AppDriver.clickText(dialog.getWindow().getDecorView(), editor.getString(R.string.button_q_ding));
        // taskCount is absent until the batch is stored, so its presence is the signal.
        AppDriver.waitUntil("stored", () -> setting("t1").has("taskCount"));
        assertEquals(3, setting("t1").get("taskCount").getAsInt());
        assertEquals(3, setting("t2").get("taskCount").getAsInt());
        // Only the selected day's tasks get a count.
        assertTrue("other days untouched", !setting("t3").has("taskCount"));
    }

    /** Batch menu (the day has listening tasks), then select all. */
    private void openBatch(String action) {
        // The batch menu picks the action, and check_layer then selects all tasks of the current
        // day.
        AppDriver.click(editor, R.id.batch_operate_tv);
        AppDriver.clickText(AppDriver.latestPopup(), action);
        AppDriver.click(editor, R.id.check_layer);
    }

    /** Sort by number: 0 is refused, 1 moves the second task first, on the server too. */
    @Test
    public void sortsTaskByNumber() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲二"));
        sortRowOf("练声曲二");
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Position 0 is out of range and is refused with a toast read at once, before any server
        // call.
        AppDriver.typeInto(dialog, "0");
        AppDriver.clickText(dialog, editor.getString(R.string.button_q_ding));
        assertEquals("请输入正确的序号", String.valueOf(ShadowToast.getTextOfLatestToast()));
        sortRowOf("练声曲二");
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Position 1 puts 练声曲二 first, which shows on screen and as t2 at index 0 of the stored
        // array.
        AppDriver.typeInto(dialog, "1");
        AppDriver.clickText(dialog, editor.getString(R.string.button_q_ding));
        AppDriver.waitUntil("reordered on screen", () -> shown().indexOf("练声曲二") < shown().indexOf("练声曲一"));
        assertEquals("t2", driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings")
            .get(0).getAsJsonObject().get("id").getAsString());
    }

    private void sortRowOf(String title) {
        // Finds the first view whose text contains the title inside the task list, then climbs
        // parents until one holds the sort button, which is that task's row.
        android.view.View row = containing(editor.findViewById(R.id.lessonlist_lessons_view), title);
        while (row.findViewById(R.id.g1_task_row_sort) == null) row = (android.view.View) row.getParent();
        row.findViewById(R.id.g1_task_row_sort).performClick();
        AppDriver.idle();
    }

    /** Day 1's tasks synced onto day 3 (not adding): day 3 then holds the same two tasks. */
    @Test
    public void syncsDayOneOntoDayThree() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // The sync dialog takes the target days as check boxes; unchecking the append option makes
        // the copy replace day 3's tasks.
        AppDriver.click(editor, R.id.task_sync_des_container);
        android.app.AlertDialog pick = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((CompoundButton) AppDriver.findText(pick.getWindow().getDecorView(), "第3天")).setChecked(true);
        ((CompoundButton) AppDriver.findText(pick.getWindow().getDecorView(), "追加到这些天（不覆盖原有任务）")).setChecked(false);
        pick.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // A second dialog asks to confirm the sync before it is sent.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.button_qrtb));
        // t3 disappearing shows day 3's own task was overwritten.
        AppDriver.waitUntil("synced", () -> setting("t3") == null);
        // Counting settings whose dayIndex is "3" must give two, the copies of t1 and t2.
        int onDay3 = 0;
        for (com.google.gson.JsonElement e : driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings")) {
            if ("3".equals(e.getAsJsonObject().get("dayIndex").getAsString())) onDay3++;
        }
        assertEquals(2, onDay3);
        day("第3天").performClick();
        AppDriver.waitUntil("day 3 shows the copies", () -> shown().contains("练声曲二") && !shown().contains("练声曲三"));
    }

    @Test
    public void previewOpensTheCard() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        AppDriver.click(editor, R.id.iv_preview_work_cell);
        // getNextStartedActivity returns the intent the preview click started, so the started
        // screen's class can be compared.
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity.class.getName(), preview.getComponent().getClassName());
    }

    /** A practice is added by type on day 1 with its requirement; the server keeps it on that day. */
    @Test
    public void addsPracticeByType() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // The add button opens a type list; the practice type then asks for a requirement in a
        // text dialog.
        AppDriver.click(editor, R.id.edit_task_add_view);
        pickListItem(editor.getString(R.string.g1_task_practice));
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.typeInto(ask.getWindow().getDecorView(), "每天唱十遍");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Three seeded settings plus the new one make four, and the new one is last at index 3.
        AppDriver.waitUntil("stored", () -> driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").size() == 4);
        JsonObject added = driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").get(3).getAsJsonObject();
        assertEquals(1, added.get("dayIndex").getAsInt());
        assertEquals("每天唱十遍", added.getAsJsonObject("taskSetting").get("title").getAsString());
        // The list reloads from the server on the next day switch (the pickers are dialogs, so no resume reloads it).
        day("第2天").performClick();
        AppDriver.waitUntil("day 2", () -> !shown().contains("练声曲一"));
        day("第1天").performClick();
        AppDriver.waitUntil("three tasks listed", () -> shown().contains("练声曲一") && shown().contains(editor.getString(R.string.g1_task_practice)));
    }

    /**
     * Exam papers ticked across the exam categories become day 1's tasks. The categories are
     * asked again 5 s after a failure; a paper shown in two categories is one pick.
     */
    @Test
    public void addsExamPapersAcrossCategories() throws Exception {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        // Stopping the server before the picker opens makes the category request fail; clearing
        // toasts lets the next wait see only that failure.
        driver.stop();
        ShadowToast.reset();
        AppDriver.click(editor, R.id.edit_task_add_view);
        pickListItem(editor.getString(R.string.g1_task_paper));
        android.view.View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.waitUntil("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        // The new server shares the old store and listens on the same port, parsed from the text
        // after the last ':' of serverUrl, so a url ending in ":8080" gives 8080.
        restarted = new stubserver.AppServer(driver.server.store);
        restarted.start(Integer.parseInt(driver.serverUrl.substring(driver.serverUrl.lastIndexOf(':') + 1)));
        // The retry is awaited while time ticks forward, since it comes on a delay after the
        // failure.
        AppDriver.waitUntilTicking("the retry", 500, () -> AppDriver.findText(picker, "期中测验") != null);
        // The ListView is the paper label's parent, and the same view is reused when the category
        // changes.
        android.widget.ListView papers = (android.widget.ListView) AppDriver.findText(picker, "期中测验").getParent();
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        AppDriver.clickText(picker, "期中试卷");
        AppDriver.clickText(picker, "期末试卷");
        AppDriver.waitUntil("the other category", () -> AppDriver.findText(picker, "期末测验") != null);
        // Index 1 of the second category is already checked, because the paper ticked in the first
        // category also appears here and a pick is shared across categories.
        assertTrue(papers.isItemChecked(1));
        // Unticking it and ticking index 0 leaves only 期末测验 picked, so exactly one setting is
        // added.
        papers.performItemClick(papers.getChildAt(1), 1, 1);
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("stored", () -> driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").size() == 4);
        JsonObject added = driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").get(3).getAsJsonObject();
        assertEquals("期末测验", added.getAsJsonObject("taskSetting").get("title").getAsString());
    }

    /**
     * Taps the matching row of the latest list dialog, with the same text match and child-index
     * rule as AssignedHomeworkTest.chooseInDialog, and throws when nothing matches.
     */
    private static void pickListItem(String text) {
        android.widget.ListView list = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The way a user comes here: main screen → serial workcells → edit → "by hand". */
    @Test
    public void reachedFromSerialWorkcellsByHand() {
        // Follows the user's path: the serial workcell list, its row's edit button, then the "by
        // hand" button.
        app.homework.assign.AssignDorredexActivity list = AppDriver.openEntry(main, R.string.main_serial_workcells);
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.assign_listview)).getRefreshableView();
        AppDriver.waitUntil("the row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        ((holder.WorkcellItemHolder) rows.getAdapter().getView(0, null, rows).getTag()).editButton.performClick();
        com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V serial =
            AppDriver.start(com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V.class, AppDriver.waitForScreen(list));
        AppDriver.click(serial, R.id.hand_btn);
        CreateCardByHandActivityNew_H byHand = AppDriver.start(CreateCardByHandActivityNew_H.class, AppDriver.waitForScreen(serial));
        StringBuilder text = new StringBuilder();
        AppDriver.waitUntil("day 1 tasks", () -> {
            // The builder is reused on every check, so it is cleared before each collect.
            text.setLength(0);
            AssignedHomeworkTest.collect(byHand.getWindow().getDecorView(), text);
            return text.toString().contains("练声曲一");
        });
    }

    /**
     * Scans d7's taskSettings for the given id and returns null when none matches; tests use that
     * null as proof of deletion.
     */
    private JsonObject setting(String id) {
        for (com.google.gson.JsonElement e : driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The day's label in the day strip (it may carry a mark). */
    private android.widget.TextView day(String label) {
        // Searches only the day strip, so task rows with similar text cannot match.
        return dayIn(editor.findViewById(R.id.serial_lesson_title), label);
    }

    /**
     * Depth-first, first TextView whose text contains the given text, not just equals it; null
     * when none matches.
     */
    private static android.view.View containing(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = containing(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static android.widget.TextView dayIn(android.view.View v, String label) {
        // Every character except digits, 第 and 天 is stripped before comparing, so a label such as
        // "第2天 ✓" still matches "第2天".
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().replaceAll("[^0-9第天]", "").equals(label)) {
            return (android.widget.TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView f = dayIn(((android.view.ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A paper ticked in a picker that was cancelled is not added by the next pick. */
    @Test
    public void aCancelledPaperPickAddsNothingLater() {
        AppDriver.waitUntil("day 1 tasks", () -> shown().contains("练声曲一"));
        AppDriver.click(editor, R.id.edit_task_add_view);
        pickListItem(editor.getString(R.string.g1_task_paper));
        android.view.View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.waitUntil("the papers", () -> AppDriver.findText(picker, "期中测验") != null);
        android.widget.ListView papers = (android.widget.ListView) AppDriver.findText(picker, "期中测验").getParent();
        // 期中测验 is ticked and then the picker is cancelled, so the tick must not survive.
        papers.performItemClick(papers.getChildAt(0), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle();

        AppDriver.click(editor, R.id.edit_task_add_view);
        pickListItem(editor.getString(R.string.g1_task_paper));
        android.view.View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.waitUntil("the papers again", () -> AppDriver.findText(again, "期中测验") != null);
        AppDriver.clickText(again, "期中试卷");
        AppDriver.clickText(again, "期末试卷");
        AppDriver.waitUntil("the other category", () -> AppDriver.findText(again, "期末测验") != null);
        android.widget.ListView others = (android.widget.ListView) AppDriver.findText(again, "期末测验").getParent();
        // Only 期末测验 is ticked in the reopened picker.
        others.performItemClick(others.getChildAt(0), 0, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for at least four, then idling before asserting exactly four, catches a late
        // second add from the cancelled pick.
        AppDriver.waitUntil("stored", () -> driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").size() >= 4);
        AppDriver.idle();
        assertEquals(4, driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").size());
        JsonObject added = driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings").get(3).getAsJsonObject();
        assertEquals("期末测验", added.getAsJsonObject("taskSetting").get("title").getAsString());
    }

    /** Opened to edit a saved card (edit mode), the page has the edit title. */
    @Test
    public void editModeShowsTheEditTitle() {
        // The setUp launch already opens the editor in edit mode, so the title is read without any
        // further step.
        assertEquals(editor.getString(R.string.title_edit_serial_task_content),
                ((android.widget.TextView) editor.findViewById(R.id.tv_title)).getText().toString());
    }
}
