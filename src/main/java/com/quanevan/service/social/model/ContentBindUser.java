/*
 * User bound to a piece of content. toSUser turns it into the general SUser model so that code
 * expecting SUser can show it.
 */
package com.quanevan.service.social.model;

import com.quanevan.service.user.model.SUser;

import java.io.Serializable;

/**
 * 内容绑定的用户
 */
public class ContentBindUser implements Serializable {
    public String userId;
    public String nickname;
    public String nicknameNote;
    public String photourl;

    /**
     * Builds a new SUser each time and copies only the id, nickname, nickname note and photo URL;
     * every other SUser field keeps its default.
     */
    public SUser toSUser() {
        SUser user = new SUser();
        user.userId = userId;
        user.nickname = nickname;
        user.nicknameNote = nicknameNote;
        user.photourl = photourl;
        return user;
    }
}
