package utils;

import android.text.SpannableString;

import uikit.StringStyler;

/**
 * Texts with a part in another colour (see StringStyler).
 */
public class TextStyles {
    public static SpannableString highlight(String text, String target, int color) {
        return StringStyler.highlight(text, target, color, 0, false);
    }
}
