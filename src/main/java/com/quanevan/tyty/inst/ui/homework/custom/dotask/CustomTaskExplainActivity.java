package com.quanevan.tyty.inst.ui.homework.custom.dotask;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.service.common.ResponseChecker;
import com.quanevan.service.common.ServiceHub;
import com.quanevan.service.social.model.SContentPage;
import com.quanevan.service.social.model.SPageItem;
import com.quanevan.tyty.common.model.bookview.task.BVStoryPractiseTask;
import com.quanevan.tyty.common.model.bookview.task.CustomTask;
import com.quanevan.tyty.common.model.task.TaskElement;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.homework.custom.CreateAgcActivity;

import app.common.ToastUtils;

/**
 * 自定义任务的说明（任务内容的文字），看完可以去做：做作业打开作品编辑，保存后作为这个任务的作答提交。
 */
public class CustomTaskExplainActivity extends BaseActivity {

    /** autoComplete：任务已过期，只看说明。 */
    public static void start(BaseActivity activity, CustomTask task, boolean autoComplete) {
        activity.startActivity(new Intent(activity, CustomTaskExplainActivity.class)
                .putExtra("element", task.getElement()).putExtra("autoComplete", autoComplete));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BVStoryPractiseTask task = new BVStoryPractiseTask((TaskElement) getIntent().getSerializableExtra("element"));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(task.getTitle());
        root.addView(title);
        TextView explain = new TextView(this);
        root.addView(explain);
        Button doTask = new Button(this);
        doTask.setText(R.string.button_zzy);
        doTask.setOnClickListener(v -> {
            if (getIntent().getBooleanExtra("autoComplete", false)) {
                ToastUtils.showTextRes(this, R.string.message_tst_homework_overdue);
                return;
            }
            CreateAgcActivity.start(this, task, null, true, success -> {
                if (success) finish();
            });
        });
        root.addView(doTask);
        setContentView(root);
        ServiceHub.socialService.getAgc(task.getContentType(), task.getContentId(), (response, e) -> {
            if (!ResponseChecker.check(this, response, e) || response.content.pages == null) return;
            StringBuilder text = new StringBuilder();
            for (SContentPage page : response.content.pages) {
                if (page.items == null) continue;
                for (SPageItem item : page.items) {
                    if (item.content != null) text.append(item.content).append('\n');
                }
            }
            explain.setText(text.toString().trim());
        });
    }
}
