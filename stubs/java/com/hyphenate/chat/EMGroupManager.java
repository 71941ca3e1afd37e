// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's groups, kept in memory. */
public class EMGroupManager {
    private final List<EMGroup> groups = new ArrayList<>();

    EMGroupManager() {
    }

    /** Groups are in memory already: nothing to load. */
    public void loadAllGroups() {
    }

    public synchronized List<EMGroup> getAllGroups() {
        return new ArrayList<>(groups);
    }

    /** The groups the chat server handed at login. */
    synchronized void load(com.google.gson.JsonArray list) {
        groups.clear();
        if (list != null) {
            for (com.google.gson.JsonElement group : list) {
                com.google.gson.JsonObject g = group.getAsJsonObject();
                groups.add(new EMGroup(g.get("groupId").getAsString(), g.has("groupName") ? g.get("groupName").getAsString() : ""));
            }
        }
    }

    synchronized void clear() {
        groups.clear();
    }
}
