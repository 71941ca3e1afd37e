package im;

import android.text.TextUtils;

import com.quanevan.tyty.common.app.AppContext;

/**
 * The live classes' IM (instant messaging) sign-in of the current user: signed in with the
 * user's IM id; refresh() signs in again (e.g. after a new login), and the callback hears the
 * sign-in state.
 */
public class ImManager {
    private static final ImManager instance = new ImManager();

    /** Hears whether IM is signed in. */
    public interface Callback {
        void onLoginStateChanged(boolean loggedIn);
    }

    private String loggedInUserId;
    private Callback callback;

    public static ImManager getInstance() {
        return instance;
    }

    /** Signed in, as the user who is signed in to the app now. */
    public synchronized boolean isLoggedIn() {
        String imId = currentImId();
        return loggedInUserId != null && loggedInUserId.equals(imId);
    }

    /** The callback (null for none) that hears the sign-in state from now on. */
    public synchronized void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Signs in with the current user's IM id (or out, when he has none). */
    public void refresh() {
        Callback listener;
        boolean loggedIn;
        synchronized (this) {
            String imId = currentImId();
            loggedInUserId = TextUtils.isEmpty(imId) ? null : imId;
            loggedIn = loggedInUserId != null;
            listener = callback;
        }
        if (listener != null) {
            listener.onLoginStateChanged(loggedIn);
        }
    }

    private static String currentImId() {
        if (AppContext.session == null || AppContext.session.user == null) {
            return null;
        }
        return AppContext.session.user.txImUserId;
    }
}
