// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): only the members this app calls.
package com.handmark.pulltorefresh.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a scrolling view (list, grid...). Pulling it down at its start or up at its end past a
 * threshold and releasing refreshes, as the mode allows; the owner calls onRefreshComplete when
 * done.
 *
 * @param <T> the scrolling view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float DRAG_RATE = 0.5f;

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED,
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** One callback for a pull from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a pull from the start and from the end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T mRefreshableView;
    private final FrameLayout wrapper;
    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int triggerHeight;

    private Mode mode = Mode.PULL_FROM_START;
    private boolean showIndicator = true;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float downY;
    private boolean dragging;
    private float offset;
    private ValueAnimator animator;

    public PullToRefreshBase(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * This stub reads no pull-to-refresh attributes such as ptrMode or ptrShowIndicator from
     * attrs; the library applies them, so a mode set in XML has no effect here.
     */
    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The stub uses a fixed 56dp height both as the release threshold and as the indicator
        // height; the library sizes its header and footer from their loading layouts.
        triggerHeight = Math.round(56 * context.getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context, attrs);
        // Shown and hidden through this wrapper, whatever the attributes said.
        mRefreshableView.setVisibility(VISIBLE);
        // The padding from the attributes belongs to the inner view only.
        setPadding(0, 0, 0, 0);

        wrapper = new FrameLayout(context);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        header = createIndicator(context, Gravity.TOP);
        footer = createIndicator(context, Gravity.BOTTOM);
        wrapper.addView(header);
        wrapper.addView(footer);
        super.addView(wrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        applyOffset(0);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context);
        this.mode = mode;
    }

    private TextView createIndicator(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setTextSize(14);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, triggerHeight, gravity));
        return view;
    }

    /** Makes the scrolling view; called once, from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its very start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its very end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /** The layer that holds the scrolling view, for views shown over it. */
    protected FrameLayout getRefreshableViewWrapper() {
        return wrapper;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final Mode getMode() {
        return mode;
    }

    /** Whether the pull hint is shown while pulling. */
    public void setShowIndicator(boolean showIndicator) {
        // Here the flag hides the header and footer text itself; in the library it only adds or
        // removes the small arrow indicators over the scrolling view, and the header and footer
        // still show while pulling.
        this.showIndicator = showIndicator;
        header.setVisibility(showIndicator ? VISIBLE : INVISIBLE);
        footer.setVisibility(showIndicator ? VISIBLE : INVISIBLE);
    }

    public boolean getShowIndicator() {
        return showIndicator;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.onRefreshListener = listener;
        this.onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.onRefreshListener2 = listener;
        this.onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Ends the refresh started by a pull and hides the header or footer. */
    public final void onRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            animateTo(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, this stub leaves every touch to the scrolling view; unless scrolling
        // while refreshing is enabled, the library takes the move events itself, so the list does
        // not scroll.
        if (mode == Mode.DISABLED || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if ((dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart())
                        || (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd())) {
                    dragging = true;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED || refreshing) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if ((dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart())
                            || (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd())) {
                        dragging = true;
                        downY = ev.getY();
                    }
                    return true;
                }
                onDrag((ev.getY() - downY) * DRAG_RATE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                }
                return true;
            default:
                return false;
        }
    }

    private void onDrag(float value) {
        if (value > 0 && mode.permitsPullFromStart()) {
            value = Math.min(value, triggerHeight * 2f);
            header.setText(value >= triggerHeight ? "释放立即刷新" : "下拉刷新");
        } else if (value < 0 && mode.permitsPullFromEnd()) {
            value = Math.max(value, -triggerHeight * 2f);
            footer.setText(-value >= triggerHeight ? "释放立即加载" : "上拉加载更多");
        } else {
            value = 0;
        }
        applyOffset(value);
    }

    private void onRelease() {
        if (offset >= triggerHeight) {
            refreshing = true;
            header.setText("正在刷新...");
            animateTo(triggerHeight);
            if (onRefreshListener != null) onRefreshListener.onRefresh(this);
            if (onRefreshListener2 != null) onRefreshListener2.onPullDownToRefresh(this);
        } else if (-offset >= triggerHeight) {
            refreshing = true;
            footer.setText("正在加载...");
            animateTo(-triggerHeight);
            if (onRefreshListener != null) onRefreshListener.onRefresh(this);
            if (onRefreshListener2 != null) onRefreshListener2.onPullUpToRefresh(this);
        } else {
            animateTo(0);
        }
    }

    private void applyOffset(float value) {
        offset = value;
        mRefreshableView.setTranslationY(value);
        header.setTranslationY(value - triggerHeight);
        footer.setTranslationY(value + triggerHeight);
    }

    private void animateTo(float target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
