/*
 * Shows a planned trace's content, takes a result text, and sends it with the trace id to
 * completeTrace. The trace arrives as a JSON string extra under "trace", which onCreate parses
 * back. The form is built in code.
 */
package com.quanevan.tyty.inst.ui.intention.trace;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import app.common.JsonUtils;

/**
 * 完成一条计划中的跟进（填写跟进结果）；完成后以 RESULT_OK 返回。
 */
public class CompleteTraceActivity extends BaseActivity {

    public static void start(BaseActivity activity, AddTraceArgu trace, ActivityHost.ActivityResultCallback callback) {
        // The extra key "trace" must match the key read in onCreate.
        activity.startForResult(ScreenLauncher.intent(activity, CompleteTraceActivity.class, "trace", trace), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The whole trace is rebuilt from the extra; only its id and content are used here.
        AddTraceArgu trace = JsonUtils.fromJson(getIntent().getStringExtra("trace"), AddTraceArgu.class);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        TextView plan = new TextView(this);
        plan.setText(trace.content);
        form.addView(plan);
        EditText result = new EditText(this);
        result.setHint(R.string.i32_trace_result);
        form.addView(result);
        Button done = new Button(this);
        done.setText(R.string.button_w_cheng);
        done.setOnClickListener(v -> {
            String content = result.getText().toString().trim();
            // If the text is empty after trimming, the hint text is shown as a toast and no
            // request is sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, R.string.i32_trace_result, Toast.LENGTH_SHORT).show();
                return;
            }
            ServiceHub.intendTraceApi.completeTrace(trace.id, content, (response, e) -> {
                // Only a passing check sets RESULT_OK and closes the screen. Otherwise the screen
                // stays open and the typed text is kept.
                if (ResponseChecker.check(this, response, e)) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        });
        form.addView(done);
        setContentView(form);
    }
}
