/*
 * Checks the two ranking posters that a finished clock-in activity's details screen opens: the
 * daily poster for its last day and the poster for its whole date range. Both tests reach the
 * details screen through the same login and list path, and both read each poster's rows through
 * one shared helper. The second test then shares the whole-range ranking as a picture and checks
 * the file that the share helper records.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quanevan.service.social.model.AssignmentReportResponse;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInActivitiesActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInActivitiesDetailsActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInRankingPosterActivity;
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInActivitiesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import share.ShareAgcHelper;
import share.rank.ShareRankDialog;

import testsupport.AppDriver;

/** The ranking posters of a finished clock-in activity, from its details: its last day, and the whole range. */
@RunWith(RobolectricTestRunner.class)
public class ClockInPosterTest {
    /**
     * Made fresh for each test from the clock-in seed data, and stopped after it.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("clock_in.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void dailyAndWholeRangePostersFromTheDetails() {
        // The finished activity sits in the third row of the list, which gives both posters a
        // closed range of dates to report.
        ClockInActivitiesDetailsActivity details = openFinishedActivity();

        // Taps the daily poster entry by its label text. The next line then starts the poster
        // activity from the intent that the details screen fired.
        AppDriver.clickText(details.getWindow().getDecorView(), details.getString(R.string.hw5_daily_poster));
        ClockInRankingPosterActivity daily = AppDriver.start(ClockInRankingPosterActivity.class, AppDriver.waitForScreen(details));
        assertEquals("寒假练声打卡", ((TextView) daily.findViewById(R.id.mTvActivityName)).getText().toString());
        // The last day of three.
        assertTrue(((TextView) daily.findViewById(R.id.mTvTopTips)).getText().toString().endsWith("（3/3天）"));
        // Four rows on the daily poster. Rows 0 and 2 are cast to the daily status type, and their
        // size fields are compared as the text "2" and "0".
        List<?> day = rowsOf(daily, 4);
        // On 2020-01-03 nobody clocked in: both members are listed as not yet.
        assertEquals("2", ((AssignmentReportResponse.DailyAssignmentStatusDTO) day.get(0)).size);
        assertEquals("0", ((AssignmentReportResponse.DailyAssignmentStatusDTO) day.get(2)).size);

        // Goes back to the same details activity and opens the second poster from it; the daily
        // poster is never closed first.
        AppDriver.clickText(details.getWindow().getDecorView(), details.getString(R.string.hw5_report_poster));
        ClockInRankingPosterActivity total = AppDriver.start(ClockInRankingPosterActivity.class, AppDriver.waitForScreen(details));
        // Three rows: the header row and the two ranked members.
        List<?> ranked = rowsOf(total, 3);
        // Header row, then most sub-tasks done over the three days first.
        assertEquals("小明", ((AssignmentReportResponse.UserAssignmentReportsDTO) ranked.get(1)).nickname);
        // Three sub-tasks done over three days puts this member ahead of the one at index 2.
        assertEquals(3, ((AssignmentReportResponse.UserAssignmentReportsDTO) ranked.get(1)).subTaskDoneCount);
        assertEquals("小红", ((AssignmentReportResponse.UserAssignmentReportsDTO) ranked.get(2)).nickname);
    }

    /** The whole range's ranking, shared as a picture (ShareRankDialog) from its poster. */
    @Test
    public void wholeRangeRankingIsSharedAsAPicture() {
        ClockInActivitiesDetailsActivity details = openFinishedActivity();
        AppDriver.clickText(details.getWindow().getDecorView(), details.getString(R.string.hw5_report_poster));
        ClockInRankingPosterActivity total = AppDriver.start(ClockInRankingPosterActivity.class, AppDriver.waitForScreen(details));
        // Called only for its wait, so the share button is pressed after the three ranking rows
        // have loaded.
        rowsOf(total, 3);

        // Cleared so that the count of 1 checked below counts only this share.
        ShareAgcHelper.sharedImages.clear();
        AppDriver.click(total, R.id.mTvShare);
        // Captured once laid out: the ranking closes and the share popup shows the picture.
        Dialog ranking = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareRankDialog).findFirst().get();
        // Both conditions are needed: the ranking dialog has to be closed and a different dialog
        // has to be the latest one. That other dialog is the share popup picked up on the next
        // line.
        AppDriver.waitUntil("the share popup", () -> !ranking.isShowing() && ShadowDialog.getLatestDialog() != ranking);
        Dialog popup = ShadowDialog.getLatestDialog();
        // The dialog is closed by now, but its views are still read here to check that the
        // captured picture names the top-ranked member.
        assertNotNull("first of the ranking", AppDriver.findText(ranking.findViewById(R.id.image_parent), "小明"));
        // The picture names the activity and its period.
        assertEquals("寒假练声打卡", ((TextView) ranking.findViewById(R.id.group_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, ranking.findViewById(R.id.layout_group_info).getVisibility());
        // The period is the activity's first and last dates, written with dots and put inside
        // brackets.
        assertEquals("(2020.01.01-2020.01.03)", ((TextView) ranking.findViewById(R.id.tv_filter_period)).getText().toString());
        // Taps the share button in the popup by its text label.
        AppDriver.clickText(popup.getWindow().getDecorView(), total.getString(R.string.button_f_xiang));
        assertEquals(1, ShareAgcHelper.sharedImages.size());
        // One image path has been recorded, and its file has content.
        assertTrue(new File(ShareAgcHelper.sharedImages.get(0)).length() > 0);
    }

    /** The details of row 2: 寒假练声打卡, 2020-01-01 to 2020-01-03, over. */
    private static ClockInActivitiesDetailsActivity openFinishedActivity() {
        // Signs in as the teacher from the clock-in seed data.
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        ClockInActivitiesActivity list = AppDriver.openEntry(main, R.string.main_clock_in);
        RecyclerView rows = list.findViewById(R.id.recycleView);
        // The adapter stays null until the list loads, so it is checked before its count. The wait
        // ends once exactly three activities are shown.
        AppDriver.waitUntil("the activities", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 3);
        ClockInActivitiesAdapter adapter = (ClockInActivitiesAdapter) rows.getAdapter();
        // Calls the adapter's click listener directly with position 2, as a tap on the third row
        // would.
        adapter.getOnItemClickListener().onItemClick(adapter, rows, 2);
        // Starts the details activity from the intent that the list screen fired.
        return AppDriver.start(ClockInActivitiesDetailsActivity.class, AppDriver.waitForScreen(list));
    }

    /**
     * Waits until the poster's list holds exactly count rows, then returns the adapter's data
     * items rather than views. BaseQuickAdapter is the type that exposes getData. A poster that
     * never reaches the expected count fails inside the wait.
     */
    private static List<?> rowsOf(ClockInRankingPosterActivity poster, int count) {
        RecyclerView ranking = poster.findViewById(R.id.mRecyclerView);
        AppDriver.waitUntil("the ranking", () -> ranking.getAdapter().getItemCount() == count);
        return ((BaseQuickAdapter<?, ?>) ranking.getAdapter()).getData();
    }
}
