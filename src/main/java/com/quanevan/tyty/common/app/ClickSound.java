package com.quanevan.tyty.common.app;

import android.content.Context;
import android.media.AudioManager;

/**
 * The buttons' click sound: the system's key click, while the setting (click_voice) is on.
 */
public class ClickSound {

    public void play() {
        if (!AppContext.settings.click_voice) {
            return;
        }
        AudioManager audio = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null) {
            audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    public void playClickSound() {
        play();
    }

    /** 1 turns the sound on, 0 off. */
    public void setClickSound(int value) {
        AppContext.settings.click_voice = value != 0;
        AppContext.settings.save();
    }

    public void setValue(int value) {
        setClickSound(value);
    }
}
