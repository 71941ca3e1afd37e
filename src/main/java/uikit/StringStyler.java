package uikit;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

/**
 * Styled texts: a part of a text in another colour, size or weight, and a text after an icon.
 */
public class StringStyler {

    /**
     * The text with the first occurrence of target coloured; sizePx above 0 also sets its size,
     * bold makes it bold. A target not in the text leaves the text plain.
     */
    public static SpannableString highlight(String text, String target, int color, int sizePx, boolean bold) {
        String whole = text == null ? "" : text;
        SpannableString styled = new SpannableString(whole);
        int start = target == null || target.isEmpty() ? -1 : whole.indexOf(target);
        if (start < 0) {
            return styled;
        }
        int end = start + target.length();
        styled.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sizePx > 0) {
            styled.setSpan(new AbsoluteSizeSpan(sizePx), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (bold) {
            styled.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    /** The icon (at its own size) before the text. */
    public static SpannableString withIcon(String text, Drawable icon) {
        SpannableString styled = new SpannableString("  " + (text == null ? "" : text));
        if (icon != null) {
            if (icon.getBounds().isEmpty()) {
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            }
            styled.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
