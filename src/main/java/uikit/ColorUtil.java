package uikit;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Colors from resources put on views.
 */
public class ColorUtil {
    public static void setTextColor(TextView view, int colorId) {
        view.setTextColor(ContextCompat.getColor(view.getContext(), colorId));
    }
}
