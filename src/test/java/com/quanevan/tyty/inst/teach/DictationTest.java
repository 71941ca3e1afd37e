/*
 * Robolectric tests of the dictation flow: the intro dialog that plays a sound with a skip
 * countdown and then opens the listening screen, the listening screen itself, and the dialog that
 * binds a dictation book. Intro length is set through ShadowMediaPlayer, and time is moved on a
 * second at a time while the listening intents started from main are counted. Bindings are checked
 * in driver.server.store and the kept grade and volume in AppContext.kidsSetting. One test binds a
 * book first and then dictates its words, so the two parts share server state within that test.
 */
package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanevan.service.media.model.ChineseWord;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.LearnWord.LwordListenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import testsupport.AppDriver;

/** The dictation intro before the listening screen, and the dictation book picker. */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("teach.json"));
        main = TeachSupport.login("wanglaoshi");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The intro sound lasts this long. */
    private static void introLasts(int millis) {
        // Every media source reported from now on lasts millis; the second argument of MediaInfo
        // is the preparation delay, so the sound is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /** Lets the clock run on by seconds; the listening screens opened meanwhile. */
    private List<Intent> listeningAfter(int seconds) {
        List<Intent> opened = new ArrayList<>();
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Each getNextStartedActivity call removes one intent, so this loop empties the queue.
            for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
                assertEquals(LwordListenActivity.class.getName(), intent.getComponent().getClassName());
                opened.add(intent);
            }
        }
        return opened;
    }

    private static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps 语文听写: the intro shows once the bound book's words are in. */
    private Dialog dictation() {
        TeachSupport.entry(main, R.string.main_dictation);
        // The intro is shown only once the bound book's words have loaded, so this waits for a
        // showing DictationTipDialog instead of the first dialog seen.
        AppDriver.waitUntil("the intro", () -> ShadowDialog.getLatestDialog() instanceof app.dictation.DictationTipDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theIntroOpensTheListeningScreenOnce() {
        // A long intro: the 8 s countdown runs out first, and the intro is stopped with it.
        introLasts(10_000);
        Dialog tip = dictation();
        // The slip shows the seconds left in its text; the later tap finds it by the same text
        // because the clock has not moved yet.
        assertTrue(AppDriver.findText(dialogView(), "跳过(7)") != null);
        // Twelve seconds covers both the 8 s countdown and the 10 s sound, so a count of 1 shows
        // that the sound ending at 10 s opens nothing more.
        assertEquals(1, listeningAfter(12).size());
        assertFalse(tip.isShowing());

        // A short intro opens it when the sound ends; the countdown then stops.
        introLasts(3_000);
        dictation();
        // The 3 s sound ends first; a count of 1 over 12 s shows that the countdown reaching 8 s
        // adds no second screen.
        assertEquals(1, listeningAfter(12).size());

        // A tap on the slip opens it at once, and neither the sound nor the countdown opens it again.
        introLasts(10_000);
        dictation();
        // Tapped before any time passes; the 12 s that follow check that neither the sound nor the
        // countdown opens another screen.
        AppDriver.clickText(dialogView(), "跳过(7)");
        List<Intent> opened = listeningAfter(12);
        assertEquals(1, opened.size());
        // No book is bound in 听写课本: nothing to listen to.
        LwordListenActivity listening = AppDriver.start(LwordListenActivity.class, opened.get(0));
        assertTrue(AppDriver.findText(listening.getWindow().getDecorView(), "没有要听写的词") != null);
    }

    @Test
    public void theWordListsAreMergedForListening() {
        introLasts(1_000);
        // LinkedHashMap keeps the lessons in insertion order, which the merged list is checked
        // against.
        Map<String, List<ChineseWord>> lists = new LinkedHashMap<>();
        lists.put("第一课", Arrays.asList(word("天地"), word("人你")));
        lists.put("第二课", Arrays.asList(word("金木水火")));
        new app.dictation.DictationTipDialog(main, lists).show();
        List<Intent> opened = listeningAfter(3);
        assertEquals(1, opened.size());
        String words = opened.get(0).getStringExtra(LwordListenActivity.EXTRA_WORDS);
        // The words extra is the failure message; the indexOf comparisons require lesson one's
        // words before lesson two's.
        assertTrue(words, words.indexOf("天地") < words.indexOf("人你") && words.indexOf("人你") < words.indexOf("金木水火"));
        // Listened to one by one, then all shown to check the answers.
        LwordListenActivity listening = AppDriver.start(LwordListenActivity.class, opened.get(0));
        View screen = listening.getWindow().getDecorView();
        assertTrue(AppDriver.findText(screen, "第1个，共3个") != null);
        AppDriver.clickText(screen, "下一个");
        // 重听 replays the current word without moving on, so the counter still reads the second of
        // three.
        AppDriver.clickText(screen, "重听");
        assertTrue(AppDriver.findText(screen, "第2个，共3个") != null);
        AppDriver.clickText(screen, "下一个");
        // The third 下一个 moves past the last word: all three are then shown one per line, and the
        // button is gone.
        AppDriver.clickText(screen, "下一个");
        assertTrue(AppDriver.findText(screen, "天地\n人你\n金木水火") != null);
        assertTrue(AppDriver.findText(screen, "下一个") == null);
    }

    /** 语文听写 dictates the words of the book bound in 听写课本, lesson by lesson. */
    @Test
    public void theDictationTakesTheBoundBooksWords() {
        introLasts(1_000);
        // Binds 一年级 上册 first, so the dictation below takes that book's words.
        TeachSupport.entry(main, R.string.main_dictation_book);
        AppDriver.waitUntil("the grades", () -> AppDriver.findText(dialogView(), "一年级") != null);
        AppDriver.clickText(dialogView(), "一年级");
        dialogView().findViewById(R.id.button_volume_I).performClick();
        // The confirm button is clicked by its own text, so the test does not depend on the label.
        AppDriver.clickText(dialogView(), ((TextView) dialogView().findViewById(R.id.confirm)).getText().toString());
        // wb11 is the seeded content id of the book just picked; the bind is finished once the
        // store holds it.
        AppDriver.waitUntil("the bind", () -> !driver.server.store.where("bindings", "contentId", "wb11").isEmpty());

        dictation();
        List<Intent> opened = listeningAfter(3);
        assertEquals(1, opened.size());
        LwordListenActivity listening = AppDriver.start(LwordListenActivity.class, opened.get(0));
        View screen = listening.getWindow().getDecorView();
        assertTrue(AppDriver.findText(screen, "第1个，共3个") != null);
        for (int i = 0; i < 3; i++) {
            AppDriver.clickText(screen, "下一个");
        }
        assertTrue(AppDriver.findText(screen, "天地\n人你\n金木水火") != null);
    }

    /**
     * Builds a word with an audio URL made from its text, pointing at localhost.
     */
    private static ChineseWord word(String text) {
        ChineseWord w = new ChineseWord();
        w.word = text;
        w.audioUrl = "http://localhost/" + text + ".mp3";
        return w;
    }

    @Test
    public void picksTheDictationBookAndKeepsTheChoice() {
        TeachSupport.entry(main, R.string.main_dictation_book);
        AppDriver.waitUntil("the grades", () -> AppDriver.findText(dialogView(), "三年级") != null);
        View group = dialogView().findViewById(R.id.material_volume_group);
        RadioButton second = dialogView().findViewById(R.id.button_volume_II);
        assertEquals("下册", String.valueOf(second.getText()));
        assertEquals(View.VISIBLE, group.getVisibility());

        // A grade with no books hides the volumes; another grade shows them again.
        AppDriver.clickText(dialogView(), "三年级");
        assertEquals(View.GONE, group.getVisibility());
        AppDriver.clickText(dialogView(), "二年级");
        assertEquals(View.VISIBLE, group.getVisibility());
        // Switching grade resets the volume to 上册, which is why 下册 is tapped again afterwards.
        assertTrue(((RadioButton) dialogView().findViewById(R.id.button_volume_I)).isChecked());
        second.performClick();
        AppDriver.clickText(dialogView(), ((TextView) dialogView().findViewById(R.id.confirm)).getText().toString());

        AppDriver.waitUntil("the bind", () -> !driver.server.store.where("bindings", "contentId", "wb22").isEmpty());
        // The binding records the book's kind as well as its content id.
        assertEquals("Chinese_WordsBook", driver.server.store.where("bindings", "contentId", "wb22").get(0).get("type").getAsString());
        // The kept choice 二年级 下册 is stored as grade 1 and volume 1.
        assertEquals(1, AppContext.kidsSetting.currentSelectGrade);
        assertEquals(1, AppContext.kidsSetting.currentSelectVolume);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opened again, the kept choice is shown; its listener hears only a changed choice.
        List<String> heard = new ArrayList<>();
        // A fresh dialog reads the kept choice, so 下册 shows as checked without any tap.
        app.dictation.MaterialSelectDialog again = new app.dictation.MaterialSelectDialog(main);
        again.setListener((grade, volume, bookId) -> heard.add(grade + volume + bookId));
        again.show();
        AppDriver.waitUntil("the grades", () -> AppDriver.findText(dialogView(), "三年级") != null);
        assertTrue(((RadioButton) dialogView().findViewById(R.id.button_volume_II)).isChecked());
        // Confirming the unchanged choice must not call the listener.
        AppDriver.clickText(dialogView(), ((TextView) dialogView().findViewById(R.id.confirm)).getText().toString());
        assertTrue(heard.isEmpty());
        again.show();
        AppDriver.clickText(dialogView(), "一年级");
        AppDriver.clickText(dialogView(), ((TextView) dialogView().findViewById(R.id.confirm)).getText().toString());
        // The listener gets the grade and volume texts and the book id, concatenated here: 一年级 +
        // 上册 (the reset default) + wb11.
        assertEquals(Arrays.asList("一年级上册wb11"), heard);
    }

    /** A grade with no books can't be confirmed: the dialog stays and nothing is bound. */
    @Test
    public void aGradeWithNoBooksIsNotConfirmed() {
        TeachSupport.entry(main, R.string.main_dictation_book);
        AppDriver.waitUntil("the grades", () -> AppDriver.findText(dialogView(), "三年级") != null);
        AppDriver.clickText(dialogView(), "三年级");
        AppDriver.clickText(dialogView(), ((TextView) dialogView().findViewById(R.id.confirm)).getText().toString());
        // Runs any pending work so that a late bind or dismissal would show before the checks.
        AppDriver.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(driver.server.store.list("bindings").isEmpty());
    }
}
