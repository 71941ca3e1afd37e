/*
 * Wraps the profile changes in a single user field. The nested holder's constructor sets only
 * userId, so email, gender and birthday stay null until the caller assigns them.
 */
package com.quanevan.service.user.model;

import java.io.Serializable;

/**
 * 修改用户资料的参数：只有填了的项会被修改。
 */
public class gson_UpdateUserInfoArgu implements Serializable {
    public UpdateUserInfoArgu user;

    public gson_UpdateUserInfoArgu(UpdateUserInfoArgu user) {
        this.user = user;
    }

    /** 要修改的资料 */
    public static class UpdateUserInfoArgu implements Serializable {
        public String userId;
        public String email;
        public String gender;
        public String birthday;

        public UpdateUserInfoArgu(String userId) {
            this.userId = userId;
        }
    }
}
