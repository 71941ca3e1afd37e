package com.quanevan.tyty.qpinst.ui.organizationSchema;

import com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst.DepartmentItems;

import java.io.Serializable;

/**
 * 组织架构选择页的设置：选什么、预先选中哪些部门、能否选下级部门，以及退出时的屏幕方向。
 */
public class OrganizationSchemaSelectConfig implements Serializable {
    /** 选择的对象 */
    public enum eSelectType {
        department
    }

    public eSelectType selectType;
    /** The departments checked when the picker opens. */
    public DepartmentItems defaultSelectedDepartments;
    /** Whether the departments under a chosen one can be chosen too. */
    public boolean canSelectLowerDept;
    /** How the picker sets the orientation when it closes: 1 on a pad, 2 on a phone. */
    public int exitPortraitConfig;
}
