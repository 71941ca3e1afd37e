// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client, with no server: accounts are kept in memory (the first login of a name
 * registers it with its password, later logins must give the same password), and so are the
 * logged-in user's conversations, groups and contacts. Callbacks run on the caller's thread.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMUserInfoManager userInfoManager = new EMUserInfoManager();
    private volatile String currentUser;

    private EMClient() {
    }

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMUserInfoManager userInfoManager() {
        return userInfoManager;
    }

    /** The logged-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedIn() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) connectionListeners.add(listener);
    }

    public void login(String username, String password, EMCallBack callback) {
        int error = 0;
        String message = null;
        synchronized (this) {
            if (TextUtils.isEmpty(username)) {
                error = EMError.INVALID_USER_NAME;
                message = "Invalid user name";
            } else if (currentUser != null) {
                error = EMError.USER_ALREADY_LOGIN;
                message = "The user is already logged in";
            } else if (accounts.containsKey(username) && !TextUtils.equals(accounts.get(username), password)) {
                error = EMError.USER_AUTHENTICATION_FAILED;
                message = "Username or password is wrong";
            } else {
                accounts.put(username, password);
                currentUser = username;
            }
        }
        if (error != 0) {
            if (callback != null) callback.onError(error, message);
            return;
        }
        for (EMConnectionListener listener : connectionListeners) listener.onConnected();
        if (callback != null) callback.onSuccess();
    }

    /** Logs out and forgets the session's conversations, groups and contacts. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        boolean wasLoggedIn;
        synchronized (this) {
            wasLoggedIn = currentUser != null;
            currentUser = null;
            chatManager.clear();
            groupManager.clear();
            contactManager.clear();
        }
        if (!wasLoggedIn) {
            if (callback != null) callback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        for (EMConnectionListener listener : connectionListeners) listener.onDisconnected(EMError.USER_NOT_LOGIN);
        if (callback != null) callback.onSuccess();
    }
}
