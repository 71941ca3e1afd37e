/*
 * Holds at most one static MediaPlayer for the accompaniment, plus a static speed shared by every
 * call. acmpPlay releases any current player, prepares a new one from the file, then sets its
 * volume, the end callback and the speed, and starts it. The other acmp methods act on that player
 * when one exists, and acmpRelease, init and release discard it. Public methods that touch the
 * player are synchronized on the class.
 */
package com.quanevan.music;

import android.media.MediaPlayer;
import android.os.Build;

import com.un4seen.bass.BASS;

/**
 * 曲谱伴奏的 MIDI 播放器。用系统 MediaPlayer（自带合成器）播放 MIDI 文件，
 * 播放结束时调用传入的 BASS.SYNCPROC。
 */
public class MidiPlayer {
    private static MediaPlayer player;
    private static float speed = 1.0F;

    public static synchronized void init() {
        acmpRelease();
    }

    /** 音色库：系统合成器用自带的音色，不加载外部音色库。 */
    public static void loadSoundFont(String path) {
    }

    public static synchronized void release() {
        acmpRelease();
    }

    /**
     * 播放伴奏，播到结尾时回调 onEnd（end 为引擎的结束标记，系统播放器总是播到文件结尾）。
     */
    public static synchronized void acmpPlay(String midiFilePath, float volume, float spd, float end, final BASS.SYNCPROC onEnd) {
        acmpRelease();
        // A non-positive speed falls back to 1.0 here, whereas acmpSetSpeed ignores it and keeps
        // the old speed.
        speed = spd > 0 ? spd : 1.0F;
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(midiFilePath);
            mp.prepare();
        } catch (Exception e) {
            mp.release();
            return;
        }
        mp.setVolume(volume, volume);
        mp.setOnCompletionListener(p -> {
            if (onEnd != null) {
                // Every argument is zero or null, so the callback learns only that playback ended.
                onEnd.SYNCPROC(0, 0, 0, null);
            }
        });
        player = mp;
        mp.start();
        // Speed is applied after start, so applySpeed sees a playing player and does not pause it.
        applySpeed(mp);
    }

    public static synchronized void acmpSetVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public static synchronized void acmpSetSpeed(float spd) {
        if (spd <= 0) {
            return;
        }
        speed = spd;
        if (player != null) {
            applySpeed(player);
        }
    }

    public static synchronized void acmpPause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static synchronized void acmpResume() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public static synchronized void acmpStop() {
        if (player != null) {
            player.stop();
        }
    }

    /** 节拍器的速度和拍数：播放速度由引擎另以 acmpSetSpeed 传来，这里不用。 */
    public static void acmpSetBpm(int bpm, int beat) {
    }

    public static synchronized void acmpRelease() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void applySpeed(MediaPlayer mp) {
        // setPlaybackParams exists only from API 23 (M). On older devices playback stays at normal
        // speed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                boolean playing = mp.isPlaying();
                mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
                // Setting a non-zero speed can start a paused player, so the player is paused
                // again if it was not playing before.
                if (!playing) {
                    mp.pause();
                }
            } catch (Exception ignored) {
                // 播放器状态不允许时保持原速
            }
        }
    }
}
