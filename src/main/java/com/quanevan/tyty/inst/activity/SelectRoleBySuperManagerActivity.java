/*
 * Shows three fixed roles from parallel arrays and compares a tapped role with the "role" extra.
 * For any other role it calls userService.switchRole with the "adminToken" extra. A passing
 * response goes to SessionManager.showSwitchDialog with true. Of the extras start puts, only
 * "role" and "adminToken" are read.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.service.user.model.AuthResponse;
import com.quanevan.tyty.inst.R;

/**
 * 超级管理员选择以哪个角色进入。Extras: "authResponse" (when opened from login), "adminToken",
 * "role", "fromLogin", "showBack". The role tapped gets a session of its own through the admin token,
 * and the app goes on in it as after a login; the current role only says so.
 */
public class SelectRoleBySuperManagerActivity extends BaseActivity {
    /**
     * Row order is admin, teacher, member.
     */
    private static final eGroupRole[] ROLES = {eGroupRole.groupAdmin, eGroupRole.groupTeacher, eGroupRole.groupMember};
    /**
     * Parallel to ROLES: LABELS[i] labels ROLES[i]. The loop runs over ROLES.length, so the two
     * arrays must stay the same length.
     */
    private static final int[] LABELS = {R.string.description_school_master, R.string.description_teacher_experience,
            R.string.description_student};

    public static void start(BaseActivity activity, AuthResponse authResponse, String adminToken, eGroupRole role,
                             boolean fromLogin, boolean showBack) {
        Intent intent = new Intent(activity, SelectRoleBySuperManagerActivity.class);
        intent.putExtra("authResponse", authResponse);
        intent.putExtra("adminToken", adminToken);
        intent.putExtra("role", role);
        intent.putExtra("fromLogin", fromLogin);
        intent.putExtra("showBack", showBack);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);
        ((TextView) findViewById(R.id.pick_title)).setText(R.string.description_switch_role);
        LinearLayout list = findViewById(R.id.pick_list);
        for (int i = 0; i < ROLES.length; i++) {
            // Copied to a local per pass so each row's listener captures its own role.
            eGroupRole role = ROLES[i];
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_pick_row, list, false);
            row.setText(LABELS[i]);
            row.setOnClickListener(v -> pick(role));
            list.addView(row);
        }
    }

    private void pick(eGroupRole role) {
        // Enum constants keep their identity through serialization, so == matches the same
        // constant; a missing "role" extra never matches, and every tap then switches.
        if (role == getIntent().getSerializableExtra("role")) {
            showToast(getString(R.string.i28_current_role));
            return;
        }
        // The token is read from the intent on each tap; it is not cached.
        ServiceHub.userService.switchRole(getIntent().getStringExtra("adminToken"), role, (response, e) -> {
            if (ResponseChecker.check(this, response, e, getString(R.string.description_switch_role))) {
                // On a failed check nothing more happens and the list stays open.
                new SessionManager(this).showSwitchDialog(response, true, null);
            }
        });
    }
}
