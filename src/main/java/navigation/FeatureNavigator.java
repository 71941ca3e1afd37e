package navigation;

import android.app.Activity;

import com.quanevan.tyty.inst.ui.books.ShareHelper;

/**
 * Opens the "share the app" feature of the mine page: the system share panel with the app.
 */
public class FeatureNavigator {
    public static void open(Activity activity) {
        ShareHelper.shareApp(activity);
    }
}
