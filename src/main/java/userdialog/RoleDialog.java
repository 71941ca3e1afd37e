/*
 * Shows a single-choice dialog over five staff roles and reports how it was closed. Call setRole
 * before show to pre-check a role. Taps only change a pending pick, which is copied into role when
 * the confirm button is pressed, so cancel, the negative button or going back leave getRole()
 * unchanged. The listener hears ok or cancel, and callers read the result through getRole().
 */
package userdialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.common.cominterface.eChoice;
import com.quanevan.service.social.model.eGroupRole;
import com.quanevan.tyty.common.R;
import com.quanevan.tyty.inst.ui.manage.validily.AddToQPInst;

/**
 * Picks the role of a staff member (admin, deputy admin, educator, teacher, sales), starting at
 * the one given. The listener hears ok or cancel; getRole() is then the role picked.
 */
public class RoleDialog {
    /** The roles offered, in order. */
    private static final eGroupRole[] ROLES = {
            eGroupRole.groupAdmin, eGroupRole.groupHeadTeacher, eGroupRole.groupEducator,
            eGroupRole.groupTeacher, eGroupRole.saler
    };

    /** Hears how the dialog was closed. */
    public interface OnChoiceListener {
        void onChoice(eChoice choice);
    }

    private final Activity activity;
    /**
     * Both the pre-checked role and the result; null means nothing is checked and stays null
     * unless a pick is confirmed.
     */
    private eGroupRole role;
    private OnChoiceListener listener;

    public RoleDialog(Activity activity) {
        this.activity = activity;
    }

    public void setRole(eGroupRole role) {
        this.role = role;
    }

    public eGroupRole getRole() {
        return role;
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    public void show() {
        String[] labels = new String[ROLES.length];
        int checked = -1;
        for (int i = 0; i < ROLES.length; i++) {
            labels[i] = AddToQPInst.getRoleText(ROLES[i]);
            // Roles are compared by identity, so only an entry of ROLES can be pre-checked.
            if (ROLES[i] == role) {
                checked = i;
            }
        }
        // A one-element array so the item-click lambda can change it. It starts at the current
        // role, so pressing ok without tapping keeps that role.
        eGroupRole[] picked = {role};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.button_xgjs)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> picked[0] = ROLES[which])
                .setNegativeButton(R.string.button_q_xiao, (dialog, which) -> tell(eChoice.cancel))
                .setPositiveButton(R.string.button_q_ding, (dialog, which) -> {
                    // The only place the pick is committed to role.
                    role = picked[0];
                    tell(eChoice.ok);
                })
                .setOnCancelListener(dialog -> tell(eChoice.cancel))
                .show();
    }

    /**
     * Without a listener, closing the dialog informs no one.
     */
    private void tell(eChoice choice) {
        if (listener != null) {
            listener.onChoice(choice);
        }
    }
}
