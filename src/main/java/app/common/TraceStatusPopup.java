package app.common;

import com.quanevan.common.R;

/**
 * The pictures of the empty states of lists, by code: 101 a list of people or content with
 * nothing in it yet, 104 nobody to be warned about.
 */
public class TraceStatusPopup {

    /** The drawable shown for the empty state of the code. */
    public static int getIcon(int code) {
        switch (code) {
            case 104:
                return R.drawable.ls_default_comments_icon;
            case 101:
            default:
                return R.drawable.ls_default_teaching_material_icon;
        }
    }

    public static int getStatusImage(int code) {
        return getIcon(code);
    }
}
