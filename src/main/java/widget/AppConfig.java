package widget;

import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text helpers for list rows: a long text cut to a few lines, ending in a coloured "more" link.
 */
public class AppConfig {

    /**
     * Shows text in at most maxLines lines; when it is longer, it is cut and ends with "…" and the
     * link text in linkColor, which calls onMore when tapped.
     */
    public static void setCollapsibleText(String text, TextView view, int linkColor, int maxLines,
                                          String linkText, View.OnClickListener onMore) {
        view.setText(text);
        view.setMaxLines(Integer.MAX_VALUE);
        view.post(() -> {
            Layout layout = view.getLayout();
            if (layout == null || layout.getLineCount() <= maxLines) {
                return;
            }
            TextPaint paint = view.getPaint();
            int lineStart = layout.getLineStart(maxLines - 1);
            int lineEnd = layout.getLineEnd(maxLines - 1);
            float room = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()
                    - paint.measureText("…" + linkText);
            int end = lineEnd;
            while (end > lineStart && paint.measureText(text, lineStart, end) > room) {
                end--;
            }
            SpannableStringBuilder shown = new SpannableStringBuilder(text.substring(0, end).replaceAll("\\s+$", ""));
            shown.append("…");
            int linkStart = shown.length();
            shown.append(linkText);
            shown.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (onMore != null) {
                        onMore.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(linkColor);
                    ds.setUnderlineText(false);
                }
            }, linkStart, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(shown);
            view.setMaxLines(maxLines);
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.setHighlightColor(Color.TRANSPARENT);
        });
    }
}
