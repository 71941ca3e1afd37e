package com.quanevan.common.config;

import android.content.Context;

import com.quanevan.service.common.global.GlobalConfig;

/**
 * 按用户保存的设置：在 app 的设置存储里以 "用户id_键" 保存（与 AppSettings.saveStringWithUserId 相同）。
 */
public class UserConfig {

    /** 用户 userId 的 key 值，没有时返回 null。 */
    public static String getString(Context context, String key, String userId) {
        return context.getSharedPreferences(GlobalConfig.PREFS, Context.MODE_PRIVATE)
                .getString((userId == null ? "" : userId) + "_" + key, null);
    }
}
