/*
 * Tests the homework check table a teacher reaches from the class homework list. openTable logs in
 * with the seed player_checktable.json and goes through the main screen, the class picker and the
 * homework list to the row menu's item, then returns the table screen. row and rows read the
 * table's right-hand RecyclerView through its adapter, and find searches a view tree depth-first.
 * Tests change the driver's store before opening the table, or between pulls made with pullDown,
 * to change the number of days, add a student or delete the homework.
 */
package com.quanevan.tyty.inst.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.group.homework.CheckHomeworkNewActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import holder.ShareViewHolder;
import testsupport.AppDriver;

/** The homework check table (MultDirectionView), from the class homework list's 查看/点评. */
@RunWith(RobolectricTestRunner.class)
public class CheckTableTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own driver, so changes made to the store by one test do not carry
        // into the next.
        driver = new AppDriver(AppDriver.seed("player_checktable.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → login → main screen → class homework → the class → 查看/点评 on its homework. */
    private CheckHomeworkNewActivity openTable() {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        android.app.Activity picker = AppDriver.openEntry(main, R.string.main_group_homework);
        View root = picker.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(root, "周六声乐班") != null);
        AppDriver.clickText(root, "周六声乐班");
        android.app.Activity shares = AppDriver.next(picker);
        // The share list is a pull-to-refresh wrapper; the ListView inside it holds the adapter
        // and the rows.
        ListView list = find(shares.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
        // Exactly one homework is expected in the seed; the row clicked below is the first one
        // after the list's header views.
        AppDriver.waitUntil("the homework", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Lets the list lay out its rows so getChildAt finds the first row past the headers, with
        // its holder set as the tag.
        AppDriver.idle();
        ((ShareViewHolder) list.getChildAt(list.getHeaderViewsCount()).getTag()).menuButton.performClick();
        // Lets the popup menu show before its item is clicked by text.
        AppDriver.idle();
        AppDriver.clickText(AppDriver.latestPopup(), "查看/点评");
        return AppDriver.next(shares);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type) {
        // Pre-order search: the view itself is checked first, then each child in order. The first
        // match is returned, and null means there is no match anywhere in the tree.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Row i as shown: 序号, 学员, then one cell per day. */
    private static String row(CheckHomeworkNewActivity screen, int i) {
        RecyclerView list = screen.findViewById(R.id.rv_rightcontent);
        // Creates and binds a holder straight from the adapter instead of reading on-screen
        // children, so any position can be read whatever the RecyclerView has laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(holder, i);
        // The result is rank, name, then each day cell, all separated by single spaces; a student
        // with the first of two days done reads as "1 <name> done -".
        StringBuilder text = new StringBuilder(((TextView) holder.itemView.findViewById(R.id.g1_row_rank)).getText())
                .append(' ').append(((TextView) holder.itemView.findViewById(R.id.g1_row_name)).getText());
        ViewGroup cells = holder.itemView.findViewById(R.id.g1_row_cells);
        for (int c = 0; c < cells.getChildCount(); c++) text.append(' ').append(((TextView) cells.getChildAt(c)).getText());
        return text.toString();
    }

    private static int rows(CheckHomeworkNewActivity screen) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) screen.findViewById(R.id.rv_rightcontent)).getAdapter();
        // A table with no adapter yet counts as zero rows, so waitUntil can poll before the first
        // load arrives.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** A finger pulling the table down from its top. */
    private static void pullDown(View layout) {
        // All four events share the down time t and move from y 200 to 1500, a long drag down that
        // the tests rely on to start a refresh. The idle at the end lets the refresh request and
        // its answer be handled.
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1500, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1500, 0));
        AppDriver.idle();
    }

    /** With three days, each day's cell sits right under its date. */
    @Test
    public void eachDaysCellSitsUnderItsDate() {
        // Extends the homework's end so the table has three day columns, as the wait below
        // expects.
        driver.server.store.find("shareAssignments", "s1").addProperty("endDateTime", "2024-03-03 20:00:00");
        CheckHomeworkNewActivity screen = openTable();
        RecyclerView titles = screen.findViewById(R.id.recy_rightitle);
        RecyclerView list = screen.findViewById(R.id.rv_rightcontent);
        // Three date titles and two student rows must be laid out before any positions can be
        // compared.
        AppDriver.waitUntil("the dates and the rows", () -> titles.getChildCount() == 3 && list.getChildCount() == 2);
        ViewGroup cells = list.getChildAt(0).findViewById(R.id.g1_row_cells);
        // For each day, the title and the first row's cell must start at the same x in the window
        // and have the same width; the message holds both values to show which column is off.
        for (int i = 0; i < 3; i++) {
            int[] title = new int[2];
            int[] cell = new int[2];
            titles.getChildAt(i).getLocationInWindow(title);
            cells.getChildAt(i).getLocationInWindow(cell);
            String where = "day " + i + ": title at " + title[0] + " w" + titles.getChildAt(i).getWidth()
                    + ", cell at " + cell[0] + " w" + cells.getChildAt(i).getWidth();
            assertEquals(where, title[0], cell[0]);
            assertEquals(where, titles.getChildAt(i).getWidth(), cells.getChildAt(i).getWidth());
        }
    }

    @Test
    public void teacherSeesEachStudentsDaysAndPullsInANewOne() {
        CheckHomeworkNewActivity screen = openTable();
        AppDriver.waitUntil("the students' rows", () -> rows(screen) == 2);
        View root = screen.getWindow().getDecorView();
        assertNotNull(AppDriver.findText(root, "序号"));
        assertNotNull(AppDriver.findText(root, "学员"));
        RecyclerView titles = screen.findViewById(R.id.recy_rightitle);
        // With the seed's end date the homework spans two days, so there are two date titles.
        assertEquals(2, titles.getAdapter().getItemCount());
        // Most done first; a day counts as done only with all its tasks done.
        assertEquals("1 小明 done -", row(screen, 0));
        assertEquals("2 小红 - -", row(screen, 1));

        // A student joins and finishes the first day while the table is open.
        JsonObject share = driver.server.store.find("shareAssignments", "s1");
        // Adds the new student to the share's members and gives them a clock-in for the first day
        // with doneCount equal to taskCount, so that day counts as done.
        share.getAsJsonArray("dorredexShareUsers").add(JsonParser.parseString("{\"user\":{\"userId\":\"m3\",\"nickname\":\"小刚\"}}"));
        driver.server.store.add("clockIns", JsonParser.parseString(
                "{\"shareAssignmentId\":\"s1\",\"userId\":\"m3\",\"date\":\"2024-03-01\",\"taskCount\":1,\"doneCount\":1}").getAsJsonObject());
        SmartRefreshLayout refresh = screen.findViewById(R.id.smart_refresh);
        pullDown(refresh);
        // With one day done, the new student sorts above the student with none; the ranks below
        // move to follow.
        AppDriver.waitUntil("the new student's row", () -> rows(screen) == 3);
        assertEquals("2 小刚 done -", row(screen, 1));
        assertEquals("3 小红 - -", row(screen, 2));
        // The layout is back in the None state, which shows the pull has ended.
        assertEquals(RefreshState.None, refresh.getState());

        // The homework deleted meanwhile: the error shows, the pull ends and the rows stay.
        driver.server.store.list("shareAssignments").remove(share);
        pullDown(refresh);
        // The server now has no such homework, so the refresh fails with an error toast.
        AppDriver.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("作业不存在"));
        // A failed refresh still ends the pull.
        assertEquals(RefreshState.None, refresh.getState());
        // The rows from the last successful load are kept: there are still three.
        assertEquals(3, rows(screen));
    }

    /** A homework of one day: its one date and each student's cell for it. */
    @Test
    public void aOneDayHomeworkShowsItsDay() {
        // Ends the homework on its first day, so there is a single date column and one cell per
        // row.
        driver.server.store.find("shareAssignments", "s1").addProperty("endDateTime", "2024-03-01 20:00:00");
        CheckHomeworkNewActivity screen = openTable();
        RecyclerView titles = screen.findViewById(R.id.recy_rightitle);
        AppDriver.waitUntil("the students' rows", () -> rows(screen) == 2 && titles.getChildCount() == 1);
        assertEquals("1 小明 done", row(screen, 0));
        assertEquals("2 小红 -", row(screen, 1));
    }
}
