/*
 * A process-wide singleton that plays one raw sound at a time. play releases whatever was playing
 * before it creates a new MediaPlayer, and completion or a matching stop releases it again.
 * playingResId records which sound is current, so stop only cuts the named one.
 */
package com.quanevan.tyty.inst.Utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放应用自带的一段提示音（res/raw），同一时间只放一段。
 */
public class FollowPersonPicker {
    private static final FollowPersonPicker instance = new FollowPersonPicker();
    private MediaPlayer player;
    private int playingResId;

    public static FollowPersonPicker getInstance() {
        return instance;
    }

    /** Plays the raw sound resId; listener hears when it ends. */
    public void play(Context context, int resId, MediaPlayer.OnCompletionListener listener) {
        release();
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        // MediaPlayer.create returns null when the resource cannot be prepared; then nothing plays
        // and the listener never fires.
        if (mediaPlayer == null) {
            return;
        }
        player = mediaPlayer;
        playingResId = resId;
        mediaPlayer.setOnCompletionListener(mp -> {
            release();
            if (listener != null) {
                listener.onCompletion(mp);
            }
        });
        mediaPlayer.start();
    }

    /** Stops resId if it is the sound playing. */
    public void stop(int resId) {
        if (player != null && playingResId == resId) {
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            playingResId = 0;
        }
    }
}
