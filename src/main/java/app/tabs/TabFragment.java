/*
 * Abstract tabbed page: subclasses register tabs, each a title and a page subview, in initTabs,
 * and this class links each tab view to its page through a ViewPlacer that hosts pages in the
 * container. onSetupView fixes the order: tab height, the TabController header, its TabMenu, the
 * container and ViewPlacer, initTabs, then bindTabTouch; so tab and view helpers need initTabs or
 * later. tabEntries and the tab menu grow together, so an entry's index is also its menu index and
 * its page index. The remaining helpers build header controls through the TabController and may
 * attach them to a page.
 */
package app.tabs;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.ColorFiltImageView;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;

import density.DensityUtils;

import popup.TraceStatusPopup;

import java.util.ArrayList;
import java.util.List;

import ui.base.BaseSubview;
import ui.base.SubviewBase;
import ui.base.ViewPlacer;

import resources.ResourceUtil;

public abstract class TabFragment extends BaseGroupPage {

    /**
     * Told of a tab touch after the tab has been selected.
     */
    public interface OnTabTouchListener {
        void onItemTouch(View view, int idx);
    }
    /**
     * Pairs a tab title with the page shown when that tab is selected.
     */
    private class TabEntry {
        public TabEntry(String title, BaseSubview page) {
            this.title = title;
            this.page = page;
        }
        String title;
        BaseSubview page;
    }
    private List<TabEntry> tabEntries = new ArrayList<TabEntry>();

    protected TabMenu tabMenu;
    protected TabController viewFactory;
    protected ViewPlacer viewPlacer;
    protected ViewGroup container;

    private PaddingHolder paddingHolder;
    private OnTabTouchListener itemListener;
    /**
     * Read by bindTabTouch, so selectTab only changes the first page shown if called from
     * initTabs.
     */
    private int defaultIndex = 0;
    /**
     * 0 means the header keeps its default height.
     */
    private int tabHeight = 0;

    public TabFragment(BaseActivity context, boolean isDialog) {
        super(context, isDialog);
    }

    public TabFragment(BaseActivity context) {
        super(context);
    }

    public TabFragment(BaseActivity context, int pageId) {
        super(context, pageId);
    }

    public abstract void initTabs();

    protected void addTabByResId(@StringRes int resId, BaseSubview page) {
        addTabInternal(ResourceUtil.getString(resId), page, false);
    }

    protected void addTab(String title, BaseSubview page) {
        addTabInternal(title, page, false);
    }

    /**
     * Same as addTabInternal but the menu shows a count beside the title.
     */
    protected void addTabWithCount(String title, BaseSubview page, boolean isDialog, int count) {
        // Portrait switches the menu to the port style once; a dialog flag switches it to dialog
        // style.
        if (AppContext.isPortrait() && (!tabMenu.isSubTabPortStyle())) {
            tabMenu.setSubTabPortStyle();
        }
        if (isDialog) {
            tabMenu.setSubTabDialogStyle();
        }

        tabEntries.add(new TabEntry(title, page));
        tabMenu.addTabWithCount(title, count);
    }

    protected void addTabInternal(String title, BaseSubview page, boolean isDialog) {
        if (AppContext.isPortrait() && (!tabMenu.isSubTabPortStyle())) {
            tabMenu.setSubTabPortStyle();
        }
        if (isDialog) {
            tabMenu.setSubTabDialogStyle();
        }

        tabEntries.add(new TabEntry(title, page));
        tabMenu.addTab(title);
    }

    public void setContainerTint(int color){
        if( container != null) {
            container.setBackgroundColor(color);
        }
    }

    public void setTabHeight(int height){
        this.tabHeight = height;
    }

    public void initTabHeight(){
        // Dialogs get a 76 dp header; other pages keep the default.
        this.setTabHeight(isDialog ? DensityUtils.dpToPx(76) : 0);
    }

    protected void initContent() {
        viewFactory = new TabController();
        if (this.tabHeight != 0) {
            setHeaderWithHeight(viewFactory, this.tabHeight);
        } else {
            setHeader(viewFactory);
        }
    }

    protected void setPageListener(ViewPlacer.PageListener lis){
        viewPlacer.setPageListener(lis);
    }

    protected void setLayoutListener(ViewPlacer.LayoutListener lis) {
        viewPlacer.setLayoutListener(lis);
    }

    public void setTabMenuPadding(int l, int t, int r, int b){
        tabMenu.setPadding(l,t,r,b);
    }
    protected TabMenu getTabMenu() {
        return tabMenu;
    }

    protected void selectTab(int idx) {
        this.defaultIndex = idx;
        tabMenu.setDefaultSelectIndex(idx);
    }

    /**
     * Counted from the menu's titles, not from tabEntries.
     */
    public int getTabCount() {
        return tabMenu.getTabTitles().size();
    }

    public int indexOfTab(String title) {
        // The loop does not stop at a match, so the last equal title wins. Example: titles A, B, A
        // give 2 for A; no match gives -1.
        int index = -1;
        for (int i = 0; i < tabEntries.size(); i++) {
            if (TextUtils.equals(title ,tabEntries.get(i).title)) {
                index = i;
            }
        }
        return index;
    }

    protected void bindTabTouch() {
        if ((tabEntries == null) || (tabEntries.size() == 0)) {
            return;
        }

        for (int i = 0; i < tabEntries.size(); i++) {
            final int index = i;
            final TabEntry entry = tabEntries.get(i);
            // Pages are added in tab order, so ViewPlacer page indexes follow tab indexes.
            viewPlacer.addPage(tabMenu.getTabView(i), -2, -2, entry.page);

            tabMenu.getTabView(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the finger lift acts; returning true consumes every touch, so the tab's
                    // click listener is called explicitly.
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        AppContext.clickSound.play();

                        tabMenu.getTabView(index).callOnClick();
                        tabMenu.setSelectedTab(index);
                        if (itemListener != null) {
                            itemListener.onItemTouch(v, index);
                        }
                    }
                    return true;
                }
            });
        }
        // A lone tab in portrait needs no menu, so it is hidden.
        if (tabEntries.size() == 1 && AppContext.isPortrait()) {
            tabMenu.setVisibility(View.GONE);
        }
        // Shows the default page and highlights its tab together.
        setSelectedIndexAt(defaultIndex);
    }
    public void setItemListener(OnTabTouchListener lis) {
        this.itemListener = lis;
    }

    protected void setContainerBackground(Drawable bg) {
        container.setBackground(bg);
    }

    public int getSelectedIndex() {
        return tabMenu.getmSelectIndex();
    }

    public void setSelectedIndexAt(int index) {
        // Showing the page and selecting the tab together keeps content and menu in step.
        viewPlacer.showPage(index);
        tabMenu.setSelectedTab(index);
    }

    /**
     * Removes the header's coloured background and padding for dialog use.
     */
    private void resetLayout() {
        viewFactory.setBackgroundColorRes(R.color.white);
        setHeaderPadding(0, 0, 0, 0);
        applyPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSetupView() {
        super.onSetupView();
        initTabHeight();
        initContent();


        // Must be taken after initContent, because the header created there owns the menu.
        tabMenu = viewFactory.getTabMenu();

        container = bindContainer();
        viewPlacer = new ViewPlacer(container);

        // Tabs are registered before bindTabTouch reads tabEntries.
        initTabs();
        bindTabTouch();

        // Dialog styling is applied after binding so it overrides the defaults set up above.
        if (isDialog) {
            resetLayout();
            viewPlacer.setMargins(0, 0, 0, 0);
        }
    }

    @Override
    public void onDetachView() {
        // Each page is detached before the page itself.
        if (tabEntries != null) {
            for (TabEntry entry : tabEntries) {
                entry.page.onDetachView();
            }
        }

        super.onDetachView();
    }

    @Override
    public void onUserVisible(boolean isVisibleToUser) {
    }

    public void setHeaderPadding(int l, int t, int r, int b) {
        viewFactory.setPadding(l, t, r, b);
    }

    protected void setContainerColor(int color) {
        container.setBackgroundColor(color);
    }

    public <T extends View> T createViewById(int resId) {
        return viewFactory.createView(resId);
    }

    /**
     * The created view is cast to whatever type the caller expects.
     */
    public <T extends View> T addViewById(SubviewBase page, int resId) {
        View view = viewFactory.createView(resId);
        viewPlacer.attachView(page, view);
        return (T) view;
    }
    protected View addTextView(SubviewBase page, @StringRes int resId) {
        View view = viewFactory.createTextView(ResourceUtil.getString(resId), R.color.ls_color_white);
        viewPlacer.attachView(page, view);
        return view;
    }
    protected View addDrawableView(SubviewBase page, String text, Drawable drawable) {
        View view = viewFactory.createDrawableView(text,drawable);
        viewPlacer.attachView(page, view);
        return view;
    }
    protected LinearLayout addLinearLayout(String widthList, boolean isToward, TraceStatusPopup.Listener lis) {
        return viewFactory.createLinearLayout(widthList, isToward, lis);
    }

    protected ColorFiltImageView createImageView(@DrawableRes int resId, int backgroundId) {
        return viewFactory.createImageView(resId, backgroundId);
    }

    protected ColorFiltImageView createImageButton(SubviewBase page, @DrawableRes int imgResId) {
        ColorFiltImageView button = createImageButtonById(imgResId);
        viewPlacer.attachView(page, button);
        return button;
    }

    protected ColorFiltButton createStyledButton(@DrawableRes int marginResId, int paddingResId, int widthResId, int heightResId,
                                                        int lineHeightResId, int textSizeResId, int textColorId) {
        return viewFactory.createStyledButton(marginResId, paddingResId, widthResId, heightResId, lineHeightResId, textSizeResId, textColorId);
    }
    protected ColorFiltButton createButtonById(@DrawableRes int resId) {
        return viewFactory.createDrawableButton(activity, resId);
    }
    protected ColorFiltButton createButtonWithText(@StringRes int textResId, boolean isImg) {
        return viewFactory.createLabeledButton(activity, ResourceUtil.getString(textResId), isImg);
    }
    protected ColorFiltButton createDimenButton(String text, @DimenRes int textSizeId) {
        return viewFactory.createDimenButton(text, textSizeId);
    }

    protected ColorFiltButton createTextButton(@StringRes int textResId) {

        // In dialog mode the search string yields an icon button instead of a text one.
        if(isDialog && R.string.button_s_suo == textResId) {
            return viewFactory.createIconButton(R.drawable.icon_search_dialog_portrait);
        }else {
            return viewFactory.createTextButton(activity, ResourceUtil.getString(textResId));
        }
    }

    protected ColorFiltButton addButton(SubviewBase page, @StringRes int textResId) {
        ColorFiltButton button = createTextButton(textResId);
        viewPlacer.attachView(page, button);
        return button;
    }

    protected SheetMenuControllerView createSheetMenu() {
        // Dialogs get the dialog variant of the sheet menu.
        if (isDialog) {
            return viewFactory.createDialogSheetMenu();
        } else {
            return viewFactory.createSheetMenu();
        }
    }

    protected SheetMenuControllerView createSheetMenuAt(int ap) {
        return  viewFactory.createSheetMenuAt(ap);
    }

    protected SheetMenuControllerView addSheetMenu(SubviewBase page) {
        SheetMenuControllerView sheetMenu = createSheetMenu();
        viewPlacer.attachView(page, sheetMenu);

        return sheetMenu;
    }

    protected SheetMenuControllerView addSheetMenuAt(SubviewBase page, int ap) {
        SheetMenuControllerView sheetMenu = createSheetMenuAt(ap);
        viewPlacer.attachView(page, sheetMenu);

        return sheetMenu;
    }

    protected ColorFiltImageView createFilterImage() {
        return viewFactory.createFilterImage();
    }

    protected ColorFiltImageView createImageButtonById(@DrawableRes int bgResId) {
        return viewFactory.createImageButton(bgResId);
    }

    /**
     * Returns the page currently shown, not the ViewPlacer.
     */
    public SubviewBase getPlacer() {
        return viewPlacer.getCurrentPage();
    }

    public void applyPadding(int l, int t, int r, int b) {
        // Does nothing unless a PaddingHolder has been set.
        if (paddingHolder == null) {
            return;
        }

        paddingHolder.setPadding(l, t, r, b);
    }

    public void setStatusColor(int resId) {
        viewFactory.setBackgroundColorRes(resId);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

}
