/*
 * A process-wide map from string keys to any object. Every access is synchronized on the single
 * instance, so threads can share it. Values stay until they are removed or the process ends.
 */
package com.quanevan.tyty.inst.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的对象暂存：界面之间传递放不进 Intent 的大对象（如 "DailyTask"、"checkedPages"）。
 */
public class SettingsCache {
    private static final SettingsCache instance = new SettingsCache();
    private final Map<String, Object> values = new HashMap<>();

    public static SettingsCache getInstance() {
        return instance;
    }

    public synchronized void put(String key, Object value) {
        values.put(key, value);
    }

    /** null when nothing is kept under key. */
    public synchronized Object get(String key) {
        return values.get(key);
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
