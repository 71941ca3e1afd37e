package theme;

import com.quanevan.tyty.inst.R;

/**
 * Drawables the app's buttons share.
 */
public class DrawableIds {
    /** The blue button of the course pages. */
    public static final int BLUE_BUTTON = R.drawable.course_blue_btn;
}
