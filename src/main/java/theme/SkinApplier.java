package theme;

import android.view.View;

/**
 * Applies a skin resource to one part of a view (see skin.SkinAttrs).
 */
public interface SkinApplier {
    void applySkin(View view, String type, int resId);
}
