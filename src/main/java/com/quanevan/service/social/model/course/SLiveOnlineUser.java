/*
 * Online user in a live room, built from an SUser by a static factory that copies only identity
 * and display fields into a new instance. All other SUser fields keep their defaults.
 */
package com.quanevan.service.social.model.course;

import com.quanevan.service.user.model.SUser;

/**
 * 直播间中的一个在线用户
 */
public class SLiveOnlineUser extends SUser {

    /** 只带基本信息（id、名字、头像、角色、即时通讯 id）的在线用户；user 为空时为 null */
    public static SLiveOnlineUser transformToLightOnlineUser(SUser user) {
        if (user == null) {
            return null;
        }
        SLiveOnlineUser online = new SLiveOnlineUser();
        online.userId = user.userId;
        online.username = user.username;
        online.nickname = user.nickname;
        online.nicknameNote = user.nicknameNote;
        online.photourl = user.photourl;
        online.role = user.role;
        online.adminRole = user.adminRole;
        online.txImUserId = user.txImUserId;
        return online;
    }
}
