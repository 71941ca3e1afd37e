package utils;

import com.quanevan.service.user.model.SUser;

import util.NicknameUtils;

/**
 * The name shown for a user in lists and labels.
 */
public class UserNames {
    public static String displayName(SUser user) {
        return NicknameUtils.getName(user);
    }
}
