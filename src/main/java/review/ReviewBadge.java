package review;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.quanevan.service.media.model.SElement;

/**
 * The red dot on a task that has reviews from the teacher.
 */
public class ReviewBadge {
    /** Shows the dot, sizeDp across, when the task has reviews; hides it otherwise. */
    public static void bind(View dot, SElement element, int sizeDp) {
        if (dot == null) {
            return;
        }
        if (element == null || element.reviewCount <= 0) {
            dot.setVisibility(View.GONE);
            return;
        }
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeDp, dot.getResources().getDisplayMetrics());
        ViewGroup.LayoutParams lp = dot.getLayoutParams();
        if (lp != null) {
            lp.width = size;
            lp.height = size;
            dot.setLayoutParams(lp);
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#FF4D4F"));
        dot.setBackground(circle);
        dot.setVisibility(View.VISIBLE);
    }
}
