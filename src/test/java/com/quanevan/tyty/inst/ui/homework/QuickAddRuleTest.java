/*
 * Starts the quick-add rule screen directly with the extras it reads, on the session opened in
 * setUp, and checks the rule it hands back. open builds a seven-day dorredex with one listen task
 * over a zero-based, inclusive lesson range of a book. The screen loads that book's lessons from
 * the driver's server and shows a summary of days and lessons. The tests wait on this summary
 * before pressing the next-step button. Lessons without audio are left out of a listen task, and
 * that drives every count below. With automatic days there is one lesson per day.
 */
package com.quanevan.tyty.inst.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quanevan.service.media.model.eTaskType;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.STaskSetting;
import com.quanevan.tyty.inst.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** The quick-add rule, started as SetAssignQuickAddRuleActivity.launch starts it, after signing in. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddRuleTest {
    /**
     * Built fresh for each test and stopped after it; the lesson data comes from its server's
     * seed.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("quick_add_rule.json"));
        // Signing in happens once here; open doesn't sign in, so every test in this class depends
        // on this session.
        AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The Intent launch builds: lessons start..end (0-based, inclusive) of the book, a dorredex of 7 days. */
    private static SetAssignQuickAddRuleActivity open(String bookId, int start, int end) {
        SDorredex dorredex = new SDorredex();
        dorredex.dorredexId = "d2";
        dorredex.title = "发声练习";
        dorredex.duration = 7;
        STaskSetting setting = new STaskSetting();
        setting.taskType = eTaskType.listen;
        setting.contentId = bookId;
        setting.taskTitle = "第一课";
        setting.endLessonTitle = "第四课";
        // Both indices are zero-based and included, so a start of 0 and an end of 3 ask for four
        // lessons.
        setting.mStartLessonIndex = start;
        setting.mEndLessonIndex = end;
        setting.period = 1;
        // Each object goes in under the key the screen reads; the workcell id repeats the
        // dorredex's own id.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SetAssignQuickAddRuleActivity.class)
                .putExtra("workcellid", dorredex.dorredexId).putExtra("dorredex", dorredex)
                .putExtra("tasksetting", setting).putExtra("editAction", eEditAction.eAdd);
        return AppDriver.start(SetAssignQuickAddRuleActivity.class, intent);
    }

    private static String summary(SetAssignQuickAddRuleActivity screen) {
        // The summary holds both the day count, as "N天", and the lesson count followed by
        // description_pian; the tests match these as substrings.
        return ((TextView) screen.findViewById(R.id.card_daylessons_explain_tv)).getText().toString();
    }

    private static void next(SetAssignQuickAddRuleActivity screen) {
        // Presses the next-step button, found by its displayed string button_xyb.
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.button_xyb));
    }

    @Test
    public void lessonsWithAudioMakeOneDayEachAndTheDayCountIsReturned() {
        SetAssignQuickAddRuleActivity screen = open("b1", 0, 3);
        // Four lessons in two chapters; the third has no audio, so a listen task gets three.
        AppDriver.waitUntil("the lessons", () -> summary(screen).contains("3天"));
        // With one lesson per day, the three lessons that have audio give 3天 and "3" followed by
        // description_pian.
        assertTrue(summary(screen), summary(screen).contains("3" + screen.getString(R.string.description_pian)));

        next(screen);
        AppDriver.waitUntil("the result", screen::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // The screen finishes with result code 111. It returns both the day count and the rule
        // itself as extras.
        assertEquals(111, shadow.getResultCode());
        assertEquals(3, shadow.getResultIntent().getIntExtra("dorredexDuration", 0));
        STaskSetting rule = (STaskSetting) shadow.getResultIntent().getSerializableExtra("dorredex_update");
        assertEquals(3, rule.duration);
        assertEquals(3, rule.pageLessonArray.size());
        // Index 2 holds l4: with the audio-less lesson left out, the last requested lesson moves
        // up to the third slot.
        assertEquals("l4", rule.pageLessonArray.get(2).lessonId);
    }

    @Test
    public void aRangeWithoutAudioIsRefusedAndAnUnknownBookShowsTheServersMessage() {
        // A range of only the third lesson leaves no lesson with audio, so the summary reads zero.
        SetAssignQuickAddRuleActivity screen = open("b1", 2, 2);
        AppDriver.waitUntil("the lessons", () -> summary(screen).contains("0" + screen.getString(R.string.description_pian)));
        next(screen);
        AppDriver.idle();
        // Next is refused with the no-audio toast, and the screen stays open.
        assertEquals(screen.getString(R.string.message_dig_task_no_audio), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // An unknown book id makes the lesson fetch fail. The server's message, containing 教材不存在,
        // shows and the screen stays open.
        SetAssignQuickAddRuleActivity missing = open("nobook", 0, 1);
        AppDriver.waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("教材不存在"));
        assertFalse(missing.isFinishing());
    }

    @Test
    public void customDaysOutsideTheRangeAreRefusedAndFewerLessonsAskFirst() {
        SetAssignQuickAddRuleActivity screen = open("b1", 0, 3);
        AppDriver.waitUntil("the lessons", () -> summary(screen).contains("3天"));
        // Custom mode replaces the computed day count with one the user types into a dialog.
        AppDriver.click(screen, R.id.rb_custom_assign);
        AppDriver.click(screen, R.id.card_days_num_edit);
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.typeInto(dialog, "200");
        AppDriver.clickText(dialog, screen.getString(R.string.button_q_ding));
        // 200 falls outside the range the toast names. The dialog refuses it and stays up, so the
        // same view is reused for the second entry.
        assertEquals("请输入1到180之间的数字", ShadowToast.getTextOfLatestToast());
        AppDriver.typeInto(dialog, "5");
        AppDriver.clickText(dialog, screen.getString(R.string.button_q_ding));
        // The accepted count appears in the end-day label.
        AppDriver.waitUntil("the days", () -> ((TextView) screen.findViewById(R.id.tv_end_day)).getText().toString().contains("5"));

        next(screen);
        AppDriver.idle();
        // Five days for three lessons is more days than lessons, so next opens a confirmation
        // instead of finishing. Only its continue button finishes the screen.
        assertFalse("three lessons for five days asks first", screen.isFinishing());
        AppDriver.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                screen.getString(R.string.button_continue_to_add));
        AppDriver.waitUntil("the result", screen::isFinishing);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(5, shadow.getResultIntent().getIntExtra("dorredexDuration", 0));
        STaskSetting rule = (STaskSetting) shadow.getResultIntent().getSerializableExtra("dorredex_update");
        // The rule now spans five days, with one dayIndexs entry per day; the fifth entry is 5.
        assertEquals(5, rule.dayIndexs.length);
        assertEquals(5, rule.dayIndexs[4]);
    }
}
