package com.quanevan.tyty.common.app;

import com.google.gson.Gson;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.model.user.MyProfile;

/**
 * The signed-in user with his profile: the user the server returned at login (and with the last
 * profile), kept as one object for the session (its profile, user, userInfo...).
 */
public class CurrentUser extends MyProfile {
    private static final Gson gson = new Gson();

    /** 机构已转到智慧平台：部分课件只能在那边使用 */
    public boolean instToZhiHui;

    /** A copy of the server's user, field for field. */
    public static CurrentUser of(SUser user) {
        if (user == null) {
            return new CurrentUser();
        }
        return gson.fromJson(gson.toJsonTree(user), CurrentUser.class);
    }

    public SUser toSUser() {
        return this;
    }

    /**
     * 有效期的到期日；dateOnly 时只取日期部分（yyyy-MM-dd）。没有到期日时为空串。
     */
    public String getEndDate(boolean dateOnly) {
        if (endDate == null) {
            return "";
        }
        if (dateOnly && endDate.length() > 10) {
            return endDate.substring(0, 10);
        }
        return endDate;
    }

    public boolean isInstToZhiHui() {
        return instToZhiHui;
    }
}
