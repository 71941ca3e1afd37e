/*
 * Robolectric tests for a class's shared homework list, opened from the main screen through the
 * class picker against a local server seeded from a group-homework fixture. Rows are located
 * through the PullToRefreshListView's adapter, which holds SShare items, and through the on-screen
 * row views, whose tags are ShareViewHolders. Each row's menu is a popup. Tests change stored
 * records before opening the screen, act through menus, dialogs and filters, then wait for the
 * store and the list to agree. One test counts event-bus subscriptions through reflection to check
 * that the list unregisters when destroyed.
 */
package dorredex.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quanevan.service.social.model.SShare;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import holder.ShareViewHolder;
import testsupport.AppDriver;

/** A class's shared homework, from the main screen: list, filter, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class GroupDorredexListTest {
    /**
     * Built fresh from the fixture before each test and stopped after it, so edits and deletes do
     * not carry over.
     */
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("group_homework.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Launcher → login → main screen → class homework → the class picked. */
    private GroupDorredexListActivity openFromMain() {
        // Logs in as a teacher and waits for the class picker to list the teacher's own class.
        // Another teacher's class must be absent, and tapping the class opens the list screen as
        // the picker's next activity.
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        GroupDorredexListActivity picker = AppDriver.openEntry(main, R.string.main_group_homework);
        View root = picker.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(root, "周六声乐班") != null);
        assertNull("another teacher's class", AppDriver.findText(root, "李老师的班"));
        AppDriver.clickText(root, "周六声乐班");
        return AppDriver.next(picker);
    }

    /**
     * Finds the pull-to-refresh widget in the screen's view tree and returns its inner ListView. A
     * screen without one throws a NullPointerException.
     */
    private static ListView list(GroupDorredexListActivity screen) {
        PullToRefreshListView view = findList(screen.getWindow().getDecorView());
        return view.getRefreshableView();
    }

    /**
     * Depth-first search that returns the first PullToRefreshListView found, or null.
     */
    private static PullToRefreshListView findList(View v) {
        if (v instanceof PullToRefreshListView) return (PullToRefreshListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                PullToRefreshListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The adapter can be null before the first load, which waitForRows allows for.
     */
    private static ListAdapter rows(GroupDorredexListActivity screen) {
        return list(screen).getAdapter();
    }

    private static void waitForRows(GroupDorredexListActivity screen, int count) {
        AppDriver.waitUntil(count + " rows", () -> rows(screen) != null && rows(screen).getCount() == count);
    }

    /**
     * Returns the adapter position of the first item with that title. A missing title fails with
     * an AssertionError.
     */
    private static int rowOf(GroupDorredexListActivity screen, String title) {
        for (int i = 0; i < rows(screen).getCount(); i++) {
            if (title.equals(((SShare) rows(screen).getItem(i)).title)) return i;
        }
        throw new AssertionError("no row " + title);
    }

    /** The row as shown in the list (the menu needs it on screen). */
    private static ShareViewHolder row(GroupDorredexListActivity screen, String title) {
        ListView list = list(screen);
        int position = rowOf(screen, title);
        AppDriver.idle();
        // Converts the adapter position into a child index by adding the header count and
        // subtracting the first visible position. For example, position 1 with one header and
        // first visible 0 gives child 2. An off-screen row yields null.
        View shown = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull("row shown: " + title, shown);
        return (ShareViewHolder) shown.getTag();
    }

    /**
     * Opens the row's menu and returns the newest popup's view.
     */
    private static View menu(GroupDorredexListActivity screen, String title) {
        row(screen, title).menuButton.performClick();
        AppDriver.idle();
        View menu = AppDriver.latestPopup();
        assertNotNull("the row's menu", menu);
        return menu;
    }

    @Test
    public void teacherListsEditsAndDeletesTheClassHomework() {
        // Stored while it ran; it has ended since.
        driver.server.store.find("shareAssignments", "s3").addProperty("dorredexStatus", "ongoing");
        GroupDorredexListActivity screen = openFromMain();
        waitForRows(screen, 2);
        assertEquals("进行中", row(screen, "视唱练耳").statusLabel.getText().toString());
        assertEquals("已过期", row(screen, "期末回课").statusLabel.getText().toString());

        View items = menu(screen, "视唱练耳");
        for (String item : new String[]{"查看/点评", "编辑", "预览", "删除", "分享打卡"}) {
            assertNotNull(item, AppDriver.findText(items, item));
        }
        AppDriver.clickText(items, "查看/点评");
        // Check/comment starts its screen at once. Preview and share-check-in start theirs only
        // after a load, so they are read through nextStarted.
        assertEquals(com.quanevan.tyty.inst.ui.group.homework.CheckHomeworkNewActivity.class.getName(), startedBy(screen));
        AppDriver.clickText(menu(screen, "视唱练耳"), "预览");
        assertEquals(com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity.class.getName(), nextStarted(screen));
        AppDriver.clickText(menu(screen, "视唱练耳"), "分享打卡");
        assertEquals(com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity.class.getName(), nextStarted(screen));

        AppDriver.clickText(menu(screen, "视唱练耳"), "编辑");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the edit dialog is the title field.
        EditText name = findEdit(edit.getWindow().getDecorView());
        name.setText("视唱练耳（二）");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new title must reach the server record first and then the list's items.
        AppDriver.waitUntil("the update", () -> "视唱练耳（二）".equals(driver.server.store.find("shareAssignments", "s1").get("title").getAsString()));
        AppDriver.waitUntil("the new title shown", () -> titleShown(screen, "视唱练耳（二）"));

        AppDriver.clickText(menu(screen, "期末回课"), "删除");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Only s3 is removed and the list drops to one row; s4, another class's homework, stays in
        // the store.
        AppDriver.waitUntil("the delete", () -> driver.server.store.find("shareAssignments", "s3") == null);
        waitForRows(screen, 1);
        assertNotNull("the other class's homework stays", driver.server.store.find("shareAssignments", "s4"));
    }

    @Test
    public void serialHomeworkIsEditedWithItsDays() {
        // s2 is marked as supporting late work; the serial button then opens a second list screen
        // with its single row.
        driver.server.store.find("shareAssignments", "s2").addProperty("hasSupportLateTask", true);
        GroupDorredexListActivity screen = openFromMain();
        waitForRows(screen, 2);
        AppDriver.clickText(screen.getWindow().getDecorView(), screen.getString(R.string.group_homework_serial));
        GroupDorredexListActivity serialList = AppDriver.next(screen);
        waitForRows(serialList, 1);
        AppDriver.clickText(menu(serialList, "二十一天打卡"), "编辑");
        // The serial edit arrives as a dialog of its own type, so the test waits for it rather
        // than reading the latest dialog at once.
        AppDriver.waitUntil("the serial dialog", () -> ShadowDialog.getLatestDialog() instanceof dialogs.SkinManager);
        Dialog serial = ShadowDialog.getLatestDialog();
        assertEquals("its day, shown only: the update takes none", false, AppDriver.findText(serial.getWindow().getDecorView(), "21").isEnabled());
        findEdit(serial.getWindow().getDecorView()).setText("二十一天打卡·春");
        AppDriver.clickText(serial.getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the serial update", () -> "二十一天打卡·春".equals(driver.server.store.find("shareAssignments", "s2").get("title").getAsString()));

    }

    @Test
    public void statusFilterAndADeleteOfHomeworkGoneMeanwhile() {
        GroupDorredexListActivity screen = openFromMain();
        waitForRows(screen, 2);
        // Opens the status filter popup and keeps only expired homework, which leaves one row.
        AppDriver.clickText(screen.getWindow().getDecorView(), "状态");
        AppDriver.clickText(AppDriver.latestPopup(), "已过期");
        waitForRows(screen, 1);
        assertEquals("期末回课", ((SShare) rows(screen).getItem(0)).title);

        // Deleted on another device while the list shows it: the server's error, nothing saved.
        driver.server.store.list("shareAssignments").remove(driver.server.store.find("shareAssignments", "s3"));
        AppDriver.clickText(menu(screen, "期末回课"), "删除");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("布置的作业不存在"));
        assertEquals(1, rows(screen).getCount());
        assertEquals(3, driver.server.store.list("shareAssignments").size());
    }

    private static String startedBy(GroupDorredexListActivity screen) {
        // Consumes the next started intent and returns its class name, or null when nothing was
        // started.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The screen started next, once the preview's day has loaded. */
    private static String nextStarted(GroupDorredexListActivity screen) {
        // A one-element array lets the lambda hand back the name, since captured locals must be
        // effectively final.
        String[] name = new String[1];
        AppDriver.waitUntil("the next screen", () -> (name[0] = startedBy(screen)) != null);
        return name[0];
    }

    /**
     * Checks the adapter's items, not the views, so a row that is scrolled away still counts.
     */
    private static boolean titleShown(GroupDorredexListActivity screen, String title) {
        for (int i = 0; i < rows(screen).getCount(); i++) {
            if (title.equals(((SShare) rows(screen).getItem(i)).title)) return true;
        }
        return false;
    }

    /**
     * Depth-first search that returns the first EditText found, or null.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A student's homework in his class: its tasks of today, opened to be done. */
    @Test
    public void aStudentOpensHisHomeworkToDoIt() {
        // Gson's JsonParser.parseString is lenient, which accepts the unquoted keys and
        // single-quoted strings. Every object of each top-level array is then added to the store
        // under that array's name.
        com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString("{accounts:[{id:'u9', username:'xiaoming',"
                + " password:'abc123', nickname:'小明', role:'groupMember', endDate:'2099-12-31 23:59:59', courses:[{instId:'10001',"
                + " title:'声乐', serverId:'s1'}]}], dorredexes:[{id:'d1', title:'视唱练耳', dorredexType:'plan',"
                + " taskSettings:[{id:'t1', taskType:'custom', taskTitle:'唱音阶'}]}]}").getAsJsonObject();
        for (String name : data.keySet()) {
            for (com.google.gson.JsonElement e : data.getAsJsonArray(name)) driver.server.store.add(name, e.getAsJsonObject());
        }
        // The student account becomes manager of g1, and s1 is linked to the added homework with
        // its single task.
        driver.server.store.find("groups", "g1").addProperty("managerId", "u9");
        driver.server.store.find("shareAssignments", "s1").addProperty("dorredexId", "d1");
        MainActivity main = AppDriver.login("xiaoming", "abc123");
        GroupDorredexListActivity picker = AppDriver.openEntry(main, R.string.main_group_homework);
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(picker.getWindow().getDecorView(), "周六声乐班") != null);
        AppDriver.clickText(picker.getWindow().getDecorView(), "周六声乐班");
        GroupDorredexListActivity screen = AppDriver.next(picker);
        waitForRows(screen, 2);
        // The row's check button starts the doing screen. Its intent is waited for and then built
        // as a real activity so its content can load.
        row(screen, "视唱练耳").checkButton.performClick();
        com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity doing = AppDriver.start(
                com.quanevan.tyty.inst.ui.homework.PreviewAndDoTaskActivity.class, AppDriver.waitForScreen(screen));
        AppDriver.waitUntil("today's task", () -> AppDriver.findText(doing.getWindow().getDecorView(), "唱音阶") != null);
        assertNotNull(AppDriver.findText(doing.getWindow().getDecorView(), "做作业"));
    }

    /** An edit that leaves the late-work box alone keeps the homework's late work open. */
    @Test
    public void anEditKeepsLateWorkOpen() {
        driver.server.store.find("shareAssignments", "s1").addProperty("hasSupportLateTask", true);
        GroupDorredexListActivity screen = openFromMain();
        waitForRows(screen, 2);
        AppDriver.clickText(menu(screen, "视唱练耳"), "编辑");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(edit.getWindow().getDecorView()).setText("视唱练耳（二）");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the update", () -> "视唱练耳（二）".equals(driver.server.store.find("shareAssignments", "s1").get("title").getAsString()));
        // The late-work flag set before the edit must still be true on the stored record after the
        // title change.
        assertTrue(driver.server.store.find("shareAssignments", "s1").get("hasSupportLateTask").getAsBoolean());
    }

    /** The app's listeners of an event (its bus's subscriptions). */
    private static int listeners(int eventId) throws ReflectiveOperationException {
        // Reads the private subscriptions list of the app's event bus and each subscription's
        // eventId through reflection, then counts those matching. Renaming either field makes
        // getDeclaredField throw.
        java.lang.reflect.Field all = events.EventBus.class.getDeclaredField("subscriptions");
        java.lang.reflect.Field id = events.Subscription.class.getDeclaredField("eventId");
        all.setAccessible(true);
        id.setAccessible(true);
        int count = 0;
        for (Object s : (java.util.List<?>) all.get(com.quanevan.tyty.common.app.AppContext.core.eventBus)) {
            if (id.getInt(s) == eventId) count++;
        }
        return count;
    }

    /** A closed list stops listening for the homework refresh (event 33). */
    @Test
    public void aClosedListStopsListeningForRefreshes() throws Exception {
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        GroupDorredexListActivity picker = AppDriver.openEntry(main, R.string.main_group_homework);
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(picker.getWindow().getDecorView(), "周六声乐班") != null);
        // Counted while only the picker is open, so the difference comes from the list alone.
        int before = listeners(33);
        AppDriver.clickText(picker.getWindow().getDecorView(), "周六声乐班");
        // The list is built from the picker's intent and set up through create, start and resume.
        // That should add one subscription, and pause, stop and destroy should remove it again.
        org.robolectric.android.controller.ActivityController<GroupDorredexListActivity> list =
                org.robolectric.Robolectric.buildActivity(GroupDorredexListActivity.class, AppDriver.waitForScreen(picker)).setup();
        waitForRows(list.get(), 2);
        assertEquals(before + 1, listeners(33));
        list.pause().stop().destroy();
        assertEquals(before, listeners(33));
    }
}
