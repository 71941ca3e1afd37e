package review;

import android.view.View;
import android.widget.TextView;

import com.quanevan.service.media.model.SElement;

/**
 * Shows on a badge that a task was reviewed (remarked on) by the teacher: the number of reviews,
 * or just the badge when the number is not known.
 */
public class ReviewViewHelper {
    /** paddingDp is the space around the number. */
    public static void bindReview(TextView badge, SElement element, int paddingDp) {
        if (element == null || !element.hasReview()) {
            badge.setVisibility(View.GONE);
            return;
        }
        int pad = Math.round(paddingDp * badge.getResources().getDisplayMetrics().density);
        badge.setPadding(pad, 0, pad, 0);
        if (element.reviewCount > 0) {
            badge.setText(element.reviewCount > 99 ? "99+" : String.valueOf(element.reviewCount));
        } else {
            badge.setText("");
        }
        badge.setVisibility(View.VISIBLE);
    }
}
