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

    synchronized void clear() {
        conversations.clear();
    }
}
