package refresh;

import android.view.View;

/**
 * A pull-to-refresh or load-more gesture, from the refresh layout it happened on.
 */
public class RefreshEvent {
    public final View layout;

    public RefreshEvent(View layout) {
        this.layout = layout;
    }
}
