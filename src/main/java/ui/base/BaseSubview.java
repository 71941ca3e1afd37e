package ui.base;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.common.UI.base.BasePresenter;

/**
 * 由一个布局撑起的页面片段（页面的创建、放置与释放都在 LayoutSubview 里）。V、P 是 MVP 的视图与
 * presenter：createPresenter() 给出的 presenter 绑定到本页面，release 时解绑。
 */
public abstract class BaseSubview<V, P> extends LayoutSubview {
    protected P presenter;

    public BaseSubview(BaseActivity activity, int layoutId) {
        super(activity, layoutId);
    }

    protected P createPresenter() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void bindPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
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
