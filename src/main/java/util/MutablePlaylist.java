package util;

import android.text.TextUtils;

/**
 * Checks on the account key a login screen was opened with.
 */
public class MutablePlaylist {
    /** The prefix of the keys of accounts that use the app without signing up. */
    private static final String GUEST_PREFIX = "guest";

    /** No key: the login is for the app's own account on this device. */
    public static boolean isLocalAccount(String accountName) {
        return TextUtils.isEmpty(accountName);
    }

    public static boolean isGuestAccount(String accountName) {
        return accountName != null && accountName.toLowerCase().startsWith(GUEST_PREFIX);
    }

    public static boolean isNotEmpty(String value) {
        return !TextUtils.isEmpty(value);
    }
}
