// Stand-in for the AndPermission SDK's request builder (minified package "request"): only the members this app calls.
package request;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mn.b_2;
import mn.d_2;

/**
 * Asks Android for the permissions through an invisible helper fragment, whose
 * onRequestPermissionsResult reports to onGranted or onDenied.
 */
@SuppressWarnings("deprecation")
public class RequestBuilder {
    private static final int REQUEST_CODE = 0x4E21;
    private static final String FRAGMENT_TAG = "request.RequestBuilder.fragment";

    private final Activity activity;
    private String[] permissions = new String[0];
    private b_2 rationale;
    private ListAction granted;
    private ListAction denied;

    public RequestBuilder(Activity activity) {
        this.activity = activity;
    }

    public RequestBuilder permission(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public RequestBuilder rationale(b_2 rationale) {
        this.rationale = rationale;
        return this;
    }

    public RequestBuilder onGranted(ListAction action) {
        this.granted = action;
        return this;
    }

    public RequestBuilder onDenied(ListAction action) {
        this.denied = action;
        return this;
    }

    public void start() {
        List<String> deniedList = deniedPermissions();
        if (deniedList.isEmpty()) {
            callGranted();
            return;
        }
        if (rationale != null && shouldShowRationale(deniedList)) {
            rationale.a(activity, deniedList, new d_2() {
                @Override
                public void execute() {
                    request();
                }

                @Override
                public void cancel() {
                    callDenied(deniedPermissions());
                }
            });
        } else {
            request();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private List<String> deniedPermissions() {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) list.add(permission);
        }
        return list;
    }

    private boolean shouldShowRationale(List<String> deniedList) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        for (String permission : deniedList) {
            if (activity.shouldShowRequestPermissionRationale(permission)) return true;
        }
        return false;
    }

    private void request() {
        // Before Android 6 there is nothing to ask: report the current state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onResult(new String[0], new int[0]);
            return;
        }
        // An activity on its way out gets no request and no callback.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // Asks through a fragment added to the caller's own activity, whereas AndPermission asks
        // from a transparent activity of its own.
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.builder = this;
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    /** Granted if Android said so in the result or already reports it granted. */
    void onResult(String[] resultPermissions, int[] grantResults) {
        List<String> resultGranted = new ArrayList<>();
        for (int i = 0; i < resultPermissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) resultGranted.add(resultPermissions[i]);
        }
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (!resultGranted.contains(permission) && !isGranted(permission)) deniedList.add(permission);
        }
        if (deniedList.isEmpty()) {
            callGranted();
        } else {
            callDenied(deniedList);
        }
    }

    private void callGranted() {
        if (granted != null) granted.execute(new ArrayList<>(Arrays.asList(permissions)));
    }

    private void callDenied(List<String> deniedList) {
        if (denied != null) denied.execute(deniedList);
    }

    /** Invisible fragment that makes the request and receives its result. */
    public static class RequestFragment extends Fragment {
        RequestBuilder builder;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system: the request it belonged to is gone.
            if (builder == null) {
                removeSelf();
                return;
            }
            requestPermissions(builder.permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            RequestBuilder owner = builder;
            builder = null;
            removeSelf();
            if (owner != null) owner.onResult(permissions, grantResults);
        }

        private void removeSelf() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) manager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
