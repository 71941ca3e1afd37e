package utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AlertDialog;

import com.quanevan.common.app.eLan;
import com.quanevan.tyty.common.app.AppContext;

import java.util.Locale;

import callback.FinishCallback;

/**
 * Lets the user choose the language the app shows (简体中文 or English). A new choice is put on
 * the app's resources, kept in the settings (key app_language) and told to the callback (true);
 * keeping the language or closing the list tells nothing.
 */
public class LanguageSwitcher {
    public static final String KEY_LANGUAGE = "app_language";

    private static final eLan[] LANGUAGES = {eLan.ch, eLan.en};
    private static final String[] NAMES = {"简体中文", "English"};

    public static void switchLanguage(Activity activity, FinishCallback callback) {
        eLan current = AppContext.settings.language;
        int checked = current == eLan.en ? 1 : 0;
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(NAMES, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (LANGUAGES[which] != current) {
                        boolean applied = apply(activity, LANGUAGES[which]);
                        if (callback != null) {
                            callback.onFinish(applied);
                        }
                    }
                })
                .show();
    }

    private static boolean apply(Activity activity, eLan language) {
        Locale locale = language == eLan.en ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
        Locale.setDefault(locale);
        update(activity.getApplicationContext().getResources(), locale);
        update(activity.getResources(), locale);
        AppContext.settings.language = language;
        AppContext.settings.setStringValueByKey(KEY_LANGUAGE, language.name());
        return true;
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
