package permission.dialog;

/**
 * Request codes shared by the permission dialogs.
 */
public class PermissionConstants {
    // 从系统设置页返回时的请求码
    public static final int REQUEST_CODE_SETTING = 0x4E22;
}
