/*
 * Hosts the template library as two tabs, the user's own templates and the institution's. The two
 * fragments share one search button and one management sheet menu. Selecting a tab sets
 * currentFragment and source, and the private helpers dispatch on currentFragment's class to read
 * its keyword, type, data and move state. Menu items open TaskTemplateManageActivity with no
 * collection id, and any result reloads the current tab. The manage menu is hidden while the
 * current tab is searching, and on the institution tab also when the user lacks the management
 * permission. Both fragments are released in finish.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.common.ToastUtils;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.ePreSetType;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.service.utils.LSLogUtils;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.common.tools.ShapeUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.header.HeaderTopMenuActivity;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionEditDialog;

import ui.base.BaseSubview;
import ui.base.SubviewBase;
import subview.TabController;

import permission.Permissions;

import resources.ResourceUtil;

import tracking.ClickTracker;

public class TaskTemplateLibraryActivity extends HeaderTopMenuActivity {

    private eDorredexType dorredexType;
    private SGroupInfo groupInfo;
    /**
     * Passed unchanged to both fragment constructors. It is false when the intent does not carry
     * it.
     */
    private boolean clockInActivitiesInlet;

    private MyTemplateFragment myTemplateFragment;
    private InstTemplateFragment instTemplateFragment;
    /**
     * Set to the mine fragment in initViews and then updated by applyTab. The dispatch helpers
     * return null or false for any other value.
     */
    private BaseSubview currentFragment;

    private SheetMenuControllerView manageMenu;
    private SheetMenuHelper.SheetMenuBuilder menuBuilder;
    private ColorFiltButton searchButton;
    /**
     * Null until applyTab first runs. openManage passes it as it is, and onCreateFolderClick skips
     * it when it is null.
     */
    private eDorredexSource source;

    /**
     * Without a type extra, dorredexType stays null in onCreate.
     */
    public static void start(Context context) {
        Intent i = new Intent(context, TaskTemplateLibraryActivity.class);
        context.startActivity(i);
    }

    /**
     * Only the clock-in flag is sent, with no type and no group info.
     */
    public static void startWithClockIn(Context context, boolean clockInActivitiesInlet) {
        Intent i = new Intent(context, TaskTemplateLibraryActivity.class);
        i.putExtra("clockInActivitiesInlet", clockInActivitiesInlet);
        context.startActivity(i);
    }

    /**
     * The type travels as its enum name and is parsed back with valueOf, so dorredexType must not
     * be null here. Group info is attached only when present.
     */
    public static void startForResult(BaseActivity activity,eDorredexType dorredexType, SGroupInfo groupInfo, boolean clockInActivitiesInlet, final ActivityHost.ActivityResultCallback callback) {
        Intent i = new Intent(activity, TaskTemplateLibraryActivity.class);
        i.putExtra("dorredexType", dorredexType.name());
        if (groupInfo != null) {
            CommonUtils.putExtra(i, groupInfo);
        }
        i.putExtra("clockInActivitiesInlet", clockInActivitiesInlet);
        activity.startForResult(i, callback);
    }

    private void refreshCurrentFragment() {
        // Reloads whichever tab is current, and does nothing if currentFragment is neither tab.
        if (currentFragment instanceof MyTemplateFragment) {
            ((MyTemplateFragment) currentFragment).refresh();
        } else if (currentFragment instanceof InstTemplateFragment) {
            ((InstTemplateFragment) currentFragment).refresh();
        }
    }

    private void initManageMenu() {
        manageMenu = (SheetMenuControllerView) findView(R.id.btn_manage);
        menuBuilder = new SheetMenuHelper.SheetMenuBuilder();
        buildManageMenu(menuBuilder, manageMenu, false);
    }

    private void initSearchButton() {
        // Both fragments must already exist, because each is handed this same button. Their search
        // state is what applyTab reads to choose the button's label.
        searchButton = (ColorFiltButton) findViewById(R.id.btn_search);
        myTemplateFragment.setSearchButton(searchButton);
        instTemplateFragment.setSearchButton(searchButton);
        searchButton.setOnClickListener(this::onSearchClick);
    }

    /**
     * Index 0 selects the mine tab and any other value selects the institution tab. The search
     * button label follows that tab's searching state, and the manage menu is hidden while it
     * searches. On the institution tab the menu is also hidden without the management permission.
     * For example, institution tab, permission granted, not searching gives VISIBLE, and the same
     * tab without the permission gives GONE.
     */
    private void applyTab(int tabIndex) {
        currentFragment = (tabIndex == 0 ? myTemplateFragment : instTemplateFragment);
        source = (tabIndex == 0 ? eDorredexSource.mine : eDorredexSource.inst);

        if (tabIndex == 0) {
            ResourceUtil.setText(searchButton, myTemplateFragment.isSearching() ? R.string.button_q_xiao : R.string.button_s_suo);
            manageMenu.setVisibility(myTemplateFragment.isSearching() ? View.GONE : View.VISIBLE);
        } else {
            ResourceUtil.setText(searchButton, instTemplateFragment.isSearching() ? R.string.button_q_xiao : R.string.button_s_suo);
            manageMenu.setVisibility((!Permissions.canManageInst() || instTemplateFragment.isSearching()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Returns the current tab's search keyword, which openManage passes after the title, or null
     * when the current fragment is neither tab.
     */
    private String getCurrentTitle() {
        if (currentFragment instanceof MyTemplateFragment) {
            return ((MyTemplateFragment) currentFragment).getKeyword();
        }
        if (currentFragment instanceof InstTemplateFragment) {
            return ((InstTemplateFragment) currentFragment).getKeyword();
        }
        return null;
    }

    private eDorredexType getCurrentDorredexType() {
        if (currentFragment instanceof MyTemplateFragment) {
            return ((MyTemplateFragment) currentFragment).getDorredexType();
        }
        if (currentFragment instanceof InstTemplateFragment) {
            return ((InstTemplateFragment) currentFragment).getDorredexType();
        }
        return null;
    }

    /**
     * False makes onMoveClick show a tip instead of opening the manage screen.
     */
    private boolean canMoveCurrent() {
        if (currentFragment instanceof MyTemplateFragment) {
            return ((MyTemplateFragment) currentFragment).canMove();
        }
        if (currentFragment instanceof InstTemplateFragment) {
            return ((InstTemplateFragment) currentFragment).canMove();
        }
        return false;
    }

    private boolean currentHasData() {
        if (currentFragment instanceof MyTemplateFragment) {
            return ((MyTemplateFragment) currentFragment).hasData();
        }
        if (currentFragment instanceof InstTemplateFragment) {
            return ((InstTemplateFragment) currentFragment).hasData();
        }
        return false;
    }

    /**
     * Unlike the collection screen there is no create-template or add entry; a new template folder
     * is created here. In this class it is only called with false, so sort is always present.
     */
    private void buildManageMenu(SheetMenuHelper.SheetMenuBuilder sheetMenu, SheetMenuControllerView menuView, boolean isSearching) {
        if (sheetMenu == null || menuView == null) return;

        // Cleared, with its listener reset, first so that a rebuild does not keep the old items.
        sheetMenu.clear();
        sheetMenu.setListener(null);

        sheetMenu.addItem(ResourceUtil.getString(R.string.button_create_template_folder), this::onCreateFolderClick);
        sheetMenu.addItem(ResourceUtil.getString(R.string.button_move), this::onMoveClick);
        if (!isSearching) {
            sheetMenu.addItem(ResourceUtil.getString(R.string.button_p_xu), this::onSortClick);
        }
        sheetMenu.addItem(ResourceUtil.getString(R.string.button_s_chu), this::onDeleteClick)
                .setPadding(AppContext.app.screen.get().scaleHeight(5))
                .setWidth(180)
                .setTitle(ResourceUtil.getString(R.string.button_g_li))
                .setBackgroundColor(-1)
                .attach(this.getActivity(), menuView)
                .build();
    }

    /**
     * The fragments are created before initSearchButton and initManageMenu, and both of those run
     * before setCurrentTab. The search button is handed to each fragment, and applyTab
     * dereferences both searchButton and manageMenu.
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.header_base_title_container).setBackground(
                ShapeUtils.createRoundRect(44, R.color.ls_my_profile_text_color12));

        View tabMyView = findViewById(R.id.layout_my_template);
        View tabInstView = findViewById(R.id.layout_inst_template);

        // Each fragment gets the type, group info and clock-in flag read in onCreate, so onCreate
        // must set those before calling this.
        myTemplateFragment = new MyTemplateFragment(hostActivity, dorredexType, groupInfo, clockInActivitiesInlet);
        addTab(tabMyView,
                ResourceUtil.getColor(R.color.ls_new_color_main),
                ResourceUtil.getColor(R.color.ls_new_color_main),
                R.drawable.btn_default,
                R.drawable.btn_white_corner_35,
                myTemplateFragment);

        instTemplateFragment = new InstTemplateFragment(getActivity(), dorredexType, groupInfo, clockInActivitiesInlet);
        addTab(tabInstView,
                ResourceUtil.getColor(R.color.ls_new_color_main),
                ResourceUtil.getColor(R.color.ls_new_color_main),
                R.drawable.btn_default,
                R.drawable.btn_white_corner_35,
                instTemplateFragment);

        // Maps the selected subview back to a tab index. A subview of any other type is ignored.
        addTabListener(new TabController.OnTabListener() {
            @Override
            public void onTabSelected(View view, SubviewBase subviewBase) {
                if (subviewBase instanceof MyTemplateFragment) {
                    selectTab(TaskTemplateLibraryActivity.this, 0);
                } else if (subviewBase instanceof InstTemplateFragment) {
                    selectTab(TaskTemplateLibraryActivity.this, 1);
                }
            }

            @Override
            public void onTabUnselected(View view, SubviewBase subviewBase) {
            }
        });

        // Set directly so that the dispatch helpers have a target before any tab selection event
        // arrives.
        currentFragment = myTemplateFragment;

        initSearchButton();
        initManageMenu();

        setCurrentTab(0);

        // The fragments call back here to re-apply the same visibility rule that applyTab uses.
        myTemplateFragment.setOnManageListener(this::showManageForMine);
        instTemplateFragment.setOnManageListener(this::showManageForInst);
    }

    private void onSearchClick(View sender) {
        ClickTracker.onClick(sender);

        // Each tab runs its own search. Its callback toggles the manage menu, and on the
        // institution tab the permission is also required.
        if (currentFragment instanceof MyTemplateFragment) {
            ((MyTemplateFragment) currentFragment).showSearch(searchButton, isSearching -> onMyTemplateSearchChanged(isSearching));
        } else if (currentFragment instanceof InstTemplateFragment) {
            ((InstTemplateFragment) currentFragment).showSearch(searchButton, isSearching -> onInstTemplateSearchChanged(isSearching));
        }
    }

    private void onMoveClick(View sender) {
        ClickTracker.onClick(sender);

        // An empty tab shows the no-data toast before the move check is made.
        if (!currentHasData()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.description_no_data));
            return;
        }

        if (canMoveCurrent()) {
            openManage(TaskTemplateManagePresenter.EActionType.MOVE, ResourceUtil.getString(R.string.title_choose_template_please));
        } else {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.message_move_template_empty_collection_tip));
        }
    }

    /** A new template folder of the current tab's type and source; the list reloads once it is made. */
    private void onCreateFolderClick(View sender) {
        ClickTracker.onClick(sender);
        CollectionEditDialog dialog = new CollectionEditDialog(getActivity());
        // Type and source are set only when known. The type is null when no type extra was sent,
        // and the source is null before any tab is applied.
        if (getCurrentDorredexType() != null) dialog.setDorredexType(getCurrentDorredexType());
        if (source != null) dialog.setDorredexSource(source);
        // The reload runs on every dismiss of the dialog.
        dialog.setDismissListener(d -> refreshCurrentFragment());
        dialog.show();
    }

    private void onSortClick(View sender) {
        ClickTracker.onClick(sender);
        // Sort skips the data check that move and delete make.
        openManage(TaskTemplateManagePresenter.EActionType.SORT, ResourceUtil.getString(R.string.title_long_press_move_or_input_index_to_sort));
    }

    private void onDeleteClick(View sender) {
        ClickTracker.onClick(sender);

        if (!currentHasData()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.description_no_data));
            return;
        }

        openManage(TaskTemplateManagePresenter.EActionType.DELETE, ResourceUtil.getString(R.string.title_choose_template_please));
    }

    private void onBackClick(View sender) {
        ClickTracker.onClick(sender);
        finish();
    }

    @Override
    public void finish() {
        // Both fragments are created in initViews, so they must exist by the time this runs.
        releaseFragments();
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An absent or empty type leaves dorredexType null. An unknown name makes valueOf throw.
        String type = getIntent().getStringExtra("dorredexType");
        if (!TextUtils.isEmpty(type)) {
            dorredexType = eDorredexType.valueOf(type);
        }

        groupInfo = CommonUtils.getExtra(getIntent(), SGroupInfo.class);
        clockInActivitiesInlet = getIntent().getBooleanExtra("clockInActivitiesInlet", false);

        LSLogUtils.point(ePreSetType.homework.toString());

        // The layout is set before initViews so that the findViewById lookups there resolve.
        setContentLayout(R.layout.header_template_library_layout);
        contentView.setBackgroundResource(R.drawable.roundrect_10dp_top_white);

        initViews();
    }

    private void showManageForMine() {
        manageMenu.setVisibility(myTemplateFragment.isSearching() ? View.GONE : View.VISIBLE);
    }

    private void showManageForInst() {
        manageMenu.setVisibility((!Permissions.canManageInst() || instTemplateFragment.isSearching()) ? View.GONE : View.VISIBLE);
    }

    // Refreshes regardless of the result code
    private void onManageResult(int resultCode, Intent data) {
        refreshCurrentFragment();
    }

    /**
     * No collection id is passed. Type and source come from the current tab, and title is the
     * instruction text chosen by each caller.
     */
    private void openManage(TaskTemplateManagePresenter.EActionType actionType, String title) {
        TaskTemplateManageActivity.startForAction(
                getActivity(),
                getCurrentDorredexType(),
                source,
                actionType,
                null,
                title,
                getCurrentTitle(),
                (resultCode, data) -> onManageResult(resultCode, data));
    }

    /**
     * Launches with no group info and a null result callback. It goes through startForResult, so
     * the type is still sent by its enum name.
     */
    public static void startForType(BaseActivity activity, eDorredexType dorredexType, boolean clockInActivitiesInlet) {
        startForResult(activity, dorredexType, null, clockInActivitiesInlet, null);
    }

    /**
     * Static entry point that the anonymous tab listener uses to reach the private applyTab.
     */
    static void selectTab(TaskTemplateLibraryActivity activity, int tab) {
        activity.applyTab(tab);
    }

    private void onMyTemplateSearchChanged(boolean isSearching) {
        manageMenu.setVisibility(isSearching ? View.GONE : View.VISIBLE);
    }

    private void onInstTemplateSearchChanged(boolean isSearching) {
        manageMenu.setVisibility((!Permissions.canManageInst() || isSearching) ? View.GONE : View.VISIBLE);
    }

    /**
     * Both fragments must be non-null when this runs.
     */
    protected void releaseFragments() {
        myTemplateFragment.release();
        instTemplateFragment.release();
    }

    public interface Callback {
        void call();
    }
}
