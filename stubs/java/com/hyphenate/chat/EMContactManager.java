// Stand-in for the Easemob IM SDK (com.hyphenate.chat): only the members this app calls.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's contacts (user names), kept in memory. */
public class EMContactManager {
    private final List<String> contacts = new ArrayList<>();

    EMContactManager() {
    }

    public synchronized List<String> getAllContactsFromServer() {
        return new ArrayList<>(contacts);
    }

    /** The contacts the chat server handed at login. */
    synchronized void load(com.google.gson.JsonArray names) {
        contacts.clear();
        if (names != null) {
            for (com.google.gson.JsonElement name : names) contacts.add(name.getAsString());
        }
    }

    synchronized void clear() {
        contacts.clear();
    }
}
