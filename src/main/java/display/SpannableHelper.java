package display;

import android.text.SpannableString;

import uikit.StringStyler;

/**
 * Builds texts with one part standing out (see StringStyler).
 */
public class SpannableHelper {
    /** The text with target in the colour and at sizePx. */
    public SpannableString highlight(String text, String target, int color, int sizePx) {
        return StringStyler.highlight(text, target, color, sizePx, false);
    }
}
