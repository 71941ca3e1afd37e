package permission;

import com.quanevan.tyty.common.app.AppContext;

/**
 * Whether the signed-in user may manage the institution's shared content (templates, collections).
 */
public class Permissions {
    /** 机构内容的管理权限：管理员才有。 */
    public static boolean canManageInst() {
        return AppContext.roles.isAdmin();
    }
}
