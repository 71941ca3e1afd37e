/*
 * Robolectric tests that drive the hand card editor against a fake server seeded from
 * hw6_quick.json, then check both the server's store and the editor's screen. setUp logs in,
 * builds serial card d7 with a five-day custom model, opens the editor and waits until day one's
 * tasks have loaded. Both quick-add tests use openRule to get the intent the editor started for
 * the rule screen. They launch that screen themselves and hand its result back with receiveResult.
 * The third test removes the card from the store before confirming a practice task. pickItem and
 * wheel act on whatever dialog is latest, so each must run only after its dialog has been opened.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CreateCardByHandActivityNew_H;
import com.quanevan.tyty.inst.ui.homework.SetAssignQuickAddRuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import testsupport.AppDriver;

/** Quick-add in the hand card editor (book, rule screen, days grown by the server), and a failed add. */
@RunWith(RobolectricTestRunner.class)
public class CardQuickAddTest {
    /**
     * A new driver is built in each setUp and stopped in tearDown; it owns the fake server whose
     * store the assertions read.
     */
    private AppDriver driver;
    private CreateCardByHandActivityNew_H editor;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("hw6_quick.json"));
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        SDorredex card = new SDorredex();
        card.dorredexId = "d7";
        card.title = "三天打卡";
        card.dorredexType = eDorredexType.serial;
        card.dorredexModel = "custom";
        card.duration = 5;
        // The editor is not created here: startCreatePage only starts it, and the next two lines
        // capture that intent from main and launch it.
        CreateCardByHandActivityNew_H.startCreatePage(main, null, card, 1, true, null, (code, data) -> { });
        // AppDriver.next needs a started intent on main, so this waits for one before launching
        // the editor.
        AppDriver.waitUntil("the editor", () -> shadowOf(main).peekNextStartedActivity() != null);
        editor = AppDriver.next(main);
        // Waiting for day one's task text ensures the editor has loaded the card's existing tasks
        // before any test acts on it.
        AppDriver.waitUntil("day 1 tasks", () -> shown(editor).contains("练声曲一"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Gathers the visible text under the activity's decor view via AssignedHomeworkTest.collect,
     * so tests can check it with contains.
     */
    private static String shown(android.app.Activity a) {
        StringBuilder out = new StringBuilder();
        AssignedHomeworkTest.collect(a.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void pickItem(int index) {
        // All four conditions are needed: without the count check, getChildAt(index) could return
        // null for a list whose rows have not been filled yet.
        AppDriver.waitUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > index);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Both position and id are passed as index; idle then runs the work the click queues.
        list.performItemClick(list.getChildAt(index), index, index);
        AppDriver.idle();
    }

    /**
     * Two lessons over six custom days: the server adds them on days 1 and 2 and grows the card to
     * six days; days 1, 2 and 5 (the seed's task) are flagged as having tasks, by day number.
     */
    @Test
    public void quickAddsLessonsOnCustomDaysAndFlagsTheDaysWithTasks() throws Exception {
        // The rule screen is launched by hand from the captured intent because Robolectric records
        // the start but does not run the activity.
        ShadowActivity.IntentForResult asked = openRule();
        SetAssignQuickAddRuleActivity rule = AppDriver.start(SetAssignQuickAddRuleActivity.class, asked.intent);
        // A start of item 0 and an end of item 1 select two lessons, which is why the summary is
        // expected to show 2天.
        lessons(rule, 1);
        TextView summary = rule.findViewById(R.id.card_daylessons_explain_tv);
        AppDriver.waitUntil("two lessons", () -> summary.getText().toString().contains("2天"));
        AppDriver.click(rule, R.id.rb_custom_assign);
        AppDriver.click(rule, R.id.card_days_num_edit);
        // The days-count dialog opened by the click above is the latest dialog; 6 is typed into it
        // and confirmed.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.typeInto(dialog, "6");
        AppDriver.clickText(dialog, rule.getString(R.string.button_q_ding));
        AppDriver.clickText(rule.getWindow().getDecorView(), rule.getString(R.string.button_xyb));
        AppDriver.idle();
        // After button_xyb a further dialog appears, and button_continue_to_add confirms it; only
        // then does the rule screen finish.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rule.getString(R.string.button_continue_to_add));
        AppDriver.waitUntil("the rule returned", rule::isFinishing);
        // Robolectric does not deliver results between activities, so the rule's result code and
        // intent are passed to the editor together with the original request intent.
        shadowOf(editor).receiveResult(asked.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());

        // The store changes after an asynchronous call, so the test waits for duration 6 before
        // reading taskSettings.
        AppDriver.waitUntil("six days stored", () -> driver.server.store.find("dorredexes", "d7").get("duration").getAsInt() == 6);
        JsonArray tasks = driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings");
        // The two added lessons are entries 3 and 4, after the seed's entries; dayIndex is stored
        // as a string.
        assertEquals(5, tasks.size());
        assertEquals("1", tasks.get(3).getAsJsonObject().get("dayIndex").getAsString());
        assertEquals("l2", tasks.get(4).getAsJsonObject().getAsJsonArray("pageLessonArray").get(0).getAsJsonObject().get("lessonId").getAsString());
        assertEquals("2", tasks.get(4).getAsJsonObject().get("dayIndex").getAsString());
        AppDriver.waitUntil("day 6 shown", () -> shown(editor).contains("第6天"));
        // serialLessonList is private, so reflection reads it; getDayMarks holds one flag per day,
        // starting at day 1.
        java.lang.reflect.Field f = CreateCardByHandActivityNew_H.class.getDeclaredField("serialLessonList");
        f.setAccessible(true);
        List<Boolean> marks = ((serial.SerialLessonHelper) f.get(editor)).getDayMarks();
        // Days 1 and 2 come from the added lessons and day 5 from the seed's task, so positions 0,
        // 1 and 4 of the six are true.
        assertEquals(Arrays.asList(true, true, false, false, true, false), marks);
    }

    /** Quick add → listening → the book: the rule screen asked for. */
    private ShadowActivity.IntentForResult openRule() {
        AppDriver.click(editor, R.id.btn_quick_add);
        pickItem(0); // listening
        AppDriver.pickBook(editor, "声乐教材");
        // The rule screen is started for a result once the book is picked; this returns that
        // pending request.
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    /** Lessons 1 to last + 1 of the book. */
    private static void lessons(SetAssignQuickAddRuleActivity rule, int last) {
        // The start picker always takes item 0 and the end picker takes item last, so last + 1
        // lessons are chosen (last 4 gives five).
        AppDriver.click(rule, R.id.card_select_start_edit);
        pickItem(0);
        AppDriver.click(rule, R.id.card_select_end_edit);
        pickItem(last);
    }

    /** Picks the index-th value of the latest wheel picker. */
    private static void wheel(int index) {
        // Assumes the latest dialog is an AlertDialog holding a NumberPicker; the first picker
        // found is set to index, and the positive button applies it.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View v = picker.getWindow().getDecorView();
        ((android.widget.NumberPicker) find(v, android.widget.NumberPicker.class)).setValue(index);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when the tree has
     * none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Five lessons, two a day every second day (the rule screen's pickers): six days. The
     * server puts 2, 2 and 1 lessons on days 1, 3 and 5 and the card grows to six days.
     */
    @Test
    public void countAndCycleSpreadTheLessons() {
        ShadowActivity.IntentForResult asked = openRule();
        SetAssignQuickAddRuleActivity rule = AppDriver.start(SetAssignQuickAddRuleActivity.class, asked.intent);
        // Five lessons give a summary of 5天 until the two wheels below change the per-day count
        // and the cycle.
        lessons(rule, 4);
        TextView summary = rule.findViewById(R.id.card_daylessons_explain_tv);
        AppDriver.waitUntil("five lessons", () -> summary.getText().toString().contains("5天"));
        AppDriver.click(rule, R.id.card_day_lessonnun_edit);
        wheel(1);
        AppDriver.click(rule, R.id.card_days_repeat_edit);
        wheel(1);
        // Worked example: five lessons at two a day fill days 1, 3 and 5 with 2, 2 and 1 lessons,
        // and the summary becomes 6天.
        AppDriver.waitUntil("six days", () -> summary.getText().toString().contains("6天"));
        AppDriver.clickText(rule.getWindow().getDecorView(), rule.getString(R.string.button_xyb));
        AppDriver.waitUntil("the rule returned", rule::isFinishing);
        shadowOf(editor).receiveResult(asked.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        AppDriver.waitUntil("six days stored", () -> driver.server.store.find("dorredexes", "d7").get("duration").getAsInt() == 6);
        JsonArray tasks = driver.server.store.find("dorredexes", "d7").getAsJsonArray("taskSettings");
        // Six entries: the seed's entries, then the three new ones at indices 3 to 5, checked in
        // the loop.
        assertEquals(6, tasks.size());
        int[] days = {1, 3, 5};
        int[] counts = {2, 2, 1};
        for (int i = 0; i < 3; i++) {
            JsonObject t = tasks.get(3 + i).getAsJsonObject();
            assertEquals(String.valueOf(days[i]), t.get("dayIndex").getAsString());
            assertEquals(counts[i], t.getAsJsonArray("pageLessonArray").size());
        }
    }

    /** A practice the server can no longer take (the card was deleted meanwhile) is told as not added. */
    @Test
    public void aTaskTheServerRefusesIsToldAsNotAdded() {
        // Opens a list of task types; the loop picks the row whose text equals g1_task_practice
        // instead of relying on its position.
        AppDriver.click(editor, R.id.edit_task_add_view);
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < types.getCount(); i++) {
            if (editor.getString(R.string.g1_task_practice).contentEquals(String.valueOf(types.getItemAtPosition(i)))) pickItem(i);
        }
        // Picking the practice type opens a text dialog, which is now the latest dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.typeInto(ask.getWindow().getDecorView(), "每天唱十遍");
        // The card is removed from the store before the text is confirmed, so the server has no
        // card to add the task to.
        driver.server.store.list("dorredexes").remove(driver.server.store.find("dorredexes", "d7"));
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("told", () -> "部分任务添加失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // After the refusal the editor still shows the task it loaded in setUp.
        assertTrue(shown(editor).contains("练声曲一"));
    }
}
