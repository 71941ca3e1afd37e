/*
 * Shows a four-option eye-care reminder picker, preselected from the saved setting. Confirm stores
 * the chosen index in the settings, saves them and reports the mode; cancel reports -1 without
 * saving.
 */
package app.schedule;

import android.content.Context;

import com.quanevan.tyty.common.R;
import com.quanevan.tyty.common.app.AppContext;

import dialog.ConfirmDialog;

/**
 * 护眼模式选择：不提醒 / 15 / 30 / 45 分钟。确定后写入设置里的 eyeCareMode（0-3）并回调新模式，
 * 取消回调 -1。
 */
public class EyeCareDialog extends ConfirmDialog {

    public interface OnModeSelected {
        void onSelect(int newMode);
    }

    private OnModeSelected onModeSelected;

    public EyeCareDialog(Context context) {
        super(context);
        setTitleText(context.getString(R.string.description_hyms));
        setOptions(context.getString(R.string.description_wxz), context.getString(R.string.description_swfz),
                context.getString(R.string.description_ssfz), context.getString(R.string.description_sswfz));
        int mode = AppContext.kidsSetting.eyeCareMode;
        // A stored value outside 0 to 3 falls back to the first option, so a valid index is always
        // selected.
        setSelectedIndex(mode >= 0 && mode <= 3 ? mode : 0);
        // -1 marks a cancel, since no option has that index.
        setNegativeButton(context.getString(R.string.button_q_xiao), v -> notifyMode(-1));
        setPositiveButton(context.getString(R.string.button_q_ding), v -> saveMode());
    }

    public void setOnModeSelected(OnModeSelected listener) {
        this.onModeSelected = listener;
    }

    private void saveMode() {
        int mode = getSelectedIndex();
        // The field is written before save(), so the saved settings hold the new mode; the
        // listener is told last.
        AppContext.kidsSetting.eyeCareMode = mode;
        AppContext.kidsSetting.save();
        notifyMode(mode);
    }

    private void notifyMode(int mode) {
        // With no listener set, the choice is only saved.
        if (onModeSelected != null) {
            onModeSelected.onSelect(mode);
        }
    }
}
