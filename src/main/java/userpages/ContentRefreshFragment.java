/*
 * Tab content page that posts its content key on the shared event bus each time it refreshes or
 * pauses, and refreshes each time it becomes visible. setVisibility refreshes only when the root
 * view is ready and the visible state really changed.
 */
package userpages;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;

import tabs.TabContentPage;

public class ContentRefreshFragment extends TabContentPage {

    public ContentRefreshFragment(int layoutId, String title, BaseActivity activity) {
        super(layoutId, title, activity, AppContext.config.rootTab, AppContext.config.defaultTab);
    }

    @Override
    public void setVisibility(int visibility) {
        // This is read before super changes the state, so the check below sees only a real flip.
        // For example, going from VISIBLE to VISIBLE triggers nothing.
        boolean bPrevVisible = isVisible();

        super.setVisibility(visibility);

        if (isRootViewReady() && bPrevVisible != isVisible()) {
            refreshContent();
        }
    }

    @Override
    public void onVisibilityChanged(boolean bVisible) {
        super.onVisibilityChanged(bVisible);

        if (bVisible) {
            refreshContent();
        }
    }

    @Override
    public void refreshContent() {
        super.refreshContent();

        // Posted after super's refresh, so bus listeners hear about every refresh, whatever
        // triggered it.
        AppContext.config.events.bus.post(getContentKey());
    }

    @Override
    public void onPause() {
        super.onPause();

        AppContext.config.events.bus.post(getContentKey());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
