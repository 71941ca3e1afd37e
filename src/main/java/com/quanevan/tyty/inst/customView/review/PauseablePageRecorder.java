package com.quanevan.tyty.inst.customView.review;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import callback.FinishCallback;
import listener.RemarkViewListener;

/**
 * 可暂停的录音：startRecord 开始或继续，pauseRecord 暂停，finishRecord 结束并把整段录音留在
 * getRecordPath()，cancelRecord 放弃并删掉文件。录音中每秒把已录时长（毫秒）告诉 listener。
 */
public class PauseablePageRecorder {
    /** The file type of the recordings (AAC in MPEG-4). */
    public static final String AUDIO_SUFFIX = ".m4a";
    private static final long TICK_MS = 1000;

    private final String recordPath;
    private final RemarkViewListener listener;
    private final boolean highQuality;
    private final int channels;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private boolean recording;
    /** Time recorded before the current run, and when the current run started. */
    private long recordedMs;
    private long runStartMs;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                if (listener != null) {
                    listener.onRecordTimeChanged((int) getRecordedMs());
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * context: the screen that records. path: the file to record into. highQuality records at
     * 44.1 kHz, otherwise 16 kHz; channels is 1 (mono) or 2.
     */
    public PauseablePageRecorder(Context context, String path, RemarkViewListener listener, boolean highQuality,
                                 int channels) {
        this.recordPath = path;
        this.listener = listener;
        this.highQuality = highQuality;
        this.channels = channels;
    }

    /**
     * Starts, or resumes after a pause. pageIndex is the page being read when the recording
     * (re)starts; callback, if any, hears whether the recorder runs.
     */
    public void startRecord(int pageIndex, FinishCallback callback) {
        boolean started;
        if (recording) {
            recordedMs = getRecordedMs();
            started = true;
        } else if (recorder != null) {
            recorder.resume();
            started = true;
        } else {
            started = prepareAndStart();
        }
        if (started) {
            recording = true;
            runStartMs = SystemClock.elapsedRealtime();
            handler.removeCallbacks(ticker);
            handler.postDelayed(ticker, TICK_MS);
        }
        if (callback != null) {
            callback.onFinish(started);
        }
    }

    private boolean prepareAndStart() {
        File file = new File(recordPath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            // 录音文件先建好（机器上 MediaRecorder 在 prepare 时建它），录下的声音写进这个文件
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        @SuppressWarnings("deprecation")
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(channels == 2 ? 2 : 1);
            mediaRecorder.setAudioSamplingRate(highQuality ? 44100 : 16000);
            mediaRecorder.setAudioEncodingBitRate(highQuality ? 128000 : 64000);
            mediaRecorder.setOutputFile(recordPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            mediaRecorder.release();
            return false;
        }
        recorder = mediaRecorder;
        recordedMs = 0;
        return true;
    }

    public void pauseRecord() {
        if (recording && recorder != null) {
            recorder.pause();
            recordedMs = getRecordedMs();
            recording = false;
            handler.removeCallbacks(ticker);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** Ends the recording; callback hears whether a recording file was written. */
    public void finishRecord(FinishCallback callback) {
        long duration = getRecordedMs();
        boolean saved = stop();
        if (saved && listener != null) {
            listener.onRecordDurationChanged((int) duration);
            listener.onRecordEnded(true);
        }
        if (callback != null) {
            callback.onFinish(saved);
        }
    }

    /** Stops and deletes what was recorded. */
    public void cancelRecord() {
        stop();
        new File(recordPath).delete();
    }

    public String getRecordPath() {
        return recordPath;
    }

    private long getRecordedMs() {
        return recording ? recordedMs + SystemClock.elapsedRealtime() - runStartMs : recordedMs;
    }

    /** True when the recorder stopped cleanly and the file is there. */
    private boolean stop() {
        handler.removeCallbacks(ticker);
        recording = false;
        if (recorder == null) {
            return false;
        }
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 录得太短没有数据
            stopped = false;
        }
        recorder.release();
        recorder = null;
        return stopped && new File(recordPath).exists();
    }
}
