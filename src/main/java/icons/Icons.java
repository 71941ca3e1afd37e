package icons;

import com.quanevan.tyty.inst.R;

/**
 * Icons the lists share.
 */
public class Icons {
    /** The "on" mark of an action a template allows (its "off" one is icon_disebale_portrait). */
    public static final int activePortrait = R.drawable.area_e2_tools_icon_active;
}
