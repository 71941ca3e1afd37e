package skin;

import android.app.Activity;

/**
 * The look the teaching pages take for their screen: the screen's skin, in the live-class or the
 * preparation variant.
 */
public class SkinManager {
    public final Activity activity;
    public final boolean liveMode;

    public SkinManager(Activity activity, boolean liveMode) {
        this.activity = activity;
        this.liveMode = liveMode;
    }
}
