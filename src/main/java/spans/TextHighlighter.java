package spans;

import android.text.SpannableString;

import display.SpanUtils;

/**
 * A text with one part in another color (see SpanUtils).
 */
public class TextHighlighter {
    public static SpannableString highlight(String text, String part, int color) {
        return SpanUtils.highlight(text, part, color);
    }
}
