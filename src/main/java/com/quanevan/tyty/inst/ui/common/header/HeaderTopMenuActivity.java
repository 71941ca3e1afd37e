package com.quanevan.tyty.inst.ui.common.header;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.TabMenuTop;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import java.util.ArrayList;
import java.util.List;

import subview.TabController;
import ui.base.BaseSubview;
import ui.base.SubviewBase;
import ui.base.ViewPlacer;

/**
 * A screen with tabbed pages under a top menu bar: back button, tab titles (or one title) and
 * menu items at the end. Pages are subviews shown one at a time in contentContainer; selectTab
 * switches them. Tabs may also be views of the screen's own layout (addTab with a tab view).
 * The screen releases its pages itself.
 */
public class HeaderTopMenuActivity extends ViewBaseActivity<Object, Object> {
    /** Where the pages are shown. */
    protected ViewGroup contentContainer;
    private TopMenu topMenu;
    private ViewPlacer placer;
    private final List<BaseSubview> pages = new ArrayList<>();
    private final List<TabStyle> tabStyles = new ArrayList<>();
    private final List<TabController.OnTabListener> tabListeners = new ArrayList<>();
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topMenu = new TopMenu(this);
        getContentLayout().removeAllViews();
        getHeaderContainer().addView(topMenu.bar);
        useContainer(new FrameLayout(this));
        getContentLayout().addView(contentContainer);
        if (getLayoutId() != 0) {
            setContentLayout(getLayoutId());
        }
    }

    /** The screen's own layout, shown with the pages; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /**
     * The layout goes above the pages when it fills the area (its views float over them),
     * otherwise it sits on top and the pages take the rest.
     */
    @Override
    public View setContentLayout(int layoutId) {
        FrameLayout area = getContentLayout();
        area.removeAllViews();
        View layout = LayoutInflater.from(this).inflate(layoutId, area, false);
        FrameLayout container = new FrameLayout(this);
        if (layout.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            area.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            area.addView(layout);
        } else {
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(layout);
            column.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            area.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        useContainer(container);
        contentView = layout;
        return layout;
    }

    /** Moves the pages to a new container, keeping the page shown. */
    private void useContainer(ViewGroup container) {
        contentContainer = container;
        placer = new ViewPlacer(container);
        for (BaseSubview page : pages) {
            placer.addPage(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, page);
        }
        if (currentTab >= 0) {
            int tab = currentTab;
            currentTab = -1;
            selectTab(tab);
        }
    }

    public TopMenu getTopMenu() {
        return topMenu;
    }

    public TopMenu getTopMenuHeader() {
        return topMenu;
    }

    // ---------- 标题 ----------

    /** One tab per title, in page order. */
    public void setHeaderTitle(String... titles) {
        topMenu.setTabs(titles);
    }

    /** The first page's title, then the screen's title for the second. */
    public void setTitles(String title, String firstTitle) {
        setHeaderTitle(firstTitle, title);
    }

    /** A single title instead of tabs, in the given colour resource. */
    public void setHeaderTitleWithColor(int colorId, String title) {
        topMenu.setSingleTitle(title, ContextCompat.getColor(this, colorId));
    }

    // ---------- 页面 ----------

    public void addPage(BaseSubview page) {
        // A page added after hideContent shows again.
        contentContainer.setVisibility(View.VISIBLE);
        pages.add(page);
        tabStyles.add(null);
        placer.addPage(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, page);
    }

    public void addSubview(BaseSubview page) {
        addPage(page);
    }

    /**
     * A page whose tab is a view of the screen's layout: a tap selects it, and the tab's texts and
     * background follow the selection (colours are ints, backgrounds drawable resources).
     */
    public void addTab(View tabView, int selectedColor, int normalColor, int selectedBackground, int normalBackground, BaseSubview page) {
        final int index = pages.size();
        addPage(page);
        tabStyles.set(index, new TabStyle(tabView, selectedColor, normalColor, selectedBackground, normalBackground));
        tabView.setOnClickListener(v -> selectTab(index));
        applyTabStyle(index, false);
    }

    public void addTabListener(TabController.OnTabListener listener) {
        tabListeners.add(listener);
    }

    public void selectTab(int index) {
        if (index < 0 || index >= pages.size() || index == currentTab) {
            return;
        }
        int old = currentTab;
        currentTab = index;
        if (old >= 0) {
            applyTabStyle(old, false);
            for (TabController.OnTabListener listener : tabListeners) {
                listener.onTabUnselected(tabView(old), pages.get(old));
            }
        }
        placer.showPage(index);
        applyTabStyle(index, true);
        topMenu.markTab(index);
        for (TabController.OnTabListener listener : tabListeners) {
            listener.onTabSelected(tabView(index), pages.get(index));
        }
    }

    public void selectTabIndex(int index) {
        selectTab(index);
    }

    public void setCurrentTab(int index) {
        selectTab(index);
    }

    private View tabView(int index) {
        TabStyle style = tabStyles.get(index);
        return style == null ? null : style.tabView;
    }

    private void applyTabStyle(int index, boolean selected) {
        TabStyle style = tabStyles.get(index);
        if (style == null) {
            return;
        }
        style.tabView.setBackgroundResource(selected ? style.selectedBackground : style.normalBackground);
        setTextColor(style.tabView, selected ? style.selectedColor : style.normalColor);
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    // ---------- 状态 ----------

    /** Hides the pages, e.g. when there is nothing to show. */
    public void hideContent() {
        contentContainer.setVisibility(View.GONE);
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            // 没有查询网络状态的权限时当作可用
            return true;
        }
    }

    /** A tab that is a view of the screen's layout. */
    private static class TabStyle {
        final View tabView;
        final int selectedColor;
        final int normalColor;
        final int selectedBackground;
        final int normalBackground;

        TabStyle(View tabView, int selectedColor, int normalColor, int selectedBackground, int normalBackground) {
            this.tabView = tabView;
            this.selectedColor = selectedColor;
            this.normalColor = normalColor;
            this.selectedBackground = selectedBackground;
            this.normalBackground = normalBackground;
        }
    }

    /**
     * The top menu bar: back button, tab titles or a single title, and the items at the end.
     * A tap on a tab title selects that page unless the screen sets its own item listener.
     */
    public class TopMenu {
        final LinearLayout bar;
        private final ColorFiltImageView backButton;
        private final TextView titleView;
        private final TabMenuTop tabMenu;
        private final LinearLayout contentView;

        TopMenu(Context context) {
            bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xFFFFFFFF);
            bar.setMinimumHeight(dp(48));
            // 用到标题、标签或菜单时才显示；界面布局自带页头时就一直不显示
            bar.setVisibility(View.GONE);

            backButton = new ColorFiltImageView(context);
            backButton.setImageResource(R.drawable.ls_new_style_back_btn);
            backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            backButton.setOnClickListener(v -> onBackPressed());
            bar.addView(backButton, new LinearLayout.LayoutParams(dp(44), dp(44)));

            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setSingleLine(true);
            titleView.setVisibility(View.GONE);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            tabMenu = new TabMenuTop(context);
            tabMenu.setOnItemClickListener((view, position) -> HeaderTopMenuActivity.this.selectTab(position));
            bar.addView(tabMenu, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            contentView.setPadding(0, 0, dp(8), 0);
            bar.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private int dp(float value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        private void show() {
            bar.setVisibility(View.VISIBLE);
        }

        void setTabs(String... titles) {
            show();
            titleView.setVisibility(View.GONE);
            tabMenu.setVisibility(View.VISIBLE);
            for (String title : titles) {
                tabMenu.addTab(title);
            }
        }

        void setSingleTitle(String title, int color) {
            show();
            tabMenu.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
            titleView.setTextColor(color);
        }

        void markTab(int index) {
            tabMenu.setSelectedTab(index);
        }

        /** The tab titles. */
        public TabMenuTop getTabMenu() {
            return tabMenu;
        }

        public TabMenuTop getContentList() {
            return tabMenu;
        }

        /** The end part of the bar, where items go. */
        public ViewGroup getContentView() {
            return contentView;
        }

        public void setBackIcon(int drawableId) {
            show();
            backButton.setImageResource(drawableId);
        }

        /** A text item with an icon before it. */
        public ColorFiltButton addMenuItem(String text, int iconId) {
            show();
            ColorFiltButton item = newButton(text);
            item.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
            item.setCompoundDrawablePadding(dp(4));
            contentView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40)));
            return item;
        }

        /** A text button; widthId is a dimension resource, 0 for a width that fits the text. */
        public ColorFiltButton addRightButton(String text, int widthId) {
            show();
            ColorFiltButton button = newButton(text);
            int width = widthId == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : getResources().getDimensionPixelSize(widthId);
            contentView.addView(button, new LinearLayout.LayoutParams(width, dp(40)));
            return button;
        }

        /** A drop-down menu button; the four values are its margins in pixels. */
        public SheetMenuControllerView addSheetMenu(boolean arrowUp, int left, int top, int right, int bottom) {
            show();
            SheetMenuControllerView menu = new SheetMenuControllerView(bar.getContext());
            menu.setArrowUp(arrowUp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, bottom);
            contentView.addView(menu, params);
            return menu;
        }

        private ColorFiltButton newButton(String text) {
            ColorFiltButton button = new ColorFiltButton(bar.getContext());
            button.setText(text);
            button.setAllCaps(false);
            button.setBackgroundColor(0);
            button.setTextColor(0xFF212121);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(dp(8), 0, dp(8), 0);
            return button;
        }
    }
}
