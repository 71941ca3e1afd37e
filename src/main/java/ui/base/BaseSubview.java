package ui.base;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;

/**
 * 由一个布局撑起的页面片段（页面的创建、放置与释放都在 LayoutSubview 里）。V、P 是 MVP 的视图与
 * presenter：createPresenter() 给出的 presenter 绑定到本页面，release 时解绑。
 */
public abstract class BaseSubview<V, P> extends LayoutSubview {
    protected P presenter;
    /** False while the superclass constructor runs (fields are set after it). */
    private boolean constructed = true;
    private boolean madeInConstructor;

    public BaseSubview(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    protected P createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindPresenter() {
        if (presenter == null || (madeInConstructor && constructed)) {
            // A presenter made before the subclass's fields were set is made again now.
            unbindPresenter();
            presenter = createPresenter();
            // Only a presenter that createPresenter made is made again; one the subclass's
            // constructor set itself is kept.
            madeInConstructor = !constructed && presenter != null;
        }
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).attachView(this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void unbindPresenter() {
        if (presenter instanceof BasePresenter) {
            ((BasePresenter<Object>) presenter).detachView();
        }
    }
}
