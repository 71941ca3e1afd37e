/*
 * Asks for a number of days in a text field and passes the typed text to a
 * DorredexOperations.DaysCallback. The range defaults to 1–180 and can be changed with setMinDays
 * and setMaxDays before the dialog is created. A text watcher clears invalid input while the user
 * types, and confirm re-checks the range when the minimum is above 1. Neither button closes the
 * dialog here; that is left to the callback.
 */
package com.quanevan.tyty.inst.ui.homework.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;

import app.schedule.DialogActivityBase;
import app.common.ToastUtils;
import tracking.ClickTracker;
import orientation.LayoutResolver;
import dorredex.DorredexOperations;
import resources.ResourceUtil;

public class ModifyDaysDialog extends DialogActivityBase {
    private int minDays = 1;
    private int maxDays = 180;
    private final String title;
    private DorredexOperations.DaysCallback callback;
    private EditText daysEdit;
    private TextView warnText;

    /**
     * Holds text given to setInitialText before onCreate has created the field; onCreate applies
     * it.
     */
    private String pendingText;

    public ModifyDaysDialog(BaseActivity context) {
        this(context, ResourceUtil.getString(R.string.title_xgcgts));
    }

    public ModifyDaysDialog(BaseActivity context, String title) {
        super(context);
        this.title = title;
    }

    public void setMaxDays(int maxDays) {
        this.maxDays = maxDays;
    }

    public void setMinDays(int minDays) {
        this.minDays = minDays;
    }

    public void setCallback(DorredexOperations.DaysCallback callback) {
        this.callback = callback;
    }

    /**
     * Only forwards to the callback; with no callback set, cancel does nothing.
     */
    private void onCancelClicked(View view) {
        ClickTracker.onClick(view);
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Empty input shows the range message. The full range is checked here only when minDays is
     * above 1, because otherwise the watcher already rejects out-of-range values. Unparsable text
     * counts as 0 and so fails. The raw input text, not the parsed number, goes to the callback.
     */
    private void onConfirmClicked(View view) {
        ClickTracker.onClick(view);
        if (daysEdit.getText() == null || daysEdit.getText().toString().isEmpty()) {
            String toastStr = String.format(ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_input_number_from_to), minDays, maxDays);
            ToastUtils.show(getHostActivity(), toastStr);
            return;
        }
        if (minDays > 1) {
            int value;
            try {
                value = Integer.parseInt(daysEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
                value = 0;
                e.printStackTrace();
            }
            if (value > maxDays || value < minDays) {
                String toastStr = String.format(ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_input_number_from_to), minDays, maxDays);
                ToastUtils.show(getHostActivity(), toastStr);
                return;
            }
        }
        if (callback != null) {
            callback.onConfirm(CommonUtils.getInputText(daysEdit));
        }
    }

    @Override
    protected boolean needsKeyboard() {
        return true;
    }

    /**
     * Can be called before or after onCreate; before, the text waits in pendingText.
     */
    public void setInitialText(String text) {
        if (daysEdit == null) {
            pendingText = text;
        } else {
            daysEdit.setText(text);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(LayoutResolver.choose(R.layout.dialog_modify_dorredex_days, R.layout.dialog_modify_dorredex_days_port));
        setDialogTitle(title);
        setCloseVisible(false);

        daysEdit = (EditText) getView(R.id.modify_days_et);
        daysEdit.setHint(ResourceUtil.getString(R.string.description_qsrcgts));
        warnText = (TextView) getView(R.id.warm_tv);
        // This runs before the watcher is added, so the initial text is never validated by it.
        if (!TextUtils.isEmpty(pendingText)) {
            daysEdit.setText(pendingText);
        }

        daysEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips empty text, which also covers the second call triggered by setText("")
                // below.
                if (!TextUtils.isEmpty(s)) {
                    int value;
                    try {
                        value = Integer.parseInt(s.toString());
                    } catch (NumberFormatException e) {
                        value = 0;
                        e.printStackTrace();
                    }
                    // With minDays of 1 or less, any value out of range is cleared at once, e.g.
                    // typing 181 with a max of 180. With a higher minimum, only 0 or unparsable
                    // text is cleared: with minDays 7, a 3 may be the start of 30, so the range
                    // waits for confirm.
                    if ((minDays > 1 && value == 0) || (minDays <= 1 && (value > maxDays || value < minDays))) {
                        daysEdit.setText("");
                        String toastStr = String.format(ResourceUtil.getString(com.quanevan.tyty.common.R.string.message_tst_input_number_from_to), minDays, maxDays);
                        // When warnText is null, the message goes to a toast instead.
                        if (warnText != null) {
                            warnText.setText(toastStr);
                            warnText.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.show(getHostActivity(), toastStr);
                        }
                    } else {
                        if (warnText != null) {
                            warnText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), (View v) -> onCancelClicked(v));
        setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (View v) -> onConfirmClicked(v));
    }
}
