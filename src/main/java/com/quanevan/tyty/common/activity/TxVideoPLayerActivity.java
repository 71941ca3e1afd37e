/*
 * Builds a full-screen VideoView player in code and plays the given address, or the local file
 * when the downloader reports it downloaded. The completion callback cannot travel in the Intent,
 * so start parks it in a static field and onCreate takes it out. Each start must therefore reach
 * this activity's onCreate before another start overwrites the parked callback. The playback
 * position is saved in onPause and restored in onResume, and onDestroy stops playback and drops
 * the callback.
 */
package com.quanevan.tyty.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import video.VideoCompletionCallback;

/**
 * 全屏播放一个视频（课文视频、作品视频等）。本地已下载时播放本地文件。视频播完时告诉打开时给的回调。
 */
public class TxVideoPLayerActivity extends BaseActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_VIDEO_URL = "videoUrl";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_LESSON_ID = "lessonId";
    public static final String EXTRA_CONTENT_TYPE = "contentType";
    public static final String EXTRA_LANDSCAPE = "landscape";
    public static final String EXTRA_LOOP = "loop";

    /** 下一个打开的播放页的回调（回调不能放进 Intent）。 */
    private static VideoCompletionCallback pendingCallback;

    /**
     * This screen's own callback, taken from pendingCallback in onCreate and cleared in onDestroy.
     */
    private VideoCompletionCallback completionCallback;
    private VideoView videoView;
    /**
     * Position in milliseconds saved at pause; 0 means there is nothing to resume.
     */
    private int position;

    public static void start(Activity activity, String title, String videoUrl, String coverUrl, String lessonId,
                             VideoCompletionCallback callback, eContentType contentType) {
        start(activity, title, videoUrl, coverUrl, lessonId, false, callback, contentType, false);
    }

    /**
     * @param landscape 横屏播放
     * @param loop      循环播放（循环时不回调播完）
     */
    public static void start(Activity activity, String title, String videoUrl, String coverUrl, String lessonId, boolean landscape,
                             VideoCompletionCallback callback, eContentType contentType, boolean loop) {
        // With no activity or an empty address nothing opens, and the callback is not parked.
        if (activity == null || TextUtils.isEmpty(videoUrl)) {
            return;
        }
        Intent intent = new Intent(activity, TxVideoPLayerActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        intent.putExtra(EXTRA_LESSON_ID, lessonId);
        intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
        intent.putExtra(EXTRA_LANDSCAPE, landscape);
        intent.putExtra(EXTRA_LOOP, loop);
        // Parked only after the checks pass, right before the screen is started.
        pendingCallback = callback;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking and clearing the parked callback together keeps a later player screen from
        // picking up this one's callback.
        completionCallback = pendingCallback;
        pendingCallback = null;
        Intent intent = getIntent();
        // Only landscape is requested; otherwise this screen requests no orientation.
        if (intent.getBooleanExtra(EXTRA_LANDSCAPE, false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        // Full width, height taken from the video, and centred, so any space above and below shows
        // the black background.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        boolean loop = intent.getBooleanExtra(EXTRA_LOOP, false);
        // Looping must be set on the MediaPlayer, which only exists once prepared.
        videoView.setOnPreparedListener(mp -> mp.setLooping(loop));
        videoView.setOnCompletionListener(mp -> onVideoCompleted());
        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // the completion listener is not called.
        videoView.setOnErrorListener((mp, what, extra) -> {
            showToast(R.string.h_video_cannot_play);
            return true;
        });
        videoView.setVideoURI(uriOf(intent.getStringExtra(EXTRA_VIDEO_URL)));
        videoView.start();
    }

    /** 已下载的视频播放本地文件，否则播放网络地址。 */
    private static Uri uriOf(String url) {
        if (AppContext.downloader != null && AppContext.downloader.isDownloaded(url)) {
            // A downloaded address plays from its local path as a file uri; any other address is
            // parsed as given.
            return Uri.fromFile(new java.io.File(AppContext.downloader.getLocalPath(url)));
        }
        return Uri.parse(url);
    }

    private void onVideoCompleted() {
        if (completionCallback != null) {
            completionCallback.onCompletion();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so onResume can seek back to it.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume position is 0 and onCreate's start is already playing; after a pause
        // at 42000 ms, this seeks to 42000 and plays.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the player; clearing the callback keeps it from firing after the
        // screen is gone.
        videoView.stopPlayback();
        completionCallback = null;
        super.onDestroy();
    }
}
