/*
 * Robolectric tests that drive the music-score grid, its folders, the class score screens and the
 * content manager through the UI and check the records in the server store. Each test gets a fresh
 * AppDriver seeded from courseware_music.json, which is stopped afterwards, so store changes never
 * carry over. grid() finds the grid on top by visibility; titles(), sortShown() and tap() build
 * cells through the adapter and read them from their PaperCellHolder tag. Mode buttons (sort,
 * delete, share, to-category) are pressed before the cell taps they change. A test that logs in as
 * someone else must do so before open(), which reuses main.
 */
package com.quanevan.tyty.inst.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;
import com.quanevan.tyty.inst.ui.mine.SchoolMusicActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cells.PaperCellHolder;
import testsupport.AppDriver;

/** The music-score grid (曲谱库) and a courseware folder opened from it. */
@RunWith(RobolectricTestRunner.class)
public class MusicScoreGridTest {
    /**
     * Created in setUp for every test; its server store is what the assertions read.
     */
    private AppDriver driver;
    /**
     * Stays null until a login. open() logs in as the teacher only when it is null, so an earlier
     * student login is kept.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Loading the seed again for each test keeps each test's sorts, deletes and shares to
        // itself.
        driver = new AppDriver(AppDriver.seed("courseware_music.json"));
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** 曲谱库, then 学校曲谱 (0) or 我的上传 (1); returns once the grid shows this title. */
    private SchoolMusicActivity open(int which, String shown) {
        // Logs in lazily, and only once per test.
        if (main == null) {
            main = AppDriver.login("wanglaoshi", "abc123");
        }
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_music_scores));
        // The entry shows a list dialog: item 0 is the school's scores and item 1 is the teacher's
        // own uploads.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
        SchoolMusicActivity music = AppDriver.next(main);
        // The grid loads asynchronously, so the wait is on a title known to be in it.
        AppDriver.waitUntil("the grid", () -> titles(music).contains(shown));
        return music;
    }

    /** The grid shown on top (the scores, or the folder opened over them). */
    private static GridView grid(android.app.Activity music) {
        // Walks the whole decor view. isShown is false for a grid that is hidden or has a hidden
        // ancestor, so the first shown grid in depth-first order is the one on top. Returns null
        // when none is shown.
        List<GridView> grids = new ArrayList<>();
        collect(music.getWindow().getDecorView(), grids);
        for (GridView g : grids) {
            if (g.isShown()) {
                return g;
            }
        }
        return null;
    }

    /**
     * Does not look inside a GridView, so nested grids are not collected.
     */
    private static void collect(View v, List<GridView> found) {
        if (v instanceof GridView) {
            found.add((GridView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** The titles the grid's cells show, in order. */
    private static List<String> titles(android.app.Activity music) {
        GridView g = grid(music);
        List<String> titles = new ArrayList<>();
        // The g != null guard gives an empty list while no grid is shown. Each cell is built fresh
        // from the adapter, so off-screen items count too.
        for (int i = 0; g != null && i < g.getAdapter().getCount(); i++) {
            View cell = g.getAdapter().getView(i, null, g);
            titles.add(String.valueOf(((PaperCellHolder) cell.getTag()).titleView.getText()));
        }
        return titles;
    }

    /** What the cell of this title shows as its sort number. */
    private static String sortShown(android.app.Activity music, String title) {
        GridView g = grid(music);
        // Returns null when no cell has this title.
        int i = titles(music).indexOf(title);
        if (i < 0) {
            return null;
        }
        return String.valueOf(((PaperCellHolder) g.getAdapter().getView(i, null, g).getTag()).sortView.getText());
    }

    private static void tap(android.app.Activity music, String title) {
        GridView g = grid(music);
        int i = titles(music).indexOf(title);
        // Fails with the title in the message if the cell is not shown.
        assertTrue(title + " shown", i >= 0);
        // Passes the position as both position and id with a freshly built view, so the grid's
        // item listener runs as if the cell had been tapped.
        g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
        AppDriver.idle();
    }

    private static void button(android.app.Activity music, int text) {
        // Finds the button by its text rather than by id.
        AppDriver.clickText(music.getWindow().getDecorView(), music.getString(text));
    }

    /** Types into the input dialog shown last and confirms it. */
    private static void enter(String text) {
        // This must be the input dialog that the preceding tap opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppDriver.typeInto(dialog.getWindow().getDecorView(), text);
        AppDriver.clickText(dialog.getWindow().getDecorView(), "确定");
    }

    /** The hint of the first text box under root. */
    private static CharSequence hint(View root) {
        if (root instanceof android.widget.EditText) {
            return ((android.widget.EditText) root).getHint();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CharSequence found = hint(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private JsonObject stored(String collection, String contentId) {
        // Returns the first record whose contentId matches, or null, which is also what a deleted
        // record gives.
        List<JsonObject> found = driver.server.store.where(collection, "contentId", contentId);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void schoolScoresAreSortedAndAFolderOpensAndSortsItsItems() {
        SchoolMusicActivity music = open(0, "欢乐颂");
        // This order is the order the server delivers.
        assertEquals(List.of("小星星", "欢乐颂", "钢琴曲集"), titles(music));

        // Sort: a number that is no number is refused; then 欢乐颂 becomes the 5th.
        button(music, R.string.button_p_xu);
        tap(music, "欢乐颂");
        // A non-number is refused with a toast, and the dialog flow starts again from a tap.
        enter("abc");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        tap(music, "欢乐颂");
        // Surrounding spaces are accepted: the stored value is "5".
        enter(" 5 ");
        AppDriver.waitUntil("the new number", () -> "5".equals(sortShown(music, "欢乐颂")));
        // School scores keep their number in the papers collection.
        assertEquals("5", stored("papers", "m2").get("sortWeight").getAsString());
        // Sort mode is left so the next tap on the folder opens it.
        button(music, R.string.button_q_xiao);

        // The folder opens over the grid with its own items; sorting there asks with the item's
        // number and puts 练习二 first.
        tap(music, "钢琴曲集");
        AppDriver.waitUntil("the folder", () -> titles(music).contains("练习一"));
        assertEquals(List.of("练习一", "练习二"), titles(music));
        button(music, R.string.button_p_xu);
        tap(music, "练习二");
        // The hint shows the item's current number, here 2.
        assertEquals("当前序号为2，请输入新的序号", String.valueOf(hint(ShadowDialog.getLatestDialog().getWindow().getDecorView())));
        // Zero is refused like a non-number.
        enter("0");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        tap(music, "练习一");
        // 练习一 gets 3, higher than 练习二's 2, and moves to the end: the grid orders items by
        // ascending number.
        enter("3");
        AppDriver.waitUntil("the new order", () -> titles(music).equals(List.of("练习二", "练习一")));
        // Folder items keep their number in coursewares, not in papers.
        assertEquals("3", stored("coursewares", "c1").get("sortWeight").getAsString());
    }

    /** Picks the item of this title in the menu shown last. */
    private static void menuItem(String title) {
        // Calls the menu's click listener directly with the matching item. It throws when no item
        // has the title.
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares the menu item's CharSequence title with the String.
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Confirms the message dialog shown last. */
    private static void confirm() {
        // Clicks the positive button of the AlertDialog shown last.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /** Waits for the list dialog (categories, share targets) and picks the item at index. */
    private static void pickFromList(int index) {
        // The list is filled from the server, so the wait covers a dialog that is not yet an
        // AlertDialog, not showing, or has no list view.
        AppDriver.waitUntil("a list to pick from", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        AppDriver.idle();
    }

    /**
     * Collects the mediaId of each shared item sent to this destination, in store order.
     */
    private List<String> sharedTo(String destId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject s : driver.server.store.where("sharedItems", "destId", destId)) {
            ids.add(s.get("mediaId").getAsString());
        }
        return ids;
    }

    @Test
    public void myUploadsAreDeletedAndSentToACategory() {
        SchoolMusicActivity music = open(1, "摇篮曲");
        assertEquals(List.of("我的练习曲", "摇篮曲", "我的曲集"), titles(music));

        // In delete mode a tap asks for confirmation, and only the confirm deletes.
        button(music, R.string.button_s_chu);
        tap(music, "摇篮曲");
        confirm();
        AppDriver.waitUntil("the grid without it", () -> titles(music).equals(List.of("我的练习曲", "我的曲集")));
        // The deleted upload m4 is gone from the store as well.
        assertEquals(null, stored("papers", "m4"));

        // Sharing with nothing picked only says so.
        button(music, R.string.button_f_xiang);
        button(music, R.string.button_w_cheng);
        // With nothing selected, button_w_cheng only shows this toast and opens no list.
        assertEquals("请先选择内容", ShadowToast.getTextOfLatestToast());
        tap(music, "我的练习曲");
        button(music, R.string.button_w_cheng);
        // Item 1 of the share list sends to destination 10001.
        pickFromList(1);
        AppDriver.waitUntil("the share to the school", () -> !sharedTo("10001").isEmpty());
        assertEquals(List.of("m3"), sharedTo("10001"));
        // Share mode is left before to-category mode is entered.
        button(music, R.string.button_q_xiao);

        button(music, R.string.courseware_to_category);
        tap(music, "我的练习曲");
        button(music, R.string.button_w_cheng);
        // Item 0 of the category list is cat1.
        pickFromList(0);
        AppDriver.waitUntil("the share", () -> !sharedTo("cat1").isEmpty());
        assertEquals(List.of("m3"), sharedTo("cat1"));
    }

    /** The cell's menu, then 练习 (button_f_xiang): the screen it opens. */
    private static android.content.Intent practise(SchoolMusicActivity music, String title) {
        GridView g = grid(music);
        // getChildAt indexes only the visible children, so the item's position is shifted by the
        // first visible position.
        View cell = g.getChildAt(titles(music).indexOf(title) - g.getFirstVisiblePosition());
        ((PaperCellHolder) cell.getTag()).menuButton.performClick();
        menuItem(music.getString(R.string.button_f_xiang));
        // Returns the intent of the screen the menu item started.
        return AppDriver.waitForScreen(music);
    }

    /** A score's work shows in its review; 点评 with a photo makes a new work in the editor. */
    @Test
    public void theReviewShowsTheWorkAndAPhotoEvaluatesIt() {
        SchoolMusicActivity music = open(0, "小星星");
        CustomeHomeworkReviewActivity review = AppDriver.start(CustomeHomeworkReviewActivity.class, practise(music, "小星星"));
        // The work is a video with an empty page list: one page, with its play button.
        AppDriver.waitUntil("the work's pages", () -> "1/1".contentEquals(((TextView) review.findViewById(R.id.work_review_page)).getText()));
        assertEquals(View.VISIBLE, review.findViewById(R.id.edit_content_item_video_play).getVisibility());

        AppDriver.clickText(review.getWindow().getDecorView(), review.getString(R.string.description_d_ping));
        Dialog evaluate = ShadowDialog.getLatestDialog();
        // In this evaluate dialog the audio option is hidden, so only the photo path is tested.
        assertEquals(View.GONE, evaluate.findViewById(R.id.select_media_audio_container).getVisibility());
        evaluate.findViewById(R.id.select_media_image_container).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(review).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries an 8x8 bitmap under "data", where the review screen takes the
        // photo from.
        shadowOf(review).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("data", android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)));
        // The editor starts with the photo as the new work's content.
        CreateAgcActivity editor = AppDriver.start(CreateAgcActivity.class, AppDriver.waitForScreen(review));
        AppDriver.clickText(editor.getWindow().getDecorView(), "保存");
        AppDriver.typeInto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "点评一");
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.waitUntil("the save", editor::isFinishing);
        // Exactly one work has this title, and its first page's first item was uploaded to the
        // test server.
        List<JsonObject> saved = driver.server.store.where("agcs", "title", "点评一");
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject()
                .get("contentUrl").getAsString().startsWith(driver.serverUrl));
    }

    /** The group row tapped on the courseware picker opens the group's picker, where the row is tapped (and confirmed when multiple); its answer goes back. */
    private static android.app.Activity pickInGroup(android.app.Activity groups, String group, String item) {
        // Taps the group row, then opens the queued picker with AppDriver.next, taps the item,
        // confirms if the picker is still open, and hands the picker's result back to the groups
        // screen. Returns that screen so its own result can be checked.
        AppDriver.waitUntil("the groups", () -> AppDriver.findText(groups.getWindow().getDecorView(), group) != null);
        com.quanevan.tyty.inst.select.SelectCourseTest.clickRow(groups.getWindow().getDecorView(), group);
        // Peek, not get, leaves the started intent in place for AppDriver.next to find.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(groups).peekNextStartedActivityForResult();
        com.quanevan.tyty.inst.ui.select.media.SelectMyAgcActivity mine = AppDriver.next(groups);
        AppDriver.waitUntil("the group's items", () -> AppDriver.findText(mine.getWindow().getDecorView(), item) != null);
        com.quanevan.tyty.inst.select.SelectCourseTest.clickRow(mine.getWindow().getDecorView(), item);
        // A single pick finishes the picker at once; a multiple picker waits for its confirm
        // button.
        if (!mine.isFinishing()) {
            AppDriver.clickText(mine.getWindow().getDecorView(), mine.getString(R.string.button_q_ding));
        }
        // The picker's result code and intent are passed back by hand, so the groups screen's
        // result handling runs.
        shadowOf(groups).receiveResult(request.intent, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        AppDriver.idle();
        return groups;
    }

    /**
     * A score sent to a class goes as a pick of the class's courseware picker (SelectAgcMusicCourse); a score of a
     * group is picked for background music (SelectAgcToBgm); a courseware of a group goes to the school's store
     * (SelectAgc2CoursewareStore), each group picked in (SelectAgcCourseware).
     */
    @Test
    public void coursewaresGoToAClassToBackgroundMusicAndToTheStore() {
        SchoolMusicActivity music = open(1, "我的练习曲");
        button(music, R.string.button_f_xiang);
        tap(music, "我的练习曲");
        // Both uploads are selected before the share.
        tap(music, "摇篮曲");
        button(music, R.string.button_w_cheng);
        pickFromList(0);
        // Two list dialogs follow in turn: item 0 in the first and item 1 in the second.
        pickFromList(1);
        // Each pick is shared once.
        AppDriver.waitUntil("the shares", () -> driver.server.store.where("groupShares", "groupId", "g2").size() == 2);
        // Lets the success toast that follows the shares be posted before it is read.
        AppDriver.idle();
        List<String> shared = new ArrayList<>();
        for (JsonObject s : driver.server.store.where("groupShares", "groupId", "g2")) {
            shared.add(s.get("mediaId").getAsString());
        }
        // The two picks go to the server at once: either may be stored first.
        java.util.Collections.sort(shared);
        assertEquals(List.of("m3", "m4"), shared);
        assertEquals(music.getString(R.string.message_tst_add_success), ShadowToast.getTextOfLatestToast());

        android.app.Activity bgm = pickInGroup(AppDriver.openEntry(main, R.string.main_bgm), "我的曲集", "我的练习");
        // The background-music picker ends with result code 1001.
        assertEquals(1001, shadowOf(bgm).getResultCode());
        // The result carries the picked courseware c3 as the first entry of its paper list.
        assertEquals("c3", com.quanevan.tyty.common.tools.CommonUtils.getParameter(shadowOf(bgm).getResultIntent(),
                com.quanevan.tyty.inst.ui.select.media.SelectAgcToBgm.Parameter.class).mPaperList.get(0).contentId);

        // The store's group row is found by its full label, including its leading box sign.
        android.app.Activity store = pickInGroup(AppDriver.openEntry(main, R.string.main_courseware_store), "☐ 我的课件组", "我的课件一");
        // The store picker finishes after sharing.
        AppDriver.waitUntil("the store's share", () -> store.isFinishing());
        // The store share is recorded with destination "0".
        assertEquals(List.of("c4"), sharedTo("0"));
    }

    @Test
    public void practiseOpensTheReviewOrTheEditorAndCreateGoesThroughADrawing() {
        SchoolMusicActivity music = open(0, "小星星");
        // A score without a work yet (one with a work opens its review: see the test below).
        assertEquals("com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity", practise(music, "欢乐颂").getComponent().getClassName());

        // 新建: a drawing, then the editor with it.
        button(music, R.string.courseware_create);
        // The description_h_ban option of the create dialog starts the drawing board for a result.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), music.getString(R.string.description_h_ban));
        org.robolectric.shadows.ShadowActivity.IntentForResult board = shadowOf(music).getNextStartedActivityForResult();
        assertEquals("com.quanevan.tyty.inst.ui.brushes.DrawingBoardActivity", board.intent.getComponent().getClassName());
        // The board's result is JSON with an imagePath, under the drawing_result extra.
        JsonObject drawing = new JsonObject();
        drawing.addProperty("imagePath", "/tmp/drawing.png");
        shadowOf(music).receiveResult(board.intent, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("drawing_result", drawing.toString()));
        // Receiving that result starts the editor.
        assertEquals("com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity",
                AppDriver.waitForScreen(music).getComponent().getClassName());
    }

    @Test
    public void aFoldersItemsAreSentToACategoryButOnlyTheirOwnerDeletesThem() {
        SchoolMusicActivity music = open(0, "钢琴曲集");
        tap(music, "钢琴曲集");
        AppDriver.waitUntil("the folder", () -> titles(music).contains("练习一"));

        button(music, R.string.button_s_chu);
        tap(music, "练习一");
        // The server refuses to delete a courseware the teacher did not upload, and the reason is
        // shown after "删除失败：".
        confirm();
        AppDriver.waitUntil("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("只能删除自己上传的内容"));
        assertEquals("删除失败：只能删除自己上传的内容", ShadowToast.getTextOfLatestToast());
        // The refused item is still in the store.
        assertNotNull(stored("coursewares", "c1"));
        // The folder is loaded again after the refusal and still holds both items.
        AppDriver.waitUntil("the folder reloaded", () -> titles(music).size() == 2);

        button(music, R.string.courseware_to_category);
        tap(music, "练习二");
        button(music, R.string.button_w_cheng);
        pickFromList(0);
        AppDriver.waitUntil("the share", () -> !sharedTo("cat1").isEmpty());
        assertEquals(List.of("c2"), sharedTo("cat1"));
        // Sending to a category leaves the folder's items in place.
        assertEquals(2, titles(music).size());
    }

    /** A share to a category that the server refuses is told as failed. */
    @Test
    public void aRefusedShareToACategoryIsToldAsFailed() {
        SchoolMusicActivity music = open(0, "钢琴曲集");
        tap(music, "钢琴曲集");
        AppDriver.waitUntil("the folder", () -> titles(music).contains("练习一"));
        button(music, R.string.courseware_to_category);
        tap(music, "练习一");
        button(music, R.string.button_w_cheng);
        // The category list must be showing before the session is removed.
        AppDriver.waitUntil("the categories", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Removing the stored session before the pick makes the share request fail with the
        // expired-login message checked below.
        driver.server.store.list("sessions").remove(0);
        pickFromList(0);
        AppDriver.waitUntil("the failure", () -> "分享失败：登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anItemOfMyOwnFolderOpensInTheEditor() {
        SchoolMusicActivity music = open(1, "我的曲集");
        tap(music, "我的曲集");
        AppDriver.waitUntil("the folder", () -> titles(music).contains("我的练习"));
        GridView g = grid(music);
        ((PaperCellHolder) g.getChildAt(0).getTag()).menuButton.performClick();
        AppDriver.idle();
        Dialog popup = ShadowDialog.getLatestDialog();
        // func_option_3 starts the editor and closes the option dialog.
        popup.findViewById(R.id.func_option_3).performClick();
        android.content.Intent editor = AppDriver.waitForScreen(music);
        assertEquals("com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity", editor.getComponent().getClassName());
        assertFalse(popup.isShowing());
    }

    @Test
    public void aStudentCreatesAndPractisesAFoldersItemsFromTheirOwnWorkOrANewOne() {
        // The student logs in before open(), which then keeps this login.
        main = AppDriver.login("xiaoming", "abc789");
        SchoolMusicActivity music = open(0, "钢琴曲集");
        // A student under the limit of works goes straight to the editor.
        button(music, R.string.courseware_create);
        assertEquals("com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity",
                AppDriver.waitForScreen(music).getComponent().getClassName());
        tap(music, "钢琴曲集");
        AppDriver.waitUntil("the folder", () -> titles(music).contains("练习二"));
        // 练习二 already has the student's work w1, so 练习 opens its review with that contentId. 练习一
        // has none and opens the editor.
        for (String title : new String[]{"练习一", "练习二"}) {
            GridView g = grid(music);
            ((PaperCellHolder) g.getChildAt(titles(music).indexOf(title)).getTag()).menuButton.performClick();
            AppDriver.idle();
            menuItem(music.getString(R.string.description_practice));
            android.content.Intent next = AppDriver.waitForScreen(music);
            assertEquals(title.equals("练习二") ? "com.quanevan.tyty.inst.ui.homework.CustomeHomeworkReviewActivity"
                    : "com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity", next.getComponent().getClassName());
            if (title.equals("练习二")) {
                assertEquals("w1", next.getStringExtra("contentId"));
            }
        }
    }

    /** 班级曲谱, a class, its scores by place; sorted, and one taken out of the class. */
    @Test
    public void aClassesScoresAreListedSortedAndTakenOut() {
        main = AppDriver.login("wanglaoshi", "abc123");
        com.quanevan.tyty.inst.ui.group.ClassPagesActivity screen = AppDriver.openEntry(main, R.string.main_class_music);
        View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(decor, "钢琴一班") != null);
        View row = AppDriver.findText(decor, "钢琴一班");
        // The row's parent is the class list, and clicking the row there selects the class.
        android.widget.AdapterView<?> classes = (android.widget.AdapterView<?>) row.getParent();
        classes.performItemClick(row, classes.getPositionForView(row), 0);
        AppDriver.idle();
        AppDriver.waitUntil("the class's scores", () -> titles(screen).size() == 3);
        // The class's scores are listed in the order the server delivers.
        assertEquals(List.of("夜曲", "晨练曲", "圆舞曲"), titles(screen));

        // Sort: 0 is refused; 夜曲 becomes the 9th and moves to the end.
        button(screen, R.string.button_p_xu);
        tap(screen, "夜曲");
        enter("0");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        tap(screen, "夜曲");
        // 9 is higher than the other numbers, so 夜曲 moves to the end.
        enter("9");
        AppDriver.waitUntil("the new order", () -> titles(screen).equals(List.of("晨练曲", "圆舞曲", "夜曲")));
        // A class's numbers are kept in classPapers, per contentId.
        assertEquals("9", driver.server.store.where("classPapers", "contentId", "k2").get(0).get("sortWeight").getAsString());

        // Delete mode: a tap takes the score out of this class only.
        button(screen, R.string.button_s_chu);
        // In a class grid a delete-mode tap removes the score at once, without a confirm.
        tap(screen, "圆舞曲");
        AppDriver.waitUntil("the grid without it", () -> titles(screen).equals(List.of("晨练曲", "夜曲")));
        assertTrue(driver.server.store.where("classPapers", "contentId", "k3").isEmpty());
        // Only k3's class link is removed; class g2 still has one classPaper.
        assertEquals(1, driver.server.store.where("classPapers", "groupId", "g2").size());
    }

    /** 班级曲谱, 钢琴三班, then its folder 钢琴曲集: on its own screen (MusicCourseActivity) once its items show. */
    private com.quanevan.tyty.inst.ui.books.MusicCourseActivity openClassFolder() {
        // Logs in itself, so callers need no open(). 钢琴三班 holds only the folder, and tapping it
        // starts MusicCourseActivity, which is waited on until both items show.
        main = AppDriver.login("wanglaoshi", "abc123");
        com.quanevan.tyty.inst.ui.group.ClassPagesActivity screen = AppDriver.openEntry(main, R.string.main_class_music);
        View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(decor, "钢琴三班") != null);
        View row = AppDriver.findText(decor, "钢琴三班");
        android.widget.AdapterView<?> classes = (android.widget.AdapterView<?>) row.getParent();
        classes.performItemClick(row, classes.getPositionForView(row), 0);
        AppDriver.waitUntil("the class's scores", () -> titles(screen).equals(List.of("钢琴曲集")));
        tap(screen, "钢琴曲集");
        com.quanevan.tyty.inst.ui.books.MusicCourseActivity folder = AppDriver.next(screen);
        AppDriver.waitUntil("the folder", () -> titles(folder).equals(List.of("练习一", "练习二")));
        return folder;
    }

    /** A folder among a class's scores opens on its own screen (MusicCourseActivity) with its items, sorted there. */
    @Test
    public void aClassesScoreFolderOpensOnItsOwnScreen() {
        com.quanevan.tyty.inst.ui.books.MusicCourseActivity folder = openClassFolder();
        button(folder, R.string.button_p_xu);
        tap(folder, "练习一");
        // A non-number is refused on this screen too.
        enter("x");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        tap(folder, "练习一");
        enter("3");
        AppDriver.waitUntil("the new order", () -> titles(folder).equals(List.of("练习二", "练习一")));
        // The number is stored on the courseware c1, the same record as in the folder on the
        // school grid.
        assertEquals("3", stored("coursewares", "c1").get("sortWeight").getAsString());
    }

    /** Delete mode in a class's folder: a tap takes the item out of the folder. */
    @Test
    public void aClassesFolderItemIsDeleted() {
        com.quanevan.tyty.inst.ui.books.MusicCourseActivity folder = openClassFolder();
        button(folder, R.string.button_s_chu);
        tap(folder, "练习一");
        AppDriver.waitUntil("the folder without it", () -> titles(folder).equals(List.of("练习二")));
        // Deleting here removes the courseware c1 from the store.
        assertEquals(null, stored("coursewares", "c1"));
    }

    /** The class's folder screen has 新建, as its opener asks: a new score from a song picked. */
    @Test
    public void aClassesFolderOffersCreate() {
        com.quanevan.tyty.inst.ui.books.MusicCourseActivity folder = openClassFolder();
        button(folder, R.string.courseware_create);
        // The create button of the class folder opens a SongPickerDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quanevan.tyty.inst.ui.homework.custom.SongPickerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A login asked to go on to the content manager opens it: the school's scores, sorted there. */
    @Test
    public void aLoginForTheContentManagerOpensTheSchoolsScores() {
        // The targetClassName extra asks the login screen to go on to the content manager
        // afterwards.
        com.quanevan.tyty.inst.activity.UserLoginV2Activity login = AppDriver.start(com.quanevan.tyty.inst.activity.UserLoginV2Activity.class,
                new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.quanevan.tyty.inst.activity.UserLoginV2Activity.class)
                        .putExtra("targetClassName", "ContentManagerActivity"));
        AppDriver.type(login, R.id.input_username_edittext, "wanglaoshi");
        AppDriver.type(login, R.id.input_password_edittext, "abc123");
        // A click on the layout toggles the checkbox, so it is clicked only when unchecked.
        if (!((android.widget.CompoundButton) login.findViewById(R.id.login_checkbox)).isChecked()) {
            AppDriver.click(login, R.id.login_checkbox_layout);
        }
        AppDriver.click(login, R.id.login_btn);
        // After login, the next screen queued is ContentManagerActivity.
        android.content.Intent next = AppDriver.waitForScreen(login);
        assertEquals(com.quanevan.tyty.inst.ui.books.ContentManagerActivity.class.getName(), next.getComponent().getClassName());
        android.app.Activity manager = AppDriver.start(com.quanevan.tyty.inst.ui.books.ContentManagerActivity.class, next);
        AppDriver.waitUntil("the scores", () -> titles(manager).equals(List.of("小星星", "欢乐颂", "钢琴曲集")));
        button(manager, R.string.button_p_xu);
        tap(manager, "小星星");
        // A negative number is refused like zero and non-numbers.
        enter("-1");
        assertEquals("请输入正确的序号", ShadowToast.getTextOfLatestToast());
        tap(manager, "小星星");
        enter("7");
        AppDriver.waitUntil("the new number", () -> "7".equals(sortShown(manager, "小星星")));
        // The content manager edits the same papers records as the school grid.
        assertEquals("7", stored("papers", "m1").get("sortWeight").getAsString());
    }
}
