package photo;

import android.view.View;

/**
 * Hears a single tap on a zoomable picture: the view and where (x, y in the view).
 */
public interface PhotoTapListener {
    void onViewTap(View view, float x, float y);
}
