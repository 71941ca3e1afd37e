package yj;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.quanevan.service.user.model.SLocation;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.app.LogZipper;
import com.quanevan.tyty.common.tools.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import callback.FinishCallback;
import upload.LogUploader;

/**
 * Chores of the "my information" page that run off the main thread: packing and uploading a log
 * folder, finding the city the device is in, and clearing the app's caches. Results come back on
 * the main thread.
 */
public class LogHelper {

    /** The city found, or ok false with no location. */
    public interface CityCallback {
        void onLocated(Boolean ok, SLocation location);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Zips the folder into zipPath, uploads the zip, then deletes it; done reports the upload. */
    public static void zipAndUpload(LogUploader uploader, LogZipper zipper, String folder, String zipPath, FinishCallback done) {
        AppContext.app.executor.execute(() -> {
            try {
                zipper.zip(folder, zipPath);
            } catch (IOException e) {
                FileHelper.delete(zipPath);
                MAIN.post(() -> done.onFinish(false));
                return;
            }
            uploader.upload("log", zipPath, (ok, url) -> {
                FileHelper.delete(zipPath);
                MAIN.post(() -> done.onFinish(ok));
            });
        });
    }

    /**
     * The province and city of the device's last known position (network or GPS), through the
     * system geocoder. Without the location permission or a position, ok is false.
     */
    public static void locateCity(Activity activity, CityCallback callback) {
        Context context = activity.getApplicationContext();
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            callback.onLocated(false, null);
            return;
        }
        AppContext.app.executor.execute(() -> {
            SLocation found = null;
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location last = null;
                for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (last == null && manager != null && manager.isProviderEnabled(provider)) {
                        last = manager.getLastKnownLocation(provider);
                    }
                }
                if (last != null && Geocoder.isPresent()) {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        found = new SLocation();
                        found.province = address.getAdminArea();
                        found.city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
                    }
                }
            } catch (SecurityException | IOException | IllegalArgumentException e) {
                found = null;
            }
            final SLocation location = found;
            MAIN.post(() -> callback.onLocated(location != null, location));
        });
    }

    /** Deletes what the app keeps in its cache folders (internal and external). */
    public static void clearCache(Activity activity, FinishCallback done) {
        Context context = activity.getApplicationContext();
        AppContext.app.executor.execute(() -> {
            boolean ok = clearFolder(context.getCacheDir());
            File external = context.getExternalCacheDir();
            if (external != null) {
                ok &= clearFolder(external);
            }
            final boolean result = ok;
            MAIN.post(() -> done.onFinish(result));
        });
    }

    private static boolean clearFolder(File folder) {
        File[] children = folder == null ? null : folder.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                ok &= FileHelper.delete(child.getPath());
            }
        }
        return ok;
    }
}
