/*
 * Robolectric tests that drive the app against a fake server seeded from courseware_words.json,
 * from login through the 背单词 chooser to a user's word-list screen. Each test calls login, which
 * also clears an account-expiry notice if one appears, and then pick, which taps one item of the
 * chooser dialog. The count helper reads the number shown on a list row. The tests check which
 * rows show, that the check button opens only the user's own exam papers or, for an expired
 * account, the feature page, and that coming from a plan's 更多 shows the book row and hides that
 * button.
 */
package com.quanevan.tyty.inst.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.UserLoginV2Activity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.manage.MyFeaturesPageActivity;
import com.quanevan.tyty.inst.ui.manage.UserExamPaperActivity;
import com.quanevan.tyty.inst.ui.memorizeWords.SpecialTrainingActivity;
import com.quanevan.tyty.inst.ui.memorizeWords.userWordsList.UserWordsListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppDriver;

/** A user's word lists, from 背单词 → 我的单词本, and from a plan's 更多 with its book. */
@RunWith(RobolectricTestRunner.class)
public class UserWordsListTest {
    /**
     * Created fresh for each test; tests write straight into its server store to add exam papers.
     */
    private AppDriver driver;
    /**
     * Set only by login, so login must run before pick in every test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new driver per test gives each test the same seeded data.
        driver = new AppDriver(AppDriver.seed("courseware_words.json"));
    }

    @After
    public void tearDown() {
        // Stopping the driver after each test keeps one test's server and screens from reaching
        // the next.
        driver.stop();
    }

    private void login(String user, String password) {
        UserLoginV2Activity login = AppDriver.openLoginFromLauncher();
        AppDriver.type(login, R.id.input_username_edittext, user);
        AppDriver.type(login, R.id.input_password_edittext, password);
        // Clicking only when the box is unticked leaves it ticked whether or not the screen opens
        // with it ticked.
        if (!((CompoundButton) login.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(login, R.id.login_checkbox_layout);
        }
        AppDriver.click(login, R.id.login_btn);
        // An account past its end date is told so first; closing the notice goes on.
        AppDriver.waitUntil("the main screen or the notice", () -> shadowOf(login).peekNextStartedActivity() != null
                || ShadowDialog.getLatestDialog() instanceof expiry.AccountExpireDialog);
        // The wait ends on either outcome, so this check tells which one came; with the notice up,
        // its button is pressed and idle lets the dismissal run before the next screen is taken.
        if (ShadowDialog.getLatestDialog() instanceof expiry.AccountExpireDialog) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_accountExpireDialog_know).performClick();
            AppDriver.idle();
        }
        // The main screen is built from the intent the login screen started.
        main = AppDriver.start(MainActivity.class, AppDriver.waitForScreen(login));
    }

    /** 背单词, then the item at this place of the list (the plans, then 我的单词本). */
    private <T extends android.app.Activity> T pick(int index) {
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_words));
        // Waiting until the dialog is showing keeps the click below from landing before the plans
        // are listed.
        AppDriver.waitUntil("the plans", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The index is the item's place in the dialog, and the caller's variable type must match
        // the screen that item opens.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        return AppDriver.next(main);
    }

    /** The count shown on the row of the list with this title; null when the row is hidden. */
    private static String count(android.app.Activity screen, String title) {
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.tab_recycle_view);
        TextView found = AppDriver.findText(rows, title);
        // Visibility is checked on the row, the title's parent, because a hidden row still holds
        // its title; a title not found at all also gives null.
        if (found == null || ((View) found.getParent()).getVisibility() != View.VISIBLE) {
            return null;
        }
        // The count is read as the row's second child, so it must sit right after the title in the
        // same row.
        return String.valueOf(((TextView) ((android.view.ViewGroup) found.getParent()).getChildAt(1)).getText());
    }

    @Test
    public void myListsShowTheirCountsAndTheCheckButtonOpensMyExamPapers() {
        login("wanglaoshi", "abc123");
        // For this account, item 3 is 我的单词本 and opens the word-list screen directly.
        UserWordsListActivity lists = pick(3);
        // Lists without words are hidden once their count comes in, and there is no book list here.
        AppDriver.waitUntil("the counts", () -> "5".equals(count(lists, "收藏单词")) && "3".equals(count(lists, "新学单词"))
                && count(lists, "错词本") == null);
        // The all-words book row belongs only to the screen reached from a plan, as the last test
        // shows.
        assertNull(AppDriver.findText(lists.findViewById(R.id.tab_recycle_view), "全部单词"));

        // Both papers go in before the button is pressed, so the exam screen's fetch sees them;
        // only the one owned by u1 should be listed.
        driver.server.store.add("papers", com.google.gson.JsonParser.parseString("{title:'单词闯关第一关', ownerId:'u1'}").getAsJsonObject());
        driver.server.store.add("papers", com.google.gson.JsonParser.parseString("{title:'李老师的试卷', ownerId:'u2'}").getAsJsonObject());
        AppDriver.click(lists, R.id.check_dccg);
        UserExamPaperActivity exam = AppDriver.start(UserExamPaperActivity.class, AppDriver.waitForScreen(lists));
        // Waiting for the user's own paper first means the list has loaded, so the absence check
        // that follows is meaningful.
        AppDriver.waitUntil("my papers", () -> AppDriver.findText(exam.getWindow().getDecorView(), "单词闯关第一关") != null);
        assertNull("another's paper", AppDriver.findText(exam.getWindow().getDecorView(), "李老师的试卷"));
    }

    @Test
    public void aLockedAccountGoesToTheFeaturePage() {
        // This account is past its end date in the seed, so login dismisses the expiry notice on
        // the way in.
        login("lilaoshi", "abc456");
        UserWordsListActivity lists = pick(0);
        // Waiting for a row first makes sure the screen has its data before the button is pressed.
        AppDriver.waitUntil("the lists", () -> AppDriver.findText(lists.findViewById(R.id.tab_recycle_view), "收藏单词") != null);
        AppDriver.click(lists, R.id.check_dccg);
        // For an expired account the check button leads to the feature page instead of the exam
        // papers.
        MyFeaturesPageActivity feature = AppDriver.start(MyFeaturesPageActivity.class, AppDriver.waitForScreen(lists));
        assertNotNull(AppDriver.findText(feature.getWindow().getDecorView(), "闯关记录"));
        assertNotNull(AppDriver.findText(feature.getWindow().getDecorView(), "您的账号已于2020-01-31到期，请及时续费"));
    }

    @Test
    public void aPlansMoreShowsItsBookListWithoutTheCheckButton() {
        login("wanglaoshi", "abc123");
        // Item 1 is a plan, so it opens special training rather than the lists.
        SpecialTrainingActivity training = pick(1);
        // The 生词 tab showing is taken as the sign that the counts have arrived before 更多 is
        // pressed.
        AppDriver.waitUntil("the counts", () -> training.findViewById(R.id.tab_SpecialTraining_shengci).getVisibility() == View.VISIBLE);
        AppDriver.click(training, R.id.ll_specialTraining_more);
        UserWordsListActivity lists = AppDriver.next(training);
        AppDriver.waitUntil("the lists", () -> "5".equals(count(lists, "收藏单词")));
        // The plan's book, 高中英语, is listed here, unlike on the screen reached from 我的单词本.
        assertNotNull(AppDriver.findText(lists.findViewById(R.id.tab_recycle_view), "高中英语"));
        assertEquals(View.GONE, lists.findViewById(R.id.check_dccg).getVisibility());
    }
}
