// Stand-in for the Easemob chat UI kit (com.easemob.chatui): only the members this app calls.
package com.easemob.chatui.db.entity;

import com.easemob.chatui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/** A contact row of the chat database. */
public class EmUserEntity extends EaseUser {

    public EmUserEntity(String username) {
        super(username);
    }

    /** One row per user (null gives an empty list). */
    public static List<EmUserEntity> parseList(List<EaseUser> users) {
        List<EmUserEntity> entities = new ArrayList<>();
        if (users == null) return entities;
        for (EaseUser user : users) {
            if (user != null) entities.add(new EmUserEntity(user.getUsername()));
        }
        return entities;
    }
}
