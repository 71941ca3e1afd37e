/*
 * Drives the serial template editor, which is opened from the create button of an empty serial
 * list. setUp signs in, waits for the empty list and starts the editor, so each test begins with a
 * template that is not yet on the server. The hand button makes the server create the record and
 * then shows a list of task types. The tests check the stored record's fields, the save rules, the
 * screens that follow once content exists, deletion on leaving without saving, and a word task
 * built from a word book. addPractice and pick are the helpers that choose entries in the type
 * dialogs.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CreateCardPracticeActivity_V;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** A new serial template, from the empty serial list's "create" button. */
@RunWith(RobolectricTestRunner.class)
public class NewSerialTemplateTest {
    private AppDriver driver;
    private CreateCardPracticeActivity_V editor;

    @Before
    public void setUp() throws Exception {
        // Seeded with serial data that has no serial templates, so the list shows its create-now
        // button.
        driver = new AppDriver(AppDriver.seed("hw6_serial.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        app.homework.assign.AssignDorredexActivity list = AppDriver.openEntry(main, R.string.main_serial_workcells);
        // The create button appears only once the list is known to be empty, so the test waits for
        // its text before tapping it.
        AppDriver.waitUntil("the empty list", () -> AppDriver.findText(list.getWindow().getDecorView(), list.getString(R.string.button_creat_now)) != null);
        AppDriver.clickText(list.getWindow().getDecorView(), list.getString(R.string.button_creat_now));
        // The editor is started from the intent that the list fired; each test then works on this
        // instance.
        editor = AppDriver.start(CreateCardPracticeActivity_V.class, AppDriver.waitForScreen(list));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The hand button creates the template on the server (custom, one day); saving keeps it. */
    @Test
    public void createsTheTemplateAndSavesIt() {
        AppDriver.type(editor, R.id.card_title_edit, "新的打卡");
        // The record exists on the server before any save: pressing the hand button alone makes
        // the store hold one template.
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("created", () -> driver.server.store.list("dorredexes").size() == 1);
        JsonObject made = driver.server.store.list("dorredexes").get(0).getAsJsonObject();
        assertEquals("新的打卡", made.get("title").getAsString());
        // A template made this way is stored with the custom model and a duration of one day.
        assertEquals("custom", made.get("dorredexModel").getAsString());
        assertEquals(1, made.get("duration").getAsInt());
        AppDriver.waitUntil("the type list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissed without choosing a type, so the template still has no content when save is
        // pressed.
        types.dismiss();
        AppDriver.click(editor, R.id.btn_save);
        // Saving without content shows this toast and leaves the editor open.
        assertEquals(editor.getString(R.string.message_tst_select_task_content), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(!editor.isFinishing());
        addPractice();
        AppDriver.type(editor, R.id.card_explain_edit, "每天练一遍");
        // The second save succeeds now that a task exists, and it closes the editor.
        AppDriver.click(editor, R.id.btn_save);
        AppDriver.waitUntil("saved", editor::isFinishing);
        // The description is written onto the same stored record, index 0, so the store still
        // holds one template.
        assertEquals("每天练一遍", driver.server.store.list("dorredexes").get(0).getAsJsonObject().get("desc").getAsString());
    }

    /** A practice task as content, added through the hand button's type list. */
    private void addPractice() {
        // Kept so that the wait below can tell a newly shown type list apart from this older one.
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Advances the main looper's clock by one second, so that main-thread work posted with a
        // delay inside that second has run before the hand button is tapped again.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("the type list again", () -> ShadowDialog.getLatestDialog() != types && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        android.widget.ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks each row whose text equals the practice label. The loop does not stop at the
        // first match.
        for (int i = 0; i < list.getCount(); i++) {
            if (editor.getString(R.string.g1_task_practice).contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        AppDriver.idle();
        // After the practice type is chosen, the latest dialog asks for the task text. The text is
        // typed into it and confirmed with the positive button.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.typeInto(ask.getWindow().getDecorView(), "每天唱十遍");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the stored template holds exactly one task setting.
        AppDriver.waitUntil("the task stored", () -> driver.server.store.list("dorredexes").get(0).getAsJsonObject().getAsJsonArray("taskSettings").size() == 1);
    }

    /** With content, the hand button opens the card editor for the new one, and assigning opens the overview. */
    @Test
    public void aNewTemplateWithContentOpensTheCardEditorAndTheAssignOverview() {
        AppDriver.type(editor, R.id.card_title_edit, "新的打卡");
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("the type list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Closed without a choice; the practice task is added next through addPractice, which
        // opens the list again.
        ShadowDialog.getLatestDialog().dismiss();
        addPractice();
        // The server-assigned id, which is compared below with the one carried to the card editor.
        String id = driver.server.store.list("dorredexes").get(0).getAsJsonObject().get("id").getAsString();
        // The selected-content row becomes visible only once the template has content.
        AppDriver.waitUntil("the content row", () -> editor.findViewById(R.id.layout_selected_content).getVisibility() == android.view.View.VISIBLE);
        AppDriver.click(editor, R.id.layout_selected_content);
        AppDriver.waitUntil("the card editor", () -> org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivity() != null);
        // getNextStartedActivity removes this intent from the queue. That lets the peek at the
        // assign step wait for the overview's intent and not find this one again.
        android.content.Intent card = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H.class.getName(), card.getComponent().getClassName());
        // The card editor receives the template as a serializable extra under task_setting_key,
        // and its dorredexId matches the stored id.
        assertEquals(id, ((com.quanevan.service.social.model.SDorredex) card.getSerializableExtra("task_setting_key")).dorredexId);
        AppDriver.click(editor, R.id.btn_assign);
        AppDriver.waitUntil("the overview", () -> org.robolectric.Shadows.shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals(com.quanevan.tyty.inst.ui.homework.AssignTaskOverviewActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving a new template without saving deletes the one the server made. */
    @Test
    public void leavingUnsavedDeletesTheNewTemplate() {
        // No title is typed here; pressing the hand button alone is enough to create the record on
        // the server.
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("created", () -> driver.server.store.list("dorredexes").size() == 1);
        AppDriver.waitUntil("the type list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        editor.onBackPressed();
        AppDriver.idle();
        // Back may or may not ask for confirmation first. When a ConfirmDialog is the latest
        // dialog, its confirm button is tapped; otherwise the test goes straight to the wait.
        if (ShadowDialog.getLatestDialog() instanceof dialog.ConfirmDialog) {
            AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), editor.getString(R.string.button_q_ding));
        }
        // Leaving without saving deletes the record the server made, which empties the store, and
        // the editor also finishes.
        AppDriver.waitUntil("gone", () -> driver.server.store.list("dorredexes").size() == 0);
        AppDriver.waitUntil("the editor closed", editor::isFinishing);
    }

    /** A word task: a word book of my plans, then its words (SelectWordCreateHomework) make the stored task. */
    @Test
    public void aWordTaskIsMadeFromAWordBook() {
        AppDriver.click(editor, R.id.hand_btn);
        AppDriver.waitUntil("the type list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(types, editor.getString(R.string.g1_task_word));
        // The word-book list is a new dialog. It must differ from the type list and be showing.
        AppDriver.waitUntil("the word books", () -> ShadowDialog.getLatestDialog() != types && ShadowDialog.getLatestDialog().isShowing());
        pick((AlertDialog) ShadowDialog.getLatestDialog(), "小学英语词汇");
        android.content.Intent wordScreen = AppDriver.waitForScreen(editor);
        assertEquals(com.quanevan.tyty.inst.ui.word.assign.SelectWordActivity.class.getName(), wordScreen.getComponent().getClassName());
        // getIntExtra falls back to 0, so 7 shows that the chosen book's id was passed on.
        assertEquals(7, wordScreen.getIntExtra("word_book_id", 0));

        // The book's words are ticked on the word screen; with none ticked it says so.
        driver.server.store.add("bookWords", com.google.gson.JsonParser.parseString("{bookId:'7', word:'apple'}").getAsJsonObject());
        driver.server.store.add("bookWords", com.google.gson.JsonParser.parseString("{bookId:'7', word:'pear'}").getAsJsonObject());
        com.quanevan.tyty.inst.ui.word.assign.SelectWordActivity words = AppDriver.start(com.quanevan.tyty.inst.ui.word.assign.SelectWordActivity.class, wordScreen);
        AppDriver.waitUntil("the words", () -> AppDriver.findText(words.getWindow().getDecorView(), "pear") != null);
        AppDriver.clickText(words.getWindow().getDecorView(), "确定");
        // Confirming with no word ticked shows this toast and keeps the word screen open.
        assertEquals("请选择单词", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppDriver.findText(words.getWindow().getDecorView(), "apple").performClick();
        AppDriver.clickText(words.getWindow().getDecorView(), "确定");
        assertTrue(words.isFinishing());
        // Hands the word screen's result code and intent back to the editor as the answer to the
        // request started with wordScreen. This is what makes the editor store the task.
        org.robolectric.Shadows.shadowOf(editor).receiveResult(wordScreen, org.robolectric.Shadows.shadowOf(words).getResultCode(),
                org.robolectric.Shadows.shadowOf(words).getResultIntent());
        // The taskSettings array may be missing at first, so it is checked with has before its
        // size is read.
        AppDriver.waitUntil("the task stored", () -> driver.server.store.list("dorredexes").get(0).getAsJsonObject().has("taskSettings")
                && driver.server.store.list("dorredexes").get(0).getAsJsonObject().getAsJsonArray("taskSettings").size() == 1);
        JsonObject task = driver.server.store.list("dorredexes").get(0).getAsJsonObject().getAsJsonArray("taskSettings").get(0).getAsJsonObject().getAsJsonObject("taskSetting");
        assertEquals("7", task.get("wordbookId").getAsString());
        assertEquals("小学英语词汇", task.get("mediaTitle").getAsString());
        // Only the ticked word, apple, is stored; the unticked pear is left out.
        assertEquals("[{\"word\":\"apple\"}]", task.get("wordItems").toString());
    }

    /**
     * Clicks each dialog row whose text equals text, through the list's shadow, then lets queued
     * main-thread work run. No match means no click.
     */
    private static void pick(AlertDialog dialog, String text) {
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getItemAtPosition(i)))) {
                org.robolectric.Shadows.shadowOf(list).performItemClick(i);
            }
        }
        AppDriver.idle();
    }
}
