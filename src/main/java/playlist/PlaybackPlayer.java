package playlist;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quanevan.service.media.model.AgcAudioItem;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.tyty.common.model.bookview.ePlayerStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import player.PlayerEvent;
import playback.PlaybackControl;
import playback.PlayerStatusListener;

/**
 * Plays the items of the music playlist. An item may have several audio files (its pages), played
 * one after the other as one track: times are counted over the whole track. The listener hears
 * each change of state and, every interval while playing, the progress; at the end of an item the
 * control records it, then the listener is told it ended.
 */
public class PlaybackPlayer {
    /** New playlists play the item's music URLs; old ones its audio files. */
    public boolean newPlaylistMode;

    private final PlayerStatusListener listener;
    private final int intervalMs;
    private final PlaybackControl control;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = this::reportProgress;

    private PlaylistItem item;
    private final List<String> sources = new ArrayList<>();
    /** The lengths of the sources played so far (ms). */
    private final List<Integer> playedLengths = new ArrayList<>();
    private int sourceIndex;
    private MediaPlayer player;
    private boolean prepared;
    private int pendingSeek;
    /** Where the item was paused when the player was reset (0: not paused). */
    private int pausedAt;
    private ePlayerStatus status = ePlayerStatus.Stop;
    private boolean updateEnabled = true;
    private float speed = 1f;

    public PlaybackPlayer(PlayerStatusListener listener, int intervalMs, PlaybackControl control) {
        this.listener = listener;
        this.intervalMs = intervalMs;
        this.control = control;
    }

    /** Loads the item and plays it, from its saved position unless resetTime. */
    public void setItem(PlaylistItem item, boolean resetTime) {
        // The item paused a moment ago (play after pause) goes on from where it was paused.
        int pausedAt = item == this.item ? this.pausedAt : 0;
        this.pausedAt = 0;
        releasePlayer();
        this.item = item;
        sources.clear();
        playedLengths.clear();
        sourceIndex = 0;
        sources.addAll(sourcesOf(item));
        if (sources.isEmpty()) {
            setStatus(ePlayerStatus.Stop, PlayerEvent.error);
            return;
        }
        pendingSeek = resetTime ? 0 : pausedAt > 0 ? pausedAt : PlaylistItem.getCurrentTime(item.current_time);
        openSource(0, true);
    }

    private List<String> sourcesOf(PlaylistItem item) {
        List<String> list = new ArrayList<>();
        if (newPlaylistMode && !item.isOldData) {
            List<String> urls = item.isDownload && item.localUrls != null && !item.localUrls.isEmpty() ? item.localUrls : item.plyUrls;
            if (urls != null) {
                list.addAll(urls);
            }
        } else if (!TextUtils.isEmpty(item.audioPath)) {
            list.add(item.audioPath);
        } else if (item.audioPathList != null) {
            for (AgcAudioItem audio : item.audioPathList) {
                if (audio != null && !TextUtils.isEmpty(audio.audioUrl)) {
                    list.add(audio.audioUrl);
                }
            }
        }
        return list;
    }

    private void openSource(int index, boolean play) {
        releasePlayer();
        sourceIndex = index;
        prepared = false;
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(sources.get(index));
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
            releasePlayer();
            setStatus(ePlayerStatus.Stop, PlayerEvent.error);
            return;
        }
        mp.setOnPreparedListener(p -> {
            prepared = true;
            applySpeed();
            if (pendingSeek > 0) {
                seekInside(pendingSeek - playedBefore());
                pendingSeek = 0;
            }
            if (index == 0) {
                listener.onPrepared();
            }
            if (play) {
                p.start();
                setStatus(ePlayerStatus.Playing, PlayerEvent.started);
                scheduleProgress();
            }
        });
        mp.setOnCompletionListener(p -> onSourceCompleted());
        mp.setOnErrorListener((p, what, extra) -> {
            releasePlayer();
            setStatus(ePlayerStatus.Stop, PlayerEvent.error);
            return true;
        });
        mp.prepareAsync();
    }

    private void onSourceCompleted() {
        playedLengths.add(player != null ? player.getDuration() : 0);
        if (sourceIndex + 1 < sources.size()) {
            openSource(sourceIndex + 1, true);
            return;
        }
        handler.removeCallbacks(progressTask);
        int end = playedBefore();
        releasePlayer();
        setStatus(ePlayerStatus.Stop, PlayerEvent.completed, end);
        if (control != null) {
            control.recordPlayback();
        }
        listener.onPlayEnded();
    }

    private void setStatus(ePlayerStatus newStatus, PlayerEvent event) {
        setStatus(newStatus, event, getCurrentTime());
    }

    private void setStatus(ePlayerStatus newStatus, PlayerEvent event, int time) {
        status = newStatus;
        listener.onPlayerStatusUpdate(time, newStatus, event);
    }

    private void scheduleProgress() {
        handler.removeCallbacks(progressTask);
        handler.postDelayed(progressTask, intervalMs);
    }

    private void reportProgress() {
        if (status != ePlayerStatus.Playing) {
            return;
        }
        if (updateEnabled) {
            int position = getCurrentTime();
            int duration = getDuration();
            int percent = duration > 0 ? (int) (position * 100L / duration) : 0;
            listener.onProgressUpdate(position / 1000, position, percent, status, true);
        }
        scheduleProgress();
    }

    public PlaylistItem getAudioInfo() {
        return item;
    }

    public ePlayerStatus getStatus() {
        return status;
    }

    private int playedBefore() {
        int sum = 0;
        for (int length : playedLengths) {
            sum += length;
        }
        return sum;
    }

    /** The position in the whole track (ms). */
    public int getCurrentTime() {
        int inSource = player != null && prepared ? player.getCurrentPosition() : 0;
        return playedBefore() + inSource;
    }

    /** The length of the whole track (ms): the item's own when it has one, else what is known. */
    public int getDuration() {
        if (item != null && item.totalDuration > 0) {
            return item.totalDuration;
        }
        int current = player != null && prepared ? player.getDuration() : 0;
        return playedBefore() + Math.max(current, 0);
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progressTask);
            setStatus(ePlayerStatus.Pause, PlayerEvent.paused);
        }
    }

    /** Moves to ms in the whole track (inside the source now playing, counted from the track's start). */
    public void seekTo(int ms) {
        if (player == null || !prepared) {
            pendingSeek = ms;
            return;
        }
        seekInside(ms - playedBefore());
        listener.onPlayerStatusUpdate(getCurrentTime(), status, PlayerEvent.seeked);
    }

    private void seekInside(int ms) {
        int max = Math.max(player.getDuration(), 0);
        player.seekTo(Math.max(0, Math.min(ms, max)));
    }

    /** While false the progress is not reported (the user drags the seek bar). */
    public void setUpdateEnabled(boolean enabled) {
        this.updateEnabled = enabled;
    }

    /** Speed of the playing (1 is normal); it is kept for the next sources too. */
    public void setSpeed(float rate, String mediaUrl) {
        speed = rate > 0 ? rate : 1f;
        applySpeed();
    }

    private void applySpeed() {
        if (player == null || !prepared || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            boolean playing = player.isPlaying();
            PlaybackParams params = new PlaybackParams().setSpeed(speed);
            player.setPlaybackParams(params);
            if (!playing) {
                // setPlaybackParams starts a paused player
                player.pause();
            }
        } catch (IllegalStateException | IllegalArgumentException ignored) {
            // 这个音频不支持变速
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTask);
        int time = getCurrentTime();
        releasePlayer();
        setStatus(ePlayerStatus.Stop, PlayerEvent.stopped, time);
    }

    /** Forgets the item; nothing plays. */
    public void reset() {
        handler.removeCallbacks(progressTask);
        pausedAt = status == ePlayerStatus.Pause ? getCurrentTime() : 0;
        releasePlayer();
        sources.clear();
        playedLengths.clear();
        pendingSeek = 0;
        status = ePlayerStatus.Stop;
    }

    public void release() {
        reset();
        item = null;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }
}
