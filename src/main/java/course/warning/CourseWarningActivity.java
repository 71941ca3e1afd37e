package course.warning;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quanevan.tyty.common.customView.ColorFiltButton;
import com.quanevan.tyty.inst.R;
import com.quanevan.tyty.inst.ui.ScreenLauncher;
import com.quanevan.tyty.inst.ui.common.ViewBaseActivity;

import app.ui.header.HeaderTitleBar;
import resources.ResourceUtil;

/**
 * 课程预警：放一个 CourseWarningView。标题栏左边“批量提醒”进入批量，中间“刷新”，批量时右边“取消”退出批量。
 */
public class CourseWarningActivity extends ViewBaseActivity {
    private CourseWarningView warningView;

    public static void start(Context context) {
        ScreenLauncher.open(context, ScreenLauncher.intent(context, CourseWarningActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HeaderTitleBar titleBar = new HeaderTitleBar(ResourceUtil.getString(R.string.button_title_kcyj));
        setHeaderBar(titleBar);
        ColorFiltButton batch = titleBar.addRightButton(R.string.e1_warning_batch);
        ColorFiltButton refresh = titleBar.addRightButton(R.string.e1_warning_refresh);
        ColorFiltButton cancel = titleBar.addRightButton(R.string.button_q_xiao);
        cancel.setVisibility(View.GONE);
        View bottom = new View(this);
        warningView = new CourseWarningView(this, null, null, batch, refresh, cancel, bottom);
        warningView.attachTo(getContentContainer());
        batch.setOnClickListener(v -> warningView.toggleBatchMode());
        cancel.setOnClickListener(v -> warningView.toggleBatchMode());
        refresh.setOnClickListener(v -> warningView.refreshList());
    }

    @Override
    protected void onRelease() {
        if (warningView != null) {
            warningView.release();
        }
    }
}
