package p7;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether the profile shows the account's validity row: only accounts with an end date have one.
 */
public class FeatureSwitch {
    public static boolean isValidityVisible() {
        return !AppContext.session.profile.isUnDated();
    }
}
