/*
 * Robolectric test that seeds a stub server from a JSON file, signs a teacher in, opens one of
 * today's tasks and checks what the lesson behind it left on the device. setUp first rewrites the
 * seeded data so the "@server" marks carry the running server's address, and only then logs in.
 * openTask finds the task's title through the text that shown and collect gather from the window,
 * clicks the row and returns the intent for the next screen. The test starts the story screen from
 * that intent and then checks the views, the downloader's state, the saved lesson record and the
 * files unpacked under the external files folder.
 */
package com.quanevan.tyty.inst.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.book.Lesson;
import com.quanevan.tyty.common.model.bookview.book.LessonDB;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TodayTaskActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import story.StoryActivity;
import testsupport.AppDriver;

/** A lesson downloaded with its files when a task of today opens it. */
@RunWith(RobolectricTestRunner.class)
public class LessonDownloadTest {
    private AppDriver driver;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("lesson_download.json"));
        // The lessons' files are at this server's address.
        JsonObject here = JsonParser.parseString(driver.server.store.data.toString().replace("@server", driver.serverUrl)).getAsJsonObject();
        // Gson's JsonObject.add replaces a member that already has the key, so copying every
        // top-level key back swaps each seeded entry for its rewritten form in place.
        for (String key : here.keySet()) {
            driver.server.store.data.add(key, here.get(key));
        }
        // The login comes after the rewrite, so anything the app fetches while signing in already
        // holds the real address.
        main = AppDriver.login("wanglaoshi", "abc123");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Builds the address the downloader is asked about; for example, "a1" gives serverUrl followed
     * by "/files/a1".
     */
    private String url(String file) {
        return driver.serverUrl + "/files/" + file;
    }

    /**
     * Joins the text of every TextView in the window, each one followed by '|', so a contains()
     * check finds a title anywhere on screen; two views reading "A" and "B" give "A|B|".
     */
    static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Walks depth-first through each group's children in index order, so the joined text follows
     * the layout order.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Today's tasks, then the task with the title tapped: the story screen it opens. */
    private Intent openTask(String title) {
        TodayTaskActivity tasks = AppDriver.openEntry(main, R.string.main_today_tasks);
        AppDriver.waitUntil("today's tasks", () -> shown(tasks).contains(title));
        // The title's own text view may have no click listener, so the loop below climbs to the
        // first ancestor that has one and clicks that row.
        View v = AppDriver.findText(tasks.getWindow().getDecorView(), title);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // What comes back is the intent the click started, not a running screen; the caller has to
        // start the activity itself.
        return AppDriver.waitForScreen(tasks);
    }

    @Test
    public void openingATaskDownloadsItsLesson() throws Exception {
        Intent story = openTask("读《小星星》");
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // Every media source gets a 1000 ms duration and no preparation delay; this has to be set
        // before the story screen creates its player, or playback could not reach an end.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Activity screen = AppDriver.start(StoryActivity.class, story);
        // The lesson's two pages show, and its audio plays from the start to its end.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.story_pages)).getChildCount());
        android.widget.CompoundButton original = screen.findViewById(R.id.photoshow_record_group_portrait_play_original);
        assertTrue(original.isChecked());
        AppDriver.waitUntilTicking("the audio played", 200, () -> !original.isChecked());
        // A task's story is played to be answered, so its record and play controls show.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoshow_recordgroup_container).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.photoshow_record_group_portrait_record_layout).getVisibility());

        // The lesson's own files must all be fetched by the time the screen has played.
        for (String file : new String[]{"a1", "c1", "p1", "p2"}) {
            assertTrue(file, AppContext.downloader.isDownloaded(url(file)));
        }
        Lesson lesson = AppContext.lessonManager.getLessonById("L1");
        assertNotNull(lesson);
        LessonDB saved = LessonDB.queryLessonById("L1", com.quanevan.service.common.model.eContentType.EduLesson, 0);
        assertEquals(1, saved.lessonVersion);
        // The saved score and accompaniment point at the downloaded local copies, not at the
        // server addresses.
        assertEquals(AppContext.downloader.getLocalPath(url("sc1")), saved.musicScore.scoreFile);
        assertEquals(AppContext.downloader.getLocalPath(url("ac1")), saved.musicScore.accompaniment.get(0).audio);
        // Only the lesson's own files: the main video waits for the player.
        assertFalse(AppContext.downloader.isDownloaded(url("missing-video")));
        assertTrue(AppContext.lessonManager.getUserExtra("L1").hasRelated);

        // The lesson's H5 package is unpacked into klxt/h5/tx1/h5, and its index.html must match
        // byte for byte.
        File h5 = new File(screen.getExternalFilesDir(null), "klxt/h5/tx1/h5");
        String index = new String(Files.readAllBytes(new File(h5, "index.html").toPath()), StandardCharsets.UTF_8);
        assertEquals("<script src=\"../../player/player.js\"></script>\n<link href=\"../../a.css\">\n", index);
        assertTrue(new File(h5, "page1.png").exists());
        // Nothing may be written to klxt/h5 itself, one level above the package's folder.
        assertFalse(new File(screen.getExternalFilesDir(null), "klxt/h5/evil.txt").exists());
    }
}
