// Stand-in for the ShareSDK (cn.sharesdk.framework): only the members this app calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

/**
 * A third-party sign-in platform. The platform apps and their SDKs are not part of this build:
 * authorization never succeeds here, and each request reports an error to the listener on the
 * main thread.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb(getName());
    private PlatformActionListener listener;
    private boolean sso = true;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** True when a stored authorization (token and user id) exists. */
    public boolean isAuthValid() {
        return db.getToken() != null && db.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to authorize through the platform's own app. */
    public void SSOSetting(boolean sso) {
        this.sso = sso;
    }

    public void authorize() {
        reportUnavailable(ACTION_AUTHORIZING);
    }

    /** Fetches the user's profile (account null: the authorized user). */
    public void showUser(String account) {
        reportUnavailable(ACTION_USER_INFOR);
    }

    private void reportUnavailable(final int action) {
        final PlatformActionListener target = listener;
        if (target == null) return;
        new Handler(Looper.getMainLooper()).post(() -> target.onError(Platform.this, action,
                new IllegalStateException(getName() + " sign-in is not available in this build")));
    }
}
