/*
 * Holds two helpers for adding someone to an institution: a serializable holder for the
 * departments a picker returns, and a mapping from a group role to its localized display name.
 */
package com.quanevan.tyty.inst.ui.manage.validily;

import com.quanevan.service.social.model.department.Department;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.tyty.inst.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import resources.ResourceUtil;

/**
 * 把人加入机构时用到的：角色的显示名，和选中的部门。
 */
public class AddToQPInst {

    /** 选中的部门（选部门界面以 "kDepartmentInfo" 返回）。 */
    public static class DepartmentItems implements Serializable {
        /**
         * Starts as an empty list, not null, so readers can iterate it even when no department was
         * picked.
         */
        public List<Department> departmentList = new ArrayList<>();
    }

    public static String getRoleText(eGroupRole role) {
        // A null role gives an empty string, the same as any role not listed below, so callers can
        // show the result without a check.
        if (role == null) {
            return "";
        }
        switch (role) {
            case groupAdmin:
                return ResourceUtil.getString(R.string.description_gly);
            case groupHeadTeacher:
                return ResourceUtil.getString(R.string.description_fgly);
            case groupTeacher:
                return ResourceUtil.getString(R.string.description_l_shi);
            case groupEducator:
                return ResourceUtil.getString(R.string.description_role_jiaowu);
            case groupUGC:
                return ResourceUtil.getString(R.string.description_tsgly);
            case groupMember:
                return ResourceUtil.getString(R.string.description_x_yuan);
            case groupTrial:
                return ResourceUtil.getString(R.string.description_syyh);
            case saler:
                return ResourceUtil.getString(R.string.description_x_shou);
            default:
                return "";
        }
    }
}
