package y9;

import android.app.Activity;

import callback.FinishCallback;
import utils.LanguageSwitcher;

/**
 * Lets the user choose the language the app shows; see LanguageSwitcher.
 */
public class LanguagePicker {
    public static void show(Activity activity, FinishCallback callback) {
        LanguageSwitcher.switchLanguage(activity, callback);
    }
}
