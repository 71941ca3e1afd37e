package uiutil;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Styled text: one part of a string highlighted.
 */
public class SpanHelper {
    /**
     * The first occurrence of part in text gets color and a size of sizePx pixels, and bold when
     * asked. Text without part comes back unstyled.
     */
    public static SpannableString highlight(String text, String part, int color, int sizePx, boolean bold) {
        SpannableString result = new SpannableString(text);
        int start = part == null || part.isEmpty() ? -1 : text.indexOf(part);
        if (start < 0) {
            return result;
        }
        int end = start + part.length();
        result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            result.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }
}
