package permission;

import permission.dialog.PermissionConstants;

/**
 * The permission dialogs (see permission.dialog): the user who refused a permission is sent to
 * the app's system settings with this request code, so the screen knows to check again when he
 * comes back.
 */
public class PermissionDialog {
    public static final int REQUEST_CODE = PermissionConstants.REQUEST_CODE_SETTING;
}
