/*
 * Robolectric tests that open the remark entry from the lecture list and check both the screens
 * and the records the in-memory server store holds afterwards. The first test goes from the
 * pending list to the smart remark dialog: stars, phrases, the text limit, a voice clip and
 * submit, then the list reloads. The second test takes a lecture with one student straight to the
 * detail screen, where a submit with an unset star is refused. The static helpers find and tap
 * rating bars, and remark() polls the store until the asynchronous submit lands.
 */
package com.quanevan.tyty.inst.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quanevan.tyty.common.customView.CustomRatingBar;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.course.progress.CourseDetailActivityV2;
import com.quanevan.tyty.inst.ui.course.remark.LectureRemarkDetailActivity;
import com.quanevan.tyty.inst.ui.course.remark.RemarkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.lecture.popup.SmartRemarkDialog;
import testsupport.AppDriver;

/** Remarks from the lecture list's 课后点评: the smart remark dialog from the pending tab, and one student's remark. */
@RunWith(RobolectricTestRunner.class)
public class LectureRemarkTest extends CourseTestBase {

    /** Taps the n-th star of the bar, as a finger would. */
    static void star(CustomRatingBar bar, int n) {
        // Measure and layout give the bar a 500x100 size, so the touch x falls inside the right
        // star; an unlaid view has zero width. Example: n=3 gives x = 100*3-50 = 250, the middle
        // of the third 100-pixel band.
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, with down time equal to event time and y at the vertical
        // middle (50).
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100 * n - 50, 50, 0));
    }

    /**
     * Collects the bars depth-first in view order, which is why index 0 and 1 stand for the first
     * and second score item in the tests. It does not look inside a rating bar.
     */
    static void bars(View root, List<CustomRatingBar> out) {
        if (root instanceof CustomRatingBar) {
            out.add((CustomRatingBar) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                bars(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns -1 instead of throwing when the popup has no list or no adapter yet, so a wait
     * condition stays false until the phrases load.
     */
    private static int rowCount(View popup) {
        androidx.recyclerview.widget.RecyclerView rows = popup.findViewById(R.id.recycler_view);
        return rows == null || rows.getAdapter() == null ? -1 : rows.getAdapter().getItemCount();
    }

    /**
     * Returns the first stored remark for this lecture whose studentId matches, or null. It stays
     * null until the submit reaches the store, which is what the waits poll on.
     */
    private JsonObject remark(String lectureId, String studentId) {
        for (JsonObject r : driver.server.store.where("lectureRemarks", "lectureId", lectureId)) {
            if (r.get("studentId").getAsString().equals(studentId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Row 0 is a lecture with several students (RemarkActivity opens) and row 1 is one with a
     * single student (the detail screen opens). The menu entry is picked by its description_khdp
     * text.
     */
    private CourseDetailActivityV2 openList(int row) throws Exception {
        CourseDetailActivityV2 screen = openLectureList();
        lectureMenu(screen, row, screen.getString(R.string.description_khdp));
        return screen;
    }

    @Test
    public void smartRemarkFromThePendingTab() throws Exception {
        CourseDetailActivityV2 screen = openList(0);
        // The remark screen is only queued as a started intent; AppDriver.next then creates it
        // from that intent.
        AppDriver.waitUntil("the remark screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        RemarkActivity remarks = AppDriver.next(screen);
        AppDriver.waitUntil("the students", () -> AppDriver.findText(root(remarks), "小红") != null);
        assertNotNull(AppDriver.findText(root(remarks), "小明"));
        clickRow(root(remarks), "小红");
        // A one-element array lets the lambda store its find. The loop keeps the last
        // SmartRemarkDialog among all shown dialogs.
        SmartRemarkDialog[] shown = new SmartRemarkDialog[1];
        AppDriver.waitUntil("the smart remark", () -> {
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                shown[0] = d instanceof SmartRemarkDialog ? (SmartRemarkDialog) d : shown[0];
            }
            return shown[0] != null;
        });
        SmartRemarkDialog dialog = shown[0];
        // "节奏" appears once the remark template has loaded into the dialog.
        AppDriver.waitUntil("the template", () -> AppDriver.findText(root(dialog), "节奏") != null);
        // Nothing recorded yet: no 保存/取消; the submit button says so.
        assertEquals(View.GONE, dialog.findViewById(R.id.remark_record_save).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.remark_record_cancel).getVisibility());
        assertEquals("提交", ((TextView) dialog.findViewById(R.id.remark_video_add_img1)).getText().toString());
        List<CustomRatingBar> stars = new ArrayList<>();
        bars(root(dialog), stars);
        // The first score item gets 3 stars and the second gets 2; the stored vdoings[1] score of
        // 2 is checked after submit.
        star(stars.get(0), 3);
        star(stars.get(1), 2);

        // The phrases: the first two categories, each once.
        dialog.findViewById(R.id.comment_content_container).performClick();
        // The null check comes first because rowCount dereferences the popup.
        AppDriver.waitUntil("the phrases", () -> AppDriver.latestPopup() != null && rowCount(AppDriver.latestPopup()) == 3);
        androidx.recyclerview.widget.RecyclerView rows = AppDriver.latestPopup().findViewById(R.id.recycler_view);
        // A RecyclerView binds no child rows until it is measured and laid out, and findText and
        // clickText search only bound children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1200);
        assertNotNull(AppDriver.findText(rows, "多练气息。"));
        AppDriver.clickText(rows, "声音洪亮，");
        assertEquals("声音洪亮，", ((TextView) dialog.findViewById(R.id.remark_text_edit)).getText().toString());

        // A phrase that would take the text past 1000 characters is turned down whole.
        String long_ = new String(new char[996]).replace('\0', '好');
        ((TextView) dialog.findViewById(R.id.remark_text_edit)).setText(long_);
        dialog.findViewById(R.id.comment_content_container).performClick();
        // Each click opens a new phrase popup, so the list is fetched and laid out again.
        AppDriver.waitUntil("the phrases", () -> rowCount(AppDriver.latestPopup()) == 3);
        rows = AppDriver.latestPopup().findViewById(R.id.recycler_view);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 1200);
        AppDriver.clickText(rows, "多练气息。");
        waitToast(dialog.getContext().getString(R.string.descrip_zscgxz));
        assertEquals(996, ((TextView) dialog.findViewById(R.id.remark_text_edit)).getText().length());
        ((TextView) dialog.findViewById(R.id.remark_text_edit)).setText("声音洪亮，继续加油");

        // A voice clip: recorded, saved, played; the button shows pause while it plays, also after a seek.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        // The first click starts recording, and exactly one file must then be in the record
        // folder.
        dialog.findViewById(R.id.remark_record_btn_parent).performClick();
        java.io.File[] clips = new java.io.File(com.quanevan.tyty.common.app.AppContext.pathConfig.recordPath).listFiles();
        assertEquals(1, clips.length);
        // Gives the recorded file some bytes before the second click stops the recording.
        java.nio.file.Files.write(clips[0].toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Stopping brings up the save button, which was GONE before anything was recorded.
        dialog.findViewById(R.id.remark_record_btn_parent).performClick();
        assertTrue(dialog.findViewById(R.id.remark_record_save).isShown());
        dialog.findViewById(R.id.remark_record_save).performClick();
        AppDriver.idle();
        View play = dialog.findViewById(R.id.remark_record_play_btn);
        play.performClick();
        AppDriver.idle();
        // While the clip plays, the play button's background is the pause drawable.
        assertEquals(R.drawable.ls_comment_audio_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        android.widget.SeekBar seek = dialog.findViewById(R.id.remark_record_play_seek_bar);
        seek.setProgress(25);
        // The dialog's seek handler is called directly with the new position. During playback it
        // keeps the pause drawable.
        dialog.onSeekTo(seek, 25);
        assertEquals(R.drawable.ls_comment_audio_pause, shadowOf(play.getBackground()).getCreatedFromResId());
        // The second tap pauses playback, so a later seek leaves the play drawable.
        play.performClick();
        AppDriver.idle();
        dialog.onSeekTo(seek, 50);
        assertEquals(R.drawable.ls_comment_audio_play, shadowOf(play.getBackground()).getCreatedFromResId());

        // This is the button whose text was checked as "提交" before recording.
        dialog.findViewById(R.id.remark_video_add_img1).performClick();
        AppDriver.waitUntil("the remark stored", () -> remark("1", "s2") != null);
        assertEquals("声音洪亮，继续加油", remark("1", "s2").get("content").getAsString());
        // vdoings keep bar order: index 1 is the second bar, set to 2 stars.
        assertEquals(2, remark("1", "s2").getAsJsonArray("vdoings").get(1).getAsJsonObject().get("score").getAsInt());
        AppDriver.waitUntil("the dialog closed", () -> !dialog.isShowing());
        // Exactly one remark is stored, so the submit did not create a duplicate.
        assertTrue(driver.server.store.list("lectureRemarks").size() == 1);
        // The clip went up with the remark.
        JsonObject clip = remark("1", "s2").getAsJsonArray("medias").get(0).getAsJsonObject();
        assertEquals("audio", clip.get("fileType").getAsString());
        // The clip was uploaded, and its URL points at the test server.
        assertTrue(clip.get("mediaUrl").getAsString().startsWith(driver.serverUrl));

        // The list is loaded again: 小红 under 已点评, 小明 still waiting.
        AppDriver.waitUntil("小红 done", () -> AppDriver.findText(root(remarks), "小红") == null);
        assertNotNull(AppDriver.findText(root(remarks), "小明"));
        // Switching to the done tab must show the student who was just remarked.
        AppDriver.clickText(root(remarks), remarks.getString(R.string.g1_remark_tab_done));
        assertNotNull(AppDriver.findText(root(remarks), "小红"));
    }

    /** A lecture with one student: the pre-check goes straight to his remark. */
    @Test
    public void oneStudentGoesStraightToHisRemark() throws Exception {
        // With one student the pre-check skips the student list and starts
        // LectureRemarkDetailActivity.
        CourseDetailActivityV2 screen = openList(1);
        AppDriver.waitUntil("the remark screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        LectureRemarkDetailActivity detail = AppDriver.next(screen);
        AppDriver.waitUntil("the template", () -> AppDriver.findText(root(detail), "节奏") != null);
        assertNotNull(AppDriver.findText(root(detail), "小明"));

        // Submitting with a star left unset is refused.
        List<CustomRatingBar> stars = new ArrayList<>();
        bars(root(detail), stars);
        // The template has two score items, and only the first one is starred before the first
        // submit.
        assertEquals(2, stars.size());
        star(stars.get(0), 4);
        AppDriver.click(detail, R.id.g1_remark_submit);
        // The refusal is shown as a toast, and nothing is written to the store.
        waitToast(detail.getString(R.string.message_tst_set_score_first));
        assertNull(remark("2", "s1"));

        star(stars.get(1), 5);
        AppDriver.type(detail, R.id.g1_remark_text, "音准很好");
        AppDriver.click(detail, R.id.g1_remark_submit);
        AppDriver.waitUntil("the remark stored", () -> remark("2", "s1") != null);
        JsonObject stored = remark("2", "s1");
        assertEquals("音准很好", stored.get("content").getAsString());
        // The scores follow bar order: 4 from the first bar and 5 from the second.
        assertEquals(4, stored.getAsJsonArray("vdoings").get(0).getAsJsonObject().get("score").getAsInt());
        assertEquals(5, stored.getAsJsonArray("vdoings").get(1).getAsJsonObject().get("score").getAsInt());
        // The detail screen finishes on its own after a successful save.
        AppDriver.waitUntil("the detail closed", detail::isFinishing);
        // Opened for one lecture (not from a live class), back opens nothing.
        detail.onBackPressed();
        // A back press after that starts no further activity.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
