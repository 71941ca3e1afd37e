package pointread;

import com.quanevan.service.media.model.SPointReadItem;

/**
 * Hears a tap on a point-read area of a page; returns whether the tap was taken (the area's
 * checked state changed).
 */
public interface PointReadClickListener {
    boolean onPointReadClick(SPointReadItem item);
}
