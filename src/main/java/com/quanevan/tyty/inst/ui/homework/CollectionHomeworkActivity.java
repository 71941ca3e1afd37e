/*
 * Shows homework from the whole library, or from one check-in collection when a collector id is
 * passed, inside an embedded CollectionHomeworkSubView. onCreate first reads the filters from the
 * intent extras, then builds the header buttons, then creates and loads the list view. Manage
 * switches edit mode, and edit mode shows or hides the select-all, delete and move buttons. The
 * filter values, the search title and the mode checks are public, so the list view can read them.
 * The list view reports the number of checked items back through updateCount.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.ePubTempStatus;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.InputDialog;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.course.remark.CollectionHomeworkSubView;

import android.view.View;

import com.quanevan.tyty.common.customView.SheetMenuHelper;
import com.quanevan.tyty.inst.ui.homework.dialog.ClockInSetDialog;
import com.quanevan.tyty.inst.ui.homework.dialog.CollectionHomeworkMoveDialog;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 公共作业库（或一个打卡合集里的作业）：内容是 CollectionHomeworkSubView。
 * 标题栏：搜索、新建、管理（管理时可全选、删除选中的）。页面按这里的筛选条件查询。
 */
public class CollectionHomeworkActivity extends ViewBaseActivity {
    /**
     * Stays at all unless the launching intent carries a tempStatus extra.
     */
    public ePubTempStatus tempStatus = ePubTempStatus.all;
    /**
     * Set from intent extras in onCreate. It is null when the caller gave none, as with start().
     */
    public String duration;
    public String difficultyLevel;
    public String grade;
    public String courseType;
    public String ageStep;
    /** 只看这个打卡合集里的作业；为 null 时是整个作业库。 */
    public String dorredexCollectorId;

    /**
     * Holds the trimmed text from the search dialog, or null when the user submitted an empty
     * input.
     */
    private String searchTitle;
    private boolean editMode;
    /**
     * Flipped by each select-all tap and pushed to the list. It is reset to false whenever edit
     * mode is left.
     */
    private boolean allSelected;
    /**
     * Created only after the header buttons exist, so it is still null during the first
     * setEditMode call.
     */
    private CollectionHomeworkSubView subview;
    private ColorFiltButton manageButton;
    private ColorFiltButton selectAllButton;
    private ColorFiltButton deleteButton;
    private ColorFiltButton moveButton;

    /**
     * Opens with no extras: all filters are null, tempStatus is all, and the whole library is
     * shown.
     */
    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, CollectionHomeworkActivity.class));
    }

    /** 一个打卡合集，带着当前的筛选条件。 */
    public static void startCollector(BaseActivity activity, String grade, String difficultyLevel, String duration,
                                      ePubTempStatus tempStatus, String collectorId) {
        // The extra keys must match the ones read back in onCreate. A non-empty collectorId
        // switches the screen to collection mode.
        activity.startActivity(ScreenLauncher.intent(activity, CollectionHomeworkActivity.class,
                "grade", grade, "difficultyLevel", difficultyLevel, "duration", duration,
                "tempStatus", tempStatus, "dorredexCollectorId", collectorId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grade = getIntent().getStringExtra("grade");
        difficultyLevel = getIntent().getStringExtra("difficultyLevel");
        duration = getIntent().getStringExtra("duration");
        // tempStatus comes back as a string and is turned into the enum by name. valueOf throws
        // for a string that is not a constant name, and a missing extra keeps the default.
        String status = getIntent().getStringExtra("tempStatus");
        if (status != null) {
            tempStatus = ePubTempStatus.valueOf(status);
        }
        dorredexCollectorId = getIntent().getStringExtra("dorredexCollectorId");

        HeaderTitleBar header = new HeaderTitleBar(ResourceUtil.getString(R.string.g1_collection_title));
        setHeaderBar(header);
        header.addRightButton(R.string.button_s_suo).setOnClickListener(v -> showSearch());
        // New items can be created only in the whole library, not inside a collection.
        if (!isDorredex()) {
            header.addRightButton(R.string.g1_collection_new).setOnClickListener(this::showCreateMenu);
        }
        selectAllButton = header.addRightButton(R.string.g1_collection_select_all);
        // The flag is toggled without reading what the list has checked. Two taps select all and
        // then clear all.
        selectAllButton.setOnClickListener(v -> {
            allSelected = !allSelected;
            subview.setSelectAll(allSelected);
        });
        // The label starts with its count placeholder replaced by 0, because nothing is checked
        // yet. updateCount formats the same string later.
        deleteButton = header.addRightButton(ResourceUtil.getString(R.string.g1_collection_delete).replace("%d", "0"), 0);
        // Passes the collector id, which is null in the whole library, together with the ids
        // checked at the time of the tap.
        deleteButton.setOnClickListener(v -> subview.showDeleteWorkcellsDialog(dorredexCollectorId, subview.getCheckedResourceIds()));
        moveButton = header.addRightButton(R.string.button_move);
        moveButton.setOnClickListener(v -> moveChecked());
        manageButton = header.addRightButton(R.string.g1_collection_manage);
        manageButton.setOnClickListener(v -> setEditMode(!editMode));
        // Sets up the initial hidden state of the edit buttons and the zero count before the list
        // exists.
        setEditMode(false);

        subview = new CollectionHomeworkSubView(this);
        subview.attachTo(getContentContainer());
        // Initial load once the filters and the search title are in place.
        subview.loadData(true);
    }

    private void setEditMode(boolean editMode) {
        this.editMode = editMode;
        manageButton.setText(ResourceUtil.getString(editMode ? R.string.g1_collection_done : R.string.g1_collection_manage));
        selectAllButton.setVisibility(editMode ? android.view.View.VISIBLE : android.view.View.GONE);
        deleteButton.setVisibility(editMode ? android.view.View.VISIBLE : android.view.View.GONE);
        // Move appears only in edit mode inside a collection. Select-all and delete appear in edit
        // mode in both modes.
        moveButton.setVisibility(editMode && isDorredex() ? android.view.View.VISIBLE : android.view.View.GONE);
        // Guards the first call from onCreate, which runs before the list view is created.
        if (subview != null) {
            subview.setEditMode(editMode);
        }
        // Leaving edit mode clears the select-all flag and resets the delete label to 0.
        if (!editMode) {
            allSelected = false;
            updateCount(0);
        }
    }

    /** 新建：一份作业，或一个打卡集（建好后刷新）。 */
    private void showCreateMenu(View anchor) {
        new SheetMenuHelper.Builder()
                .addItem(ResourceUtil.getString(R.string.g1_collection_new_task), v -> subview.createNewTask())
                .addItem(ResourceUtil.getString(R.string.menu_create_clock_in_set), v -> {
                    ClockInSetDialog dialog = new ClockInSetDialog(this);
                    // Refreshes on every dismissal, whether or not a set was actually created.
                    dialog.setDismissListener(d -> subview.refreshData());
                    dialog.show();
                })
                .show(this, anchor);
    }

    /** 把勾选的作业移到另一个打卡集，或移出到作业库（合集里才能勾选）；移好后刷新。 */
    private void moveChecked() {
        java.util.List<String> ids = subview.getCheckedResourceIds();
        // With nothing checked the move dialog is not opened.
        if (ids.isEmpty()) {
            return;
        }
        // Tells the dialog whether the items come from a collection.
        CollectionHomeworkMoveDialog dialog = new CollectionHomeworkMoveDialog(this, isDorredex(), ids);
        dialog.setSuccessListener(() -> subview.refreshData());
        dialog.show();
    }

    private void showSearch() {
        // Pre-fills the dialog with the current search, or an empty field when there is none.
        new InputDialog(this, ResourceUtil.getString(R.string.button_s_suo), searchTitle == null ? "" : searchTitle,
                ResourceUtil.getString(R.string.message_tst_input_name), input -> {
            // An empty input clears the search. Other input is trimmed, so "  ab " becomes "ab"
            // and whitespace-only input becomes an empty string rather than null. The list then
            // reloads.
            searchTitle = TextUtils.isEmpty(input) ? null : input.trim();
            subview.loadData(true);
        }).show();
    }

    /** 搜索的标题；没有搜索时为 null。 */
    public String getSearchTitle() {
        return searchTitle;
    }

    /** 整个作业库用新的查询；一个打卡合集用按合集的查询。 */
    public boolean isNewVersion() {
        // The exact opposite of isDorredex: true whenever the collector id is null or empty.
        return TextUtils.isEmpty(dorredexCollectorId);
    }

    /** 打卡合集里是一个个打卡作业，可以勾选。 */
    public boolean isDorredex() {
        return !TextUtils.isEmpty(dorredexCollectorId);
    }

    /**
     * True only in edit mode in the whole library. It is false inside a collection, even in edit
     * mode.
     */
    public boolean isTaskMode() {
        return editMode && !isDorredex();
    }

    /**
     * Always false on this screen.
     */
    public boolean isPrivateTask() {
        return false;
    }

    /** 选中了几项。 */
    public void updateCount(int count) {
        // Formats the delete label with the count. With 3 checked, the %d in the string becomes 3.
        deleteButton.setText(String.format(ResourceUtil.getString(R.string.g1_collection_delete), count));
    }

    @Override
    protected void onRelease() {
        // The list view may be null if release comes before onCreate finished building it.
        if (subview != null) {
            subview.release();
        }
    }
}
