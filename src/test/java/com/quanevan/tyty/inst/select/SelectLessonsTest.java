/*
 * Walks the lesson picker of a book and the pages screen that follows it, checking the homework
 * setting the picker returns. The picker is reached in two ways: through the book picker from the
 * main screen, or started directly with a hand-built Intent that opens it at one chapter. Ticked
 * lessons and the pages ticked on the pages screen come back together as a
 * SelectBookCreateHomework.Parameter in the lesson screen's result intent. The two preview tests
 * share previewOfPage2 to get the preview Intent, then check the preview's call-state listener and
 * that the preview stays usable when its photos fail to load. pickItem is static so the other
 * tests can use it on their list dialogs.
 */
package com.quanevan.tyty.inst.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectBookCreateHomework;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonPagesActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppDriver;

/** Picking lessons of a book, by chapter tab, for a homework task. */
@RunWith(RobolectricTestRunner.class)
public class SelectLessonsTest {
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

    /** The main screen's entry, the book from the book picker, then the lesson screen. */
    private SelectLessonsActivity openLessons(String book) {
        android.app.Activity books = AppDriver.openEntry(main, R.string.main_select_lessons);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor(books), book) != null);
        SelectCourseTest.clickRow(decor(books), book);
        // The book row is tapped through SelectCourseTest.clickRow, and the lesson screen is the
        // activity the book picker starts next.
        return AppDriver.next(books);
    }

    /** Taps the row of a list dialog that shows the text. */
    static void pickItem(AlertDialog dialog, String text) {
        android.widget.ListView list = dialog.getListView();
        // Each adapter item is turned into a string and must match the whole text; the first match
        // is tapped and the method returns.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.contentEquals(String.valueOf(list.getAdapter().getItem(i)))) {
                shadowOf(list).performItemClick(i);
                AppDriver.idle();
                return;
            }
        }
        // When no row matches, the test fails here instead of going on with nothing tapped.
        throw new AssertionError("no row " + text);
    }

    private static View decor(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the lesson cell that shows the title. */
    private static void tapLesson(android.app.Activity screen, String title) {
        AppDriver.clickText(decor(screen), title);
    }

    /** Ticks the page numbered n (as shown) of the lesson shown. */
    private static void tickPage(android.app.Activity screen, String n) {
        // The number view's parent carries the page's LessonPageHolder as its tag, and its check
        // view is clicked. The row itself is not clicked, because clicking a page row opens the
        // preview, as previewOfPage2 shows.
        View number = AppDriver.findText(decor(screen), n);
        ((holder.LessonPageHolder) ((View) number.getParent()).getTag()).getCheckView().performClick();
        AppDriver.idle();
    }

    @Test
    public void picksLessonsAndTheirPages() throws Exception {
        SelectLessonsActivity screen = openLessons("新概念英语");
        // Waits for the chapter tab and then the lessons, since both load after the screen opens.
        AppDriver.waitUntil("the chapter tabs", () -> AppDriver.findText(decor(screen), "第二单元") != null);
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor(screen), "Colors") != null);
        // Hello and Colors are ticked here and become the two settings checked at the end.
        tapLesson(screen, "Hello");
        tapLesson(screen, "Colors");
        // A lesson with sound only has nothing to read: refused with a word why.
        tapLesson(screen, "Song");
        // Song is refused with the description_tip_wkydnr toast and stays unticked.
        assertEquals(screen.getString(R.string.description_tip_wkydnr), ShadowToast.getTextOfLatestToast());

        AppDriver.clickText(decor(screen), screen.getString(R.string.button_fybz));
        // The request is peeked before next takes the pages screen, so its intent can be passed to
        // receiveResult once the pages screen finishes.
        org.robolectric.shadows.ShadowActivity.IntentForResult pagesIntent = shadowOf(screen).peekNextStartedActivityForResult();
        SelectLessonPagesActivity pages = AppDriver.next(screen);
        // The pages screen opens on Hello first, the first lesson ticked.
        AppDriver.waitUntil("the pages of Hello", () -> AppDriver.findText(decor(pages), "2") != null);
        // Shown page 2 is stored as index 1 in contentIndexs, as the assertion below checks.
        tickPage(pages, "2");
        AppDriver.clickText(decor(pages), pages.getString(R.string.button_sure_add));
        // Colors has no page ticked: asked first, then 继续.
        AppDriver.waitUntil("the question", () -> AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                pages.getString(R.string.button_c_jian)) != null);
        // Tapping button_c_jian answers the question about Colors, and the pages screen then
        // finishes.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), pages.getString(R.string.button_c_jian));
        assertTrue(pages.isFinishing());
        // Robolectric does not deliver a finished activity's result to its caller by itself, so
        // the pages screen's code and data are handed back by hand.
        shadowOf(screen).receiveResult(pagesIntent.intent, shadowOf(pages).getResultCode(), shadowOf(pages).getResultIntent());
        AppDriver.idle();

        assertTrue(screen.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SelectBookCreateHomework.Parameter picked =
                com.quanevan.tyty.common.tools.CommonUtils.getExtra(shadowOf(screen).getResultIntent(), SelectBookCreateHomework.Parameter.class);
        // Two settings in tick order: l1 (Hello) with page index 1 only, then l3 (Colors) with no
        // pages ticked.
        assertEquals(2, picked.taskSettings.size());
        assertEquals("l1", picked.taskSettings.get(0).lessonId);
        assertEquals(java.util.Arrays.asList(1), java.util.Arrays.asList(picked.taskSettings.get(0).contentIndexs));
        assertEquals("l3", picked.taskSettings.get(1).lessonId);
    }

    /** Select-all passes over the lessons that have nothing to read, and says so in words. */
    @Test
    public void selectAllTellsOfTheSkippedLessonsByTheTasksName() {
        SelectLessonsActivity screen = openLessons("新概念英语");
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor(screen), "Song") != null);
        AppDriver.clickText(decor(screen), screen.getString(R.string.button_all_selected));
        // The toast tells of the skip in these exact words and not through a string resource, so a
        // change to the text breaks this check.
        assertEquals("已全选，部分课文不支持读，已自动跳过", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opened at a chapter (as the strategies open it), the chapter's own tab shows, not the one
     * before it; leaving the pages screen with pages ticked asks first.
     */
    @Test
    public void opensAtTheChapterAndAsksBeforeLeavingPages() throws Exception {
        // The extras below are the ones the strategies put on the Intent: book m1, chapter c2, and
        // a plan read-task parameter under the key kActivityLisstenerCreator.
        com.quanevan.service.social.model.STaskSetting setting = new com.quanevan.service.social.model.STaskSetting();
        setting.taskType = com.quanevan.service.media.model.eTaskType.read;
        android.content.Intent intent = new android.content.Intent(main, SelectLessonsActivity.class);
        intent.putExtra("mediaId", "m1");
        intent.putExtra("chapterId", "c2");
        intent.putExtra("kActivityLisstenerCreator", SelectBookCreateHomework.createParameter(
                com.quanevan.service.social.model.eDorredexType.plan, setting, com.quanevan.service.media.model.eTaskType.read, true));
        SelectLessonsActivity screen = AppDriver.start(SelectLessonsActivity.class, intent);
        AppDriver.waitUntil("the lessons of the chapter", () -> AppDriver.findText(decor(screen), "Colors") != null);
        // Hello is missing, which shows the screen opened on c2's tab and not on the tab before
        // it.
        assertEquals(null, AppDriver.findText(decor(screen), "Hello"));

        tapLesson(screen, "Colors");
        AppDriver.clickText(decor(screen), screen.getString(R.string.button_fybz));
        SelectLessonPagesActivity pages = AppDriver.next(screen);
        // The wait is on page 2 so the list is known to have loaded before page 1 is ticked.
        AppDriver.waitUntil("the pages", () -> AppDriver.findText(decor(pages), "2") != null);
        tickPage(pages, "1");
        // With a page ticked, back does not finish the screen; it shows the on_page_finish_message
        // question first.
        pages.onBackPressed();
        AppDriver.idle();
        assertTrue(!pages.isFinishing());
        View question = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppDriver.findText(question, pages.getString(R.string.on_page_finish_message)));
        // Only the button_q_ding answer lets the pages screen finish.
        AppDriver.clickText(question, pages.getString(R.string.button_q_ding));
        assertTrue(pages.isFinishing());
    }

    /** Page 2 of the lesson Hello, tapped in its page list: the preview asked for. */
    private android.content.Intent previewOfPage2() {
        SelectLessonsActivity screen = openLessons("新概念英语");
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(decor(screen), "Hello") != null);
        tapLesson(screen, "Hello");
        AppDriver.clickText(decor(screen), screen.getString(R.string.button_fybz));
        SelectLessonPagesActivity pages = AppDriver.next(screen);
        AppDriver.waitUntil("the pages", () -> AppDriver.findText(decor(pages), "2") != null);
        // Clicking page row 2, and not its check view, starts the preview. The Intent is taken
        // without running it, so each test starts the preview in its own way.
        SelectCourseTest.clickRow(decor(pages), "2");
        return shadowOf(pages).getNextStartedActivity();
    }

    /** The page preview listens for calls (to stop its sound) while open, and no longer once closed. */
    @Test
    public void previewStopsListeningForCallsWhenClosed() throws Exception {
        // Every page of l1 gets a photoUrl on the driver's server, so the preview has photos to
        // load while it is open.
        for (com.google.gson.JsonObject lesson : driver.server.store.where("lessons", "lessonId", "l1")) {
            for (com.google.gson.JsonElement page : lesson.getAsJsonArray("pages")) {
                page.getAsJsonObject().getAsJsonObject("content").addProperty("photoUrl", driver.serverUrl + "/files/img1");
            }
        }
        android.content.Intent preview = previewOfPage2();
        org.robolectric.android.controller.ActivityController<com.quanevan.tyty.inst.ui.select.media.PagesPreviewActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.quanevan.tyty.inst.ui.select.media.PagesPreviewActivity.class, preview).setup();
        org.robolectric.shadows.ShadowTelephonyManager phone = shadowOf(
                (android.telephony.TelephonyManager) controller.get().getSystemService(android.content.Context.TELEPHONY_SERVICE));
        // The shadow's list of callback registrations is read by reflection, so it can be counted
        // while the preview is open and again after it is destroyed.
        java.lang.reflect.Field registered = org.robolectric.shadows.ShadowTelephonyManager.class.getDeclaredField("telephonyCallbackRegistrations");
        registered.setAccessible(true);
        // The callback is registered once the preview is running, so the test waits for it before
        // checking its type.
        AppDriver.waitUntil("the photos", () -> phone.getLastTelephonyCallback() != null);
        assertTrue("it hears the call state", phone.getLastTelephonyCallback() instanceof android.telephony.TelephonyCallback.CallStateListener);
        // Exactly one registration while the preview is open.
        assertEquals(1, ((java.util.List<?>) registered.get(phone)).size());
        // The full lifecycle runs through destroy, after which the registration list must be
        // empty.
        controller.pause().stop().destroy();
        assertTrue(((java.util.List<?>) registered.get(phone)).isEmpty());
    }

    /** Photos that fail to download leave the preview usable: its tabs and select-all. */
    @Test
    public void previewWhosePhotosFailStillSwitchesAndSelects() {
        android.content.Intent intent = previewOfPage2();
        // The preview Intent from the page list carries key_CustomPointRead as true.
        assertTrue(intent.getBooleanExtra("key_CustomPointRead", false));
        com.quanevan.tyty.inst.ui.select.media.PagesPreviewActivity preview =
                AppDriver.start(com.quanevan.tyty.inst.ui.select.media.PagesPreviewActivity.class, intent);
        // The test waits until the latest dialog is no longer showing, which means the photo loads
        // have ended; the taps below then run on a preview with no photos.
        AppDriver.waitUntil("the failed photos", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppDriver.click(preview, R.id.select_list_tab);
        AppDriver.click(preview, R.id.select_picture_tab);
        AppDriver.click(preview, R.id.cfb_checked_all);
        // The test passes when the tab switches and select-all neither throw nor close the
        // preview.
        assertTrue(!preview.isFinishing());
    }
}
