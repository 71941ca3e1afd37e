package net;

import android.widget.Toast;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

/**
 * Asks whether the device is online before a step that needs the server.
 */
public class NetworkGuard {

    public static boolean isAvailable() {
        return AppContext.network != null && AppContext.network.isConnected();
    }

    /** Whether online; when not, says so in a toast. */
    public static boolean check() {
        boolean available = isAvailable();
        if (!available && AppContext.context != null) {
            Toast.makeText(AppContext.context, R.string.message_tst_network_connect_fail_try_it_later, Toast.LENGTH_SHORT).show();
        }
        return available;
    }
}
