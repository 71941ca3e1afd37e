package com.quanevan.tyty.qpinst.ui.organizationSchema;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.activity.ExtrasActivity;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

/**
 * 组织架构选择页（竖屏）：按 "config"（OrganizationSchemaSelectConfig）选部门，以 RESULT_OK 返回，
 * 选中的部门在 "kDepartmentInfo"（AddToQPInst.DepartmentItems）。
 */
public class SelectOrganizationSchemaActivity_V extends ExtrasActivity {

    public static void startForResult(BaseActivity activity, OrganizationSchemaSelectConfig config,
                                      ActivityHost.ActivityResultCallback callback) {
        activity.startForResult(ScreenLauncher.intent(activity, SelectOrganizationSchemaActivity_V.class, "config", config), callback);
    }
}
