// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.db.dao;

import com.easemob.chatui.db.entity.EmUserEntity;

import java.util.ArrayList;
import java.util.List;

/** The contacts table of one user's chat database, in memory. */
public class EmUserDao {
    private final List<EmUserEntity> users = new ArrayList<>();

    public synchronized void insert(List<EmUserEntity> entities) {
        if (entities != null) users.addAll(entities);
    }

    /** The user names of the contacts. */
    public synchronized List<String> loadAllUsers() {
        List<String> names = new ArrayList<>();
        for (EmUserEntity user : users) names.add(user.getUsername());
        return names;
    }

    public synchronized void clearUsers() {
        users.clear();
    }
}
