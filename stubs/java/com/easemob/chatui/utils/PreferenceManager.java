// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat kit's settings, in SharedPreferences once {@link #init} has run (values written before
 * that are kept in memory and saved then).
 */
public class PreferenceManager {
    private static final String PREFS = "chatui_prefs";
    private static final PreferenceManager INSTANCE = new PreferenceManager();

    private final Map<String, Object> pending = new HashMap<>();
    private SharedPreferences prefs;

    private PreferenceManager() {
    }

    /**
     * In this stub, setters work before init and are kept in memory until init writes them out;
     * the chat demo's PreferenceManager throws when used before init.
     */
    public static PreferenceManager getInstance() {
        return INSTANCE;
    }

    public static synchronized void init(Context context) {
        if (INSTANCE.prefs != null) return;
        INSTANCE.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, Object> entry : INSTANCE.pending.entrySet()) INSTANCE.write(entry.getKey(), entry.getValue());
        INSTANCE.pending.clear();
    }

    public void setCurrentUserNick(String nick) {
        write("current_user_nick", nick);
    }

    public void setCurrentUserName(String name) {
        write("current_user_name", name);
    }

    public void setCurrentUserPwd(String pwd) {
        write("current_user_pwd", pwd);
    }

    public void setPhoneNumber(String phoneNumber) {
        write("phone_number", phoneNumber);
    }

    public void setAutoLogin(boolean autoLogin) {
        write("auto_login", autoLogin);
    }

    public void setSettingMsgNotification(boolean on) {
        write("msg_notification", on);
    }

    /** On unless it was turned off. */
    public synchronized boolean getSettingMsgNotification() {
        if (prefs == null) {
            Object value = pending.get("msg_notification");
            return value == null || (Boolean) value;
        }
        return prefs.getBoolean("msg_notification", true);
    }

    private synchronized void write(String key, Object value) {
        if (prefs == null) {
            pending.put(key, value);
        } else if (value instanceof Boolean) {
            prefs.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            prefs.edit().putString(key, (String) value).apply();
        }
    }
}
