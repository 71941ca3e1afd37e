/*
 * Dialog bound to a BaseActivity: it drops the system title, makes the window background
 * transparent so the content draws its own shape, and keeps the activity for getActivity and
 * getBaseActivity.
 */
package app.schedule;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.quanevan.common.UI.activity.BaseActivity;

/**
 * 依附于一个界面的弹框：无系统标题、透明窗口底，内容由子类 setContentView 给出。
 */
public class BaseDialog extends Dialog {
    private final BaseActivity host;

    public BaseDialog(BaseActivity activity) {
        this(activity, 0);
    }

    public BaseDialog(BaseActivity activity, int themeResId) {
        // A themeResId of 0 takes the context's default dialog theme.
        super(activity, themeResId);
        this.host = activity;
        setOwnerActivity(activity);
        // requestWindowFeature must run before any content is set, hence in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public BaseActivity getActivity() {
        return host;
    }

    public BaseActivity getBaseActivity() {
        return host;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // The caller's expected type must match the found view, or the assignment throws
        // ClassCastException.
        return (T) findViewById(id);
    }
}
