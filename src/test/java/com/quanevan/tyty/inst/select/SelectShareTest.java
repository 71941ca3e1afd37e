/*
 * Exercises the strategies that act on a pick by sharing it. The cases are a lesson or a whole
 * book sent to a class, a book shared to one member, a paper shared to a class, and a book shared
 * through a listener built directly. Each test drives the UI from the main screen, then checks the
 * rows the fake server stored in groupShares or sharedItems and the toast that was shown.
 * waitForList and send chain the list dialogs and the book picker, and shares reads user u1's rows
 * from groupShares.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.gson.JsonObject;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.AppDriver;

/** Strategies that act on the pick, here sending books and lessons to a class. */
@RunWith(RobolectricTestRunner.class)
public class SelectShareTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("select_lessons.json"));
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private AlertDialog waitForList(AlertDialog before) {
        // A list counts as new only if it is an AlertDialog, is not the one from before the tap,
        // and is showing.
        AppDriver.waitUntil("a list", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The entry, the class, then the book in the book picker. */
    private Activity send(String group, String book) {
        // Null unless the latest dialog is an AlertDialog, so with no earlier list any new list
        // passes the wait.
        AlertDialog before = (AlertDialog) (ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_send_to_class));
        // Picking the class makes the main screen start the book picker, which next returns.
        SelectLessonsTest.pickItem(waitForList(before), group);
        Activity books = AppDriver.next(main);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(books.getWindow().getDecorView(), book) != null);
        SelectCourseTest.clickRow(books.getWindow().getDecorView(), book);
        return books;
    }

    private List<JsonObject> shares() {
        // Every groupShares row with userId u1; the tests read these rows by position.
        return driver.server.store.where("groupShares", "userId", "u1");
    }

    @Test
    public void sendsALessonAndABookToClasses() throws Exception {
        Activity books = send("二年级二班", "新概念英语");
        AppDriver.waitUntil("the lesson screen", () -> shadowOf(books).peekNextStartedActivity() != null);
        // The request is kept so its intent can go back through receiveResult once the lesson
        // screen finishes.
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(books).peekNextStartedActivityForResult();
        SelectLessonsActivity lessons = AppDriver.next(books);
        View decor = lessons.getWindow().getDecorView();
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor, "Colors") != null);
        // Tapping Colors sends it at once, with no confirm step, and the lesson screen finishes.
        AppDriver.clickText(decor, "Colors");
        AppDriver.waitUntil("sent", () -> lessons.isFinishing());
        assertEquals("《Colors》已发送到二年级二班", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(lessons).getResultCode());
        // The result is handed back by hand so the book picker sees it before the next send
        // starts.
        shadowOf(books).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(lessons).getResultIntent());

        // A book of sound only goes to the class as a whole, with no lesson screen.
        send("一年级一班", "儿歌音频");
        // The wait is on the count reaching 2 because the book-level send has no screen to wait
        // for.
        AppDriver.waitUntil("sent", () -> shares().size() == 2);
        AppDriver.waitUntil("the toast", () -> "《儿歌音频》已发送到一年级一班".equals(ShadowToast.getTextOfLatestToast()));

        List<JsonObject> sent = shares();
        // The first row is the lesson l3 sent to g2. The second is book m2 sent to g1 with no
        // lessonId, because a book of sound only is sent as a whole.
        assertEquals("g2", sent.get(0).get("groupId").getAsString());
        assertEquals("l3", sent.get(0).get("lessonId").getAsString());
        assertEquals("g1", sent.get(1).get("groupId").getAsString());
        assertEquals("m2", sent.get(1).get("mediaId").getAsString());
        assertTrue(!sent.get(1).has("lessonId"));
    }

    /** A book of mine shared to a member of a class (SelectBookShareToFriend), once confirmed. */
    @Test
    public void bookSharedToAMember() {
        android.app.Activity screen = AppDriver.openEntry(main, R.string.main_share_book);
        View decor = screen.getWindow().getDecorView();
        AppDriver.waitUntil("the classes", () -> AppDriver.findText(decor, "一年级一班") != null);
        SelectCourseTest.clickRow(decor, "一年级一班");
        AppDriver.waitUntil("the people", () -> AppDriver.findText(decor, "李小明") != null);
        SelectCourseTest.clickRow(decor, "李小明");
        AppDriver.pickBook(screen, "剑桥英语");
        // The share waits on a confirm dialog and goes through only after button_q_ding.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.button_q_ding));
        // A share to one member is stored in sharedItems under the member's destId s7, and not in
        // groupShares.
        AppDriver.waitUntil("the share", () -> !driver.server.store.where("sharedItems", "destId", "s7").isEmpty());
        assertEquals("m3", driver.server.store.where("sharedItems", "destId", "s7").get(0).get("mediaId").getAsString());
        AppDriver.waitUntil("the toast", () -> main.getString(R.string.message_tst_share_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** One of my papers, tapped in the list, shared to a class (SelectExamPaperShareToGroup). */
    @Test
    public void paperSharedToAClass() {
        // Same as in send: null unless an AlertDialog is already the latest.
        AlertDialog before = (AlertDialog) (ShadowDialog.getLatestDialog() instanceof AlertDialog ? ShadowDialog.getLatestDialog() : null);
        AppDriver.clickText(main.findViewById(R.id.main_entries), main.getString(R.string.main_my_papers));
        AlertDialog papers = waitForList(before);
        SelectLessonsTest.pickItem(papers, "我的课件");
        // The class list is told apart from the papers dialog, which is still the latest dialog
        // until the class list replaces it.
        SelectLessonsTest.pickItem(waitForList(papers), "一年级一班");
        AppDriver.waitUntil("the share", () -> shares().size() == 1);
        assertEquals("p4", shares().get(0).get("mediaId").getAsString());
        assertEquals("g1", shares().get(0).get("groupId").getAsString());
        AppDriver.waitUntil("the toast", () -> main.getString(com.quanevan.tyty.common.R.string.message_tst_add_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A whole book shared to a class as it is picked; a creation courseware is refused. */
    @Test
    public void bookSharedToClassAsPicked() {
        // The listener is built for class g1 and bound to the main activity without going through
        // any screen.
        Object listener = com.quanevan.tyty.inst.ui.select.media.SelectBookShareToGroup.create("g1", "一年级一班").create(main);
        com.quanevan.service.media.model.SMedia book = new com.quanevan.service.media.model.SMedia();
        book.mediaId = "m3";
        book.title = "剑桥英语";
        book.bookType = com.quanevan.service.social.model.eBookType.book;
        book.contentType = com.quanevan.service.common.model.eContentType.EduBook;
        // A one-slot array lets the callback lambda store its answer. It stays null until the
        // callback runs.
        Boolean[] result = new Boolean[1];
        ((selection.MediaShareSelectListener) listener).selectMedia(book, ok -> result[0] = ok);
        AppDriver.waitUntil("the share", () -> result[0] != null);
        assertEquals("m3", shares().get(0).get("mediaId").getAsString());
        assertEquals("g1", shares().get(0).get("groupId").getAsString());

        // Agc content is refused with the creation_not_support toast, and no share is added, so
        // the count stays 1.
        book.contentType = com.quanevan.service.common.model.eContentType.Agc;
        ((selection.MediaShareSelectListener) listener).selectMedia(book, ok -> result[0] = ok);
        AppDriver.idle();
        assertEquals(main.getString(R.string.message_tst_creation_not_support_add_to_book), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shares().size());
    }
}
