package selectlistener;

import com.quanevan.service.social.model.SShare;

import callback.FinishCallback;

/**
 * Hears the shares picked across categories.
 */
public interface ShareSelectListener {
    /** The share was put into the pick or taken out of it; the callback, if any, hears how it ended. */
    void onShareChanged(SShare share, FinishCallback callback);

    /** Whether the user may pick shares here. */
    boolean checkPermission();
}
