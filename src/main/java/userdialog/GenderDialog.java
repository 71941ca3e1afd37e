/*
 * Shows a single-choice dialog with the two gender labels from resources and reports the one
 * tapped. The entry whose text equals selectedGender starts checked. A tap closes the dialog and
 * passes the index and label to the listener, while the cancel button closes it without telling
 * the listener.
 */
package userdialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.quanevan.tyty.common.R;

/**
 * Picks a gender (男 / 女), starting at the one given.
 */
public class GenderDialog {

    /** Told the index picked (0 男, 1 女) and its text. */
    public interface OnGenderSelectedListener {
        void onGenderSelected(int index, String value);
    }

    private final Activity activity;
    private final String selectedGender;
    private final OnGenderSelectedListener listener;

    public GenderDialog(Activity activity, String selectedGender, OnGenderSelectedListener listener) {
        this.activity = activity;
        this.selectedGender = selectedGender;
        this.listener = listener;
    }

    public void show() {
        String[] genders = {activity.getString(R.string.description_nan), activity.getString(R.string.description_nv)};
        // Stays -1, so no item is checked, when selectedGender is null or matches neither label.
        int checked = -1;
        for (int i = 0; i < genders.length; i++) {
            if (genders[i].equals(selectedGender)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.description_x_bie)
                .setSingleChoiceItems(genders, checked, (dialog, which) -> {
                    // No confirm step: a single tap both closes the dialog and reports the choice.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onGenderSelected(which, genders[which]);
                    }
                })
                .setNegativeButton(R.string.button_q_xiao, null)
                .show();
    }
}
