// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui;

import android.content.Context;

import com.easemob.chatui.db.DemoDbHelper;
import com.easemob.chatui.model.DemoModel;
import com.easemob.chatui.utils.PreferenceManager;
import com.hyphenate.chat.EMClient;

/** Entry point of the chat kit: its settings model, the chat client, and the login state. */
public class DemoHelper {
    private static final DemoHelper INSTANCE = new DemoHelper();

    private final DemoModel model = new DemoModel();
    private Context context;

    private DemoHelper() {
    }

    public static DemoHelper getInstance() {
        return INSTANCE;
    }

    /** Makes the settings persistent; call once, early. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        PreferenceManager.init(this.context);
    }

    public EMClient getEMClient() {
        return EMClient.getInstance();
    }

    public DemoModel getModel() {
        return model;
    }

    public void setAutoLogin(boolean autoLogin) {
        PreferenceManager.getInstance().setAutoLogin(autoLogin);
    }

    /** After a logout: no auto-login, and the user's chat database is closed. */
    public void logoutSuccess() {
        setAutoLogin(false);
        if (context != null) DemoDbHelper.getInstance(context).closeDb();
    }
}
