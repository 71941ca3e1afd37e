/*
 * Drives a class's share page from the main screen over select_sharepick.json. The tests cover
 * which shares are listed, adding a book, opening a lesson or a book as a story, single and bulk
 * delete, the send question, another teacher's class, and sorting a courseware collection. The
 * screen field is set by openClass and read by later steps, so every test calls openClass first.
 * The helpers find a row's CellHolder by walking up from its text, answer a dialog once its
 * message shows, and read the grid's titles by building each cell through the adapter. Outcomes
 * are checked in the fake server's groupShares and coursewares.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.CoursewareCollectContentActivity;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.group.ClassPagesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.cell.CellHolder;
import testsupport.AppDriver;

/** A class's books on the share picker: listed, added, opened, deleted one or several at a time. */
@RunWith(RobolectricTestRunner.class)
public class SharePickerTest {
    private AppDriver driver;
    private MainActivity main;
    /**
     * Set by openClass; pickBook, shadowOf and the start checks all read it.
     */
    private ClassPagesActivity screen;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_sharepick.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The main screen's entry, then the class. */
    private View openClass(String title) {
        screen = AppDriver.openEntry(main, R.string.main_class_shares);
        View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(decor, title) != null);
        View row = AppDriver.findText(decor, title);
        // The class row's parent is the AdapterView, and the row is clicked there at its own
        // position so the list's item listener runs.
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppDriver.idle();
        return decor;
    }

    private static CellHolder row(View decor, String title) {
        View v = AppDriver.findText(decor, title);
        // Walks up from the text to the first ancestor tagged with a CellHolder. If no ancestor
        // has one, the walk ends in an exception.
        while (!(v.getTag() instanceof CellHolder)) {
            v = (View) v.getParent();
        }
        return (CellHolder) v.getTag();
    }

    /** Taps the button of the dialog that shows the text. */
    private static void answer(String text, String button) {
        // Waits until a showing dialog contains the message, then taps the button in that same
        // dialog.
        AppDriver.waitUntil(text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button);
    }

    private boolean stored(String shareId) {
        // True while any groupShares row still has the shareId.
        return !driver.server.store.where("groupShares", "shareId", shareId).isEmpty();
    }

    @Test
    public void listsAddsOpensAndDeletesTheClassBooks() {
        View decor = openClass("一年级一班");
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor, "新概念英语") != null);
        assertNotNull(AppDriver.findText(decor, "Lesson One"));
        assertNotNull(AppDriver.findText(decor, "剑桥英语"));
        // 儿歌音频 and 二班教材 are shares that class one does not list.
        assertNull(AppDriver.findText(decor, "儿歌音频"));
        assertNull(AppDriver.findText(decor, "二班教材"));

        // Adding: one of my books, shared to the class.
        decor.findViewById(R.id.e4_bottom_button).performClick();
        // The book picked here is shared to the class, so it appears in the list and in
        // groupShares as m4 for g1.
        AppDriver.pickBook(screen, "自编教材");
        AppDriver.waitUntil("the added book", () -> AppDriver.findText(decor, "自编教材") != null);
        assertEquals("g1", driver.server.store.where("groupShares", "mediaId", "m4").get(0).get("groupId").getAsString());

        // Opening a lesson: it plays as a story.
        driver.server.store.find("lessons", "l1").addProperty("audioUrl", driver.serverUrl + "/files/a1");
        // l1 was given an audioUrl just before, and tapping the lesson then starts StoryActivity.
        AppDriver.clickText(decor, "Lesson One");
        AppDriver.waitUntil("the lesson", () -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(story.StoryActivity.class.getName(), opened.getComponent().getClassName());
        // The share extra is read as text and searched for the JSON pair contentId l1.
        assertTrue(String.valueOf(opened.getExtras().get(story.StoryActivity.EXTRA_SHARE)).contains("\"contentId\":\"l1\""));

        // Opening the whole book: its lessons, and the one picked plays.
        AppDriver.clickText(decor, "新概念英语");
        AppDriver.waitUntil("the book's lessons", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Lesson One") != null);
        // Opening the book shows its lessons in a list dialog, and picking one starts the story as
        // the lesson row did.
        SelectLessonsTest.pickItem((AlertDialog) ShadowDialog.getLatestDialog(), "Lesson One");
        AppDriver.waitUntil("the lesson", () -> org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        opened = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(story.StoryActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(String.valueOf(opened.getExtras().get(story.StoryActivity.EXTRA_SHARE)).contains("\"contentId\":\"l1\""));

        // Deleting one: asked first.
        row(decor, "新概念英语").deleteButton.performClick();
        // 新概念英语 is share s1, and deleting it leaves s2, the Lesson One share, in place.
        answer("确定删除“新概念英语”吗？", main.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the book gone", () -> AppDriver.findText(decor, "新概念英语") == null);
        assertTrue(!stored("s1") && stored("s2"));
    }

    @Test
    public void sendAsksToUseAndBulkDeleteTellsOfAFailure() {
        View decor = openClass("一年级一班");
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor, "剑桥英语") != null);

        // The send button asks whether to use the share; it deletes nothing.
        row(decor, "剑桥英语").sendButton.performClick();
        // s4 is checked below to show that the send question, answered button_q_xiao, deleted
        // nothing.
        answer("选用“剑桥英语”？", main.getString(R.string.button_q_xiao));
        assertTrue(stored("s4"));

        // In delete mode, confirming with nothing ticked only shows a toast.
        AppDriver.clickText(decor, main.getString(R.string.share_pick_delete));
        decor.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先选择教材", ShadowToast.getTextOfLatestToast());

        // In delete mode these taps tick 新概念英语 (s1) and 剑桥英语 (s4).
        AppDriver.clickText(decor, "新概念英语");
        AppDriver.clickText(decor, "剑桥英语");
        // One of them is taken out meanwhile: the rest still goes, and the end tells of the failure.
        driver.server.store.list("groupShares").remove(driver.server.store.where("groupShares", "shareId", "s4").get(0));
        // s4 was removed from the store just before, so its delete fails while s1's goes through,
        // and the summary toast tells of the partial failure.
        decor.findViewById(R.id.btn_confirm).performClick();
        answer("确定删除所选内容吗？", main.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the summary", () -> "部分内容删除失败".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitUntil("the list", () -> AppDriver.findText(decor, "新概念英语") == null);
        // s1 is gone; s2 (Lesson One) and s3 were never ticked and remain.
        assertTrue(!stored("s1") && stored("s2") && stored("s3"));
        assertNotNull(AppDriver.findText(decor, "Lesson One"));
    }

    @Test
    public void anotherTeachersClassIsOnlyShown() {
        View decor = openClass("二年级二班");
        AppDriver.waitUntil("the book", () -> AppDriver.findText(decor, "二班教材") != null);
        AppDriver.clickText(decor, main.getString(R.string.share_pick_delete));
        AppDriver.clickText(decor, "二班教材");
        // A share uploaded by another teacher cannot be ticked. The tap shows a toast, confirm
        // then finds nothing selected, and s5 stays.
        assertEquals("只能删除自己上传的内容", ShadowToast.getTextOfLatestToast());
        decor.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请先选择教材", ShadowToast.getTextOfLatestToast());
        assertTrue(stored("s5"));
    }

    /** The titles of the grid of this screen, in order. */
    private static java.util.List<String> titles(android.app.Activity screen) {
        java.util.List<String> titles = new java.util.ArrayList<>();
        android.widget.GridView grid = grid(screen.getWindow().getDecorView());
        // A missing grid yields an empty list, so a caller's wait keeps polling until the grid
        // exists. Each cell is built fresh through getView with no view to reuse, and read through
        // its PaperCellHolder tag.
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((cells.PaperCellHolder) grid.getAdapter().getView(i, null, grid).getTag()).titleView.getText()));
        }
        return titles;
    }

    /**
     * Depth-first search that returns the first GridView found under v, or null.
     */
    private static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) {
            return (android.widget.GridView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.GridView found = grid(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the grid cell of this title, then types the number into the dialog it asks with. */
    private static void sortTo(android.app.Activity screen, String title, String number) {
        android.widget.GridView grid = grid(screen.getWindow().getDecorView());
        int i = titles(screen).indexOf(title);
        // The cell view is built again for the click, with its index as both position and id.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        AppDriver.idle();
        // The click asks for a number in a dialog; the number is typed into it and 确定 is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.typeInto(dialog.getWindow().getDecorView(), number);
        AppDriver.clickText(dialog.getWindow().getDecorView(), "确定");
    }

    @Test
    public void aCoursewareCollectionOpensWithItsItemsAndSortsThem() {
        View decor = openClass("一年级一班");
        AppDriver.waitUntil("the collection", () -> AppDriver.findText(decor, "钢琴合集") != null);
        AppDriver.clickText(decor, "钢琴合集");
        org.robolectric.shadows.ShadowActivity.IntentForResult request;
        // Other activities can be started before the collection screen, so started requests are
        // taken until one names CoursewareCollectContentActivity.
        do {
            request = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        } while (!CoursewareCollectContentActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        // The collection screen is started by hand from the request's intent.
        CoursewareCollectContentActivity collect = AppDriver.start(CoursewareCollectContentActivity.class, request.intent);
        AppDriver.waitUntil("its items", () -> titles(collect).equals(java.util.List.of("练习一", "练习二")));
        // Sorting: a number that is no number is refused; then 练习一 goes third.
        AppDriver.clickText(collect.getWindow().getDecorView(), main.getString(R.string.button_p_xu));
        // Text that is not a number is refused with a toast and the order stays the same.
        sortTo(collect, "练习一", "abc");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        // With two items, 3 puts 练习一 after 练习二, and the store records sortWeight 3 on c1, the 练习一
        // courseware.
        sortTo(collect, "练习一", "3");
        AppDriver.waitUntil("the new order", () -> titles(collect).equals(java.util.List.of("练习二", "练习一")));
        assertEquals("3", driver.server.store.where("coursewares", "contentId", "c1").get(0).get("sortWeight").getAsString());
    }

    /** After a bulk delete with a failure, the next one that all goes tells of its success. */
    @Test
    public void aLaterBulkDeleteTellsOfItsOwnSuccess() {
        View decor = openClass("一年级一班");
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor, "剑桥英语") != null);
        AppDriver.clickText(decor, main.getString(R.string.share_pick_delete));
        AppDriver.clickText(decor, "剑桥英语");
        // Removing s4 from the store makes this first bulk delete fail, so it ends with the
        // failure summary.
        driver.server.store.list("groupShares").remove(driver.server.store.where("groupShares", "shareId", "s4").get(0));
        decor.findViewById(R.id.btn_confirm).performClick();
        answer("确定删除所选内容吗？", main.getString(R.string.button_q_ding));
        AppDriver.waitUntil("the summary", () -> "部分内容删除失败".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitUntil("the list", () -> AppDriver.findText(decor, "剑桥英语") == null);

        AppDriver.clickText(decor, main.getString(R.string.share_pick_delete));
        AppDriver.clickText(decor, "Lesson One");
        decor.findViewById(R.id.btn_confirm).performClick();
        answer("确定删除所选内容吗？", main.getString(R.string.button_q_ding));
        // This second delete removes s2 without failing, and it must report 删除成功 on its own
        // instead of repeating the earlier failure.
        AppDriver.waitUntil("the summary", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!stored("s2"));
    }
}
