/*
 * Shows one template collection. onCreate reads the collection id, title, type, source, group
 * context and copy/publish flags from the launching intent, builds the title bar and search
 * button, then hands the list itself to a HomeworkTemplateFragment attached to the content layout.
 * A management sheet menu goes on the title bar only when the collection is not flagged published
 * and, for an institution source, the user has the management permission. Each menu item opens
 * TaskTemplateManageActivity for one action type, and that screen's result decides whether this
 * one reports RESULT_OK to its own caller. Search runs the presenter's filter, whose reported flag
 * rebuilds the menu.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import app.common.ToastUtils;
import app.ui.header.HeaderTitleBar;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import tracking.ClickTracker;

import permission.Permissions;

import resources.ResourceUtil;

public class TaskTemplateCollectionActivity extends ViewBaseActivity {


    private GroupContext groupContext;
    private String collectionId;
    private String collectionTitle;
    private eDorredexType dorredexType;
    /**
     * Filled from getBooleanExtra in onCreate, so it is never null after that. startCopy sets it
     * true, while start never writes it, so it defaults to false there.
     */
    private Boolean hasCopyCollection;
    /**
     * When true, onCreate skips showSheetMenu, so no management menu exists. startCopy always sets
     * it true.
     */
    private Boolean hasPublishCollection;
    private eDorredexSource dorredexSource;
    /**
     * menuView and sheetMenu stay null if showSheetMenu returns early or is never called, and
     * buildSheetMenu then does nothing on any later rebuild.
     */
    private SheetMenuControllerView menuView;
    private SheetMenuHelper.SheetMenuBuilder sheetMenu;
    /**
     * Created in onCreate only after the search button exists, since initWithArguments takes that
     * button. The null checks elsewhere cover calls made before then.
     */
    private HomeworkTemplateFragment presenter;

    private void showSheetMenu(HeaderTitleBar titleBar, eDorredexSource dorredexSource) {

        // Institution collections can only be managed by users with the permission
        if (dorredexSource == eDorredexSource.inst) {

            if (!Permissions.canManageInst()) {

                return;
            }

        }

        // The permission check above runs first, so a user without it gets neither this controller
        // nor a menu.
        menuView = titleBar.addMenuController(false, AppContext.app.screen.get().scaleWidth(10), 0, 0, 0);

        sheetMenu = new SheetMenuHelper.SheetMenuBuilder();

        buildSheetMenu(sheetMenu, menuView, false);
    }

    /**
     * Only MOVE and DELETE get a title, which is the presenter's current keyword. ADD, SORT or a
     * null presenter give null, and openManage passes that on as it is.
     */
    private String getActionTitle(TaskTemplateManagePresenter.EActionType actionType) {
        String ret = null;
        switch (actionType) {
            case MOVE:
            case DELETE:
                if (presenter != null) {
                    ret = presenter.keyword;
                }
                break;
        }
        return ret;
    }

    /**
     * Rebuilds from scratch: the builder is cleared and its listener reset before any item is
     * added, so a rebuild after a search change does not stack entries. Items go in this order:
     * create template (mine source only), add, move, sort (left out while isSearching), delete.
     * For example, a mine source that is not searching gets five items, and an inst source that is
     * searching gets three.
     */
    private void buildSheetMenu(SheetMenuHelper.SheetMenuBuilder sheetMenu, SheetMenuControllerView menuView, boolean isSearching) {
        if (sheetMenu != null && menuView != null) {

            sheetMenu.clear();
            sheetMenu.setListener(null);


            if (eDorredexSource.mine == dorredexSource) {

                sheetMenu.addItem(ResourceUtil.getString(R.string.button_create_template), maskview -> onCreateTemplateClick(maskview));
            }

            sheetMenu.addItem(ResourceUtil.getString(R.string.button_t_jia), maskview -> onAddClick(maskview));
            sheetMenu.addItem(ResourceUtil.getString(R.string.button_move), maskview -> onMoveClick(maskview));
            if(!isSearching){
                sheetMenu.addItem(ResourceUtil.getString(R.string.button_p_xu), maskview -> onSortClick(maskview));
            }
            // Only the final item's chain sets padding, width and title and then attaches and
            // builds the sheet, so attaching happens after every item is added.
            sheetMenu.addItem(ResourceUtil.getString(R.string.button_s_chu), maskview -> onDeleteClick(maskview)).setPadding(AppContext.app.screen.get().scaleHeight(5)).setWidth(180).setTitle(ResourceUtil.getString(R.string.button_g_li))
                    .attach(this.getActivity(), menuView).build();
        }

    }

    private void onCreateTemplateClick(View sender) {
        ClickTracker.onClick(sender);

        // Group info and group mode come from groupContext when it is present. Without it the
        // editor gets null info and false.
        EditTaskModelActivity_H.start(getActivity(), dorredexType, groupContext != null ? groupContext.getGroupInfo() : null, collectionId, groupContext != null && groupContext.isGroupMode(), null);
    }

    private void onAddClick(View sender) {
        ClickTracker.onClick(sender);
        openManage(TaskTemplateManagePresenter.EActionType.ADD);
    }

    private void onMoveClick(View sender) {
        ClickTracker.onClick(sender);
        // Move and delete need existing items, while add and sort open the manage screen even for
        // an empty list.
        if (!hasData()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.description_no_data));
            return;
        }
        openManage(TaskTemplateManagePresenter.EActionType.MOVE);
    }

    private void onSortClick(View sender) {
        ClickTracker.onClick(sender);
        openManage(TaskTemplateManagePresenter.EActionType.SORT);
    }

    private void onDeleteClick(View sender) {
        ClickTracker.onClick(sender);
        if (!hasData()) {
            ToastUtils.show(this.getActivity(), ResourceUtil.getString(R.string.description_no_data));
            return;
        }
        openManage(TaskTemplateManagePresenter.EActionType.DELETE);
    }

    private void onSearchClick(View sender) {
        ClickTracker.onClick(sender);
        if (presenter != null) {
            // The boolean the filter reports is passed on as isSearching, so true drops the sort
            // item from the rebuilt menu.
            presenter.applyFilter(onlyHasCreateTemplate -> refreshSheetMenu(onlyHasCreateTemplate));
        }
    }


    /**
     * Any result other than RESULT_OK is ignored. For ADD, MOVE and DELETE this screen marks its
     * own result OK, and SORT leaves it unchanged. Every OK result then calls cancelRefresh on the
     * presenter.
     */
    private void onManageResult(TaskTemplateManagePresenter.EActionType actionType, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (actionType) {
            case ADD:
            case MOVE:
            case DELETE:
                setResult(Activity.RESULT_OK);
            default:
                break;
        }
        presenter.cancelRefresh();
    }

    /**
     * Copies the collection fields from group, which must not be null, and stores the group
     * context through CommonUtils. The enum extras travel as Serializable, and onCreate casts them
     * back.
     */
    public static void start(BaseActivity activity, SDorredex group, eDorredexType dorredexType, eDorredexSource dorredexSource, GroupContext context, ActivityHost.ActivityResultCallback cb) {
        Intent intent = new Intent(activity, TaskTemplateCollectionActivity.class);
        intent.putExtra("collectionId", group.collectionId);
        intent.putExtra("collectionTitle", group.title);
        intent.putExtra("hasPublishCollection", group.hasPublishCollection);
        intent.putExtra("dorredexType", dorredexType);
        intent.putExtra("dorredexSource", dorredexSource);
        CommonUtils.putExtra(intent, context);
        activity.startForResult(intent, cb);
    }

    /**
     * Opens a collection for copying with an institution source, the copy flag set and the
     * published flag forced true, so onCreate adds no management menu. No group context extra is
     * written.
     */
    public static void startCopy(BaseActivity activity,
                                  String collectionId,
                                  String collectionTitle,
                                  eDorredexType dorredexType,
                                  ActivityHost.ActivityResultCallback cb) {
        Intent intent = new Intent(activity, TaskTemplateCollectionActivity.class);
        intent.putExtra("collectionId", collectionId);
        intent.putExtra("collectionTitle", collectionTitle);
        intent.putExtra("hasCopyCollection", true);
        intent.putExtra("hasPublishCollection",true);
        intent.putExtra("dorredexType", dorredexType);
        intent.putExtra("dorredexSource", eDorredexSource.inst);
        activity.startForResult(intent, cb);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupContext = CommonUtils.getExtra(getIntent(), GroupContext.class);

        collectionTitle = getIntent().getStringExtra("collectionTitle");
        hasPublishCollection = getIntent().getBooleanExtra("hasPublishCollection", false);
        hasCopyCollection = getIntent().getBooleanExtra("hasCopyCollection",false);

        HeaderTitleBar titleBar = new HeaderTitleBar(collectionTitle, true);
        setTitleBar(titleBar);

        collectionId = getIntent().getStringExtra("collectionId");
        // Type and source are cast back from the extras bundle. If the intent carries no extras,
        // both stay null.
        Bundle bd = getIntent().getExtras();
        if (null != bd) {
            dorredexType = (eDorredexType) bd.get("dorredexType");
            dorredexSource = (eDorredexSource) bd.get("dorredexSource");
        }

        // Must come after dorredexSource is read above, because showSheetMenu and buildSheetMenu
        // both branch on it.
        if(!hasPublishCollection)
        {
            showSheetMenu(titleBar, dorredexSource);
        }

        ColorFiltButton searchButton = titleBar.addRightButton(ResourceUtil.getString(R.string.button_s_suo), R.dimen.spinner_5_length_w);
        searchButton.setOnClickListener(v -> onSearchClick(v));

        // The presenter shares the title bar's search button. attach adds its view to the content
        // layout once the background is set.
        presenter = new HomeworkTemplateFragment(getActivity());
        presenter.initWithArguments(collectionId, dorredexType, dorredexSource, searchButton, groupContext,hasCopyCollection);

        FrameLayout llContent = getContentLayout();
        llContent.setBackgroundResource(R.drawable.roundrect_10dp_top_white);
        presenter.attach(llContent);
    }

    private boolean hasData() {
        // False until the presenter exists, and false for an empty list.
        return presenter != null && presenter.hasItems();
    }

    private void refreshSheetMenu(boolean isSearching) {
        buildSheetMenu(sheetMenu, menuView, isSearching);
    }

    /**
     * The callback captures actionType so that onManageResult knows which action finished.
     */
    private void openManage(TaskTemplateManagePresenter.EActionType actionType) {
        TaskTemplateManageActivity.startForAction(
                getActivity(),
                dorredexType,
                dorredexSource,
                actionType,
                collectionId,
                collectionTitle,
                getActionTitle(actionType),
                (resultCode, data) -> onManageResult(actionType, resultCode, data)
        );

    }

}
