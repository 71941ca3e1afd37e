package permission;

public class PermissionRequest {
    /** The request code of the app's permission requests. */
    public static final int REQUEST_CODE = 0x2101;
}
