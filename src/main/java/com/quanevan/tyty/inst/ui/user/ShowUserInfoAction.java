/*
 * Holds a screen and a user until the user's info screen is wanted. a() only captures both, and
 * g() starts ShowUserInfoActivity with the user's id.
 */
package com.quanevan.tyty.inst.ui.user;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.inst.ui.user.info.ShowUserInfoActivity;

/**
 * 打开一位用户的资料页：a(界面, 用户) 做好，g() 打开。方法名沿用成员列表页的叫法。
 */
public class ShowUserInfoAction {
    private final BaseActivity activity;
    private final SUser user;

    private ShowUserInfoAction(BaseActivity activity, SUser user) {
        this.activity = activity;
        this.user = user;
    }

    public static ShowUserInfoAction a(BaseActivity activity, SUser user) {
        return new ShowUserInfoAction(activity, user);
    }

    public void g() {
        // This path always passes COURSE as the open type. user must be non-null here because its
        // userId is read.
        ShowUserInfoActivity.start(activity, user.userId, ShowUserInfoActivity.eOpenType.COURSE);
    }
}
