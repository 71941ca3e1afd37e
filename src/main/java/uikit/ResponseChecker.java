package uikit;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Text helper for labels: appends a marker (such as the "*" of a required field) in its own
 * color.
 */
public class ResponseChecker {
    public static SpannableString appendColoredText(String text, String colored, int color) {
        String head = text == null ? "" : text;
        String tail = colored == null ? "" : colored;
        SpannableString result = new SpannableString(head + tail);
        result.setSpan(new ForegroundColorSpan(color), head.length(), head.length() + tail.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }
}
