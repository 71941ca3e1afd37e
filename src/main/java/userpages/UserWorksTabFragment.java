/*
 * Builds a tab pager of UserWorksFragment pages for one user, each tied to a media type, with the
 * tabs chosen from the subject config. onLoadData adds the tabs in order: solutions if enabled,
 * then recording, product and dubbing as the config allows. It then finishes the menu, keeps the
 * menu selection in step with the pager and opens the first tab. The pager is released in
 * onDestroyView.
 */
package userpages;

import app.tabs.BaseGroupPage;

import menus.TabMenuBuilder;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.eQueryMeidaType;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.TabMenu;
import com.quanevan.tyty.inst.R;

import ui.base.SubviewBase;
import pager.TabPager;

import resources.ResourceUtil;

public class UserWorksTabFragment extends BaseGroupPage {

    private TabPager tabPager;
    private SUser user;

    public UserWorksTabFragment(BaseActivity activity, SUser user) {
        super(activity);
        this.user = user;
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();

        TabMenuBuilder tabMenuBuilder = new TabMenuBuilder();
        setupTabs(tabMenuBuilder);
        TabMenu tabMenu = tabMenuBuilder.build();
        tabPager = new TabPager(this.getContainer());

        if (AppContext.subjectConfig.hasSolutions) {
            tabPager.addTab(tabMenu.createTab(ResourceUtil.getString(R.string.title_jtzp)), new UserWorksFragment(activity, user, eQueryMeidaType.solvent));
        }

        //创作专区,录音专区,配音专区
        {
            // A product tab is added on both branches; they differ only in whether recording and
            // dubbing tabs join it. For example, with recording on and dubbing and solutions off,
            // there are two tabs: recording, then product.
            if (AppContext.subjectConfig.hasRecordingWork || AppContext.subjectConfig.hasDubbing()) {
                boolean isStudent = AppContext.currentUser.isStudent();
                if (AppContext.subjectConfig.hasRecordingWork) {
                    // The title depends on whether the signed-in user is a student, not the viewed
                    // user. The media type is show when prefersShow is true and story otherwise.
                    tabPager.addTab(tabMenu.createTab(ResourceUtil.getString(isStudent ? R.string.title_lyzp : R.string.title_jjzp)),
                            new UserWorksFragment(activity, user, AppContext.currentUser.prefersShow() ? eQueryMeidaType.show : eQueryMeidaType.story));
                }
                tabPager.addTab(tabMenu.createTab(ResourceUtil.getString(isStudent ? R.string.title_student_product : R.string.title_czzp)),
                        new UserWorksFragment(activity, user, eQueryMeidaType.product));
                if (AppContext.subjectConfig.hasDubbing()) {
                    tabPager.addTab(tabMenu.createTab(ResourceUtil.getString(R.string.title_dubbing_work)),
                            new UserWorksFragment(activity, user, eQueryMeidaType.dubbing));
                }

            } else {
                tabPager.addTab(tabMenu.createTab(ResourceUtil.getString(AppContext.currentUser.isStudent() ? R.string.title_student_product : R.string.title_czzp)),
                        new UserWorksFragment(activity, user, eQueryMeidaType.product));
            }
        }

        tabMenu.finish();

        tabPager.setOnTabChangeListener(new TabPager.Listener() {
            @Override
            public void onTabSelected(int i, SubviewBase subviewBase, String title) {
                // Menu and pager indexes match because each menu tab is created just before its
                // page is added, in the same order.
                tabMenu.select(i);
            }
        });

        // Tab 0 is the solutions tab when hasSolutions is set. Otherwise it is the recording tab
        // or the product tab.
        tabPager.selectTab(0);
    }

    @Override
    public void onDestroyView() {
        // tabPager is still null if the view is destroyed before onLoadData has run.
        if (tabPager != null) {
            tabPager.release();
        }
        super.onDestroyView();
    }
}
