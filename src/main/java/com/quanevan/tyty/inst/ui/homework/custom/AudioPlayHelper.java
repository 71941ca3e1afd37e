/*
 * Wraps one MediaPlayer for one source, prepared synchronously when the source is set so the
 * duration is known at once. play, pause, stop, seekTo and completion each update the paused flag
 * and start or cancel a ticker on the main looper, which reports the position every 200 ms while
 * audio plays. Events go to two optional listeners: the play listener gets paired callbacks and
 * error messages, and the progress listener gets raw positions. play has no effect until a
 * setSource call succeeds, and after release the same path can be prepared again.
 */
package com.quanevan.tyty.inst.ui.homework.custom;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;

/**
 * 播放一段音频（本地路径或网址）：播放、暂停、继续、停止、拖动，播放中每 200 毫秒报一次进度。
 */
public class AudioPlayHelper {
    private static final long TICK_MS = 200;

    /**
     * A main-looper handler, so ticks and the listener calls they make run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String source;
    private boolean prepared;
    private boolean paused;
    private int duration;
    private AudioPlayListener playListener;
    private AudioProgressListener progressListener;

    /**
     * Reposts itself only while playing, so the chain ends on the first tick after playback stops.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && isPlaying()) {
                int position = player.getCurrentPosition();
                if (progressListener != null) progressListener.onProgress(position);
                if (playListener != null) playListener.onProgress(String.valueOf(position));
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    public AudioPlayHelper() {
    }

    public AudioPlayHelper(AudioPlayListener listener, String path) {
        this.playListener = listener;
        setSource(path);
    }

    public void setPlayListener(AudioPlayListener listener) {
        this.playListener = listener;
    }

    public void setProgressListener(AudioProgressListener listener) {
        this.progressListener = listener;
    }

    /** 换音源：正在播的先停下，再同步准备好新的（以便马上拿到时长） */
    public void setSource(String path) {
        // The same path with a live player is a no-op. If the earlier prepare failed, player is
        // null, so the same path is tried again.
        if (TextUtils.equals(path, source) && player != null) return;
        releasePlayer();
        source = path;
        duration = 0;
        if (TextUtils.isEmpty(path)) return;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            // The synchronous prepare returns only once the source is ready, which is why the
            // duration can be read on the next line.
            mp.prepare();
            duration = mp.getDuration();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            mp.release();
            if (playListener != null) playListener.onMessage(e.getMessage());
            return;
        }
        // The completion listener is attached only after a successful prepare.
        mp.setOnCompletionListener(p -> onCompleted());
        player = mp;
    }

    public String getSource() {
        return source;
    }

    public void play() {
        if (player == null || !prepared) return;
        player.start();
        paused = false;
        if (playListener != null) {
            playListener.onStarted();
            playListener.onPlay(ePlayAudioActionType.user);
        }
        // Removing before posting keeps a single ticker chain even if play is called while already
        // playing.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        if (player == null || !isPlaying()) return;
        player.pause();
        paused = true;
        handler.removeCallbacks(ticker);
        notifyPaused(ePlayAudioActionType.user);
    }

    /** 停下并回到开头 */
    public void stop() {
        if (player == null) return;
        // The listener is told only if audio was playing or paused; stopping an idle player is
        // silent.
        boolean wasActive = isPlaying() || paused;
        if (isPlaying()) player.pause();
        // Rewinds even when already idle, so the next play starts from 0.
        player.seekTo(0);
        paused = false;
        handler.removeCallbacks(ticker);
        if (wasActive) notifyPaused(ePlayAudioActionType.system);
    }

    public boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** 暂停过、还没播完 */
    public boolean isPaused() {
        return paused;
    }

    /** 跳到 position（毫秒）；play 为 true 时跳完接着播 */
    public void seekTo(int position, int total, boolean play) {
        if (player == null) return;
        // Clamps to the range 0 to total, using duration when total is not positive. For example,
        // 5000 with total 0 and duration 3000 seeks to 3000, and -100 seeks to 0.
        int target = Math.max(0, Math.min(position, total > 0 ? total : duration));
        player.seekTo(target);
        if (progressListener != null) progressListener.onProgress(target);
        // Starts playback only if it is not already running.
        if (play && !isPlaying()) play();
    }

    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getPosition() {
        return getCurrentPosition();
    }

    /** 播放进度百分比 0~100 */
    public int getProgress() {
        // For example, 30000 ms into a 120000 ms track gives 25; with an unknown duration it
        // returns 0.
        return duration > 0 ? getCurrentPosition() * 100 / duration : 0;
    }

    public void release() {
        releasePlayer();
        // Clearing source lets a later setSource with the old path prepare again.
        source = null;
    }

    private void onCompleted() {
        paused = false;
        handler.removeCallbacks(ticker);
        // Reports the full duration so progress display ends at the end of the track.
        if (progressListener != null) progressListener.onProgress(duration);
        if (playListener != null) {
            playListener.onFinished();
            playListener.onComplete();
        }
    }

    private void notifyPaused(ePlayAudioActionType type) {
        if (playListener != null) {
            playListener.onPaused(type);
            playListener.onPause();
        }
    }

    private void releasePlayer() {
        // Pending ticks are cancelled before the player is dropped.
        handler.removeCallbacks(ticker);
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException ignored) {
                // 已释放
            }
            player = null;
        }
        // Reset even when there was no player, so a failed setSource leaves play disabled.
        prepared = false;
        paused = false;
    }
}
