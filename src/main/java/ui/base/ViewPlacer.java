/*
 * Shows one page at a time inside a single container and keeps each page's tab, layout size,
 * margins and extra views in step with that choice. addPage records a page and its size at the
 * next index, and a tap on its tab calls showPage with that index. showPage takes the old page
 * out, attaches the new page to the container, sizes it, reveals its attached views and then tells
 * the listeners. setMargins and attachView may be called at any time; they act on the current page
 * at once and on other pages when those are shown.
 */
package ui.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 在一个容器里轮换显示多个页面，一次只显示一个。每页可以带一个切换用的标签控件（点它就切到这页），
 * 也可以挂上只在该页显示时才出现的控件（如页头按钮）。
 */
public class ViewPlacer {

    /** 当前页变了。 */
    public interface PageListener {
        void onPageChanged(int index, SubviewBase page);
    }

    /** 页面刚放进容器。 */
    public interface LayoutListener {
        void onPagePlaced(SubviewBase page, ViewGroup container);
    }

    /**
     * Pages are attached to this container; applyLayout only touches a page whose root view's
     * parent is this container.
     */
    private final ViewGroup container;
    /**
     * pages and pageSizes are parallel lists: entry i of pageSizes is the {width, height} of page
     * i. Nothing removes entries, so an index stays valid once added.
     */
    private final List<BaseSubview> pages = new ArrayList<>();
    private final List<int[]> pageSizes = new ArrayList<>();
    /**
     * Views keyed by page; a page with no entry simply has nothing to show or hide.
     */
    private final Map<SubviewBase, List<View>> pageViews = new HashMap<>();
    /**
     * -1 until the first showPage; getCurrentPage returns null in that state.
     */
    private int currentIndex = -1;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private PageListener pageListener;
    private LayoutListener layoutListener;

    public ViewPlacer(ViewGroup container) {
        this.container = container;
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void setLayoutListener(LayoutListener listener) {
        this.layoutListener = listener;
    }

    /** Margins of every page inside the container, in pixels. */
    public void setMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        // With no page shown yet the margins are only stored, and the next showPage applies them.
        if (currentIndex >= 0) {
            applyLayout(pages.get(currentIndex), pageSizes.get(currentIndex));
        }
    }

    /**
     * Adds a page; width and height are its layout size (ViewGroup.LayoutParams values allowed).
     * A tap on tabView, when given, shows the page.
     */
    public void addPage(View tabView, int width, int height, BaseSubview page) {
        // Taken before the add, so it equals the page's position: the third page added gets index
        // 2, and its tab later calls showPage(2).
        final int index = pages.size();
        pages.add(page);
        pageSizes.add(new int[]{width, height});
        if (tabView != null) {
            tabView.setOnClickListener(v -> showPage(index));
        }
    }

    /** view shows only while page is the current page. */
    public void attachView(SubviewBase page, View view) {
        List<View> views = pageViews.get(page);
        if (views == null) {
            views = new ArrayList<>();
            pageViews.put(page, views);
        }
        views.add(view);
        // A view attached to a page that is not current starts GONE. Before any page is shown
        // getCurrentPage is null, so every attached view is hidden.
        view.setVisibility(page == getCurrentPage() ? View.VISIBLE : View.GONE);
    }

    public void showPage(int index) {
        // Re-selecting the current page does nothing, so listeners are not fired twice;
        // out-of-range indexes are ignored too.
        if (index < 0 || index >= pages.size() || index == currentIndex) {
            return;
        }
        if (currentIndex >= 0) {
            BaseSubview old = pages.get(currentIndex);
            old.onDetachView();
            old.onVisibilityChanged(false);
            setViewsShown(old, false);
        }
        currentIndex = index;
        BaseSubview page = pages.get(index);
        // Attaching must come before applyLayout, which returns early unless the root's parent is
        // already the container.
        page.attachTo(container);
        applyLayout(page, pageSizes.get(index));
        setViewsShown(page, true);
        page.onVisibilityChanged(true);
        // The layout listener hears first, the page listener second.
        if (layoutListener != null) {
            layoutListener.onPagePlaced(page, container);
        }
        if (pageListener != null) {
            pageListener.onPageChanged(index, page);
        }
    }

    public SubviewBase getCurrentPage() {
        return currentIndex < 0 ? null : pages.get(currentIndex);
    }

    private void setViewsShown(SubviewBase page, boolean shown) {
        List<View> views = pageViews.get(page);
        if (views != null) {
            for (View view : views) {
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void applyLayout(BaseSubview page, int[] size) {
        View root = page.getRootView();
        // No root, or a root not in this container, means there is nothing to size.
        if (root == null || root.getParent() != container) {
            return;
        }
        ViewGroup.LayoutParams params = root.getLayoutParams();
        // Sizes go in unchanged, so MATCH_PARENT or WRAP_CONTENT passed to addPage work as they do
        // in any LayoutParams.
        params.width = size[0];
        params.height = size[1];
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        // Setting the params back asks the view to lay out again with the new size and margins.
        root.setLayoutParams(params);
    }
}
