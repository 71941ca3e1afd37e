package com.quanevan.tyty.inst.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanevan.music.api.MusicScoreAPI;
import com.quanevan.music.view.MusicView;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.homework.TodayTaskActivity;
import com.quanevan.tyty.inst.ui.score.MusicScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import story.StoryActivity;
import testsupport.AppDriver;

/**
 * A lesson's music score, from a task of today: the story screen offers the score, which is
 * drawn by the score engine's stand-in into MusicView/DrawingView and played, repeated A-B and
 * judged. MusicManager loads the engine's native libraries; instrumenting its package lets
 * Robolectric answer System.loadLibrary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quanevan.music.controller")
public class MusicScoreTest {
    private static final long BEAT_MS = 60000 / 90;
    private AppDriver driver;
    private MainActivity main;
    private MusicScoreActivity open;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("score_lesson.json"));
        // The lessons' files are at this server's address.
        JsonObject here = JsonParser.parseString(driver.server.store.data.toString().replace("@server", driver.serverUrl)).getAsJsonObject();
        for (String key : here.keySet()) driver.server.store.data.add(key, here.get(key));
        main = AppDriver.login("wanglaoshi", "abc123");
        // The engine's resource package is read from mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // The score engine is one per process: a score left open is released.
        if (open != null && !open.isFinishing()) open.onBackPressed();
        driver.stop();
    }

    /** Today's tasks, the task tapped, and the story screen it opens. */
    private Activity openStory(String title) {
        TodayTaskActivity tasks = AppDriver.openEntry(main, R.string.main_today_tasks);
        AppDriver.waitUntil("today's tasks", () -> AppDriver.findText(tasks.getWindow().getDecorView(), title) != null);
        View v = AppDriver.findText(tasks.getWindow().getDecorView(), title);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Intent story = AppDriver.waitForScreen(tasks);
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        return AppDriver.start(StoryActivity.class, story);
    }

    private MusicScoreActivity openScore() {
        Activity story = openStory("读《小星星》");
        AppDriver.click(story, R.id.story_music_score);
        return open = AppDriver.next(story);
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static MusicView scoreView(Activity a) {
        return a.findViewById(R.id.score_view);
    }

    /** What a layer of the score view (0 drawing, 1 evaluation marks) draws. */
    private static ShadowCanvas render(Activity a, int layer) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        scoreView(a).getChildAt(layer).draw(canvas);
        return shadowOf(canvas);
    }

    private static List<String> texts(ShadowCanvas canvas) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) out.add(canvas.getDrawnTextEvent(i).text);
        return out;
    }

    /** A tap on the score at the middle of measure m (4 measures across 280 px from x 20). */
    private static void tapMeasure(Activity a, int m) {
        View drawing = scoreView(a).getChildAt(0);
        float x = 20 + 70 * m + 35;
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 100, 0));
        AppDriver.idle();
    }

    /** Taps along the beat: a touch on the tap button, offMs after the beat'th beat. */
    private static void tapBeat(Activity a, long start, int beat, long offMs) {
        long t = start + beat * BEAT_MS + offMs;
        a.findViewById(R.id.score_tap).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
    }

    @Test
    public void aLessonsScoreOpensFromTheTaskDrawsAndPlays() {
        // A lesson without a score offers none.
        Activity other = openStory("读《两只老虎》");
        assertNull(other.findViewById(R.id.story_music_score));
        other.finish();

        MusicScoreActivity score = openScore();
        // The score file the server holds, downloaded with the lesson.
        assertTrue(AppContext.downloader.isDownloaded(driver.serverUrl + "/files/sc1"));
        assertEquals("小星星", text(score, R.id.score_title));
        assertEquals("乐谱已载入", text(score, R.id.score_status));
        assertEquals("速度 90", text(score, R.id.score_bpm));

        // The engine's drawing: the title centred over the line, 5 staff lines and 5 bar lines,
        // one note glyph (from the resource folder's MusicText.json) per note.
        ShadowCanvas drawn = render(score, 0);
        List<String> texts = texts(drawn);
        assertEquals("小星星", texts.get(0));
        assertEquals(Paint.Align.CENTER, drawn.getDrawnTextEvent(0).paint.getTextAlign());
        assertEquals(1 + 16, texts.size());
        assertEquals(String.valueOf((char) 57813), texts.get(1));
        assertEquals(10, drawn.getLinePaintHistoryCount());
        assertEquals("♩=90", ((TextView) scoreView(score).getChildAt(2)).getText().toString());

        // Faster, then played to the end: 4 measures of 4 beats at 92 bpm.
        AppDriver.click(score, R.id.score_bpm_add);
        AppDriver.click(score, R.id.score_bpm_add);
        assertEquals("速度 92", text(score, R.id.score_bpm));
        AppDriver.click(score, R.id.score_play);
        assertEquals("正在播放", text(score, R.id.score_status));
        assertEquals("暂停", text(score, R.id.score_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 60000 / 92 - 100));
        assertEquals("正在播放", text(score, R.id.score_status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("播放完了", text(score, R.id.score_status));
        assertEquals("播放", text(score, R.id.score_play));
        // Looped, it starts again at the end.
        AppDriver.click(score, R.id.score_loop);
        AppDriver.click(score, R.id.score_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * 60000 / 92 + 100));
        assertEquals("又播了一遍", text(score, R.id.score_status));
        assertEquals("暂停", text(score, R.id.score_play));

        // The numbered view draws the notes as digits, without staff lines; back to the staff.
        AppDriver.click(score, R.id.score_numbered);
        drawn = render(score, 0);
        assertEquals("1", texts(drawn).get(1));
        assertEquals("0", texts(drawn).get(16));
        assertEquals(5, drawn.getLinePaintHistoryCount());
        AppDriver.click(score, R.id.score_numbered);
        assertEquals(10, render(score, 0).getLinePaintHistoryCount());

        // Leaving releases the score, and the screen closes once the engine has let it go.
        score.onBackPressed();
        assertTrue(score.isFinishing());
        assertEquals("", com.quanevan.music.controller.MusicResource.getText(1));
    }

    @Test
    public void abRepeatPauseAndJudgedTaps() {
        MusicScoreActivity score = openScore();
        CheckBox a = score.findViewById(R.id.score_a);
        CheckBox b = score.findViewById(R.id.score_b);
        CheckBox loop = score.findViewById(R.id.score_loop);
        ViewGroup view = scoreView(score);
        View cursor = view.getChildAt(3);
        View aSign = view.getChildAt(5);

        // B before any point is set: refused, with the resource folder's message.
        AppDriver.click(score, R.id.score_b);
        assertFalse(b.isChecked());
        assertEquals("请先点一个小节，再设A点、B点", text(score, R.id.score_status));

        // A on measure 2 (the cursor goes where the score is tapped); B on measure 1 is before it.
        tapMeasure(score, 1);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        AppDriver.click(score, R.id.score_a);
        assertTrue(a.isChecked());
        assertEquals(View.VISIBLE, aSign.getVisibility());
        tapMeasure(score, 0);
        AppDriver.click(score, R.id.score_b);
        assertFalse(b.isChecked());
        assertEquals("B点不能在A点前面", text(score, R.id.score_status));

        // B on measure 3: the A-B loop runs; 2 measures at 90 bpm, then again.
        tapMeasure(score, 2);
        AppDriver.click(score, R.id.score_b);
        assertTrue(b.isChecked());
        assertTrue(loop.isChecked());
        AppDriver.click(score, R.id.score_play);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8 * BEAT_MS + 10));
        assertEquals("又播了一遍", text(score, R.id.score_status));

        // Play toggles to pause, and back.
        AppDriver.click(score, R.id.score_play);
        assertEquals("已暂停", text(score, R.id.score_status));
        assertEquals("播放", text(score, R.id.score_play));

        // Clearing A clears B and ends the loop.
        AppDriver.click(score, R.id.score_a);
        assertFalse(b.isChecked());
        assertFalse(loop.isChecked());
        assertEquals(View.INVISIBLE, aSign.getVisibility());

        // The accompaniment muted, and back at full volume.
        AppDriver.click(score, R.id.score_mute);
        assertEquals(0f, MusicScoreAPI.acmpGetVolume(), 0f);
        AppDriver.click(score, R.id.score_mute);
        assertEquals(1f, MusicScoreAPI.acmpGetVolume(), 0f);

        // Taps along the beat are judged: on it, a little off, half a beat off.
        AppDriver.click(score, R.id.score_restart);
        long start = SystemClock.uptimeMillis();
        tapBeat(score, start, 0, 0);
        tapBeat(score, start, 1, 100);
        tapBeat(score, start, 2, BEAT_MS / 2);
        AppDriver.idle();
        String marks = render(score, 1).getDescription();
        int perfect = marks.indexOf("perfect.png");
        int good = marks.indexOf("good.png");
        int miss = marks.indexOf("miss.png");
        assertTrue(marks, perfect >= 0 && good > perfect && miss > good);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void metronomeTicksOnTheBeatAndRestartPlaysFromTheTop() {
        MusicScoreActivity score = openScore();
        // With the metronome on, each measure sounds the resource folder's strong beat, then three weak ones.
        AppDriver.click(score, R.id.score_metro);
        AppDriver.click(score, R.id.score_play);
        idle(5 * BEAT_MS - 50);
        List<String> heard = new ArrayList<>();
        for (String path : MusicScoreAPI.acmpSoundsPlayed()) heard.add(new File(path).getName());
        assertEquals(List.of("di.mp3", "da.mp3", "da.mp3", "da.mp3", "di.mp3"), heard);
        // Off: no more beats.
        AppDriver.click(score, R.id.score_metro);
        idle(2 * BEAT_MS);
        assertEquals(5, MusicScoreAPI.acmpSoundsPlayed().size());

        // Seven beats in, paused, and restarted: the whole score again from the top.
        AppDriver.click(score, R.id.score_play);
        AppDriver.click(score, R.id.score_restart);
        idle(16 * BEAT_MS - 100);
        assertEquals("正在播放", text(score, R.id.score_status));
        assertEquals("暂停", text(score, R.id.score_play));
        // Its pause button still pauses, and play goes on to the end.
        AppDriver.click(score, R.id.score_play);
        assertEquals("已暂停", text(score, R.id.score_status));
        idle(1000);
        assertEquals("已暂停", text(score, R.id.score_status));
        AppDriver.click(score, R.id.score_play);
        assertEquals("正在播放", text(score, R.id.score_status));
        idle(200);
        assertEquals("播放完了", text(score, R.id.score_status));
    }

    @Test
    public void stepModeMovesOneBeatPerTap() {
        MusicScoreActivity score = openScore();
        View cursor = scoreView(score).getChildAt(3);
        AppDriver.click(score, R.id.score_step);
        AppDriver.click(score, R.id.score_play);
        // No clock: the whole score's time goes by and it waits.
        idle(20 * BEAT_MS);
        assertEquals("正在播放", text(score, R.id.score_status));
        // Each tap moves the cursor a beat; four taps on, it is a measure further.
        tapBeat(score, SystemClock.uptimeMillis(), 0, 0);
        AppDriver.idle();
        assertEquals(View.VISIBLE, cursor.getVisibility());
        float first = cursor.getX();
        for (int i = 0; i < 4; i++) tapBeat(score, SystemClock.uptimeMillis(), 0, 0);
        AppDriver.idle();
        assertEquals(first + 70, cursor.getX(), 0.5f);
        // The 16th tap ends the score.
        for (int i = 0; i < 10; i++) tapBeat(score, SystemClock.uptimeMillis(), 0, 0);
        AppDriver.idle();
        assertEquals("正在播放", text(score, R.id.score_status));
        tapBeat(score, SystemClock.uptimeMillis(), 0, 0);
        AppDriver.idle();
        assertEquals("播放完了", text(score, R.id.score_status));
    }
}
