/*
 * Checks the rules that lesson downloads depend on: lesson versions and cache time, failed files
 * and lessons, lecture content, AGC contents, per-user flags, lesson audio rows, and the file
 * caches. setUp seeds the server and rewrites every "@server" in its data to the running server's
 * address, so that the stored file links point at it. It then signs in. The lesson manager and
 * audio manager answer through callbacks, and Got records each answer so the test can wait for it
 * and assert on it. latest is the shared helper that loads a lesson and waits for its answer.
 */
package com.quanevan.tyty.inst.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.media.model.SShow;
import com.quanevan.service.social.model.course.LectureLiveContent;
import com.quanevan.tyty.common.app.AppConfig;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;
import com.quanevan.tyty.common.provider.table.LessonAudioRow;
import com.quanevan.tyty.common.provider.table.eLessonAudioType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.chat.DataFileCache;
import app.chat.LessonAudioManager;
import app.chat.LocalRecordCache;
import app.chat.TempFileCache;
import testsupport.AppDriver;

/** The rules the lesson download rests on: versions, failures, lectures, AGC contents, flags and caches. */
@RunWith(RobolectricTestRunner.class)
public class LessonCacheTest {
    /**
     * Made from the lesson download seed data in setUp and stopped after each test.
     */
    private AppDriver driver;

    /** What a callback was given, once it was called. */
    static class Got<T> {
        volatile boolean called;
        volatile boolean ok;
        volatile T value;

        void set(boolean ok, T value) {
            this.ok = ok;
            this.value = value;
            called = true;
        }

        /**
         * Returns this same object, so a call can be chained straight into a field read, as in
         * lecture.await(...).value.
         */
        Got<T> await(String what) {
            AppDriver.waitUntil(what, () -> called);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("lesson_download.json"));
        // Serializes all the seeded data to text, swaps the address in, and parses it back.
        JsonObject here = JsonParser.parseString(driver.server.store.data.toString().replace("@server", driver.serverUrl)).getAsJsonObject();
        for (String key : here.keySet()) {
            // JsonObject.add replaces a member that has the same key, so each top-level entry is
            // swapped for its rewritten copy.
            driver.server.store.data.add(key, here.get(key));
        }
        AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Gives the server's address for a seeded file name, for example a2 becomes the server URL
     * followed by /files/a2.
     */
    private String url(String file) {
        return driver.serverUrl + "/files/" + file;
    }

    private static Got<Lesson> latest(String lessonId) {
        Got<Lesson> got = new Got<>();
        // Loads the lesson and waits until its callback has run. The result's ok and value come
        // from that callback.
        AppContext.lessonManager.loadLessonWithVersion(lessonId, 0, true, false, null, null, got::set);
        return got.await("lesson " + lessonId);
    }

    /** A server update is seen once the cache is stale; failures answer false; lectures answer even on errors. */
    @Test
    public void versionsFailuresAndLectures() {
        Got<Lesson> first = latest("L2");
        assertTrue(first.ok);
        assertEquals(url("a2"), first.value.getLessonDb().audio.fileUrl);
        assertTrue(AppContext.downloader.isDownloaded(url("a2")));
        assertEquals(3, LessonDB.queryLessonById("L2", eContentType.EduLesson, 0).lessonVersion);
        // Within the cache time the stored copy answers.
        assertSame(first.value.getLessonDb(), latest("L2").value.getLessonDb());

        JsonObject onServer = driver.server.store.find("lessons", "L2");
        onServer.addProperty("lessonVersion", 4);
        onServer.addProperty("audioUrl", url("a1v2"));
        // Clearing the download times makes the cached copy stale, so the next load sees version 4
        // and the new audio link.
        AppContext.lessonManager.clearDownloadTimes();
        Got<Lesson> updated = latest("L2");
        assertTrue(updated.ok);
        assertEquals(url("a1v2"), updated.value.getLessonDb().audio.fileUrl);
        assertTrue(AppContext.downloader.isDownloaded(url("a1v2")));
        assertEquals(4, LessonDB.queryLessonById("L2", eContentType.EduLesson, 0).lessonVersion);

        // A file the server no longer has fails the lesson, which is not kept; so does a lesson it doesn't have.
        Got<Lesson> broken = latest("L3");
        assertFalse(broken.ok);
        assertNull(broken.value);
        // The failure also shows this toast; the test waits for it because it may appear after the
        // callback.
        AppDriver.waitUntil("the toast", () -> "课程下载失败".equals(ShadowToast.getTextOfLatestToast()));
        // L9 is a lesson id that the seeded server data does not hold, and its load answers false.
        assertFalse(latest("L9").ok);

        Got<LectureLiveContent> lecture = new Got<>();
        // The callback's ok is true when no error is passed. Its value is the content.
        AppContext.lessonManager.loadLectureContent("L1", eContentType.EduLesson, null, (content, e) -> lecture.set(e == null, content));
        assertEquals("tx1", lecture.await("the lecture").value.txTaskId);
        Got<LectureLiveContent> missing = new Got<>();
        AppContext.lessonManager.loadLectureContent("L9", eContentType.EduLesson, null, (content, e) -> missing.set(e == null, content));
        // For a lecture that does not exist, the callback is still called, with null content.
        // Without that call the wait here would not end.
        assertNull(missing.await("the missing lecture's answer").value);
    }

    /** An AGC content's pages and audio; per-user flags kept in rows; clearCache forgets lessons and flags. */
    @Test
    public void agcContentsFlagsAndClearing() {
        Got<Lesson> agc = new Got<>();
        AppContext.lessonManager.loadLesson("g1", eContentType.Agc, true, null, null, agc::set);
        assertTrue(agc.await("the AGC content").ok);
        // Two pages are stored, and the second page's file and the audio file are both downloaded.
        assertEquals(2, agc.value.getLessonDb().pictures.size());
        assertTrue(AppContext.downloader.isDownloaded(url("p2")));
        assertTrue(AppContext.downloader.isDownloaded(url("a1")));
        assertEquals(2, LessonDB.queryLessonById("g1", eContentType.Agc, 0).lessonVersion);

        assertTrue(latest("L1").ok);
        assertTrue(AppContext.lessonManager.getUserExtra("L1").hasRelated);
        AppContext.lessonManager.setReaded("L1", true);
        AppContext.lessonManager.markPractised("L1", "g1", true);
        // Clears only the flags held in memory. Reloading them for u1 restores them from their
        // stored rows, which shows the flags were written through.
        AppContext.lessonManager.clearUserExtras();
        assertNull(AppContext.lessonManager.getUserExtra("L1"));
        AppContext.lessonManager.loadUserExtras("u1");
        assertTrue(AppContext.lessonManager.getUserExtra("L1").isReaded);
        assertTrue(AppContext.lessonManager.getUserExtra("L1").isPractised);
        assertEquals("g1", AppContext.lessonManager.getUserExtra("L1").agcId);
        AppContext.lessonManager.setShowId("L1", "sh1");
        assertEquals("sh1", AppContext.lessonManager.getShowId("L1"));

        AppContext.lessonManager.clearCache();
        // clearCache forgets the lesson. It also removes the flag rows, since reloading them for
        // u1 now finds nothing for L1.
        assertNull(AppContext.lessonManager.getLessonById("L1"));
        AppContext.lessonManager.loadUserExtras("u1");
        assertNull(AppContext.lessonManager.getUserExtra("L1"));
    }

    /** Show and recording audio are fetched and kept as rows; the file caches empty their folders. */
    @Test
    public void lessonAudioAndFileCaches() throws IOException {
        // This instance needs a context set on it before it fetches anything.
        LessonAudioManager audio = new LessonAudioManager();
        audio.setContext(AppContext.context);
        Got<SShow> show = new Got<>();
        audio.fetchShow("sh1", eContentType.EduShow, null, show::set);
        assertTrue(show.await("the show").ok);
        assertEquals("《小星星》演唱", show.value.title);
        // The show's audio may finish downloading after the callback has answered, so the test
        // waits for it separately.
        AppDriver.waitUntil("the show's audio", () -> AppContext.downloader.isDownloaded(url("a2")));
        assertEquals("0,1500", audio.getAudio(eLessonAudioType.EduShow, "sh1").audio_times);

        Got<LessonAudioRow> story = new Got<>();
        audio.loadAudio(eLessonAudioType.EduStory, "st1", null, story::set);
        assertTrue(story.await("the recording").ok);
        assertEquals(url("a1"), story.value.audio_url);
        // A separate manager instance finds the row, so the story audio was stored and not just
        // held in this instance.
        assertEquals("L1", new LessonAudioManager().getAudio(eLessonAudioType.EduStory, "st1").lessonId);
        Got<SShow> gone = new Got<>();
        audio.fetchShow("sh9", eContentType.EduShow, null, gone::set);
        // A missing show is answered with a null value.
        assertNull(gone.await("the missing show").value);
        audio.clear();
        // After clear, even a new manager finds no row for the show.
        assertNull(new LessonAudioManager().getAudio(eLessonAudioType.EduShow, "sh1"));

        // No record row names it: the recording is cleaned away, even in a sub-folder.
        File orphan = write(AppConfig.paths.recordDir, "old/orphan.aac");
        new LocalRecordCache("u1", AppContext.context).cleanUnused();
        assertFalse(orphan.exists());

        File data = write(AppConfig.paths.dataDir, "x.bin");
        File temp = write(AppConfig.paths.tempDir, "y.bin");
        new TempFileCache().clear();
        // Clearing the temp cache removes only the temp folder's file; the data file stays until
        // the data cache is cleared.
        assertFalse(temp.exists());
        assertTrue(data.exists());
        new DataFileCache().clear();
        assertFalse(data.exists());
    }

    /**
     * Writes a one-byte file at the given folder and name, creating parent folders such as old/
     * first. The file is returned so the test can check whether it still exists.
     */
    private static File write(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    /** A music score that fails to download keeps its address in the saved lesson. */
    @Test
    public void aScoreThatFailsToDownloadKeepsItsAddress() {
        // Points the seeded lesson's score at a file the server does not have before the lesson is
        // loaded.
        driver.server.store.find("lessons", "L1").getAsJsonObject("musicScore").addProperty("scoreFile", url("missing-score"));
        latest("L1");
        assertEquals(url("missing-score"), LessonDB.queryLessonById("L1", eContentType.EduLesson, 0).musicScore.scoreFile);
    }
}
