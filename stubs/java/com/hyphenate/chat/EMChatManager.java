// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;

/** The logged-in user's conversations, kept in memory. */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new HashMap<>();

    EMChatManager() {
    }

    /** The conversation with this user or group, or null if there has been none. */
    public synchronized EMConversation getConversation(String username) {
        return username == null ? null : conversations.get(username);
    }

    /** Conversations are in memory already: nothing to load. */
    public void loadAllConversations() {
    }

    /** The messages the chat server handed at login (to, conversation, type, text), in order. */
    synchronized void load(com.google.gson.JsonArray messages) {
        conversations.clear();
        if (messages == null) return;
        for (com.google.gson.JsonElement e : messages) {
            com.google.gson.JsonObject m = e.getAsJsonObject();
            String peer = m.get("conversation").getAsString();
            EMConversation conversation = conversations.get(peer);
            if (conversation == null) {
                conversation = new EMConversation();
                conversations.put(peer, conversation);
            }
            String type = m.has("type") ? m.get("type").getAsString() : "txt";
            EMMessageBody body;
            switch (type) {
                case "image": body = new EMImageMessageBody(); break;
                case "voice": body = new EMVoiceMessageBody(); break;
                case "video": body = new EMVideoMessageBody(); break;
                default: body = new EMTextMessageBody(m.has("text") ? m.get("text").getAsString() : "");
            }
            conversation.add(new EMMessage(body));
        }
    }

    synchronized void clear() {
        conversations.clear();
    }
}
