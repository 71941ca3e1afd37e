package restriction;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

/**
 * Whether the device's user is restricted (a restricted profile or a user under parental
 * controls), in which case the app sends no one to buy anything.
 */
public class RestrictionChecker {
    public static boolean isRestricted(Context context) {
        UserManager users = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (users == null) {
            return false;
        }
        Bundle restrictions = users.getUserRestrictions();
        return restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS)
                || restrictions.getBoolean(UserManager.DISALLOW_INSTALL_APPS);
    }
}
