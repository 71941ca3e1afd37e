package permissions;

import permission.Permissions;

/**
 * Management rights of the signed-in user over classes and their members.
 */
public class PermissionHelper {
    /** Admins manage every class of the institution. */
    public static boolean canManageInst() {
        return Permissions.canManageInst();
    }
}
