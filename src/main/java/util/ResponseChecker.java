package util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helper for empty-list headers: a plain prefix followed by a keyword in the highlight
 * color.
 */
public class ResponseChecker {
    public static SpannableString highlight(String prefix, int color, String keyword) {
        String head = prefix == null ? "" : prefix;
        String tail = keyword == null ? "" : keyword;
        SpannableString result = new SpannableString(head + tail);
        result.setSpan(new ForegroundColorSpan(color), head.length(), head.length() + tail.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
