package app.share;

import android.view.View;

import com.quanevan.service.social.model.SShare;

/**
 * A share source that handles taps on its own rows (for shares that are neither folders nor
 * courseware groups).
 */
public interface PermissionHelper {
    void handleCellClick(View cellView, SShare item);
}
