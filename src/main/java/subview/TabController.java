package subview;

import android.view.View;

import ui.base.SubviewBase;

/**
 * The tabs of a screen whose pages are subviews; its listener hears which tab was chosen.
 */
public class TabController {

    /** The tab tabView was chosen and page is shown. */
    public interface OnTabListener {
        void onTabSelected(View tabView, SubviewBase page);

        /** The tab tabView, showing page, was left for another tab. */
        void onTabUnselected(View tabView, SubviewBase page);
    }
}
