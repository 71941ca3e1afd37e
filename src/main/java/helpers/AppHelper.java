package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.quanevan.tyty.common.app.ZipPacker;
import com.quanevan.tyty.inst.R;

import java.io.File;
import java.io.IOException;

import callback.FinishCallback;
import upload.LogUploader;

/**
 * Profile-page chores: asking for the user's city, packing and uploading a log, and clearing the
 * app's caches.
 */
public class AppHelper {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Asks for the city the user lives in; ok is false when the user cancels. */
    public static void pickLocation(Activity activity, LocationCallback callback) {
        EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.description_c_shi)
                .setView(input)
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    String city = input.getText().toString().trim();
                    callback.onResult(!TextUtils.isEmpty(city), TextUtils.isEmpty(city) ? null : new Location(city));
                })
                .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> callback.onResult(false, null))
                .setOnCancelListener(dialog -> callback.onResult(false, null))
                .show();
    }

    /**
     * Packs the log file logPath into zipPath and uploads it; the callback hears whether the
     * upload worked. The zip is deleted afterwards.
     */
    public static void uploadZip(LogUploader uploader, ZipPacker packer, String logPath, String zipPath, FinishCallback callback) {
        try {
            packer.pack(logPath, zipPath);
        } catch (IOException e) {
            callback.onFinish(false);
            return;
        }
        uploader.upload("log", zipPath, (ok, url) -> {
            new File(zipPath).delete();
            callback.onFinish(ok);
        });
    }

    /**
     * Deletes the app's cache folders and the picture cache, off the main thread; the callback
     * hears on the main thread whether everything went.
     */
    public static void clearCache(Activity activity, FinishCallback callback) {
        Glide.get(activity).clearMemory();
        File internal = activity.getCacheDir();
        File external = activity.getExternalCacheDir();
        new Thread(() -> {
            Glide.get(activity.getApplicationContext()).clearDiskCache();
            boolean ok = deleteContents(internal) & deleteContents(external);
            mainHandler.post(() -> callback.onFinish(ok));
        }).start();
    }

    private static boolean deleteContents(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    ok &= deleteContents(child);
                }
                ok &= child.delete();
            }
        }
        return ok;
    }

    /** Where the user lives. */
    public static class Location {
        public final String city;

        public Location(String city) {
            this.city = city;
        }
    }

    public interface LocationCallback {
        void onResult(boolean ok, Location data);
    }
}
