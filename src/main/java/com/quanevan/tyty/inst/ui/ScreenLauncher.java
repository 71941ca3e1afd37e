/*
 * Builds and starts activity intents. intent() walks alternating key and value arguments and hands
 * each pair to putExtra, which picks the extra type from the value's runtime class. open() and
 * openForResult() then start the intent; the latter goes through ActivityHost so a callback
 * receives the result. Readers get enums back by name and other objects by parsing JSON, as
 * MusicCourseActivity does.
 */
package com.quanevan.tyty.inst.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quanevan.common.UI.activity.ActivityHost;

import app.common.JsonUtils;

/**
 * 打开界面的小工具：按 键、值 成对放入 extras（字符串、数字、布尔原样放，枚举放名字，其他对象放 JSON），
 * 需要结果时交给 ActivityHost 回调。
 */
public final class ScreenLauncher {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private ScreenLauncher() {
    }

    /** keyValues: key1, value1, key2, value2 ...；null 值不放。 */
    public static Intent intent(Context context, Class<?> screen, Object... keyValues) {
        Intent intent = new Intent(context, screen);
        // The i + 1 bound drops a trailing key that has no value: with five arguments, pairs (0,1)
        // and (2,3) are put and the fifth is ignored. Keys go through String.valueOf, so a null
        // key becomes "null".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            putExtra(intent, String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return intent;
    }

    public static void putExtra(Intent intent, String key, Object value) {
        if (value == null) {
            return;
        }
        // String is tested before CharSequence and Enum before the JSON fallback. Types not
        // listed, such as Short, Character or arrays, end up as JSON text.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Long) {
            intent.putExtra(key, (Long) value);
        } else if (value instanceof Float) {
            intent.putExtra(key, (Float) value);
        } else if (value instanceof Double) {
            intent.putExtra(key, (Double) value);
        } else if (value instanceof Enum) {
            intent.putExtra(key, ((Enum<?>) value).name());
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, value.toString());
        } else {
            intent.putExtra(key, JsonUtils.toJson(value));
        }
    }

    /** 从 Activity 以外打开时加上 NEW_TASK。 */
    public static void open(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** context 能回调结果（ActivityHost）时等结果，否则只打开。 */
    public static void openForResult(Context context, Intent intent, ActivityHost.ActivityResultCallback callback) {
        // A context that is not an ActivityHost falls back to a plain start, and the callback is
        // then never called.
        if (context instanceof ActivityHost) {
            ((ActivityHost) context).startForResult(intent, callback);
        } else {
            open(context, intent);
        }
    }
}
