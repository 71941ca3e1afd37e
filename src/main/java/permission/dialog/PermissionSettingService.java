/*
 * Opens the system app-details settings screen for the source's package, as an activity started
 * for a result with the caller's request code.
 */
package permission.dialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import mn.e_2;
import pn.a_2;

/**
 * Opens this app's system settings page for a result. Cancel does nothing.
 */
public class PermissionSettingService implements e_2 {
    private final a_2 source;

    public PermissionSettingService(a_2 source) {
        this.source = source;
    }

    @Override
    public void a(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with the package name picks this app's own settings page.
        intent.setData(Uri.fromParts("package", source.getContext().getPackageName(), null));
        source.startActivityForResult(intent, requestCode);
    }

    @Override
    public void cancel() {
    }
}
