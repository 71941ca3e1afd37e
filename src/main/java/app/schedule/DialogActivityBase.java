package app.schedule;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 由界面托管的弹框（外框、标题、左右按钮等都在 FrameDialog 里）。V、P 是调用方标注的 MVP 视图与
 * presenter 类型。
 */
public class DialogActivityBase<V, P> extends FrameDialog {

    public DialogActivityBase(BaseActivity activity) {
        super(activity);
    }

    public DialogActivityBase(BaseActivity activity, int themeResId) {
        super(activity, themeResId);
    }
}
