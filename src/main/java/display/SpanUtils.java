package display;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

/**
 * Texts with some parts styled: a part in another color (and size, bold), or an icon in front.
 * A part is found as its first occurrence in the text (several parts: one after the other).
 */
public class SpanUtils {

    /** The parts in color. */
    public static SpannableString highlight(String text, int color, String... parts) {
        SpannableString span = new SpannableString(text);
        int from = 0;
        for (String part : parts) {
            int at = find(text, part, from);
            if (at >= 0) {
                span.setSpan(new ForegroundColorSpan(color), at, at + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = at + part.length();
            }
        }
        return span;
    }

    /** The part in color. */
    public static SpannableString highlight(String text, String part, int color) {
        return highlight(text, color, part);
    }

    /** The part in color and sizePx pixels high. */
    public static SpannableString highlight(String text, String part, int color, int sizePx) {
        return highlight(text, part, color, sizePx, false);
    }

    /** The part in color, sizePx pixels high, and bold when bold. */
    public static SpannableString highlight(String text, String part, int color, int sizePx, boolean bold) {
        SpannableString span = highlight(text, color, part);
        int at = find(text, part, 0);
        if (at >= 0) {
            int end = at + part.length();
            if (sizePx > 0) {
                span.setSpan(new AbsoluteSizeSpan(sizePx), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (bold) {
                span.setSpan(new StyleSpan(Typeface.BOLD), at, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    /** The icon (at its own size, or the text's when it has none), a space, then the text. */
    public static SpannableString withImage(String text, Drawable icon) {
        SpannableString span = new SpannableString("  " + text);
        if (icon != null) {
            int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 40;
            int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 40;
            icon.setBounds(0, 0, width, height);
            span.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    private static int find(String text, String part, int from) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(part) ? -1 : text.indexOf(part, from);
    }
}
