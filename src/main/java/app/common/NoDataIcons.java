package app.common;

import com.quanevan.tyty.common.R;

/**
 * The picture an empty list shows, by the kind of emptiness (101: nothing there yet).
 */
public class NoDataIcons {
    public static final int NO_DATA = 101;

    public static int iconOf(int kind) {
        switch (kind) {
            case NO_DATA:
                return R.drawable.ls_default_teaching_material_icon;
            default:
                return 0;
        }
    }
}
