package com.quanevan.tyty.inst.customView.MusicPlayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

/**
 * Audio focus for the music player: playback asks for it before it goes on, and hears when
 * another app takes it away.
 */
public class AudioFocusHelper {

    public interface FocusCallback {
        void onFocusGain();

        void onFocusLoss();
    }

    public static class Requester {
        private static FocusCallback lastCallback;
        private static AudioManager.OnAudioFocusChangeListener lastListener;
        private static AudioFocusRequest lastRequest;

        /**
         * Asks for lasting focus for music. Returns AudioManager.AUDIOFOCUS_REQUEST_GRANTED (1)
         * when playback may go on. Asking again with the same callback reuses its listener, so the
         * player does not take the focus from itself.
         */
        public static synchronized int request(Context context, FocusCallback callback) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager == null) {
                return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
            if (callback != lastCallback || lastListener == null) {
                lastCallback = callback;
                lastListener = focusChange -> {
                    if (callback == null) {
                        return;
                    }
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        callback.onFocusGain();
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                            || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        callback.onFocusLoss();
                    }
                };
                lastRequest = null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (lastRequest == null) {
                    lastRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setOnAudioFocusChangeListener(lastListener)
                            .build();
                }
                return audioManager.requestAudioFocus(lastRequest);
            }
            return audioManager.requestAudioFocus(lastListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
