/*
 * Builds a tabbed homework list screen with a plan tab and, when the app context reports serial
 * work, a serial tab; each tab is an AssignedHomeworkListView created with the onlyMyself query
 * scope. currentList follows the selected tab, and both the filter button and the create button
 * act on it. initTabs sets currentList, so it must run before either button fires. Creating a task
 * opens a dialog that chooses between a blank task and a template, with the homework type taken
 * from whichever list is current.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.view.View;
import android.widget.TextView;

import app.tabs.TabFragment;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eQueryScope;
import com.quanevan.service.social.model.eDorredexType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.customView.SheetMenuControllerView;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.dialog.CreateFromFileDialog;

import tracking.ClickTracker;

import resources.ResourceUtil;

import display.ActivityTracker;

import features.FeatureSwitch;

public class DorredexListFragment extends TabFragment {

    AssignedHomeworkListView currentList;
    /**
     * Stays null when no serial tab was added.
     */
    private AssignedHomeworkListView serialList;
    public SheetMenuControllerView serialMenuView;
    public SheetMenuControllerView planMenuView;

    public DorredexListFragment(BaseActivity activity) {
        super(activity);
    }

    private void onCreateTaskClick(View v){
        ClickTracker.onClick(v);
        showActionSheet();
    }

    private void onSelectClick(ColorFiltButton btnSelect,View v){
        ClickTracker.onClick(v);
        this.currentList.onFilterToggle(btnSelect);
    }

    private void onSheetItemSelected(ColorFiltButton btnSelect, AssignedHomeworkListView planList, View item, int position) {

        // While the filter button is selected, the tab being left gets its onFilterToggle call
        // before currentList moves, so the toggle reaches the old list rather than the new one.
        if (btnSelect.isSelected()) {
            currentList.onFilterToggle(btnSelect);
        }

        // Position 0 is the plan tab and position 1 is the serial tab; any other position leaves
        // currentList unchanged.
        if (position == 0)
            currentList = planList;
        else if(position == 1)
            currentList = serialList;
    }

    private void openTaskCreation(int index)
    {
        // With the serial tab selected, currentList equals serialList and the type is serial;
        // every other case gives plan, including the case where no serial tab exists and
        // serialList is null.
        eDorredexType dorredexType = (currentList == serialList) ? eDorredexType.serial : eDorredexType.plan;

        // Index 0 opens a blank task overview with no existing task; index 1 opens the template
        // library for the same type.
        if (index == 0) {
            AssignTaskOverviewActivity.start(getBaseActivity(),dorredexType,null);
        }else if (index == 1) { // 使用模板
            TaskTemplateLibraryActivity.startForType(getBaseActivity(), dorredexType, false);
        }
    }

    private void showActionSheet(){
        CreateFromFileDialog dlg = new CreateFromFileDialog(this.getBaseActivity());
        dlg.setOnItemSelected((index) -> {
            openTaskCreation(index);
        });
        dlg.show();
    }

    @Override
    public void initTabs(){
        String planLabel = ResourceUtil.getString(R.string.title_stzy);
        AssignedHomeworkListView planList = new AssignedHomeworkListView(getBaseActivity(), eDorredexType.plan, eQueryScope.onlyMyself);
        addTab(planLabel, planList);
        TextView tabText1 = (TextView) getTabMenu().getItemView(0);
        setTabTextRes(tabText1, R.string.title_stzy);

        // The serial tab is added second, so it sits at index 1, which matches position 1 in
        // onSheetItemSelected.
        if (AppContext.current.hasSerialWork) {
            String serialLabel = ResourceUtil.getString(R.string.description_dklx);
            AssignedHomeworkListView list2 = new AssignedHomeworkListView(getBaseActivity(), eDorredexType.serial, eQueryScope.onlyMyself);
            addTab(serialLabel, list2);
            TextView tt2 = (TextView) getTabMenu().getItemView(1);
            setTabTextRes(tt2, R.string.description_dklx);

            serialList = list2;
        }

        currentList = planList;

        //监听其他按钮
        final ColorFiltButton btnCreate = createTextButton(R.string.description_bzrw);
        btnCreate.setOnClickListener((v) -> {
            onCreateTaskClick(v);
        });

        final ColorFiltButton btnSelect = createTextButton(R.string.button_s_suo);
        btnSelect.setOnClickListener((v) -> {
                onSelectClick(btnSelect, v);
        });

        this.setItemListener((view, position) -> {
            // planList is a local, so this listener captures it; serialList is read from the field
            // when the listener runs.
            onSheetItemSelected(btnSelect, planList, view, position);
        });

        //是否显示查询模式
        if (FeatureSwitch.isEnabled()){
            planMenuView = addSheetMenuAt(planList, ActivityTracker.getDimensionPixelSize(getBaseActivity(),R.dimen.spinner_6_length_w));
            planList.showDefaultQueryScopeMenu(planMenuView);

            if (serialList!=null){
                serialMenuView = addSheetMenuAt(serialList, ActivityTracker.getDimensionPixelSize(getBaseActivity(),R.dimen.spinner_6_length_w));
                serialList.showDefaultQueryScopeMenu(serialMenuView);
            }
        }
    }

}
