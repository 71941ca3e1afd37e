package util;

import android.text.TextUtils;

import com.quanevan.service.user.model.SUser;

/**
 * The names shown for a user: nickname, or the remark name when the viewer gave one.
 */
public class NicknameUtils {

    /** 昵称，没有昵称时用用户名；无用户时为空串。 */
    public static String getNickname(SUser user) {
        if (user == null) {
            return "";
        }
        return !TextUtils.isEmpty(user.nickname) ? user.nickname : user.username;
    }

    /** 显示名：备注名优先，否则昵称，再否则用户名；无用户时为 null。 */
    public static String getDisplayName(SUser user) {
        return user == null ? null : user.getShowName();
    }

    /** 显示名，无用户时为空串（用于直接显示）。 */
    public static String getName(SUser user) {
        String name = getDisplayName(user);
        return name == null ? "" : name;
    }
}
