package com.quanevan.tyty.common.app;

import android.os.Handler;
import android.os.Looper;

import events.EventBus;

/**
 * The app's one event bus (numeric ids, main-thread delivery), with the names its callers post
 * under: post/send/notify/dispatch, their delayed forms, and plain main-thread work.
 */
public class AppEventBus extends EventBus {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void post(int eventId, Object data) {
        dispatch(eventId, data);
    }

    public void post(int eventId) {
        dispatch(eventId, null);
    }

    /** Runs the work on the main thread, after the events already posted. */
    public void post(Runnable work) {
        handler.post(work);
    }

    public void post(int eventId, Object data, long delayMillis) {
        handler.postDelayed(() -> dispatch(eventId, data), delayMillis);
    }

    public void postDelayed(int eventId, Object data, long delayMillis) {
        post(eventId, data, delayMillis);
    }

    public void postDelayed(Runnable work, long delayMillis) {
        handler.postDelayed(work, delayMillis);
    }

    public void send(int eventId) {
        dispatch(eventId, null);
    }

    public void send(int eventId, Object data) {
        dispatch(eventId, data);
    }

    public void sendEvent(int eventId, Object data) {
        dispatch(eventId, data);
    }

    public void sendDelayed(int eventId, Object data, long delayMillis) {
        post(eventId, data, delayMillis);
    }

    public void notify(int eventId, Object data) {
        dispatch(eventId, data);
    }

    /** An event without an id of its own callers: notifyListeners() sends it on this bus. */
    public static class Signal {
        private final AppEventBus bus;
        public final int eventId;

        public Signal(AppEventBus bus, int eventId) {
            this.bus = bus;
            this.eventId = eventId;
        }

        public void notifyListeners() {
            bus.dispatch(eventId, null);
        }
    }
}
