/*
 * Scales a view tree in place: the view's fixed sizes, margins, paddings and text size are
 * multiplied, then each child of a ViewGroup is scaled the same way, depth first. Widths and
 * horizontal spacing use widthFactor, while heights, vertical spacing and text use heightFactor.
 */
package layout;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Enlarges (or shrinks) a laid-out view tree: every fixed width, margin and padding by the width
 * factor, every fixed height by the height factor, and text by the height factor.
 */
public class ViewScaler {

    public static void scale(View view, float widthFactor, float heightFactor) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes scale: MATCH_PARENT and WRAP_CONTENT are negative and stay as
            // they are. For example, width 100 at 1.5 becomes 150.
            if (lp.width > 0) {
                lp.width = Math.round(lp.width * widthFactor);
            }
            if (lp.height > 0) {
                lp.height = Math.round(lp.height * heightFactor);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                mlp.leftMargin = Math.round(mlp.leftMargin * widthFactor);
                mlp.rightMargin = Math.round(mlp.rightMargin * widthFactor);
                mlp.topMargin = Math.round(mlp.topMargin * heightFactor);
                mlp.bottomMargin = Math.round(mlp.bottomMargin * heightFactor);
            }
            view.setLayoutParams(lp);
        }
        view.setPadding(Math.round(view.getPaddingLeft() * widthFactor), Math.round(view.getPaddingTop() * heightFactor),
                Math.round(view.getPaddingRight() * widthFactor), Math.round(view.getPaddingBottom() * heightFactor));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize returns pixels, so the new size is set in px units: 30px at 1.2 becomes
            // 36px.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * heightFactor);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Each call multiplies the values already set, so scaling the same tree twice
            // compounds the factors.
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i), widthFactor, heightFactor);
            }
        }
    }
}
