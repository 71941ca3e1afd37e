package com.quanevan.common.config;

import android.content.Context;

/**
 * 简单的键值保存：每个名字一个 SharedPreferences 文件。
 */
public class ConfigUtils {

    /** 把 value 存在名为 name 的配置文件的 key 下。 */
    public static void saveValue(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
