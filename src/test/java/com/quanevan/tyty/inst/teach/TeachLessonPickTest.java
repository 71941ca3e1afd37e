/*
 * Tests the teach-lesson entry, where the main screen starts SelectBookActivity_H for a result.
 * From there a book row leads to SelectLessonsActivity, or the course button leads through a
 * course pick to SelectOpwCourseActivity_H. Each picker's result is handed back by hand with
 * receiveResult, child to parent in the order the screens were opened, using the intents recorded
 * by peekNextStartedActivityForResult. After that, the main screen starts story.StoryActivity with
 * the lesson. Other tests page a long book list and tap a row with raw touch events, and they
 * drive the MediaShareSelectListener built from SelectBookToOPW's parameter directly.
 */
package com.quanevan.tyty.inst.teach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.SShare;
import com.quanevan.service.social.model.eBookType;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.opw.ui.SelectBookToOPW;
import com.quanevan.tyty.inst.select.SelectCourseTest;
import com.quanevan.tyty.inst.ui.select.media.SelectBookActivity_H;
import com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity;
import com.quanevan.tyty.inst.ui.select.media.SelectOpwCourseActivity_H;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import selection.MediaShareSelectListener;
import testsupport.AppDriver;

/** The teach flow's lesson pick: a book's lesson from the book picker (paged, with its 课程 above), or a course's lesson, played by the teach flow, and the shares it takes or refuses. */
@RunWith(RobolectricTestRunner.class)
public class TeachLessonPickTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("teach.json"));
        main = TeachSupport.login("wanglaoshi");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void picksALessonOfABookForTheTeachFlow() {
        // The lesson Goodbye as the lesson player loads it, with its page.
        driver.server.store.add("uploads", com.google.gson.JsonParser.parseString("{\"id\":\"p3\",\"data\":\"cGFnZS0z\"}").getAsJsonObject());
        driver.server.store.add("lessons", com.google.gson.JsonParser.parseString("{\"id\":\"l2\",\"title\":\"Goodbye\",\"lessonVersion\":1,\"photoUrls\":[\""
                + driver.serverUrl + "/files/p3\"]}").getAsJsonObject());
        TeachSupport.entry(main, R.string.main_teach_lesson);
        // The book picker's request is only peeked, so its intent can be paired with the picker's
        // result when main receives it at the end of the chain.
        ShadowActivity.IntentForResult askedBook = shadowOf(main).peekNextStartedActivityForResult();
        SelectBookActivity_H books = AppDriver.next(main);
        AppDriver.waitUntil("the books", () -> AppDriver.findText(books.getWindow().getDecorView(), "新概念英语") != null);
        // Only textbooks are offered; the audio book is not.
        assertNull(AppDriver.findText(books.getWindow().getDecorView(), "儿歌音频"));
        // Backing out of the lessons leaves the book picker open.
        SelectCourseTest.clickRow(books.getWindow().getDecorView(), "新概念英语");
        // Returning RESULT_CANCELED with no data on the lessons request stands for backing out of
        // the lessons, and the book picker has to stay open.
        shadowOf(books).receiveResult(shadowOf(books).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertFalse(books.isFinishing());
        SelectCourseTest.clickRow(books.getWindow().getDecorView(), "新概念英语");
        // The second row click starts a new lessons request, and its intent is kept for the result
        // handed back below.
        ShadowActivity.IntentForResult asked = shadowOf(books).peekNextStartedActivityForResult();
        SelectLessonsActivity lessons = AppDriver.next(books);
        // m1 is the seeded book's media id, passed to the lessons screen as the mediaId extra.
        assertEquals("m1", asked.intent.getStringExtra("mediaId"));
        AppDriver.waitUntil("the lessons", () -> AppDriver.findText(lessons.getWindow().getDecorView(), "Goodbye") != null);
        AppDriver.clickText(lessons.getWindow().getDecorView(), "Goodbye");
        AppDriver.waitUntil("the pick", lessons::isFinishing);
        // The lessons screen's result code and data are delivered to the book picker against the
        // intent the picker asked with, and this makes the picker finish.
        shadowOf(books).receiveResult(asked.intent, shadowOf(lessons).getResultCode(), shadowOf(lessons).getResultIntent());
        AppDriver.waitUntil("the book picker closed", books::isFinishing);
        shadowOf(main).receiveResult(askedBook.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());

        // The teach flow plays the lesson picked: its page, with no record controls.
        AppDriver.waitUntil("the lesson", () -> shadowOf(main).peekNextStartedActivity() != null);
        story.StoryActivity flow = AppDriver.next(main);
        // One child in story_pages matches the one photo URL of the lesson.
        assertEquals(1, ((android.view.ViewGroup) flow.findViewById(R.id.story_pages)).getChildCount());
        assertEquals(android.view.View.GONE, flow.findViewById(R.id.photoshow_recordgroup_container).getVisibility());
    }

    @Test
    public void touchesABookPastTheFirstPages() {
        // 205 extra textbooks are added, so the last one only appears after the list has loaded
        // further pages.
        for (int i = 1; i <= 205; i++) {
            driver.server.store.add("medias", com.google.gson.JsonParser.parseString("{\"mediaId\":\"x" + i + "\",\"title\":\"练习册 " + i
                    + "\",\"bookType\":\"book\",\"contentType\":\"EduBook\"}").getAsJsonObject());
        }
        TeachSupport.entry(main, R.string.main_teach_lesson);
        SelectBookActivity_H books = AppDriver.next(main);
        View decor = books.getWindow().getDecorView();
        assertNotNull(AppDriver.findText(decor, books.getString(R.string.button_course)));
        // The list pages as it is scrolled to its end, down to the last book.
        AppDriver.waitUntil("the books", () -> AppDriver.findText(decor, "新概念英语") != null);
        // The book title's parent is taken as the ListView, which assumes each row's text is a
        // direct child of the list.
        android.widget.ListView list = (android.widget.ListView) AppDriver.findText(decor, "新概念英语").getParent();
        AppDriver.waitUntil("the last book", () -> {
            // On each poll the selection jumps to the last loaded item, and that scroll to the end
            // is what loads the next page. The loop repeats until 练习册 205 shows.
            list.setSelection(list.getCount() - 1);
            return AppDriver.findText(decor, "练习册 205") != null;
        });
        // A finger on the book's row opens its lessons.
        View row = AppDriver.findText(decor, "练习册 205");
        // The tap point is the centre of the row in window coordinates, worked out from its
        // location, width and height.
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN followed 50 ms later by an UP at the same point is sent through the decor view,
        // so the list's own touch handling picks the row instead of a performClick.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.waitUntilTicking("the lessons", 100, () -> shadowOf(books).peekNextStartedActivity() != null);
        Intent lessons = shadowOf(books).getNextStartedActivity();
        assertEquals(SelectLessonsActivity.class.getName(), lessons.getComponent().getClassName());
        // The tapped row opens the lessons screen for x205, the last of the added books.
        assertEquals("x205", lessons.getStringExtra("mediaId"));
    }

    @Test
    public void teachesALessonOfACourse() {
        driver.server.store.add("uploads", com.google.gson.JsonParser.parseString("{\"id\":\"p4\",\"data\":\"cGFnZS00\"}").getAsJsonObject());
        driver.server.store.add("lessons", com.google.gson.JsonParser.parseString("{\"id\":\"cl1\",\"title\":\"拍手歌\",\"lessonVersion\":1,\"photoUrls\":[\""
                + driver.serverUrl + "/files/p4\"]}").getAsJsonObject());
        TeachSupport.entry(main, R.string.main_teach_lesson);
        ShadowActivity.IntentForResult askedBook = shadowOf(main).peekNextStartedActivityForResult();
        SelectBookActivity_H books = AppDriver.next(main);
        // The course button switches the picker to courses, and TeachSupport.pick then chooses the
        // course from the dialog it shows.
        AppDriver.clickText(books.getWindow().getDecorView(), books.getString(R.string.button_course));
        TeachSupport.pick("小小音乐家");
        ShadowActivity.IntentForResult asked = shadowOf(books).peekNextStartedActivityForResult();
        SelectOpwCourseActivity_H course = AppDriver.next(books);
        AppDriver.waitUntil("the course lessons", () -> AppDriver.findText(course.getWindow().getDecorView(), "拍手歌") != null);
        SelectCourseTest.clickRow(course.getWindow().getDecorView(), "拍手歌");
        AppDriver.waitUntil("the pick", course::isFinishing);
        // The course screen's result is handed back through the same chain as the book case:
        // course screen, then book picker, then main.
        shadowOf(books).receiveResult(asked.intent, shadowOf(course).getResultCode(), shadowOf(course).getResultIntent());
        AppDriver.waitUntil("the book picker closed", books::isFinishing);
        shadowOf(main).receiveResult(askedBook.intent, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());

        // The teach flow plays the course's lesson: its page.
        AppDriver.waitUntil("the lesson", () -> shadowOf(main).peekNextStartedActivity() != null);
        story.StoryActivity flow = AppDriver.next(main);
        assertEquals(1, ((android.view.ViewGroup) flow.findViewById(R.id.story_pages)).getChildCount());
    }

    /**
     * Only the content type, book type, media id and lesson count are set, and every other field
     * of the share keeps its default.
     */
    private static SShare share(eContentType type, eBookType bookType, String mediaId, int lessons) {
        SShare share = new SShare();
        share.contentType = type;
        share.bookType = bookType;
        share.mediaId = mediaId;
        share.lessonCount = lessons;
        return share;
    }

    @Test
    public void takesOrRefusesShares() {
        // The parameter records what the listener takes: share for an accepted share and lesson
        // for a lesson it loaded itself. The listener is built from the parameter against the main
        // screen's host.
        SelectBookToOPW.Parameter picked = (SelectBookToOPW.Parameter) SelectBookToOPW.createParameterCreator();
        MediaShareSelectListener listener = (MediaShareSelectListener) picked.create(main.getActivityHost());
        // results collects each callback's boolean in call order, and the final list assertion
        // checks that order.
        List<Boolean> results = new ArrayList<>();

        // A dubbing share is refused with one word why.
        SShare dubbing = share(eContentType.EduBook, eBookType.book, "m1", 3);
        dubbing.hasDubbing = true;
        // The toast count is taken before the call, so exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        listener.onShareSelected(dubbing, results::add);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.message_tst_not_support_this_type), ShadowToast.getTextOfLatestToast());
        assertNull(picked.share);

        // A single-lesson audio share takes its first chapter's first lesson, without the lesson list.
        SShare song = share(eContentType.EduBook, eBookType.audio, "m2", 1);
        // With bookType audio and a lesson count of 1, the listener loads the lesson itself. The
        // wait for a second result covers that asynchronous load, and no activity is started.
        listener.onShareClicked(song, results::add);
        AppDriver.waitUntil("the lesson", () -> results.size() == 2);
        assertEquals("小星星", picked.lesson.title);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A taken share replaces the lesson.
        listener.onShareSelected(song, results::add);
        assertEquals(song, picked.share);
        assertNull(picked.lesson);
        // The order is false for the refused dubbing share, true for the loaded audio lesson and
        // true for the selected share.
        assertEquals(java.util.Arrays.asList(false, true, true), results);

        // A book share opens its lesson list.
        listener.onShareClicked(share(eContentType.EduBook, eBookType.book, "m1", 2), results::add);
        // A book share with two lessons starts SelectLessonsActivity for its media id and passes
        // the parameter as a serializable extra.
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectLessonsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("m1", list.getStringExtra("mediaId"));
        assertTrue(list.getSerializableExtra("kActivityLisstenerCreator") instanceof SelectBookToOPW.Parameter);
    }
}
