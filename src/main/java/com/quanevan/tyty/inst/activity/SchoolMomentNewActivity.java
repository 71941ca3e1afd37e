/*
 * Shows two moment feeds as tabs under one top-menu header: class moments at index 0 and school
 * moments at index 1. Each feed presenter is bound into its own SongLibraryManager and added as a
 * page in that order, which fixes the tab indices the rest of the code relies on. The chosen tab
 * is tracked in lastTabIndex and restored from and saved to
 * AppContext.kidsSetting.mLastMainContest as "0" or "1". The tab also decides whether the manage
 * button, which runs handleLogoClick, is visible.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;
import com.quanevan.service.user.model.eLogoClickType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.model.user.MyInstitution;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.customView.TabMenuTop;
import com.quanevan.tyty.inst.ui.common.header.HeaderTopMenuActivity;

import tracking.ClickTracker;

import page.SongLibraryManager;

import moment.MomentRefreshable;
import moment.SpeedDialog;
import moment.ViewVisibilityHelper;

import permission.PermissionChecker;

import resources.ResourceUtil;

public class SchoolMomentNewActivity extends HeaderTopMenuActivity implements MomentRefreshable
{
    private SpeedDialog momentPresenter; // 学校
    private ViewVisibilityHelper classMomentPresenter; // 班级
    private ColorFiltButton manageButton;

    /**
     * 0 for the class tab and 1 for the school tab. Only these two values are ever assigned, and
     * onDestroy persists the value.
     */
    private int lastTabIndex = 0;
    /**
     * Can be called when the manage permission is missing: manageButton is then null and nothing
     * is bound.
     */
    private void bindManageButton()
    {
        if(manageButton!=null)
        {
            manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onClick(v);
                    handleLogoClick();
                }
            });
        }
    }

    private void openHomePage() {
        if (AppContext.config.canOpenHomePage()) {
            MyInstitution myInstitution = AppContext.userInfo.institution;
            if (myInstitution != null && !TextUtils.isEmpty(AppContext.userInfo.institution.homeUrl)) {
                HomePageActivity.startWithUrl(this,
                        AppContext.userInfo.institution.homeUrl, ResourceUtil.getString(R.string.button_w_guan_w), true, true, false);
            }
        }
    }

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SchoolMomentNewActivity.class);
        activity.startActivity(intent);
    }

    public static void startClearTop(BaseActivity activity) {
        Intent intent = new Intent(activity, SchoolMomentNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Same rules as the other moment screen. Restricted mode or type no does nothing. For custom,
     * it opens the configured URL with sharing and editing disabled, provided that URL is
     * non-empty. An empty type or any other value opens the institution home page.
     */
    public void handleLogoClick() {
        if (AppContext.isRestricted()) return;

        if (!TextUtils.isEmpty(getLogoClickType3())) {

            if (eLogoClickType.no.toString().equals(getLogoClickType3())) {
                return;
            } else {

                if (eLogoClickType.custom.toString().equals(getLogoClickType3())) {

                    if (!TextUtils.isEmpty(getLogoClickUrl3())) {

                        Intent intent = new Intent(SchoolMomentNewActivity.this, HomePageActivity.class);
                        intent.putExtra("canShare", false);
                        intent.putExtra("canEdit", false);
                        intent.putExtra("url", getLogoClickUrl3());

                        startActivity(intent);
                    }
                } else {
                    openHomePage();
                }
            }

        } else {
            openHomePage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String mScreenTitle = ResourceUtil.getString(R.string.description_events);
        String mFirstTitle = ResourceUtil.getString(R.string.button_class_moment);
        setTitles(mScreenTitle, mFirstTitle);

        // Created before the tabs are restored, so the restore step can set its visibility.
        if (PermissionChecker.canManageHomePage()) {
            manageButton = getTopMenuHeader().addRightButton(ResourceUtil.getString(R.string.button_w_guan_w), R.dimen.spinner_2_length_w);
        }

        // song2 is created first but is bound to the school feed below, while song1 takes the
        // class feed.
        SongLibraryManager song2 = new SongLibraryManager(this);
        // 班级动态
        SongLibraryManager song1 = new SongLibraryManager(this);
        classMomentPresenter = new ViewVisibilityHelper(getActivity());
        song1.bindView(classMomentPresenter);
        // The addPage order sets the indices: class moments become tab 0 and school moments tab 1.
        addPage(classMomentPresenter);
        momentPresenter = new SpeedDialog(getActivity(), AppContext.userInfo.institution.id, eMomentType.inst_moment, eTargetType.institution);
        song2.bindView(momentPresenter);
        addPage(momentPresenter);


        String lastTab =AppContext.kidsSetting.mLastMainContest;
        // Restores the last tab. A stored value other than "0" or "1" selects no tab here and
        // leaves lastTabIndex at 0 and the manage button in its created state.
        if(lastTab!=null){
            if(lastTab.equals("0")){
                selectTab(0);
                // The manage button belongs only to the school tab, so it is hidden while tab 0 is
                // shown.
                if(manageButton!=null){
                    manageButton.setVisibility(View.GONE);
                }
                this.lastTabIndex = 0;
            }
            else if(AppContext.kidsSetting.mLastMainContest.equals("1")){
                selectTab(1);
                if(manageButton!=null){
                    manageButton.setVisibility(View.VISIBLE);
                }
                this.lastTabIndex = 1;
            }
        }
        else{
            selectTab(0);
            if(manageButton!=null){
                manageButton.setVisibility(View.GONE);
            }
            this.lastTabIndex = 0;
        }


        // Positions other than 0 and 1 still select the page but leave lastTabIndex and the button
        // unchanged.
        getTopMenuHeader().getTabMenu().setOnItemClickListener(new TabMenuTop.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(position == 0)
                {
                    lastTabIndex = 0;
                    if(manageButton!=null){
                        manageButton.setVisibility(View.GONE);
                    }

                }else if(position == 1)
                {
                    lastTabIndex = 1;
                    if(manageButton!=null){
                        manageButton.setVisibility(View.VISIBLE);
                    }

                }
                selectTab(position);
            }
        });

        bindManageButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends event 173 on the session event bus each time this screen is destroyed, before the
        // tab is saved.
        AppContext.session.eventBus.send( 173);
        // Saves the tab so the next onCreate reopens it. lastTabIndex only ever holds 0 or 1, so
        // one of these branches always runs.
        if(this.lastTabIndex==0) {
            AppContext.kidsSetting.mLastMainContest = "0";
            AppContext.kidsSetting.save();
        }
        else if(this.lastTabIndex==1){
            AppContext.kidsSetting.mLastMainContest = "1";
            AppContext.kidsSetting.save();
        }
        if (momentPresenter != null) {
            momentPresenter.release();
            // Nulling after release makes refreshMoments, which checks for null, skip a released
            // presenter.
            momentPresenter = null;
        }
        if(classMomentPresenter!=null){
            classMomentPresenter.release();
            classMomentPresenter = null;
        }
    }

    private String getLogoClickType3() {
        return AppContext.session.getUserConfig().getLogoClickType();
    }
    private String getLogoClickUrl3() {
        return AppContext.session.getUserConfig().getLogoClickUrl();
    }

    /**
     * Reloads only the school feed; the class feed is not refreshed here.
     */
    @Override
    public void refreshMoments() {
        if(momentPresenter!=null){
            momentPresenter.refresh();
        }
    }
}
