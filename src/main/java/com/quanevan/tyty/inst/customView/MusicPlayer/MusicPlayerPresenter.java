/*
 * Drives playlist audio playback and relays its state to the attached PlayerView. It builds a
 * PlaybackPlayer that reports back to this presenter. A PlayCounter gathers played time from
 * status updates, and recordPlayback turns that time into a lesson record. It then bumps the
 * item's done count against its cycle and either repeats the item or moves to the next track.
 * Progress is saved about every ten seconds of position through saveProgress. setPlaylist and
 * setPlayRecorder must be called before player callbacks arrive, because those paths dereference
 * both fields directly.
 */
package com.quanevan.tyty.inst.customView.MusicPlayer;

import android.text.TextUtils;

import app.common.JsonUtils;

import com.quanevan.common.UI.base.BasePresenter;
import com.quanevan.common.log.model.eLogTopic;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.common.model.eContentType;
import com.quanevan.service.social.model.musicplaylist.PlaylistItem;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.model.bookview.ePlayerStatus;
import com.quanevan.tyty.common.model.user.PlayCounter;
import com.quanevan.tyty.common.provider.table.TaskStoryRow;

import lesson.LessonRecorder;

import player.PlayerView;

import player.PlayerEvent;
import playback.PlayerStatusListener;
import playback.PlaybackControl;

import playlist.PlaybackPlayer;
import app.music.playlist.PlayerControl;
import app.music.playlist.PlaylistPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class MusicPlayerPresenter extends BasePresenter<PlayerView> implements PlayerStatusListener, PlayerControl, PlaybackControl {

    /**
     * Set only by countdownTick, when the countdown runs out while the playlist reports it is
     * completed.
     */
    public boolean autoStopped = false;
    private PlaylistPlayer playlist;
    private LessonRecorder playRecorder;

    public interface PlayerViewCallback {

        void refreshPlaylist();

        void showMessage(String msg);

        boolean isReadyToPlay();

        void onPlayStart();

        void onPlayPause();
    }

    public interface PlayIndexListener{
        void onPlayIndex(int playIndex);
    }

    private PlaybackPlayer player;

    /**
     * Countdown in milliseconds. countdownTick takes 1000 from it per tick and stops playback once
     * it drops below 1000; pausePlayback overwrites it with currentPosition.
     */
    private int remainingTime;
    private int currentPosition;
    private boolean isStarted;
    private Timer progressTimer;

    /**
     * When false, saveProgress returns at once and nothing is persisted.
     */
    private boolean recordProgress;
    private PlayerViewCallback viewCallback;//回调
    private PlayIndexListener indexListener;

    /**
     * Started on the first status update, fed by markPlaying, markStalled and markPaused on every
     * update, then read and reset in recordPlayback.
     */
    private final PlayCounter playCounter = new PlayCounter();

    /**
     * Together with lastStatusTime, this records the moment status switched into Playing;
     * lastStatusTime is -1 while not playing.
     */
    private ePlayerStatus lastStatus;
    private long lastStatusTime;
    /**
     * Position in milliseconds at the last save or reset, compared against 10 * 1000 to pace
     * saves.
     */
    private long lastPosition;
    private boolean isNewPlaylistMode;
    /**
     * Captured once at construction, so saved records keep the user who was signed in when the
     * presenter was created.
     */
    private final String userId = AppContext.app.user.userId;

    public MusicPlayerPresenter() {
        // The 100 here matches the interval given to playCounter.start and the amount added to
        // played time in recordPlayback.
        this.player = new PlaybackPlayer(this, 100, this);
    }

    @Override
    public String recordPlayback() {
        int playedTime = 0;
        PlaylistItem item = playlist.getNormalItem();

        if (player != null) {
            playedTime = playCounter.getPlayedTime() + 100;
            playCounter.reset();
            if (playedTime >= ((player.getDuration()) - 300) && playedTime <= ((player.getDuration()) + 300)) {
                playedTime = player.getDuration();
            }
        } else {
            playedTime = 0;
        }

        if (item == null) {
            ServiceHub.logger.log(eLogTopic.infoCollection, "MusicPlayerSubview", "empty_lessonId", "empty currentItem");
            return null;
        }

        // In the new playlist mode, only EduLesson and Agc items are recorded, keyed by contentId;
        // other content types write no record.
        if (isNewPlaylistMode) {
            if (item.contentType == eContentType.EduLesson) {
                playRecorder.record(item.contentId, eContentType.EduLesson, playedTime, playlist.getNormalIndex());
            } else if (item.contentType == eContentType.Agc) {
                playRecorder.record(item.contentId, eContentType.Agc, playedTime, playlist.getNormalIndex());
            }
        } else {
            if (item.lessonId != null) {
                String lessonId = item.lessonId;
                // In the old mode, the content type is inferred: a null audioPathList means
                // EduLesson, otherwise Agc.
                eContentType contentType = item.audioPathList == null ? eContentType.EduLesson : eContentType.Agc;
                playRecorder.record(lessonId, contentType, playedTime, playlist.getNormalIndex());
            } else {
                StringBuilder otherInfo = new StringBuilder();
                if (item.itemId != null) {
                    otherInfo.append("itemId: ").append(item.itemId);
                }
                if (item.bookTitle != null) {
                    otherInfo.append("bookTitle: ").append(item.bookTitle);
                }
                if (item.lessonTitle != null) {
                    otherInfo.append("lessonTitle: ").append(item.lessonTitle);
                }
                ServiceHub.logger.log(eLogTopic.infoCollection, "MusicPlayerSubview", "empty_lessonId", otherInfo.toString());
            }
        }

        // The done count comes from the item itself when records live on the server, or from the
        // local TaskStoryRow table, which gives 0 when there is no row.
        int playedTimes = 0;
        if (AppContext.app.useServerRecord()) {
            playedTimes = item.doneTimes;

        } else {
            if (TaskStoryRow.exist(item.itemId)) {
                playedTimes = TaskStoryRow.getDoneTiems(item.itemId);
            } else {
                playedTimes = 0;
            }
        }

        // The increment is capped at cycle. Example: cycle 3 and done 1 become 2, which is still
        // below 3, so the same item is replayed. Done 2 becomes 3, which is not below 3, so the
        // else branch advances to the next track.
        if (item.cycle > playedTimes) {
            playedTimes++;
        }

        if (AppContext.app.useLocalRecord()) {
            // Written and then read back, so item.doneTimes mirrors what the table actually
            // stored.
            TaskStoryRow.updateLeftCycle(item.itemId, playedTimes);
            playedTimes = TaskStoryRow.getDoneTiems(item.itemId);
        }
        item.doneTimes = playedTimes;
        if (item.cycle > playedTimes) {
            if (getView() != null) {
                getView().refreshList(true);
            }
            if (indexListener != null) {
                indexListener.onPlayIndex(item.originIndex);
            }
        } else {
            // Advances the playlist first so that playCurrentItem and showCurrentItem act on the
            // new index.
            playlist.nextTrack(false);
            if (indexListener != null) {
                indexListener.onPlayIndex(item.originIndex);
            }
            if (getView() != null) {
                getView().playCurrentItem(false);
                getView().refreshList(true);
                getView().showCurrentItem(playlist.getNormalIndex());
            }
        }
        return null;
    }

    /**
     * Needs a non-empty playlist. Any existing timer is cancelled first so at most one runs. The
     * java.util.Timer runs updateProgress on its own background thread every second, after a
     * one-second delay.
     */
    public void startProgressTimer() {
        if (playlist == null || playlist.getItemCount() <= 0) {
            return;
        }

        stopProgressTimer();

        if (remainingTime < 1000) {//最后一秒，不播放进度条
            return;
        }

        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getView() != null) {
                    getView().updateProgress();
                }
            }
        }, 1000, 1000);

    }

    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    @Override
    public void onPrepared() {
        if (getView() != null) {
            getView().onPlayerPrepared();
        }

    }

    @Override
    public void onProgressUpdate(int seconds, int total, int percent, ePlayerStatus playerStatus, boolean isPlay) {
        if (lastPosition > 1000 && (lastPosition / 1000) % 10 == 0 && total != lastPosition) {
            saveProgress(total);
        }

        LSLogUtils.d("lsDuration, onUpdateStatus:" + playerStatus);
        if (isNewPlaylistMode && !playlist.getNormalItem().isOldData && playlist.getNormalItem().plyUrls != null && playlist.getNormalItem().plyUrls.size() > 1) {
            getView().updatePlayState(playerStatus == ePlayerStatus.Playing ? true : false, total, false);
        } else {
            if (TextUtils.isEmpty(playlist.getNormalItem().audioPath)) {
                getView().updatePlayState(playerStatus == ePlayerStatus.Playing ? true : false, total, false);
            }
        }

    }

    @Override
    public void onPlayerStatusUpdate(int currentTime, ePlayerStatus status, PlayerEvent event) {
        boolean isSingleAudio = false;
        if (playlist.getNormalItem() == null) {
            return;
        }
        // Single-audio means exactly one play url in the new mode, or a non-empty audioPath
        // otherwise.
        if (isNewPlaylistMode && !playlist.getNormalItem().isOldData && playlist.getNormalItem().plyUrls != null) {
            if (playlist.getNormalItem().plyUrls.size() == 1) {
                isSingleAudio = true;
            } else {
                isSingleAudio = false;
            }
        } else {
            if (playlist != null && playlist.getNormalItem() != null && !TextUtils.isEmpty(playlist.getNormalItem().audioPath)) {
                isSingleAudio = true;
            } else {
                isSingleAudio = false;
            }
        }
        if (isSingleAudio && getView() != null) {
            getView().updatePlayState(status == ePlayerStatus.Playing ? true : false, currentTime, true);
        }

        if (!playCounter.isRunning()) {
            playCounter.start(100);
        }

        // lastStatusTime is stamped only on the transition into Playing, which is why lastStatus
        // is assigned at the very end of the method.
        if (status == ePlayerStatus.Playing) {
            if (status != lastStatus) {
                lastStatusTime = System.currentTimeMillis();
            }
        } else {
            lastStatusTime = -1;
        }

        // Playing with a moved position counts as played; playing with an unchanged position
        // counts as stalled; any other status counts as paused.
        if (status == ePlayerStatus.Playing && currentTime != lastPosition) {
            playCounter.markPlaying(lastStatusTime);
        } else if (status == ePlayerStatus.Playing && currentTime == lastPosition) {
            playCounter.markStalled();
        } else {
            playCounter.markPaused();
        }

        // A position of zero or a backward seek pulls lastPosition down, so the ten-second pacing
        // below restarts from there.
        if (currentTime == 0) {
            lastPosition = 0;
        }

        if (currentTime < lastPosition) {
            lastPosition = currentTime;
        }

        // Example: lastPosition 30000 and currentTime 40500 differ by 10500 while playing, so
        // lastPosition becomes 40500 and is saved.
        if (currentTime - lastPosition >= 10 * 1000 && getStatus() == ePlayerStatus.Playing) {
            lastPosition = currentTime;
            saveProgress(lastPosition);
        }

        LSLogUtils.d("lsDuration, onUpdateStatus:" + status);
        lastStatus = status;
    }

    public void setPlayMode(boolean recordProgress, boolean isNewPlaylistMode, PlayerViewCallback viewCallback) {
        this.recordProgress = recordProgress;
        this.viewCallback = viewCallback;
        this.isNewPlaylistMode = isNewPlaylistMode;
        // Mirrors the mode flag into the player so both sides agree on the item format.
        player.newPlaylistMode = isNewPlaylistMode;
    }

    public boolean isCurrentItem(String itemId) {
        // Checks the pending item rather than the normal (current) item.
        PlaylistItem item = playlist.getPendingItem();

        if (item == null) {
            return false;
        }

        return playlist.getPendingItem().itemId != null && playlist.getPendingItem().itemId.equals(itemId);
    }

    @Override
    public void seekTo(int progress) {
        if (progress < 0) {
            return;
        }
        playlist.setNormalIndexAndPlay(progress);
        getView().playCurrentItem(true);
        getView().refreshList(true);
    }

    public void playItemById(String id) {
        // The first item whose itemId matches is played at its own index field; no match does
        // nothing.
        if (playlist == null || playlist.getNormalItems() == null || playlist.getNormalItems().size() <= 0) {
            return;
        }
        for (PlaylistItem item : playlist.getNormalItems()) {
            if (item.itemId != null && item.itemId.equals(id)) {
                seekTo(item.index);
                return;
            }
        }
    }

    @Override
    public void stop() {
        pausePlayback();
        player.stop();
        if (getView() != null) {
            getView().onPlayerStopped();
        }
        StopNotifier.instance.notifyStopped();
    }

    public void release() {
        if (this.player != null) {
            this.player.release();
        }

        if (this.playlist != null) {
            this.playlist.reset();
        }
        stopProgressTimer();
    }

    @Override
    public void onPlayEnded() {
        if (getView() != null) {
            getView().onPlaybackEnded();
        }
    }

    /**
     * Like stop, but the view is told to reset and StopNotifier is not called.
     */
    public void stopAndReset() {
        pausePlayback();
        player.stop();
        getView().onPlayerReset();
    }

    public void pausePlayback() {
        // Has no effect before setStarted(true). The countdown resumes from the last value given
        // to setCurrentPosition.
        if (!isStarted) {
            return;
        }
        stopProgressTimer();
        remainingTime = currentPosition;

        if (getView() != null) {
            getView().onTimerPaused();
        }
    }

    public void countdownTick() {
        // Example: 2500 goes to 1500, then 500, and the next tick stops playback while started.
        if (this.remainingTime < 1000) {
            if (isStarted) {
                if (getPlaylist().isCompleted()) {
                    autoStopped = true;
                }
                stop();
            }
            return;
        }

        this.remainingTime -= 1000;
        getView().updateRemainingTime(this.remainingTime);
    }

    /**
     * Synchronized on this presenter, so the progress and status callbacks save one at a time. A
     * locked playlist is never saved.
     */
    public synchronized void saveProgress(long position) {
        if (!recordProgress || playlist.isLocked()) {
            return;
        }

        PlaylistItem item = playlist.getNormalItem();
        if (item != null) {
            item.playModeType = playlist.getPlayMode();
            if (isNewPlaylistMode) {
                if (!item.isOldData) {
                    // In the new mode, the position is stored through setPlayingTitle, and only
                    // for items that are not old data.
                    playlist.setPlayingTitle(String.valueOf(position));
                }
            } else {
                item.current_time = String.valueOf(position);
                if (getView() != null) {
                    // In the old mode, the whole item is saved as JSON under "lastMusic" for this
                    // userId.
                    getView().saveRecord("lastMusic", userId, JsonUtils.toJson(item));
                }
            }
        }
    }

    public void setIndexListener(PlayIndexListener indexListener) {
        this.indexListener = indexListener;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setPlayRecorder(LessonRecorder playRecorder) {
        this.playRecorder = playRecorder;
    }

    public void setPlaylist(PlaylistPlayer playlist) {
        this.playlist = playlist;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }


    public void setPlaybackRate(float playbackRate,String mediaUrl) {
        player.setSpeed(playbackRate,mediaUrl);
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public PlaybackPlayer getPlayer() {
        return player;
    }

    public PlaylistItem getCurrentItem() {
        return playlist.getNormalItem();
    }

    public PlaylistPlayer getPlaylist() {
        return playlist;
    }

    @Override
    public int getPosition() {
        return playlist.getNormalIndex();
    }

    @Override
    public ePlayerStatus getStatus() {
        return player.getStatus();
    }

    public int getRemainingTime() {
        return remainingTime;
    }

    public void resetPlayCounter() {
        playCounter.reset();
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStarted(boolean started) {
        isStarted = started;
    }

    /**
     * True when the player is not Playing or the current index differs.
     */
    public boolean isNotPlayingAt(int position) {
        return (player.getStatus() != ePlayerStatus.Playing)
                || playlist.getNormalIndex() != position;
    }

    /**
     * True when the player is not Playing or the current item's itemId does not match.
     */
    public boolean isNotPlayingItem(String item) {
        return (player.getStatus() != ePlayerStatus.Playing)
                || !(playlist.getNormalItem().itemId != null && playlist.getNormalItem().itemId.equals(item));
    }

    /**
     * True when the playlist's item with this contentId has its files downloaded.
     */
    public boolean isDownloaded(String contentId) {
        // A null playlist or contentId gives false; otherwise the first item with a matching
        // contentId decides the result.
        if (playlist == null || contentId == null) {
            return false;
        }
        for (PlaylistItem item : playlist.getNormalItems()) {
            if (contentId.equals(item.contentId)) {
                return item.isDownload;
            }
        }
        return false;
    }
}
