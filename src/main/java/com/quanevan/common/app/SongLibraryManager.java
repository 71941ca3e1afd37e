package com.quanevan.common.app;

/**
 * The shared manager the settings pages reach for the usage tracker (tracker.record).
 */
public class SongLibraryManager {
    public static final SongLibraryManager instance = new SongLibraryManager();

    public final AppTracker tracker = AppTracker.instance;
}
