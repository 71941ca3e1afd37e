/*
 * Robolectric tests of word learning: they log in, open a plan from the 背单词 chooser into special
 * training, start learning from one of its tabs, and check both the words the learning screen
 * lists and what the fake server stores. openPlan waits until the 生词 tab shows 5, practise selects
 * a tab, presses start and waits for rows, shown turns each row into one text line, and stored
 * reads records from the server store. The last test calls LearnWordsPresenter directly through a
 * view whose methods do nothing, to check which words a page covers. setUp clears the words held
 * on SpecialTrainingActivity's companion before logging in.
 */
package com.quanevan.tyty.inst.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevan.service.media.model.Word;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.memorizeWords.LearnWordsActivity;
import com.quanevan.tyty.inst.ui.memorizeWords.LearnWordsPresenter;
import com.quanevan.tyty.inst.ui.memorizeWords.SpecialTrainingActivity;
import com.quanevan.tyty.inst.ui.memorizeWords.WordsView;
import com.quanevan.tyty.inst.ui.memorizeWords.views.SpecialTrainingTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.AppDriver;

/** Word learning, from the main screen's 背单词: a plan's special training, then learning. */
@RunWith(RobolectricTestRunner.class)
public class WordLearningTest {
    /**
     * Created per test; stored reads its server store to see what the app wrote.
     */
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("courseware_words.json"));
        // Setting the companion's words to null keeps words set by an earlier test from reaching
        // this one.
        SpecialTrainingActivity.Companion.setWords(null);
        // AppDriver's own login is used here, and it returns the main screen that openPlan starts
        // from.
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** 背单词, then the plan at this place of the list the server sends. */
    private SpecialTrainingActivity openPlan(int index) {
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_words));
        AppDriver.waitUntil("the plans", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        SpecialTrainingActivity training = AppDriver.next(main);
        // The 生词 count reaching 5 is how the helper knows the tabs have loaded, so every plan
        // opened here must show 5 on that tab or the wait fails.
        AppDriver.waitUntil("the counts", () -> "5".equals(tab(training, R.id.tab_SpecialTraining_shengci).getNumber()));
        return training;
    }

    private static SpecialTrainingTabLayout tab(SpecialTrainingActivity a, int id) {
        return a.findViewById(id);
    }

    private static LinearLayout rows(LearnWordsActivity learn) {
        // Rows are found by position: the content view's first child is a scroll container whose
        // first child holds one view per word, so any change in that nesting breaks rows and
        // shown.
        android.view.ViewGroup scroll = (android.view.ViewGroup) ((android.view.ViewGroup) learn.findViewById(android.R.id.content)).getChildAt(0);
        return (LinearLayout) scroll.getChildAt(0);
    }

    /** The words a learning screen shows, one line each. */
    private static List<String> shown(LearnWordsActivity learn) {
        LinearLayout list = rows(learn);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a LinearLayout whose first child holds the word text, or a bare
            // TextView; both become one line, such as "grape  (apple / banana / cherry)".
            lines.add(String.valueOf(row instanceof LinearLayout
                    ? ((android.widget.TextView) ((LinearLayout) row).getChildAt(0)).getText() : ((android.widget.TextView) row).getText()));
        }
        return lines;
    }

    private LearnWordsActivity practise(SpecialTrainingActivity training, int tabId) {
        // The tab clicked decides which words are practised, and af_specialTraining_tjxy then
        // starts learning.
        AppDriver.click(training, tabId);
        AppDriver.click(training, R.id.af_specialTraining_tjxy);
        // Waiting for a started activity first keeps next from looking before the learning screen
        // is launched.
        AppDriver.waitUntil("the learning screen", () -> shadowOf(training).peekNextStartedActivity() != null);
        LearnWordsActivity learn = AppDriver.next(training);
        AppDriver.waitUntil("the words", () -> !shown(learn).isEmpty());
        return learn;
    }

    private List<String> stored(String collection, String field, String value, String list) {
        List<String> words = new ArrayList<>();
        // Records are matched on one field; with list null every match is kept, otherwise only
        // records whose list field equals it, such as understood or lexiconCollect.
        for (JsonObject o : driver.server.store.where(collection, field, value)) {
            if (list == null || list.equals(o.get("list").getAsString())) {
                words.add(o.get("word").getAsString());
            }
        }
        return words;
    }

    @Test
    public void collectedWordsArePractisedWithTheirNoiseWordsAndMarked() {
        SpecialTrainingActivity training = openPlan(0);
        // For plan 0's seed the error-word tab is hidden and 生词 is the tab selected on opening.
        assertEquals(View.GONE, tab(training, R.id.tab_SpecialTraining_cuoci).getVisibility());
        assertEquals("2", tab(training, R.id.tab_SpecialTraining_yixuexi).getNumber());
        assertEquals("12", tab(training, R.id.tab_SpecialTraining_book).getNumber());
        assertTrue(tab(training, R.id.tab_SpecialTraining_shengci).isSelect());

        LearnWordsActivity learn = practise(training, R.id.tab_SpecialTraining_shengci);
        // Each word is shown with its noise words in parentheses, two spaces after the word.
        assertEquals("grape  (apple / banana / cherry)", shown(learn).get(0));
        assertEquals(5, shown(learn).size());
        // Starting practice stores one studyProgress record for each of the five words under plan
        // p1, in this order.
        assertEquals(List.of("grape", "lemon", "mango", "melon", "peach"), stored("studyProgress", "studyPlanId", "p1", null));

        // 标熟 the first word, then take the second out of the collection.
        LinearLayout list = rows(learn);
        // Within a word's row, child 2 is the mark button and child 1 the collect button.
        Button mark = (Button) ((LinearLayout) list.getChildAt(0)).getChildAt(2);
        mark.performClick();
        // The button's text turning to the unmark string shows that the reply has been applied, so
        // the store is read only after it.
        AppDriver.waitUntil("marked", () -> learn.getString(R.string.words_do_unmark).contentEquals(mark.getText()));
        assertEquals(List.of("grape"), stored("userWords", "userId", "u1", "understood"));
        Button collect = (Button) ((LinearLayout) list.getChildAt(1)).getChildAt(1);
        collect.performClick();
        AppDriver.waitUntil("collected", () -> learn.getString(R.string.words_do_uncollect).contentEquals(collect.getText()));
        // After the two presses the button ends on the collect text, and the stored collection
        // ends without the second word, lemon.
        collect.performClick();
        AppDriver.waitUntil("uncollected", () -> learn.getString(R.string.words_do_collect).contentEquals(collect.getText()));
        assertEquals(List.of("grape", "mango", "melon", "peach"), stored("userWords", "userId", "u1", "lexiconCollect"));
    }

    @Test
    public void theBookTabPractisesTheBookOfThePlanPicked() {
        LearnWordsActivity first = practise(openPlan(0), R.id.tab_SpecialTraining_book);
        // Twelve words: the first round takes ten.
        assertEquals(10, shown(first).size());
        // startsWith allows further text after the noise words on the first line.
        assertTrue(shown(first).get(0).startsWith("apple  (banana / cherry / grape)"));

        // A later plan practises its own book, not the first one's.
        LearnWordsActivity second = practise(openPlan(1), R.id.tab_SpecialTraining_book);
        // firstWords drops the noise words, so only the first three words of the second plan's
        // book are compared.
        assertEquals(List.of("abandon", "ability", "absolute"), firstWords(shown(second)));

        // A plan whose book the server doesn't hold opens no learning screen.
        SpecialTrainingActivity empty = openPlan(2);
        AppDriver.click(empty, R.id.tab_SpecialTraining_book);
        // This presses af_specialTraining_kcxy, a different start button from the one practise
        // uses.
        AppDriver.click(empty, R.id.af_specialTraining_kcxy);
        // The call is asynchronous, so it is given time to return before the absence of a started
        // screen is checked.
        settle();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    /** Lets the app's calls in flight come back. */
    static void settle() {
        // Forty rounds of idle with a 10 ms sleep each give background work about 400 ms of real
        // time, on top of the time spent idling.
        for (int i = 0; i < 40; i++) {
            AppDriver.idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption becomes a test failure rather than a silent early exit.
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> firstWords(List<String> lines) {
        List<String> words = new ArrayList<>();
        for (String line : lines) {
            // Splitting on one space keeps the text before the first space: "apple  (banana /
            // cherry / grape)" gives "apple".
            words.add(line.split(" ")[0]);
        }
        return words;
    }

    @Test
    public void aPageAsksForTheWordsBetweenItsStartAndEnd() {
        LearnWordsPresenter presenter = new LearnWordsPresenter();
        // Only getContext returns anything; the other view methods do nothing, so the result is
        // seen only through the callback.
        presenter.attachView(new WordsView() {
            public android.content.Context getContext() { return main; }
            public void showLoading() { }
            public void hideLoading() { }
            public void showWords(List<Word> words, Map<String, List<Word>> noiseWords) { }
            public void updateCollected(Word word, boolean collected) { }
            public void updateWordState(Word word, boolean understood, boolean marked) { }
        });
        List<String> got = new ArrayList<>();
        // A one-element array lets the callback flag completion from inside the lambda.
        boolean[] done = {false};
        // With the learned words grape, lemon, mango, melon, peach, a start of 1 and an end of 3
        // ask for places 1 and 2, that is lemon and mango.
        presenter.fetchPageWords(0, 1, 3, words -> {
            for (Word w : words) {
                got.add(w.word);
            }
            done[0] = true;
        });
        // The fetch answers asynchronously, so the result is read only once the callback has run.
        AppDriver.waitUntil("the page", () -> done[0]);
        assertEquals(List.of("lemon", "mango"), got);
        // melon sits at place 3, so its absence shows the end bound is not included.
        assertFalse(got.contains("melon"));
    }
}
