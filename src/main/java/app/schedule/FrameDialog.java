/*
 * Keeps a dialog's settings (title, buttons, close key, window size, scrolling) in fields until
 * the DialogFrame is built, either on the first setContentLayout or in onStart, and then pushes
 * them into it. After that, the setters update the frame directly. A setContentView call marks
 * custom content, so onStart won't build the frame. onStart also reapplies cancelability, keyboard
 * mode and window size each time the dialog starts. dismiss triggers onDetach once per show,
 * tracked by detached.
 */
package app.schedule;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.quanevan.common.UI.activity.BaseActivity;
import com.quanevan.tyty.common.customView.ColorFiltButton;

/**
 * 由界面托管的弹框。默认外框带标题、关闭键、内容区和左右两个按钮：子类在 onCreate 里
 * setContentLayout 填内容；也可以 setContentView 换掉整个外框。窗口大小在 onCreate 之前用
 * setFullScreen / setFullWidth / setFloatingWindow 选。
 * 这是 DialogActivityBase 的非泛型主体：按原始类型继承 DialogActivityBase 的弹框也能用到这里的泛型方法。
 */
public class FrameDialog extends BaseDialog {
    /**
     * Null until frame() builds it; once built it is kept for the dialog's life.
     */
    private DialogFrame frame;
    private View contentView;
    /**
     * Set by either setContentView override; it stops onStart from building the default frame.
     */
    private boolean customContent;
    /**
     * Maps ids to views found by findCachedViewById; it is cleared whenever the content is
     * replaced, so views from an old layout aren't returned.
     */
    private final SparseArray<View> viewCache = new SparseArray<>();

    private boolean scrollable = true;
    private boolean closeVisible = true;
    private boolean noTitle;
    private boolean floating;
    private boolean fullScreen;
    private boolean fullWidth;
    private boolean cancelable = true;
    /**
     * show sets it to false; the first dismiss or onDetach sets it to true, so the detach work
     * runs once per show.
     */
    private boolean detached;

    private String title;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private String positiveText;
    private View.OnClickListener positiveListener;

    public FrameDialog(BaseActivity activity) {
        super(activity);
    }

    public FrameDialog(BaseActivity activity, int themeResId) {
        super(activity, themeResId);
    }

    public BaseActivity getHostActivity() {
        return getActivity();
    }

    public BaseActivity hostActivity() {
        return getActivity();
    }

    public BaseActivity currentActivity() {
        return getActivity();
    }

    // ---------- 窗口 ----------

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
    }

    /** The window wraps its content. */
    public void setFloatingWindow(boolean floating) {
        this.floating = floating;
    }

    public void setDialogMode(boolean dialogMode) {
        setFloatingWindow(dialogMode);
    }

    /** Whether the frame's content scrolls; set it before setContentLayout. */
    public void setContentScrollable(boolean scrollable) {
        // Read only when the frame is built, so a later change has no effect.
        this.scrollable = scrollable;
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setCancelable(boolean flag) {
        // Kept so onStart can reapply it through isCancelable.
        cancelable = flag;
        super.setCancelable(flag);
    }

    /** Whether back closes the dialog; applied each time it starts. Subclasses may fix it. */
    protected boolean isCancelable() {
        return cancelable;
    }

    /** Whether the window fills the screen; applied each time it starts. Subclasses may fix it. */
    protected boolean isFullScreen() {
        return fullScreen;
    }

    /** Whether the soft keyboard comes up with the dialog (dialogs that ask for text). */
    protected boolean needsKeyboard() {
        return false;
    }

    /** The most days a date pick made in this dialog may cover; 0 means no limit. */
    public int getMaxDays() {
        return 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Builds the default frame when no content was set, so a title and buttons set before show
        // still appear.
        if (frame == null && !customContent) {
            frame();
        }
        // Reapplied on every start, so a subclass overriding isCancelable wins over earlier
        // setCancelable calls.
        super.setCancelable(isCancelable());
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (needsKeyboard()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Size is chosen in this order: full screen, full width, wrap, and otherwise a share of
        // the screen width, 85% in portrait and 50% in landscape. For example, a 1080 px portrait
        // screen gives 918 px.
        if (isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else if (fullWidth) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (floating) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            window.setLayout((int) (metrics.widthPixels * (landscape ? 0.5f : 0.85f)), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    // ---------- 内容 ----------

    private DialogFrame frame() {
        if (frame == null) {
            frame = new DialogFrame(getContext(), scrollable);
            // The close key always dismisses.
            frame.closeView.setOnClickListener(v -> dismiss());
            frame.setTitleBarVisible(!noTitle);
            frame.setCloseVisible(closeVisible);
            frame.setTitle(title);
            // Buttons stored before the frame existed are bound now; a null text means the button
            // was never set, so it stays hidden.
            if (negativeText != null) {
                frame.bindButton(frame.negativeButton, negativeText, negativeListener, closerFor(negativeListener));
            }
            if (positiveText != null) {
                frame.bindButton(frame.positiveButton, positiveText, positiveListener, closerFor(positiveListener));
            }
            // Calling super skips this class's setContentView override, so customContent stays
            // false.
            super.setContentView(frame.root);
        }
        return frame;
    }

    /** A button without a listener just closes the dialog. */
    private Runnable closerFor(View.OnClickListener listener) {
        // With a listener, closing is left to the listener. For example, setPositiveButton("OK",
        // null) closes on tap, while passing a listener only runs that listener.
        return listener == null ? this::dismiss : null;
    }

    /** Inflates the layout into the frame's content area and returns it. */
    public View setContentLayout(int layoutId) {
        DialogFrame f = frame();
        // Drops the old content and its cached views before inflating the new layout.
        f.content.removeAllViews();
        viewCache.clear();
        // Passing the parent with attachToRoot false keeps the layout params from the XML root;
        // the view is then added once, by hand.
        contentView = LayoutInflater.from(getContext()).inflate(layoutId, f.content, false);
        f.content.addView(contentView);
        return contentView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // The caller now owns the whole layout: onStart won't build the frame, and the cached
        // views belonged to the old layout.
        customContent = true;
        viewCache.clear();
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        customContent = true;
        viewCache.clear();
        super.setContentView(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findContentView(int id) {
        // Searches only the layout given to setContentLayout; returns null before that call.
        return contentView == null ? null : (T) contentView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        return (T) findViewById(id);
    }

    /** findViewById that remembers what it found. */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        // Only hits are cached, so a missing id is looked up again on the next call; cached views
        // stay until the content is replaced.
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    // ---------- 标题 ----------

    public void setTitle(String title) {
        // Stored for when the frame is built, and applied at once if the frame already exists;
        // noTitle, the close key and the buttons follow the same rule.
        this.title = title;
        if (frame != null) {
            frame.setTitle(title);
        }
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    public void setTitleText(String title) {
        setTitle(title);
    }

    public void setNoTitle(boolean noTitle) {
        this.noTitle = noTitle;
        if (frame != null) {
            frame.setTitleBarVisible(!noTitle);
        }
    }

    public void setCloseVisible(boolean visible) {
        this.closeVisible = visible;
        if (frame != null) {
            frame.setCloseVisible(visible);
        }
    }

    // ---------- 按钮 ----------

    /** The left button; with a null listener it just closes the dialog. */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        if (frame != null) {
            frame.bindButton(frame.negativeButton, text, listener, closerFor(listener));
        }
    }

    /** The right button; with a null listener it just closes the dialog. */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        if (frame != null) {
            frame.bindButton(frame.positiveButton, text, listener, closerFor(listener));
        }
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        setNegativeButton(text, listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    /** Null until the frame exists. */
    public ColorFiltButton getPositiveButtonView() {
        // Null before onStart or setContentLayout has built the frame.
        return frame == null ? null : frame.positiveButton;
    }

    public ColorFiltButton getNegativeButtonView() {
        return frame == null ? null : frame.negativeButton;
    }

    // ---------- 加载框 ----------

    public void showLoading() {
        // The loading indicator belongs to the host activity, not to the dialog window.
        getActivity().showLoading();
    }

    public void hideLoading() {
        getActivity().hideLoading();
    }

    // ---------- 关闭 ----------

    @Override
    public void show() {
        // Re-arms onDetach for this show.
        detached = false;
        super.show();
    }

    @Override
    public void dismiss() {
        // The window closes first; then onDetach runs, once per show.
        super.dismiss();
        if (!detached) {
            detached = true;
            onDetach();
        }
    }

    /** The dialog leaves its screen; closes the window if it is still open. Runs once per show. */
    public void onDetach() {
        // Can also be called directly; it marks the dialog detached so a later dismiss won't call
        // it again, and it closes the window only if it is still showing.
        detached = true;
        if (isShowing()) {
            // Calling super.dismiss avoids going back through this class's dismiss.
            super.dismiss();
        }
    }

    public void close() {
        dismiss();
    }

    public void closeDialog() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
