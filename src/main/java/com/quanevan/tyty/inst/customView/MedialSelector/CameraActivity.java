/*
 * Records a video with the Camera and MediaRecorder APIs into the external cache directory and
 * returns the file path to the screen that opened it. The static helpers launch it through
 * BaseActivity.startForResult and turn the result into a path, or null. One button toggles
 * recording: recorder is non-null exactly while a recording runs. While recording, tick shows the
 * elapsed time once a second. Stopping, by the button or by reaching the maximum duration,
 * releases the camera and recorder, then either throws away a recording shorter than minDuration
 * or finishes with its path.
 */
package com.quanevan.tyty.inst.customView.MedialSelector;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.inst.R;

import java.io.File;
import java.io.IOException;

import app.common.ToastUtils;
import callback.ResultCallback;
import time.TimeFormatter;

/**
 * 录像界面。Extras: "minDuration", "maxDuration" (seconds), and "subject" and "message" for the tips
 * shown while recording. It returns RESULT_OK with the recorded file under "path".
 */
public class CameraActivity extends BaseActivity {
    /** The recorded file in the result. */
    public static final String EXTRA_PATH = "path";
    private static final int MIN_DURATION = 3;
    private static final int MAX_DURATION = 300;

    /** The shortest recording, in seconds. */
    public static int getMinDuration() {
        return MIN_DURATION;
    }

    /** The longest recording, in seconds. */
    public static int getMaxDuration() {
        return MAX_DURATION;
    }

    /** The shortest recording, in seconds, as the tips show it. */
    public static int minRecordTime() {
        return getMinDuration();
    }

    /** The longest recording, in minutes, as the tips show it. */
    public static int maxRecordTime() {
        // Integer division: 300 seconds gives 5, and 90 would give 1.
        return getMaxDuration() / 60;
    }

    /** callback gets the recorded file, or null when nothing was recorded. */
    public static void startRecord(BaseActivity activity, int minDuration, int maxDuration, ResultCallback<String> callback) {
        startRecordWithTips(activity, minDuration, maxDuration, null, null, callback);
    }

    public static void startRecordWithTips(BaseActivity activity, int minDuration, int maxDuration, String subject,
                                           String message, ResultCallback<String> callback) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("minDuration", minDuration);
        intent.putExtra("maxDuration", maxDuration);
        if (subject != null) {
            intent.putExtra("subject", subject);
        }
        if (message != null) {
            intent.putExtra("message", message);
        }
        activity.startForResult(intent, (resultCode, data) -> {
            if (callback != null) {
                // Any result other than RESULT_OK with data gives null.
                callback.onResult(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_PATH) : null);
            }
        });
    }

    /**
     * Posts tick on the main thread once a second.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minDuration;
    private Camera camera;
    private MediaRecorder recorder;
    private File file;
    private long startedAt;
    private TextView timeText;
    private Button recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_record);
        // Falls back to MIN_DURATION when the extra is absent.
        minDuration = getIntent().getIntExtra("minDuration", MIN_DURATION);
        String subject = getIntent().getStringExtra("subject");
        String message = getIntent().getStringExtra("message");
        ((TextView) findViewById(R.id.camera_tips)).setText(TextUtils.isEmpty(message) ? subject
                : TextUtils.isEmpty(subject) ? message : subject + "\n" + message);
        timeText = findViewById(R.id.camera_time);
        recordButton = findViewById(R.id.camera_record);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
    }

    private void startRecording() {
        file = new File(getExternalCacheDir(), "video_" + System.currentTimeMillis() + ".mp4");
        try {
            camera = Camera.open();
            // The camera must be unlocked before MediaRecorder can use it. The setters follow the
            // order MediaRecorder requires: sources, then output format, then encoders and output
            // file, then prepare and start.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getPath());
            // Seconds to milliseconds; reaching the limit calls the info listener below, which
            // stops the recording.
            recorder.setMaxDuration(getIntent().getIntExtra("maxDuration", MAX_DURATION) * 1000);
            recorder.setPreviewDisplay(((SurfaceView) findViewById(R.id.camera_preview)).getHolder().getSurface());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Any failure releases whatever was opened, and the screen stays idle.
            releaseRecorder();
            ToastUtils.show(this, getString(R.string.i33a_record_failed));
            return;
        }
        // The clock starts after start(), so setup time is not counted.
        startedAt = SystemClock.elapsedRealtime();
        recordButton.setText(R.string.i33a_record_stop);
        tick();
    }

    private void tick() {
        // The loop stops rescheduling itself once releaseRecorder clears recorder.
        if (recorder != null) {
            timeText.setText(TimeFormatter.formatTime(SystemClock.elapsedRealtime() - startedAt));
            handler.postDelayed(this::tick, 1000);
        }
    }

    /** Too short a recording is thrown away and may be made again; else it goes back to the opener. */
    private void stopRecording() {
        // Whole seconds, truncated: 2.9 seconds counts as 2.
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // When stop() fails, -1 forces the too-short branch, even when minDuration is 0.
            seconds = -1;
        }
        // Clearing recorder here also ends the tick loop and lets the next click start a new
        // recording.
        releaseRecorder();
        recordButton.setText(R.string.i33a_record_start);
        if (seconds < minDuration) {
            // A rejected take is deleted, and the user can record again.
            file.delete();
            ToastUtils.show(this, getString(R.string.i33a_record_too_short, minDuration));
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_PATH, file.getPath()));
        finish();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the camera and recorder if the screen closes while recording.
        releaseRecorder();
        super.onDestroy();
    }
}
