package pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ui.base.SubviewBase;

/**
 * Shows one page at a time in a container: each tab of a tab menu has a page; selecting a tab
 * puts its page in the container (made the first time) and hides the others.
 */
public class TabPager {

    /** Told which tab was selected, with its page and its title. */
    public interface Listener {
        void onTabSelected(int index, SubviewBase page, String title);
    }

    private final ViewGroup container;
    private final List<SubviewBase> pages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private Listener listener;
    private int selected = -1;

    public TabPager(ViewGroup container) {
        this.container = container;
    }

    /**
     * Adds a page for a tab of the menu. The tab's title is its text when it is a text view (or
     * the tab itself as text otherwise). Tapping a tab view selects its page.
     */
    public void addTab(Object tab, SubviewBase page) {
        final int index = pages.size();
        pages.add(page);
        String title;
        if (tab instanceof TextView) {
            title = String.valueOf(((TextView) tab).getText());
        } else {
            title = tab == null ? "" : String.valueOf(tab);
        }
        titles.add(title);
        if (tab instanceof View) {
            ((View) tab).setOnClickListener(v -> selectTab(index));
        }
    }

    public void setOnTabChangeListener(Listener listener) {
        this.listener = listener;
    }

    public void selectTab(int index) {
        if (index < 0 || index >= pages.size() || index == selected) {
            return;
        }
        if (selected >= 0) {
            SubviewBase old = pages.get(selected);
            old.setVisibility(View.GONE);
            old.onVisibilityChanged(false);
        }
        selected = index;
        SubviewBase page = pages.get(index);
        if (!page.hasRootView()) {
            page.attach(container);
        }
        page.setVisibility(View.VISIBLE);
        page.onVisibilityChanged(true);
        if (listener != null) {
            listener.onTabSelected(index, page, titles.get(index));
        }
    }

    /** Takes the pages out of the container and lets them go. */
    public void release() {
        for (SubviewBase page : pages) {
            page.detach();
            page.onDestroyView();
        }
        pages.clear();
        titles.clear();
        listener = null;
        selected = -1;
    }
}
