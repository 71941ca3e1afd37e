/*
 * Hosts EditSerialTaskSubview full screen and forwards both the header back button and the system
 * back key to it. The dorredex arrives as JSON in an extra, so it can be null, and the result goes
 * to the caller's callback through startForResult.
 */
package com.quanevan.tyty.inst.ui.homework;

import android.os.Bundle;

import com.quanevan.common.UI.activity.ActivityHost;
import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.social.model.SDorredex;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.common.JsonUtils;
import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 编辑连续作业（打卡）模板（竖屏）：内容是 EditSerialTaskSubview。
 */
public class CreateCardPracticeActivity_V extends ViewBaseActivity {

    /**
     * Stays null until onCreate, which is why onBackPressed and onRelease check it.
     */
    private EditSerialTaskSubview editView;

    /**
     * @param fromAssign 从布置流程来
     * @param custom     自定义的打卡
     * @param isNew      还没有任何任务设置
     */
    public static void start(BaseActivity activity, boolean fromAssign, SDorredex dorredex, boolean custom, boolean isNew,
                             ActivityHost.ActivityResultCallback callback) {
        // Sends all four flags and the dorredex as extras. onCreate reads back only dorredex and
        // fromAssign.
        activity.startForResult(ScreenLauncher.intent(activity, CreateCardPracticeActivity_V.class,
                "fromAssign", fromAssign, "dorredex", dorredex, "custom", custom, "isNew", isNew), callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dorredex: a new template, created on the server once it gets content or days.
        SDorredex dorredex = JsonUtils.fromJson(getIntent().getStringExtra("dorredex"), SDorredex.class);
        HeaderTitleBar header = new HeaderTitleBar(ResourceUtil.getString(R.string.g1_serial_task_title));
        setHeaderBar(header);
        // Sends the header back button through onBackPressed, so it behaves the same as the system
        // back key and lets the edit view decide whether to leave.
        header.backButton.setOnClickListener(v -> onBackPressed());
        // fromAssign defaults to false when the extra is missing. The third and fifth arguments
        // are fixed to null and false here.
        editView = new EditSerialTaskSubview(this, dorredex, null, getIntent().getBooleanExtra("fromAssign", false), false);
        editView.attachTo(getContentContainer());
    }

    @Override
    public void onBackPressed() {
        // When the edit view exists it handles back itself. Only without it does the activity
        // close normally.
        if (editView != null) {
            editView.onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRelease() {
        if (editView != null) {
            editView.release();
        }
    }
}
