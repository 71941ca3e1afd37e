/*
 * Shows the institution's moment feed in this screen's content area, with header buttons to create
 * a moment and, in the older style, to open the institution home page. onCreate first checks entry
 * permission, then builds the header, an optional subject switcher, the SpeedDialog presenter and
 * whichever buttons the user is permitted. A subject change retargets and refreshes the presenter,
 * and onDestroy releases it. handleLogoClick chooses between a custom URL, the institution home
 * page or nothing, based on the user configuration.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ui.header.HeaderBarBuilder;
import app.ui.header.HeaderTitleBar;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.apppages.model.eMainItemActionType;
import com.quanevan.service.community.model.eMomentType;
import com.quanevan.service.community.model.eTargetType;
import com.quanevan.service.user.model.eLogoClickType;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.common.model.user.MyInstitution;
import com.quanevan.tyty.common.tools.MenuItemHelper;
import com.quanevan.tyty.common.tools.SubjectSwitchCallback;
import com.quanevan.tyty.common.tools.SwitchSubjectControl;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import tracking.ClickTracker;

import access.MutablePlaylist;

import moment.SpeedDialog;

import permission.PermissionChecker;

import resources.ResourceUtil;

public class SchoolMomentActivity extends ViewBaseActivity {

    private SpeedDialog momentPresenter;
    private SwitchSubjectControl subjectSwitch;
    private ColorFiltButton manageButton;
    private View createMomentButton;

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, SchoolMomentActivity.class);
        activity.startActivity(intent);
    }

    /**
     * If this activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP finishes every activity
     * above it instead of stacking a new copy on top of them.
     */
    public static void startClearTop(BaseActivity activity) {
        Intent intent = new Intent(activity, SchoolMomentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Resolves a logo or manage click. It does nothing when the app is restricted or the type is
     * no. For custom, it opens HomePageActivity on the configured URL with sharing and editing
     * off, or does nothing if that URL is empty. For an empty type or any other value, it opens
     * the institution home page.
     */
    public void handleLogoClick() {
        if (AppContext.isRestricted()) return;

        if (!TextUtils.isEmpty(getLogoClickType2())) {

            if (eLogoClickType.no.toString().equals(getLogoClickType2())) {
                return;
            } else {

                if (eLogoClickType.custom.toString().equals(getLogoClickType2())) {

                    if (!TextUtils.isEmpty(getLogoClickUrl2())) {

                        Intent intent = new Intent(SchoolMomentActivity.this, HomePageActivity.class);
                        intent.putExtra("canShare", false);
                        intent.putExtra("canEdit", false);
                        intent.putExtra("url", getLogoClickUrl2());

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
    protected void onPrepareSubject() {
        // subjectSwitch is null unless one of the two attach branches in onCreate ran.
        if (subjectSwitch != null) {
            subjectSwitch.update(SwitchSubjectControl.eActionType.SchoolMoment);
        }

        super.onPrepareSubject();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaving here skips all setup, so momentPresenter stays null; onDestroy checks for that
        // case.
        if (!MutablePlaylist.canEnter(this)) {
            finish();
            return;
        }

        HeaderBarBuilder builder;
        // The new style passes an extra true flag to the title bar. The other differences between
        // styles are the content layout, its background and which buttons appear.
        if (AppContext.isNewStyle()) {
            builder = new HeaderTitleBar(MenuItemHelper.getTitle(eMainItemActionType.instMoment), true);
        } else {
            builder = new HeaderTitleBar(MenuItemHelper.getTitle(eMainItemActionType.instMoment));
        }
        setHeader(builder);
        builder.setShowBack(true);

        // 切换科目
        if (AppContext.subjectConfig.canSwitchSubjectForSale(AppContext.subjectConfig.subjectModel)
                && AppContext.userInfo.getRole() == 1) {
            // When the user is also a manager, the next block attaches a second control and
            // overwrites this reference. The control that is kept is the manager's one, which is
            // bound to the title.
            subjectSwitch = SwitchSubjectControl.getInstance().attach(getActivity(), findView(R.id.base_view_parentview), SwitchSubjectControl.eActionType.SchoolMoment);
        }

        if (AppContext.userInfo.isManager()) {
            TextView mainButton = builder.setTitleDrawables(0, 0, R.drawable.ls_sort_right_white_arrows, 0);
            subjectSwitch = SwitchSubjectControl.getInstance().attach(getActivity(), findView(R.id.base_view_parentview), SwitchSubjectControl.eActionType.SchoolMoment);
            subjectSwitch.bindTrigger(mainButton);
            // Each subject change retargets the presenter to that subject's id and reloads it.
            subjectSwitch.setOnSubjectChangedListener(this::onSubjectChanged);
        }

        // The feed starts on the user's institution id; onSubjectChanged may later switch the
        // target.
        momentPresenter = new SpeedDialog(getActivity(), AppContext.userInfo.institution.id, eMomentType.inst_moment, eTargetType.institution);
        FrameLayout layout;
        if (AppContext.isNewStyle()) {
            layout = getNewContentLayout();
        } else {
            layout = getContentLayout();
        }
        if (AppContext.isNewStyle()) {
            layout.setBackgroundColor(ResourceUtil.getColor(R.color.ls_new_color_bg));
        }
        momentPresenter.attachTo(layout);

        // The manage button appears only in the old style, and it runs the same rules as
        // handleLogoClick.
        if (PermissionChecker.canManageHomePage() && !AppContext.isNewStyle()) {
            manageButton = builder.addRightButton(R.string.button_w_guan_w);
            manageButton.setOnClickListener(this::onLogoClick);
        }

        // 发说说权限
        if (PermissionChecker.canCreateMoment(eMomentType.inst_moment)) {
            if (AppContext.isNewStyle()) {
                // In the new style the create button is a header view rather than a text button;
                // both forms end up calling onCreateMomentClick.
                headerview.HeaderViewBuilder momentButtonBuilder = new headerview.HeaderViewBuilder();
                setHeaderView(momentButtonBuilder);
                createMomentButton = momentButtonBuilder.getView();
            } else {
                createMomentButton = builder.addRightButton(R.string.button_create_moment);
            }
            createMomentButton.setOnClickListener(this::onCreateMomentClick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (momentPresenter != null) {
            momentPresenter.release();
        }
    }

    private void openHomePage() {
        // Opens nothing unless the config allows the home page and the institution has a non-empty
        // homeUrl.
        if (AppContext.config.canOpenHomePage()) {
            MyInstitution myInstitution = AppContext.userInfo.institution;
            if (myInstitution != null && !TextUtils.isEmpty(AppContext.userInfo.institution.homeUrl)) {
                HomePageActivity.startWithUrl(this,
                        AppContext.userInfo.institution.homeUrl, ResourceUtil.getString(R.string.button_w_guan_w), true, true, false);
            }
        }
    }

    private void onLogoClick(View v) {
        ClickTracker.onClick(v);
        handleLogoClick();
    }

    private void onCreateMomentClick(View v) {
        ClickTracker.onClick(v);
        momentPresenter.createMoment();
    }

    /**
     * Read from the session's user config on every call, so each click in handleLogoClick sees the
     * current value.
     */
    private String getLogoClickType2() {
        return AppContext.session.getUserConfig().getLogoClickType();
    }
    private String getLogoClickUrl2() {
        return AppContext.session.getUserConfig().getLogoClickUrl();
    }

    private void onSubjectChanged(SubjectSwitchCallback.Subject subject) {
        momentPresenter.setTargetId(subject.id);
        momentPresenter.refresh();
    }
}
