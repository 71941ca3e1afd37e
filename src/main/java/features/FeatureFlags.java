package features;

import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;

/**
 * What the logged-in user may do in the institution's management pages, from his role.
 */
public class FeatureFlags {

    /** Institution templates are managed by the admins. */
    public static boolean isInstTemplateAdmin() {
        return AppContext.session.hasAdminRight();
    }

    /** Templates can be collected by those who teach or manage. */
    public static boolean isCollectEnabled() {
        return AppContext.session.canEdit();
    }

    /** Staff data is edited by the admins. */
    public static boolean canEditUserInfo() {
        return AppContext.session.hasAdminRight();
    }

    /** The validity date of accounts is shown in a signed-in institution (not in trial). */
    public static boolean canShowValidDate() {
        return AppContext.session.isOfficialMode();
    }

    /** An admin may change the validity date of others, not his own. */
    public static boolean isValidDateVisible(SUser user) {
        return canEditUserInfo() && canShowValidDate() && !AppContext.session.isSelf(user);
    }
}
