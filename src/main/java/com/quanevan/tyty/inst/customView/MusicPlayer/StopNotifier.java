package com.quanevan.tyty.inst.customView.MusicPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells those who follow the music player that its playback was stopped (the presenter reports
 * every stop here).
 */
public class StopNotifier {

    public static final StopNotifier instance = new StopNotifier();

    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void notifyStopped() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
