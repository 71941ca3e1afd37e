package permission;

import com.quanevan.service.community.model.eMomentType;
import com.quanevan.tyty.common.app.AppContext;

/**
 * What the signed-in user may do on the school's pages.
 */
public class PermissionChecker {
    /** Managing the school's home page is for managers. */
    public static boolean canManageHomePage() {
        return AppContext.userInfo.isManager();
    }

    /** Posting to the school's moments is for managers; other moments are open to every user. */
    public static boolean canCreateMoment(eMomentType type) {
        return type != eMomentType.inst_moment || canManageHomePage();
    }
}
