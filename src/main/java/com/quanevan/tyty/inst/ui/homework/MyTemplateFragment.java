/*
 * A template-library tab for the user's own templates. It passes eDorredexSource.mine to
 * TemplateTabFragment and inherits all of that class's search and move behaviour unchanged.
 */
package com.quanevan.tyty.inst.ui.homework;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SGroupInfo;
import com.quanevan.service.social.model.eDorredexSource;
import com.quanevan.service.social.model.eDorredexType;

/**
 * 模板库的“我的模板”页：自己的作业（打卡）模板，可搜索、管理、移到合集。
 */
public class MyTemplateFragment extends TemplateTabFragment {

    public MyTemplateFragment(BaseActivity activity, eDorredexType dorredexType, SGroupInfo groupInfo, boolean clockInInlet) {
        // Only the source differs from the institution tab. Here canMove is not overridden, so it
        // needs no manager permission.
        super(activity, dorredexType, groupInfo, clockInInlet, eDorredexSource.mine);
    }
}
