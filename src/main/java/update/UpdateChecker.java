package update;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.common.R;

import app.common.AppVersion;
import callback.FinishCallback;

/**
 * Asks the server for the newest version. When it is newer than this one, the user is told before
 * the start goes on; a failed check doesn't hold the start.
 */
public class UpdateChecker {

    public void check(Activity activity, FinishCallback callback) {
        ServiceHub.versionService.getNewestVersion("android", (response, e) -> {
            if (response == null || response.code != 0 || response.version == null
                    || new AppVersion(response.version).compareTo(new AppVersion(currentVersion(activity))) <= 0
                    || activity.isFinishing()) {
                callback.onFinish(true);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(activity.getString(R.string.title_new_version, response.version))
                    .setMessage(response.description)
                    .setPositiveButton(R.string.button_zhi_dao_le, (dialog, which) -> callback.onFinish(true))
                    .show();
        });
    }

    private static String currentVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
