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

    synchronized void clear() {
        contacts.clear();
    }
}
