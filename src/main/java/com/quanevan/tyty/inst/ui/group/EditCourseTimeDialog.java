/*
 * A dialog that collects an amount, an optional note of up to 100 characters, and a choice between
 * append and reduce, then hands all three to a registered callback. onCreate builds the views and
 * sets the operation to append. The two radio listeners then rewrite the shared operation field.
 * On confirm, a non-empty amount is parsed as a BigDecimal and passed to the callback together
 * with a result handler that closes the dialog only on success. setCallback must be called before
 * confirm; otherwise confirm has no effect.
 */
package com.quanevan.tyty.inst.ui.group;

import app.common.ToastUtils;
import app.schedule.DialogActivityBase;
import widget.SongNameDialogHelper;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.app.eLan;
import com.quanevan.service.social.model.course.eDataOper;
import com.quanevan.tyty.common.app.AppContext;
import com.quanevan.tyty.common.customView.LayoutRadioButton.LSRadioButton;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.Utils.InputFilterUtils;

import java.math.BigDecimal;

import tracking.ClickTracker;

import resources.ResourceUtil;

public class EditCourseTimeDialog extends DialogActivityBase implements DialogConfigurable<eDataOper> {

    /**
     * Set through setCallback; while null, confirm still checks for an empty amount but then does
     * nothing.
     */
    private EditCallback<eDataOper> callback;
    private String title;
    /**
     * Written by the radio listeners and read by confirm.
     */
    private eDataOper operation;

    public EditCourseTimeDialog(BaseActivity context, String title) {
        super(context);
        this.title = title;
    }

    /**
     * Shows typed length over the limit, e.g. 12 characters with a limit of 100 gives "12/100".
     */
    private static void updateCountText(TextView countText, int maxCount, int subjectLen) {
        countText.setText(String.format("%d/%d", subjectLen, maxCount));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.dialog_edit_course_time);
        setTitleText(!TextUtils.isEmpty(title)? title : ResourceUtil.getString(R.string.title_bjkss));

        LSRadioButton rbtnAdd = (LSRadioButton) findViewById(R.id.edit_course_time_add);
        LSRadioButton rbtnReduce = (LSRadioButton) findViewById(R.id.edit_course_time_reduce);
        rbtnAdd.setText(R.string.description_g_ke);
        rbtnReduce.setText(R.string.description_t_ke);

        EditText input = (EditText) findViewById(R.id.edit_course_time);
        EditText etSubject = (EditText) findViewById(R.id.edit_course_time_desc_et);
        etSubject.setHint(ResourceUtil.getString(R.string.description_qsrbzxxcxxjgly));
        // The filters go only on the amount field, not on the note field.
        InputFilter[] filters = InputFilterUtils.createInputFilters(getContext());
        input.setFilters(filters);

        TextView tvBtn = (TextView) findViewById(R.id.edit_course_lesson);
        // The label is filled only when the app language is eLan.ch; other languages get empty
        // text.
        if (AppContext.instance.language == eLan.ch){
            tvBtn.setText(ResourceUtil.getString(R.string.description_k_shi));
        }else {
            tvBtn.setText("");
        }
        TextView tvCount = (TextView) findViewById(R.id.edit_course_time_desct_count_tv);
        // Starting text before any typing; later updates come from the counter callback below with
        // the same limit of 100.
        tvCount.setText("0/100");
        SongNameDialogHelper.attachTextCounter(etSubject).setMaxLength(100, (maxLength, textLen) ->  updateCountText(tvCount, maxLength, textLen));

        setCancelable(false);
        rbtnAdd.setChecked();
        // Set explicitly because the listeners are attached only after the add button is checked,
        // so that check cannot reach onAppendChecked.
        this.operation = eDataOper.append;
        rbtnAdd.setCheckedChangeListener(this::onAppendChecked);
        rbtnReduce.setCheckedChangeListener(this::onReduceChecked);

        setNegativeButton(ResourceUtil.getString(R.string.button_q_xiao), this::onCancelClick);
        setPositiveButton(ResourceUtil.getString(R.string.button_q_ding), (v) -> onConfirmClick(input,etSubject, v));
    }

    private void onCancelClick(View v) {
        ClickTracker.onClick(v);
        dismiss();
    }

    private void onConfirmClick(EditText input, EditText etSubject, View v) {
        ClickTracker.onClick(v);
        String value = String.valueOf(input.getText());
        // Only emptiness is checked here; the text goes straight into new BigDecimal, so its
        // format depends on the input filters set in onCreate.
        if (TextUtils.isEmpty(value)) {
            ToastUtils.makeText(getContext(), ResourceUtil.getString(R.string.message_tst_qsrkss), 0).show();
            return;
        }

        if (null != callback) {
            // The dialog stays open until the callback reports true through onCallbackResult; a
            // false result leaves it open so the input can be corrected.
            callback.onSubmit(operation, new BigDecimal(value), String.valueOf(etSubject.getText()), this::onCallbackResult);
        }
    }


    /**
     * Only a checked state changes the operation; unchecking is ignored, and the other button's
     * listener sets the new value.
     */
    private void onAppendChecked(boolean checked) {
        if (checked) {
            operation = eDataOper.append;
        }
    }

    private void onReduceChecked(boolean checked) {
        if (checked) {
            operation = eDataOper.reduce;
        }
    }

    private void onCallbackResult(boolean r) {
        if (r) {
            dismiss();
        }
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public int getDialogWidth() {
        return 640;
    }

    @Override
    public void setCallback(EditCallback<eDataOper> callback) {
        this.callback = callback;
    }
}
