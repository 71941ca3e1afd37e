// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.db;

import android.content.Context;

import com.easemob.chatui.db.dao.EmUserDao;

import java.util.HashMap;
import java.util.Map;

/** Opens the chat database of the logged-in user (kept in memory, one per user). */
public class DemoDbHelper {
    private static DemoDbHelper instance;

    private final Map<String, EmUserDao> databases = new HashMap<>();
    private String currentUser;

    private DemoDbHelper() {
    }

    public static synchronized DemoDbHelper getInstance(Context context) {
        if (instance == null) instance = new DemoDbHelper();
        return instance;
    }

    /** Opens (creating if needed) this user's database; a null user opens nothing. */
    public synchronized void initDb(String user) {
        currentUser = user;
        if (user != null && !databases.containsKey(user)) databases.put(user, new EmUserDao());
    }

    public synchronized void closeDb() {
        currentUser = null;
    }

    /** The open database's contacts, or null when none is open. */
    public synchronized EmUserDao getUserDao() {
        return currentUser == null ? null : databases.get(currentUser);
    }
}
