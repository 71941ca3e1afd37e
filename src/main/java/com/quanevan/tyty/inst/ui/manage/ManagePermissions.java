/*
 * One static check that combines the target user's sample flag with the roles held in AppContext.
 */
package com.quanevan.tyty.inst.ui.manage;

import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.app.AppContext;

/**
 * 机构管理里的权限判断。方法名沿用成员列表页的叫法。
 */
public class ManagePermissions {

    /** 能不能给这位学员或老师换班：不是示例学员或示例老师，且自己是管理员、校长或主管。 */
    public static boolean l(SUser user) {
        // A null user is never allowed; any one of the three roles is enough.
        return user != null && !user.isSampleStudentOrTeacher()
                && (AppContext.roles.isAdmin() || AppContext.roles.isOwner() || AppContext.roles.isManager());
    }
}
