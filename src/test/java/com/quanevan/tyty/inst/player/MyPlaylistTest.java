/*
 * Exercises the listening player on the user's own playlist, from the main screen's entry. setUp
 * rewrites the seed's file references to the driver's server URL and makes every simulated media
 * file one minute long. The app asks AudioService to start through intents; serviceStarts drains
 * these from the application's queue, and the tests replay them into a ServiceController when the
 * notification matters. Helpers read list sizes, click rows by adapter position and read the
 * store's collections while holding its lock. Tests cover playback controls and timers, a repeated
 * play during a download, deleting and adding music, recent learning, and importing the device's
 * old list.
 */
package com.quanevan.tyty.inst.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.provider.table.AudioListRow;
import com.quanevan.tyty.common.service.AudioService;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.activity.main.MainActivity;
import com.quanevan.tyty.inst.ui.music.MyPlaylistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.AppDriver;

/** The listening player on the user's own playlist, from the main screen's 我的听单. */
@RunWith(RobolectricTestRunner.class)
public class MyPlaylistTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver(AppDriver.seed("player_playlist.json"));
        // The seed's file addresses are relative to the stand-in ("@files/..").
        String json = driver.server.store.data.toString().replace("\"@files/", "\"" + driver.serverUrl + "/files/");
        // Re-parses the rewritten text and puts each top-level key back, which replaces every
        // collection with its rewritten copy while the driver's server keeps the same data object.
        JsonObject data = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
        for (String key : data.keySet()) {
            driver.server.store.data.add(key, data.get(key));
        }
        // The sound a test gives: every file plays for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        driver.stop();
        // The service's flags are the process's; the next test's app starts without the service.
        AudioService.isRunning = false;
        // Both flags are cleared after each test, so a test never sees a paused or running service
        // left by the one before.
        AudioService.paused = false;
    }

    private MyPlaylistActivity open() {
        // Each test logs in anew and opens the playlist from the main screen's entry.
        return AppDriver.openEntry(AppDriver.login("wanglaoshi", "abc123"), R.string.main_my_playlist);
    }

    private static int rows(MyPlaylistActivity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // A list with no adapter yet counts as zero rows, so the waits can poll before the first
        // load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void clickRow(MyPlaylistActivity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Idling first lets the RecyclerView lay out and bind its rows;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the
        // assert reports that with the position.
        AppDriver.idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, row);
        row.itemView.performClick();
        // Idling after the click lets the screen handle it before the caller checks the result.
        AppDriver.idle();
    }

    private List<String> stored(String collection, String field) {
        List<String> values = new ArrayList<>();
        // Reads while holding the store's lock. Every element must have the field, or getAsString
        // fails on null.
        synchronized (driver.server.store) {
            for (JsonElement e : driver.server.store.list(collection)) {
                values.add(e.getAsJsonObject().get(field).getAsString());
            }
        }
        return values;
    }

    /** The furthest place stored in the play records of 两只老虎 (music 2), -1 before any. */
    private int furthestPlace() {
        // Starts at -1 so that no record for music 2 gives -1. Each matching record's title is
        // parsed as an int, and the largest wins: titles 5000 and 20000 give 20000.
        int furthest = -1;
        synchronized (driver.server.store) {
            for (JsonElement record : driver.server.store.list("playRecords")) {
                JsonObject r = record.getAsJsonObject();
                if (r.get("musicId").getAsString().equals("2")) {
                    furthest = Math.max(furthest, Integer.parseInt(r.get("title").getAsString()));
                }
            }
        }
        return furthest;
    }

    private static String text(MyPlaylistActivity screen, int id) {
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    /** The AudioService starts the app asked for, oldest first, taken off the queue. */
    private static List<Intent> serviceStarts() {
        List<Intent> found = new ArrayList<>();
        // Each call to getNextStartedService removes the intent it returns, so the loop empties
        // the queue and later calls only see newer starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            found.add(i);
        }
        return found;
    }

    private static Intent lastServiceStart() {
        List<Intent> all = serviceStarts();
        assertFalse("no AudioService start", all.isEmpty());
        // The newest start is the last one in the list.
        return all.get(all.size() - 1);
    }

    private static void clickDialogText(String text) {
        // Clicks an item by its text in the dialog that opened most recently, such as the speed
        // and timer choices.
        AppDriver.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    @Test
    public void playsNextSpeedTimerAndRecordsWhereItStopped() {
        MyPlaylistActivity screen = open();
        // The seed's playlist has five music entries, L1 to L5.
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        // The add-to-list button is hidden while playlist music is shown; it appears for
        // recent-learning music in another test.
        assertEquals(View.GONE, screen.findViewById(R.id.add_to_ge_dan_btn).getVisibility());
        // The player's controls show: play/pause, previous/next, the seek bar.
        assertTrue(screen.findViewById(R.id.disc_play_pause_btn).isShown());
        assertTrue(screen.findViewById(R.id.disc_previous_btn).isShown());
        assertTrue(screen.findViewById(R.id.disc_progress_panel).isShown());

        // Play: the first music is fetched with the progress view, then plays, with its notification.
        AppDriver.click(screen, R.id.disc_play_pause_btn);
        AppDriver.waitUntil("the first music", () -> text(screen, R.id.disc_music_lyric).equals("小星星"));
        // Starting playback asked the system for audio focus.
        assertNotNull(shadowOf((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        AppDriver.waitUntil("the download's end", () -> text(screen, R.id.loading_text).equals(screen.getString(R.string.description_load_finish)));
        assertEquals(View.GONE, screen.findViewById(R.id.dialog_layout).getVisibility());
        // The service is built from the same intent the app sent, so its notification shows what
        // the app asked for.
        Intent start = lastServiceStart();
        assertEquals("小星星", start.getStringExtra("key_audio_title"));
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service posts its notification under id 250.
        Notification shown = shadowOf(notifications).getNotification(250);
        assertEquals("小星星", shown.extras.getString(Notification.EXTRA_TITLE));

        // The notification's "next" button comes back to the player as the broadcast.
        Intent next = shadowOf(shown.actions[2].actionIntent).getSavedIntent();
        // Each startCommand call on the service passes a new start id: 2, 3 and then 4.
        service.withIntent(next).startCommand(0, 2);
        AppDriver.waitUntil("the next music", () -> text(screen, R.id.disc_music_lyric).equals("两只老虎"));

        // The title shows before the music's files are in; the service hears of it after.
        List<Intent> starts = new ArrayList<>();
        // Starts are collected across polls because serviceStarts empties the queue; a start taken
        // in an earlier poll would otherwise be lost before the check.
        AppDriver.waitUntil("the next music's start", () -> {
            starts.addAll(serviceStarts());
            return starts.stream().anyMatch(i -> "两只老虎".equals(i.getStringExtra("key_audio_title")));
        });
        // Every start collected is replayed in order, so the service ends on the newest one, for
        // the second music.
        for (Intent i : starts) {
            service.withIntent(i).startCommand(0, 3);
        }
        assertEquals("两只老虎", shadowOf(notifications).getNotification(250).extras.getString(Notification.EXTRA_TITLE));

        // Speed 1.5 goes to the notification's playback state, under the same title.
        AppDriver.click(screen, R.id.disc_play_speed);
        clickDialogText("1.5x");
        Intent speed = lastServiceStart();
        // The speed comes in the extra whose key is spelled as it stands, and is compared to 1.5
        // within 0.001.
        assertEquals(1.5f, speed.getFloatExtra("spend", 0), 0.001f);
        service.withIntent(speed).startCommand(0, 4);
        assertEquals("两只老虎", shadowOf(notifications).getNotification(250).extras.getString(Notification.EXTRA_TITLE));

        // The stop timer: 15 minutes, counting down each second.
        AppDriver.click(screen, R.id.rl_disc_lyric);
        clickDialogText("15分钟");
        // The remaining time shows 15:00 at once and reads 14:59 after one second.
        assertEquals("15:00", text(screen, R.id.disc_time_total_remain));
        AppDriver.waitUntil("the countdown", () -> text(screen, R.id.disc_time_total_remain).equals("14:59"));

        // The notification's seek, then pause: the position played to is stored for the music.
        Intent seek = new Intent("com.quanevan.klxt.MY_DYNAMIC_BROADCAST_AUDIO").setPackage(screen.getPackageName());
        seek.putExtra("action", "SEEK_TO");
        seek.putExtra("Progress", 20000L);
        screen.sendBroadcast(seek);
        AppDriver.idle();
        AppDriver.click(screen, R.id.disc_play_pause_btn);
        // Pausing stores a play record for music 2 whose place is at least the 20000 that was
        // sought to.
        AppDriver.waitUntil("the place played to, stored", () -> furthestPlace() >= 20000);

        // To the end (a minute): the time is recorded and the next music plays.
        AppDriver.click(screen, R.id.disc_play_pause_btn);
        // Resuming plays the rest of the minute; when the music ends the player moves on to the
        // third music.
        AppDriver.waitUntilTicking("the music after", 1000, () -> text(screen, R.id.disc_music_lyric).equals("欢乐颂"));
        SharedPreferences played = screen.getSharedPreferences("lesson_play_records", Context.MODE_PRIVATE);
        // The listening time is kept in the lesson_play_records preferences, under a key made from
        // the content type and the lesson id.
        assertTrue(played.getLong("EduLesson:L2.time", 0) > 0);

        // Previous goes back, once the music's files are in.
        AppDriver.waitUntil("the download's end", () -> screen.findViewById(R.id.dialog_layout).getVisibility() == View.GONE);
        AppDriver.click(screen, R.id.disc_previous_btn);
        AppDriver.waitUntil("the music before", () -> text(screen, R.id.disc_music_lyric).equals("两只老虎"));
    }

    @Test
    public void aMusicStillDownloadingIsNotPlayedAgain() throws InterruptedException {
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        // Drains the starts made while opening the screen, so only this test's starts are counted
        // below.
        serviceStarts();
        // Play, and play again while the first music's download is still under way (its file is
        // there, its end not yet handed to the app): the second shows the loading view, loads nothing.
        screen.findViewById(R.id.disc_play_pause_btn).performClick();
        String file = driver.serverUrl + "/files/aL1";
        // Busy-waits on the real clock, up to 15 seconds, until the downloader has the file. The
        // main looper is not idled, so the second click comes before the app has been told the
        // download ended.
        for (long end = System.currentTimeMillis() + 15000; !AppContext.downloader.isDownloaded(file); ) {
            assertTrue("no download of " + file, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
        screen.findViewById(R.id.disc_play_pause_btn).performClick();
        // The second click shows the loading view at once.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialog_layout).getVisibility());
        AppDriver.waitUntil("the first music", () -> text(screen, R.id.disc_music_lyric).equals("小星星"));
        AppDriver.waitUntil("the download's end", () -> screen.findViewById(R.id.dialog_layout).getVisibility() == View.GONE);
        int starts = 0;
        for (Intent i : serviceStarts()) {
            if ("小星星".equals(i.getStringExtra("key_audio_title"))) {
                starts++;
            }
        }
        // Exactly one service start for the first music shows that the second click loaded nothing
        // more.
        assertEquals(1, starts);
    }

    @Test
    public void deletesAroundThePlayingMusicAndAddsFromRecentLearning() {
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        // Position 2 is the third music; the test then deletes it while it plays.
        clickRow(screen, R.id.rv_music, 2);
        AppDriver.waitUntil("the music picked", () -> text(screen, R.id.disc_music_lyric).equals("欢乐颂"));

        // Edit: delete with nothing checked asks nothing; then 小星星 and the playing 欢乐颂.
        AppDriver.click(screen, R.id.playlist_edit);
        AppDriver.click(screen, R.id.iv_delete);
        // No confirm dialog was shown: either no dialog exists or the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // In edit mode a row click marks the row for deletion: rows 0 and 2, that is L1 and the
        // music playing.
        clickRow(screen, R.id.rv_music, 0);
        clickRow(screen, R.id.rv_music, 2);
        AppDriver.click(screen, R.id.iv_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the list without them", () -> rows(screen, R.id.rv_music) == 3);
        // L1 and L3 are gone from the store, and the remaining entries keep their order.
        assertEquals(Arrays.asList("L2", "L4", "L5"), stored("musics", "contentId"));
        // Playing goes on with the first music after the deleted one.
        AppDriver.waitUntil("the music after", () -> text(screen, R.id.disc_music_lyric).equals("茉莉花"));

        // Recent learning: its music can go to my list, once.
        AppDriver.click(screen, R.id.complete_or_confirm);
        AppDriver.click(screen, R.id.left_recent_learning);
        AppDriver.waitUntil("the recent learning", () -> rows(screen, R.id.rv_recent_learning) == 2);
        clickRow(screen, R.id.rv_recent_learning, 0);
        AppDriver.waitUntil("the recent music", () -> text(screen, R.id.disc_music_lyric).equals("青花瓷"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.add_to_ge_dan_btn).getVisibility());
        AppDriver.click(screen, R.id.add_to_ge_dan_btn);
        // Adding the recent music stores L6 in the playlist on the server.
        AppDriver.waitUntil("the music added", () -> stored("musics", "contentId").contains("L6"));
        AppDriver.waitUntil("the added tip", () -> screen.getString(R.string.description_happy_listening_recent_learning_add_tip).equals(ShadowToast.getTextOfLatestToast()));
        // A second add of the same music shows a message that names it.
        AppDriver.click(screen, R.id.add_to_ge_dan_btn);
        AppDriver.waitUntil("the duplicate's message", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "以下曲目已在列表中：《青花瓷》") != null);
        // Three music entries were left after the delete, plus L6: four, so the second add stored
        // nothing.
        assertEquals(4, driver.server.store.list("musics").size());
    }

    @Test
    public void theLastRecentMusicPlaysAndTheListAsksForMore() {
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        clickRow(screen, R.id.rv_music, 1);
        AppDriver.waitUntil("the music picked", () -> text(screen, R.id.disc_music_lyric).equals("两只老虎"));
        AppDriver.click(screen, R.id.left_recent_learning);
        AppDriver.waitUntil("the recent learning", () -> rows(screen, R.id.rv_recent_learning) == 2);
        // The last row: it plays, and the next page is asked for; there is none.
        clickRow(screen, R.id.rv_recent_learning, 1);
        AppDriver.waitUntil("the last recent music", () -> text(screen, R.id.disc_music_lyric).equals("欢乐颂"));
        AppDriver.waitUntil("the end of the list", () -> AppDriver.findText(screen.findViewById(R.id.srl_recent_learning), "没有更多数据了") != null);
        // The request for more found nothing, so the recent list still has its two rows.
        assertEquals(2, rows(screen, R.id.rv_recent_learning));
    }

    @Test
    public void addingMusicOpensTheLessonsOfTheBookPicked() {
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        // The add button leads to a book picker, where the test picks a book by its title.
        AppDriver.click(screen, R.id.playlist_add_btn_new);
        AppDriver.pickBook(screen, "经典儿歌");
        // The lessons screen is started for a result, so the test keeps the request to pass the
        // result back once the screen finishes.
        AppDriver.waitUntil("the lessons screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).peekNextStartedActivityForResult();
        // The picked book is asked for by its media id, m1.
        assertEquals("m1", asked.intent.getStringExtra("mediaId"));
        com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity lessons = AppDriver.next(screen);

        // The book's lesson picked: it goes to the playlist on the server, and the list shows it.
        AppDriver.waitUntil("the book's lessons", () -> AppDriver.findText(lessons.getWindow().getDecorView(), "数鸭子") != null);
        AppDriver.clickText(lessons.getWindow().getDecorView(), "数鸭子");
        AppDriver.waitUntil("the pick", lessons::isFinishing);
        // Hands the finished lessons screen's result code and intent back to the playlist screen.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(lessons).getResultCode(), shadowOf(lessons).getResultIntent());
        AppDriver.waitUntil("the lesson in the list", () -> rows(screen, R.id.rv_music) == 6);
        // The picked lesson, L7, is appended after the existing five.
        assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "L5", "L7"), stored("musics", "contentId"));
        RecyclerView list = screen.findViewById(R.id.rv_music);
        // The new last row, at adapter position 5, shows the picked lesson's name.
        assertEquals("数鸭子", ((com.quanevan.tyty.inst.customView.MusicPlayer.adapter.MusicRvAdapter) list.getAdapter()).getItem(5).musicName);
    }

    /** A song of the book picked that is in the list already: the notice names the song; nothing more is stored. */
    @Test
    public void aSongAlreadyInTheListIsNamed() {
        // Gives lesson L1 the ids of L7's book by copying them from L7, then puts L1's own
        // lessonId back, so the book now offers a song the playlist already holds.
        JsonObject inBook = driver.server.store.find("lessons", "L1");
        for (String key : new String[]{"lessonId", "mediaId", "chapterId", "hasAudio"}) {
            inBook.add(key, driver.server.store.find("lessons", "L7").get(key));
        }
        inBook.addProperty("lessonId", "L1");
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        AppDriver.click(screen, R.id.playlist_add_btn_new);
        AppDriver.pickBook(screen, "经典儿歌");
        AppDriver.waitUntil("the lessons screen", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        Intent asked = shadowOf(screen).peekNextStartedActivityForResult().intent;
        com.quanevan.tyty.inst.ui.select.media.SelectLessonsActivity lessons = AppDriver.next(screen);
        AppDriver.waitUntil("the book's lessons", () -> AppDriver.findText(lessons.getWindow().getDecorView(), "小星星") != null);
        AppDriver.clickText(lessons.getWindow().getDecorView(), "小星星");
        AppDriver.waitUntil("the pick", lessons::isFinishing);
        shadowOf(screen).receiveResult(asked, shadowOf(lessons).getResultCode(), shadowOf(lessons).getResultIntent());
        AppDriver.waitUntil("the notice", () -> "以下曲目已在列表中：小星星".equals(ShadowToast.getTextOfLatestToast()));
        // Still five music entries on the server, so the duplicate was not stored.
        assertEquals(5, driver.server.store.list("musics").size());
    }

    @Test
    public void aMusicGoneElsewhereIsNotDeletedAgain() {
        MyPlaylistActivity screen = open();
        AppDriver.waitUntil("the playlist's music", () -> rows(screen, R.id.rv_music) == 5);
        // Another device of the user deletes 送别 meanwhile.
        JsonArray musics = driver.server.store.list("musics");
        // Removes the last entry from the store, the one shown in row 4, before the screen deletes
        // it.
        musics.remove(musics.size() - 1);
        AppDriver.click(screen, R.id.playlist_edit);
        clickRow(screen, R.id.rv_music, 4);
        AppDriver.click(screen, R.id.iv_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitUntil("the server's answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("歌曲不存在"));
        // After the server's error the on-screen list keeps all five rows, while the store has
        // four.
        assertEquals(5, rows(screen, R.id.rv_music));
        assertEquals(4, driver.server.store.list("musics").size());
    }

    @Test
    public void importsTheDevicesOldListOnFirstRun() {
        // An empty playlist on the server, so the app imports the list kept on the device.
        driver.server.store.data.add("musics", new JsonArray());
        MainActivity main = AppDriver.login("wanglaoshi", "abc123");
        // The old list kept on this device for the user.
        AudioListRow.queryByUserId("u1");
        // Writes the device's rows straight into the audio_list table of tables.db, both for user
        // u1 with content type EduLesson.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("tables.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String[] row : new String[][]{{"L4", "民歌"}, {"L6", "流行"}}) {
            ContentValues values = new ContentValues();
            values.put("user_id", "u1");
            values.put("content_id", row[0]);
            values.put("content_type", "EduLesson");
            values.put("book_title", row[1]);
            db.insert("audio_list", null, values);
        }
        db.close();
        MyPlaylistActivity screen = AppDriver.openEntry(main, R.string.main_my_playlist);
        AppDriver.waitUntil("the imported music", () -> rows(screen, R.id.rv_music) == 2);
        // Both local rows were uploaded in the order they were inserted.
        assertEquals(Arrays.asList("L4", "L6"), stored("musics", "contentId"));
        // After the import the device's rows for the user are gone.
        assertTrue(AudioListRow.queryByUserId("u1").isEmpty());
    }
}
