// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client. Its chat server is the app server's stand-in (ChatServer): the first login of a
 * name registers it with its password, later logins must give the same password. The logged-in
 * user's conversations, groups and contacts are kept in memory.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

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

    /**
     * Logs in on the SDK's thread: the chat server checks the password (a new name is registered
     * with it) and hands the user's contacts, groups and messages, kept here until logout.
     */
    public void login(String username, String password, EMCallBack callback) {
        ChatServer.thread.execute(() -> {
            int error = 0;
            String message = null;
            JsonObject answer = null;
            if (TextUtils.isEmpty(username)) {
                error = EMError.INVALID_USER_NAME;
                message = "Invalid user name";
            } else if (currentUser != null) {
                error = EMError.USER_ALREADY_LOGIN;
                message = "The user is already logged in";
            } else {
                JsonObject body = new JsonObject();
                body.addProperty("username", username);
                body.addProperty("password", password);
                answer = ChatServer.post("login", body);
                error = ChatServer.code(answer);
                message = ChatServer.message(answer);
            }
            if (error != 0) {
                if (callback != null) callback.onError(error, message);
                return;
            }
            synchronized (this) {
                currentUser = username;
                contactManager.load(answer.getAsJsonArray("contacts"));
                groupManager.load(answer.getAsJsonArray("groups"));
                chatManager.load(answer.getAsJsonArray("messages"));
            }
            for (EMConnectionListener listener : connectionListeners) listener.onConnected();
            if (callback != null) callback.onSuccess();
        });
    }

    /** Logs out at once (the chat server hears it on the SDK's thread) and forgets the session's data. */
    public void logout(boolean unbindToken, EMCallBack callback) {
        String user;
        synchronized (this) {
            user = currentUser;
            currentUser = null;
            chatManager.clear();
            groupManager.clear();
            contactManager.clear();
        }
        if (user == null) {
            if (callback != null) callback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        for (EMConnectionListener listener : connectionListeners) listener.onDisconnected(EMError.USER_NOT_LOGIN);
        if (callback != null) callback.onSuccess();
        JsonObject body = new JsonObject();
        body.addProperty("username", user);
        ChatServer.thread.execute(() -> ChatServer.post("logout", body));
    }

    /** Logs out and returns when done: EMError.EM_NO_ERROR, or the error that the callback form reports. */
    public int logout(boolean unbindToken) {
        int[] error = {EMError.EM_NO_ERROR};
        logout(unbindToken, new EMCallBack() {
            @Override
            public void onSuccess() { }

            @Override
            public void onError(int code, String message) {
                error[0] = code;
            }

            @Override
            public void onProgress(int progress, String status) { }
        });
        return error[0];
    }
}
