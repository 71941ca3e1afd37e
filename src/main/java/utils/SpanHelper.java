/*
 * Builds a SpannableString of the text and, for each non-empty part, colours every non-overlapping
 * occurrence, adding a click span over the same range when a listener is given.
 */
package utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Styled text: parts of a string coloured, and made clickable when a listener is given.
 */
public class SpanHelper {
    /** Every occurrence of each part gets color; onClick (may be null) gets their taps. */
    public static SpannableString highlight(String text, int color, View.OnClickListener onClick, String... parts) {
        SpannableString result = new SpannableString(text);
        if (parts == null) {
            return result;
        }
        for (String part : parts) {
            // An empty part is skipped because indexOf would match it at start again with end
            // equal to start, so the loop would never advance.
            if (part == null || part.isEmpty()) {
                continue;
            }
            int start = text.indexOf(part);
            while (start >= 0) {
                int end = start + part.length();
                result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (onClick != null) {
                    result.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            onClick.onClick(widget);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            // Keeps the clickable range in the given colour, without the default
                            // link underline.
                            ds.setColor(color);
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes at end, so matches never overlap: in "aaa" the part "aa" is
                // marked only from 0 to 2.
                start = text.indexOf(part, end);
            }
        }
        return result;
    }
}
