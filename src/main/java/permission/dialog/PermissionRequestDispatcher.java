package permission.dialog;

import app.common.PermissionHelper;
import holder.ActivityHolder;

/**
 * Requests the permission group numbered by the request code, with no callback.
 */
public class PermissionRequestDispatcher {
    private final ActivityHolder holder;

    public PermissionRequestDispatcher(ActivityHolder holder) {
        this.holder = holder;
    }

    public void dispatch(int requestCode) {
        String[] permissions = com.yanzhenjie.permission.d_2.b(requestCode);
        PermissionHelper.instance.requestPermissions(holder.activity, permissions, null);
    }
}
