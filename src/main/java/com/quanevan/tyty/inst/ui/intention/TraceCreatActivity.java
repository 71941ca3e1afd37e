/*
 * Passes a listener across startActivity through a static field: start stores it, and the next
 * onCreate takes it and clears the field. The save button builds an AddTraceArgu holding only the
 * trimmed text.
 */
package com.quanevan.tyty.inst.ui.intention;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.user.model.AddTraceArgu;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;

import resources.ResourceUtil;

/**
 * 写一条新的跟进记录：输入内容后点保存，交给打开它的页面去提交（监听不能放进 Intent，
 * 所以记在静态变量里给下一个打开的界面）。
 */
public class TraceCreatActivity extends BaseActivity {

    /** 点了保存 */
    public interface OnSubmitListener {
        void onSubmit(AddTraceArgu addTraceArgu);
    }

    private static OnSubmitListener pendingListener;
    private OnSubmitListener listener;

    public static void start(BaseActivity activity, OnSubmitListener listener) {
        // If two screens are started before either is created, the second listener replaces the
        // first.
        pendingListener = listener;
        activity.startActivity(ScreenLauncher.intent(activity, TraceCreatActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        // Clearing the field means a screen created again later gets no listener.
        pendingListener = null;
        setContentView(R.layout.area_g1_trace_edit);
        ((TextView) findViewById(R.id.g1_trace_title)).setText(ResourceUtil.getString(R.string.g1_trace_title));
        EditText content = findViewById(R.id.g1_trace_content);
        findViewById(R.id.g1_trace_save).setOnClickListener(v -> {
            AddTraceArgu argu = new AddTraceArgu();
            argu.content = content.getText().toString().trim();
            // The listener hears every tap, even when the content is empty.
            if (listener != null) {
                listener.onSubmit(argu);
            }
            // On empty content the screen stays open so the user can keep typing.
            if (!argu.content.isEmpty()) {
                finish();
            }
        });
    }
}
