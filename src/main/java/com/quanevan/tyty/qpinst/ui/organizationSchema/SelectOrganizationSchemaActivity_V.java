/*
 * Lets the user pick departments from the full department list in a multiple-choice list. The list
 * is filled when getDepartments answers, with the config's default departments pre-checked by id.
 * Confirm returns the checked ones with RESULT_OK under "kDepartmentInfo". Row positions and
 * indexes into departments line up because both are filled in the same loop.
 */
package com.quanevan.tyty.qpinst.ui.organizationSchema;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.department.Department;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst.DepartmentItems;

import java.util.List;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;

/**
 * 组织架构选择页（竖屏）：按 "config"（OrganizationSchemaSelectConfig）选部门，以 RESULT_OK 返回，
 * 选中的部门在 "kDepartmentInfo"（AddToQPInst.DepartmentItems）。
 */
public class SelectOrganizationSchemaActivity_V extends ViewBaseActivity {
    /**
     * This field is null until the department list arrives. confirm relies on that null to return
     * an empty selection when pressed early.
     */
    private List<Department> departments;

    public static void startForResult(BaseActivity activity, OrganizationSchemaSelectConfig config,
                                      ActivityHost.ActivityResultCallback callback) {
        // The config goes in under "config", and the callback receives the result that confirm
        // sets.
        activity.startForResult(ScreenLauncher.intent(activity, SelectOrganizationSchemaActivity_V.class, "config", config), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.i29_select_department)));
        setContentLayout(R.layout.activity_select_organization_schema);
        OrganizationSchemaSelectConfig config = JsonUtils.fromJson(getIntent().getStringExtra("config"), OrganizationSchemaSelectConfig.class);
        ListView list = findViewById(R.id.org_schema_list);
        // Multiple choice lets the list itself hold the checked state that confirm reads back by
        // position.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        findViewById(R.id.org_schema_confirm).setOnClickListener(v -> confirm(list));
        ServiceHub.departmentService.getDepartments((response, e) -> {
            if (!ResponseChecker.check(this, response, e)) {
                return;
            }
            departments = response.departments;
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
            list.setAdapter(adapter);
            for (int i = 0; i < departments.size(); i++) {
                adapter.add(departments.get(i).name);
                // With no default departments, nothing starts checked. Otherwise each loaded
                // department is matched against every default by id, so a default missing from the
                // loaded list is simply ignored.
                List<Department> selected = config.defaultSelectedDepartments == null ? null : config.defaultSelectedDepartments.departmentList;
                for (int j = 0; selected != null && j < selected.size(); j++) {
                    // Matching is on the id value, not on object identity, so default departments
                    // built elsewhere still match the loaded ones.
                    if (selected.get(j).id.equals(departments.get(i).id)) {
                        list.setItemChecked(i, true);
                    }
                }
            }
        });
    }

    /** The checked departments go back to the opener. */
    private void confirm(ListView list) {
        DepartmentItems result = new DepartmentItems();
        // Checked positions map straight back to departments in list order. For example, rows 0
        // and 2 checked give the first and third departments.
        for (int i = 0; departments != null && i < departments.size(); i++) {
            if (list.isItemChecked(i)) {
                result.departmentList.add(departments.get(i));
            }
        }
        // The result is returned even when nothing is checked, as an empty DepartmentItems.
        setResult(RESULT_OK, new Intent().putExtra("kDepartmentInfo", result));
        finish();
    }
}
