// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Users' profile attributes, kept on the chat server (and here, as set). */
public class EMUserInfoManager {
    private final Map<String, Map<EMUserInfo.EMUserInfoType, String>> infos = new HashMap<>();

    EMUserInfoManager() {
    }

    /**
     * Sets one attribute of the logged-in user's profile on the chat server (on the SDK's thread);
     * the callback gets the value set.
     */
    public void updateOwnInfoByAttribute(EMUserInfo.EMUserInfoType type, String value, EMValueCallBack<String> callback) {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            if (callback != null) callback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            return;
        }
        ChatServer.thread.execute(() -> {
            JsonObject body = new JsonObject();
            body.addProperty("username", user);
            body.addProperty("attribute", type.name().toLowerCase(java.util.Locale.ROOT));
            body.addProperty("value", value);
            JsonObject answer = ChatServer.post("updateUserInfo", body);
            if (ChatServer.code(answer) != 0) {
                if (callback != null) callback.onError(ChatServer.code(answer), ChatServer.message(answer));
                return;
            }
            synchronized (this) {
                Map<EMUserInfo.EMUserInfoType, String> info = infos.get(user);
                if (info == null) {
                    info = new EnumMap<>(EMUserInfo.EMUserInfoType.class);
                    infos.put(user, info);
                }
                info.put(type, value);
            }
            if (callback != null) callback.onSuccess(value);
        });
    }
}
