/*
 * Reads the class code the user typed, trims it and asks the social service to join the matching
 * group. On success it shows the first returned group's title in a toast and closes the screen.
 */
package com.quanevan.tyty.inst.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.common.ToastUtils;
import app.ui.header.HeaderTitleBar;

/**
 * 班级码（用班级码加入班级）：输入班级码，加入该班级。
 */
public class ClassCodeActivity extends ViewBaseActivity {
    public static void start(BaseActivity activity) {
        activity.startActivity(new Intent(activity, ClassCodeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderBar(new HeaderTitleBar(getString(R.string.button_jrbj)));
        setContentLayout(R.layout.activity_class_code);
        findViewById(R.id.class_code_join).setOnClickListener(v -> join());
    }

    private void join() {
        String code = ((TextView) findViewById(R.id.class_code_input)).getText().toString().trim();
        // Blank or whitespace-only input is caught here after trimming; it gets a prompt instead
        // of a request.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(this, getString(R.string.i29_input_class_code));
            return;
        }
        showLoading();
        ServiceHub.social.joinGroupByCode(code, (response, e) -> {
            hideLoading();
            // hideLoading runs before the check, so the spinner clears on both success and
            // failure.
            if (ResponseChecker.check(this, response, e)) {
                // Reads groups.get(0), so a successful response is expected to carry at least one
                // group.
                ToastUtils.show(this, getString(R.string.i29_class_joined, response.groups.get(0).title));
                finish();
            }
        });
    }
}
