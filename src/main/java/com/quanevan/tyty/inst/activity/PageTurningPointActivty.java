/*
 * Parses the page list from the JSON extra and keeps one end time per page in points. A cursor,
 * marked, walks from the first page to the last as the user taps mark while the MediaPlayer runs.
 * The last entry is preset to the song's duration, so only pages.size() - 1 marks are taken. done
 * refuses until every mark is set, then joins the points into the breakpoint of a new SAgcAudio
 * for the song's file URL and returns it with the title.
 */
package com.quanevan.tyty.inst.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SAgcAudio;
import com.quanevan.service.user.model.SongModel;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import java.io.IOException;
import java.util.List;

import app.common.ToastUtils;

/**
 * 设置转页点：给一段音乐的各页标出翻页时间。Extras: "song", "contentUrls" (the pages' image URLs as a
 * JSON array), "mode" (new / course / edit), and per mode "newWork", "course", "title", "audio".
 * While the music plays, 翻页 marks where each page ends; the last page ends with the music. The
 * result holds the SAgcAudio (CommonUtils.putExtra) and the title under "KTextTitle".
 */
public class PageTurningPointActivty extends BaseActivity {
    private SongModel song;
    private List<String> pages;
    /**
     * points[i] is where page i ends; points[length - 1] is preset in onCreate and is never
     * changed by mark.
     */
    private int[] points;
    /**
     * Index of the page on screen, which is also the number of marks taken; it runs from 0 up to
     * pages.size() - 1.
     */
    private int marked;
    private final MediaPlayer player = new MediaPlayer();
    private ImageView pageImage;
    private TextView pageText;

    /**
     * Holds the extras every mode shares; each start method adds its own.
     */
    private static Intent newIntent(BaseActivity activity, SongModel song, String contentUrls, String mode) {
        Intent intent = new Intent(activity, PageTurningPointActivty.class);
        intent.putExtra("song", song);
        intent.putExtra("contentUrls", contentUrls);
        intent.putExtra("mode", mode);
        return intent;
    }

    /** A new work: the points only come back in the result. */
    public static void startForNew(BaseActivity activity, SongModel song, String contentUrls, boolean newWork,
                                   ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "new");
        intent.putExtra("newWork", newWork);
        activity.startForResult(intent, callback);
    }

    /** An existing work: course is the kind of content (课程/曲目), title the work's title. */
    public static void startForCourse(BaseActivity activity, SongModel song, String contentUrls, String course,
                                      String title, ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "course");
        intent.putExtra("course", course);
        intent.putExtra("title", title);
        activity.startForResult(intent, callback);
    }

    /** Edits the points already set on audio. */
    public static void startForEdit(BaseActivity activity, SongModel song, String contentUrls, boolean newWork,
                                    SAgcAudio audio, String title, ActivityHost.ActivityResultCallback callback) {
        Intent intent = newIntent(activity, song, contentUrls, "edit");
        intent.putExtra("newWork", newWork);
        intent.putExtra("audio", audio);
        intent.putExtra("title", title);
        activity.startForResult(intent, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_turning_point);
        song = (SongModel) getIntent().getSerializableExtra("song");
        // If "contentUrls" is missing, Gson returns null and pages.size() below throws.
        pages = new Gson().fromJson(getIntent().getStringExtra("contentUrls"), new TypeToken<List<String>>() {
        }.getType());
        points = new int[pages.size()];
        // Needs at least one page: with an empty array, index -1 throws. Example: three pages and
        // a duration of 180 give [0, 0, 180] before any mark.
        points[points.length - 1] = song.getDuration();
        SAgcAudio audio = (SAgcAudio) getIntent().getSerializableExtra("audio");
        ((TextView) findViewById(R.id.page_point_old)).setText(audio == null ? song.getTitle() : audio.breakpoint);
        pageImage = findViewById(R.id.page_point_image);
        pageText = findViewById(R.id.page_point_page);
        showPage();
        try {
            // prepare is synchronous, so onCreate waits for it; a failed source or prepare only
            // shows a toast and the screen stays open.
            player.setDataSource(song.getFileUrl());
            player.prepare();
        } catch (IOException | RuntimeException e) {
            ToastUtils.show(this, R.string.i33a_page_point_no_music);
        }
        // Play only starts or resumes the player; this screen has no pause control.
        findViewById(R.id.page_point_play).setOnClickListener(v -> player.start());
        findViewById(R.id.page_point_mark).setOnClickListener(v -> mark());
        findViewById(R.id.page_point_done).setOnClickListener(v -> done());
    }

    private void showPage() {
        // The counter is 1-based: with marked 0 of 4 pages it reads page 1 of 4.
        pageText.setText(getString(R.string.i33a_page_point_page, marked + 1, pages.size()));
        AppContext.imageLoader.display(pages.get(marked), pageImage);
    }

    /** The current page ends here, in seconds of the music; the next page shows. */
    private void mark() {
        // The time comes from the player's position, so a mark needs the music running.
        if (!player.isPlaying()) {
            ToastUtils.show(this, R.string.i33a_page_point_play_first);
            return;
        }
        // Once the cursor reaches the last page, taps do nothing more; that page ends at the
        // preset duration.
        if (marked < pages.size() - 1) {
            // Milliseconds to whole seconds: 12,600 ms gives 12.6 and rounds to 13. It stores at
            // the current page and then advances.
            points[marked++] = Math.round(player.getCurrentPosition() / 1000f);
            showPage();
        }
    }

    private void done() {
        if (marked < pages.size() - 1) {
            // Reports how many marks are missing: with 4 pages and marked 1, there are 2 left.
            ToastUtils.show(this, getString(R.string.i33a_page_point_left, pages.size() - 1 - marked));
            return;
        }
        SAgcAudio audio = new SAgcAudio();
        audio.audioUrl = song.getFileUrl();
        // The points are joined in page order, with the preset end included.
        audio.breakpoint = CommonUtils.joinTimes(points);
        // startForNew passes no "title", so the result then carries null under "KTextTitle".
        Intent data = new Intent().putExtra("KTextTitle", getIntent().getStringExtra("title"));
        CommonUtils.putExtra(data, audio);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
