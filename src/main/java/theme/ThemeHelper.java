package theme;

import android.widget.TextView;

/**
 * Marks text views for the skin (theme and language): their text and text color follow the
 * current skin, defaulting to the given resources.
 */
public interface ThemeHelper {
    /** The view's text follows the skin; defaultRes is the string shown by default. */
    void setTextSkin(TextView view, int defaultRes);

    /** The view's text color follows the skin; defaultColor is the color resource by default. */
    void setTextColorSkin(TextView view, int defaultColor);

    default void markText(TextView view, int stringRes) {
        setTextSkin(view, stringRes);
    }

    default void setTextColor(TextView view, int colorRes) {
        setTextColorSkin(view, colorRes);
    }
}
