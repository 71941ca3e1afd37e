package tabs;

import com.quanevan.common.UI.activity.BaseActivity;

import ui.base.LayoutSubview;

/**
 * A page shown under a tab of the main screen (rootTab) at one of its sub-tabs (defaultTab).
 * When the page's content is shown again it is refreshed (refreshContent); the page's content key
 * is the event id that tells the app which tab page that is.
 */
public class TabContentPage extends LayoutSubview {
    /** Content keys are CONTENT_EVENT_BASE + rootTab * 100 + defaultTab. */
    public static final int CONTENT_EVENT_BASE = 2000;

    private final String title;
    private final int rootTab;
    private final int defaultTab;

    public TabContentPage(int layoutId, String title, BaseActivity activity, int rootTab, int defaultTab) {
        super(activity, layoutId);
        this.title = title;
        this.rootTab = rootTab;
        this.defaultTab = defaultTab;
    }

    public String getTitle() {
        return title;
    }

    /** The event id of this tab page. */
    public int getContentKey() {
        return CONTENT_EVENT_BASE + rootTab * 100 + defaultTab;
    }

    /** Brings the page's content up to date; subclasses reload what they show. */
    public void refreshContent() {
        onRefresh();
    }
}
