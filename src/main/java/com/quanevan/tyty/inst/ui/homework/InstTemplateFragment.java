/*
 * A template-library tab for the institution's homework (clock-in) templates. It passes
 * eDorredexSource.inst to TemplateTabFragment and tightens the move rule so that only institution
 * managers can move templates.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;

import permission.Permissions;

/**
 * 模板库的“机构模板”页：机构的作业（打卡）模板；能管理机构的人才可以移动。
 */
public class InstTemplateFragment extends TemplateTabFragment {

    public InstTemplateFragment(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo, boolean clockInInlet) {
        super(activity, dorredexType, groupInfo, clockInInlet, eDorredexSource.inst);
    }

    @Override
    public boolean canMove() {
        // Both conditions must hold: Permissions.canManageInst() and a non-empty tab. A manager
        // viewing an empty tab gets false.
        return Permissions.canManageInst() && hasItems();
    }
}
