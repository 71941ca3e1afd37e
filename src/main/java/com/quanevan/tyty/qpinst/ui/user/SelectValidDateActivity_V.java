/*
 * Lets the user set an account's validity: start passes the user as the "SUser" extra and waits on
 * the callback. The screen shows the current validity text, and the confirm button runs confirm.
 * confirm reads the checked radio button, fills a ValidDateResult and finishes with RESULT_OK;
 * only an empty day count stops it.
 */
package com.quanevan.tyty.qpinst.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.SUser;
import com.quanevan.tyty.common.model.eValidityType;
import com.quanevan.tyty.common.tools.CommonUtils;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;
import com.quanevan.tyty.inst.ui.manage.validily.ValidityUtils;

import java.io.Serializable;

import app.common.ToastUtils;
import app.ui.header.HeaderTitleBar;

/**
 * 设置账号有效期（extra "SUser"）：长期有效、激活后的天数或到期日；选好后以 ValidDateResult 返回。
 */
public class SelectValidDateActivity_V extends ViewBaseActivity {
    public static void start(BaseActivity activity, SUser user, ActivityHost.ActivityResultCallback callback) {
        Intent intent = new Intent(activity, SelectValidDateActivity_V.class);
        intent.putExtra("SUser", user);
        activity.startForResult(intent, callback);
    }

    /**
     * 选定的有效期：方式，以及到期日或天数的文字。
     */
    public static class ValidDateResult implements Serializable {
        /**
         * validDate is the typed day count for activeDays, a "yyyy-MM-dd 23:59:59" text for
         * endDate, and null for forever.
         */
        public eValidityType validityType;
        public String validDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.description_yxq)));
        setContentLayout(R.layout.activity_select_valid_date);
        SUser user = (SUser) getIntent().getSerializableExtra("SUser");
        ((TextView) findViewById(R.id.valid_current)).setText(ValidityUtils.getValidityText(user));
        findViewById(R.id.valid_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        int checked = ((RadioGroup) findViewById(R.id.valid_type)).getCheckedRadioButtonId();
        ValidDateResult result = new ValidDateResult();
        // The typed text is only trimmed, not parsed as a number; an empty one shows a toast and
        // returns, keeping the screen open.
        if (checked == R.id.valid_active_days) {
            result.validityType = eValidityType.activeDays;
            result.validDate = ((TextView) findViewById(R.id.valid_days)).getText().toString().trim();
            if (TextUtils.isEmpty(result.validDate)) {
                ToastUtils.show(this, getString(R.string.i29_input_days));
                return;
            }
        } else if (checked == R.id.valid_end_date) {
            DatePicker picker = findViewById(R.id.valid_date_picker);
            result.validityType = eValidityType.endDate;
            // DatePicker months start at 0, hence the +1, e.g. month 2 prints as 03. The time is
            // fixed at the day's last second, so the whole chosen day counts.
            result.validDate = String.format("%04d-%02d-%02d 23:59:59", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
        } else {
            // Any other case, including no checked button (id -1), gives forever with validDate
            // left null.
            result.validityType = eValidityType.forever;
        }
        Intent data = new Intent();
        CommonUtils.putExtra(data, result);
        setResult(RESULT_OK, data);
        finish();
    }
}
