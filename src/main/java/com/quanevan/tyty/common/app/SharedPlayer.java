package com.quanevan.tyty.common.app;

import com.quanevan.tyty.common.service.AudioService;

/**
 * The app's background audio (the playback service with its notification), which screens that
 * play their own audio stop first.
 */
public class SharedPlayer {
    public void stop() {
        if (AudioService.isRunning) {
            AudioService.stopPlayback(AppContext.context);
        }
    }
}
