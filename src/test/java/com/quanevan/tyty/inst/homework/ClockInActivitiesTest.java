/*
 * Robolectric tests for the teacher's clock-in activities, run against a fake server seeded from
 * clock_in.json. Each test opens the list through openList, which logs in, opens the main screen's
 * clock-in entry and waits until the adapter has rows. The tests click buttons and adapter rows,
 * follow the intents those clicks start, and then read the server store's clockIns, urges, reviews
 * and shareAssignments records. toastAfter clears the last toast before acting, so messages from
 * earlier steps cannot satisfy a later wait. Screens started by the list are captured with
 * waitForScreen and launched with AppDriver.start.
 */
package com.quanevan.tyty.inst.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quanevan.service.social.model.SShareAssignment;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInActivitiesActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInActivitiesDetailsActivity;
import com.quanevan.tyty.inst.ui.homework.ClockInRankingPosterActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.ReleaseSelectDialog;
import com.quanevan.service.social.model.AssignmentReportResponse;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.ui.homework.adapter.ClockInActivitiesAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppDriver;

/** Clock-in activities from the main screen, their bulk actions and one activity's report. */
@RunWith(RobolectricTestRunner.class)
public class ClockInActivitiesTest {
    /**
     * A new driver with a fresh seeded store is built for each test and stopped after it.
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

    /** launcher → login → main screen → the clock-in entry, until the teacher's list shows. */
    private ClockInActivitiesActivity openList() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        // The entry is found by the main_clock_in string, and the screen it opens is returned as
        // the list activity.
        ClockInActivitiesActivity list = AppDriver.openEntry(main, R.string.main_clock_in);
        AppDriver.waitUntil("the clock-in list", () -> rows(list).size() > 0);
        return list;
    }

    /**
     * Returns the adapter's data, not the visible views; section title rows are entries too, which
     * is why the finished section title appears among the titles.
     */
    private static List<SShareAssignment> rows(ClockInActivitiesActivity list) {
        RecyclerView view = list.findViewById(R.id.recycleView);
        return ((ClockInActivitiesAdapter) view.getAdapter()).getData();
    }

    private JsonObject clockIn(String id) {
        return driver.server.store.find("clockIns", id);
    }

    /**
     * Resetting first is what makes the wait meaningful: without it a toast from an earlier step
     * would end the wait at once.
     */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        AppDriver.waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void listsOwnActivitiesAndChecksAll() {
        ClockInActivitiesActivity list = openList();
        List<String> titles = new ArrayList<>();
        for (SShareAssignment row : rows(list)) {
            titles.add(row.title);
        }
        // Only the teacher's own; the finished one under its section title.
        assertEquals(List.of("每日视唱打卡", list.getString(R.string.description_yjs), "寒假练声打卡"), titles);

        // The first bulk check marks c1 and c4; a second press finds nothing to check, and the
        // server's error text reaches the toast.
        assertEquals("操作成功", toastAfter(() -> AppDriver.click(list, R.id.layout_check)));
        assertTrue(clockIn("c1").get("checked").getAsBoolean());
        assertTrue(clockIn("c4").get("checked").getAsBoolean());

        // Nothing left to check: the server's answer is shown.
        assertEquals("一键检查失败：没有需要检查的作业", toastAfter(() -> AppDriver.click(list, R.id.layout_check)));
    }

    @Test
    public void superviseAndReviewAll() {
        ClockInActivitiesActivity list = openList();
        // One urge is expected: only the ongoing activity's member who has not clocked in today,
        // s1 on a2.
        assertEquals("操作成功", toastAfter(() -> AppDriver.click(list, R.id.layout_supervision)));
        // Only the ongoing activity's member who has not clocked in today.
        assertEquals(1, driver.server.store.list("urges").size());
        assertEquals("s1", driver.server.store.where("urges", "shareAssignmentId", "a2").get(0).get("userId").getAsString());

        AppDriver.click(list, R.id.layout_comment);
        // Reviews are stored asynchronously, so the test waits for c1's commented flag before
        // counting three reviews.
        AppDriver.waitUntil("the reviews", () -> clockIn("c1").has("commented"));
        assertEquals(3, driver.server.store.list("reviews").size());
    }

    @Test
    public void detailsShowReportUrgeReviewAndOverdueCheck() {
        ClockInActivitiesActivity list = openList();
        RecyclerView view = list.findViewById(R.id.recycleView);
        ClockInActivitiesAdapter adapter = (ClockInActivitiesAdapter) view.getAdapter();
        // The listener is called directly with position 2, the third row: the activity under the
        // finished section title.
        adapter.getOnItemClickListener().onItemClick(adapter, view, 2);
        // waitForScreen returns the intent the list started, and start launches the details screen
        // from it.
        ClockInActivitiesDetailsActivity details = AppDriver.start(ClockInActivitiesDetailsActivity.class, AppDriver.waitForScreen(list));
        TextView finish = details.findViewById(R.id.tv_final_total_finish);
        // The full-width colon appears only once the report text is filled in, so it signals that
        // loading is done.
        AppDriver.waitUntil("the report", () -> finish.getText().toString().contains("："));
        // 4 of 6 sub-tasks done, 1 of them commented (rates as fractions, as the subview documents).
        assertEquals("总完成率：0.67", finish.getText().toString());
        assertEquals("点评率：0.17", ((TextView) details.findViewById(R.id.tv_total_commend)).getText().toString());
        RecyclerView left = details.findViewById(R.id.recycler_view);
        assertEquals(3, left.getAdapter().getItemCount());

        assertEquals("操作成功", toastAfter(() -> AppDriver.click(details, R.id.tv_du_cu)));
        // Urging from the details screen adds two urges for a1.
        assertEquals(2, driver.server.store.where("urges", "shareAssignmentId", "a1").size());

        assertEquals("操作成功", toastAfter(() -> AppDriver.click(details, R.id.tv_commend)));
        assertTrue(clockIn("c2").get("commented").getAsBoolean());

        // Ended more than 7 days ago: the check is refused before any call.
        assertEquals(details.getString(R.string.message_tst_seven_day_of_homework_overdue),
                toastAfter(() -> AppDriver.click(details, R.id.tv_check)));
        assertTrue(!clockIn("c1").has("checked"));
    }

    @Test
    public void releaseDialogOffersThreeChoices() {
        ClockInActivitiesActivity list = openList();
        // Each pair is a view id name in the release dialog and the class-name suffix of the
        // screen that choice must start.
        String[][] choices = {
                {"layout_create2", "CollectionHomeworkActivity"},
                {"layout_my_template_library", "TaskTemplateLibraryActivity"},
                {"layout_create", "AssignTaskOverviewActivity"}};
        for (String[] choice : choices) {
            AppDriver.clickText(list.getWindow().getDecorView(), list.getString(R.string.description_assign));
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof ReleaseSelectDialog && dialog.isShowing());
            // The id is looked up by name at runtime; after the click the dialog must be closed
            // and a screen started.
            dialog.findViewById(list.getResources().getIdentifier(choice[0], "id", list.getPackageName())).performClick();
            AppDriver.idle();
            assertTrue(!dialog.isShowing());
            assertTrue(AppDriver.waitForScreen(list).getComponent().getClassName().endsWith(choice[1]));
        }
    }

    @Test
    public void rankingPosterDailyAndWholeRangeSavesJpeg() throws Exception {
        ClockInActivitiesActivity list = openList();
        // Opens the daily poster for a1 on a single day; start and end cover three days.
        ClockInRankingPosterActivity.startDailyPoster(list, "a1", "寒假练声打卡", 0, "2020-01-01", "3", "2020-01-01", "2020-01-03");
        ClockInRankingPosterActivity daily = AppDriver.start(ClockInRankingPosterActivity.class, AppDriver.waitForScreen(list));
        RecyclerView ranking = daily.findViewById(R.id.mRecyclerView);
        AppDriver.waitUntil("the daily ranking", () -> ranking.getAdapter().getItemCount() > 0);
        // The adapter's rows are of more than one type; row 0 and row 3 are both read as
        // DailyAssignmentStatusDTO.
        List<?> rows = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ranking.getAdapter()).getData();
        AssignmentReportResponse.DailyAssignmentStatusDTO checkedIn = (AssignmentReportResponse.DailyAssignmentStatusDTO) rows.get(3);
        assertEquals("小明", checkedIn.users.get(0).nickname);
        assertEquals("1", ((AssignmentReportResponse.DailyAssignmentStatusDTO) rows.get(0)).size);

        // The gallery's first insert; what is written there is kept.
        java.io.ByteArrayOutputStream gallery = new java.io.ByteArrayOutputStream();
        // Bytes the app writes to this content uri are collected in gallery, so the saved image
        // can be checked.
        org.robolectric.Shadows.shadowOf(daily.getContentResolver()).registerOutputStream(
                android.net.Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        assertEquals(daily.getString(R.string.messgae_tst_already_save_image),
                toastAfter(() -> AppDriver.click(daily, R.id.mTvSavePhoto)));
        // Besides the gallery insert, exactly one non-empty .jpg must land in saveImageDir.
        java.io.File[] saved = new java.io.File(AppContext.instance.saveImageDir).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        byte[] jpeg = gallery.toByteArray();
        // The bytes FF D8 are the start-of-image marker that every JPEG begins with.
        assertTrue("a JPEG in the gallery", jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);

        // The report poster is opened through the Kotlin companion object, covering the whole
        // range up to its end day.
        ClockInRankingPosterActivity.Companion.startReportPoster(list, "a1", "寒假练声打卡", 0, "2020-01-03", "3", "2020-01-01", "2020-01-03");
        ClockInRankingPosterActivity total = AppDriver.start(ClockInRankingPosterActivity.class, AppDriver.waitForScreen(list));
        RecyclerView all = total.findViewById(R.id.mRecyclerView);
        // More than one item is needed because row 0 is the header.
        AppDriver.waitUntil("the whole-range ranking", () -> all.getAdapter().getItemCount() > 1);
        List<?> ranked = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) all.getAdapter()).getData();
        // Header row, then most sub-tasks done first.
        assertEquals("小明", ((AssignmentReportResponse.UserAssignmentReportsDTO) ranked.get(1)).nickname);
        assertEquals(3, ((AssignmentReportResponse.UserAssignmentReportsDTO) ranked.get(1)).subTaskDoneCount);
    }

    /** Types into the search dialog and confirms. */
    private static void search(ClockInActivitiesActivity list, String keyword) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View root = dialog.getWindow().getDecorView();
        // Fills in the first EditText found in the dialog and confirms with button_q_ding.
        android.widget.EditText input = findInput(root);
        input.setText(keyword);
        AppDriver.clickText(root, list.getString(R.string.button_q_ding));
    }

    /**
     * Depth-first search for the first EditText under view; returns null when there is none.
     */
    private static android.widget.EditText findInput(android.view.View view) {
        if (view instanceof android.widget.EditText) return (android.widget.EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText found = findInput(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void searchByKeywordThenCancel() {
        ClockInActivitiesActivity list = openList();
        android.view.View screen = list.getWindow().getDecorView();
        AppDriver.clickText(screen, list.getString(R.string.button_s_suo));
        // An empty keyword is ignored: the list stays as it was.
        search(list, "");
        // An empty keyword leaves all three rows from openList in place.
        assertEquals(3, rows(list).size());

        AppDriver.clickText(screen, list.getString(R.string.button_s_suo));
        search(list, "寒假");
        // Searching 寒假 leaves two rows, and the matching activity is the second.
        AppDriver.waitUntil("the search result", () -> rows(list).size() == 2);
        assertEquals("寒假练声打卡", rows(list).get(1).title);

        // The search button now cancels the search.
        AppDriver.clickText(screen, list.getString(R.string.button_q_xiao));
        AppDriver.waitUntil("the whole list", () -> rows(list).size() == 3);
    }

    @Test
    public void detailsCheckThenTheCheckedDaysScoresAreConfirmed() {
        ClockInActivitiesActivity list = openList();
        RecyclerView view = list.findViewById(R.id.recycleView);
        ClockInActivitiesAdapter adapter = (ClockInActivitiesAdapter) view.getAdapter();
        // Position 0 is the ongoing activity, whose submitted day the check acts on.
        adapter.getOnItemClickListener().onItemClick(adapter, view, 0);
        ClockInActivitiesDetailsActivity details = AppDriver.start(ClockInActivitiesDetailsActivity.class, AppDriver.waitForScreen(list));
        TextView finish = details.findViewById(R.id.tv_final_total_finish);
        AppDriver.waitUntil("the report", () -> finish.getText().toString().contains("："));
        AppDriver.click(details, R.id.tv_check);
        // The ongoing activity's submitted day is checked; its scores are confirmed on the next screen.
        com.quanevan.tyty.inst.ui.group.homework.OnKeyCheckDorredexListActivity scores = AppDriver.next(details);
        assertTrue(clockIn("c4").get("checked").getAsBoolean());
        AppDriver.waitUntil("the checked day", () -> AppDriver.findText(scores.getWindow().getDecorView(), "小明  2020-01-01  1/1") != null);
        // No score given: nothing is stored.
        assertEquals("请填写评分", toastAfter(() -> AppDriver.clickText(scores.getWindow().getDecorView(), "确认评分")));
        // Confirming with no score shows a toast and leaves c4 without a score.
        assertFalse(clockIn("c4").has("score"));
        // A score longer than the pad keeps is cut to the digits a score holds.
        AppDriver.typeInto(scores.getWindow().getDecorView(), "123456789012");
        AppDriver.clickText(scores.getWindow().getDecorView(), "确认评分");
        AppDriver.waitUntil("the scores stored", scores::isFinishing);
        assertEquals(123456789, clockIn("c4").get("score").getAsInt());
        // After saving, the score screen finishes with RESULT_OK for the details screen.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(scores).getResultCode());
    }

    /** An ongoing activity's deadline edit that now allows late tasks is saved so on the server. */
    @Test
    public void aDeadlineEditAllowingLateTasksIsSaved() {
        // The store is changed before openList, so the list loads a2 with model normal.
        driver.server.store.find("shareAssignments", "a2").addProperty("dorredexModel", "normal");
        ClockInActivitiesActivity list = openList();
        RecyclerView view = list.findViewById(R.id.recycleView);
        // Row 0's more button opens a popup, and its button_b_ji_bian item opens the deadline
        // dialog.
        view.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_more).performClick();
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), list.getString(R.string.button_b_ji_bian));
        AppDriver.waitUntil("the deadline dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                list.getString(R.string.e3_deadline_late)) != null);
        android.view.View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppDriver.findText(dialog, list.getString(R.string.e3_deadline_late)).performClick();
        AppDriver.clickText(dialog, list.getString(R.string.button_q_ding));
        // The flag is written asynchronously, so the test waits until the record has the field and
        // then checks that it is true.
        AppDriver.waitUntil("the late tasks allowed", () -> driver.server.store.find("shareAssignments", "a2").has("hasSupportLateTask"));
        assertTrue(driver.server.store.find("shareAssignments", "a2").get("hasSupportLateTask").getAsBoolean());
    }
}
