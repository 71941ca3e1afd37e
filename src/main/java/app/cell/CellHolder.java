package app.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.billy.android.swipe.d_2;
import com.quanevan.tyty.inst.R;

/**
 * The views of one row of a share list: the row slides left (swipeLayout) to uncover its two
 * buttons (sendButton, deleteButton); in front are the selection marker (actionView), the
 * share's own content (contentView) and the open button (openView). The row keeps the holder in
 * its tag.
 */
public class CellHolder {
    public final SwipeLayout swipeLayout;
    public final ImageView actionView;
    public final ViewGroup contentView;
    public final View openView;
    public final View sendButton;
    public final View deleteButton;

    public CellHolder(View cellView) {
        swipeLayout = cellView.findViewById(R.id.e4_share_cell_swipe);
        actionView = cellView.findViewById(R.id.e4_share_cell_action);
        contentView = cellView.findViewById(R.id.e4_share_cell_content);
        openView = cellView.findViewById(R.id.e4_share_cell_open);
        sendButton = cellView.findViewById(R.id.e4_share_cell_send);
        deleteButton = cellView.findViewById(R.id.e4_share_cell_delete);
        cellView.setTag(this);
    }

    /** A new row for parent, the share's content (contentLayout) in its middle, the holder in its tag. */
    public static View inflate(ViewGroup parent, int contentLayout) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View cellView = inflater.inflate(R.layout.area_e4_tools_share_cell, parent, false);
        CellHolder holder = new CellHolder(cellView);
        inflater.inflate(contentLayout, holder.contentView, true);
        return cellView;
    }

    /**
     * A row that slides left by a finger to uncover the buttons behind it (its first child, at its
     * end); its last child is the front. Rows bound to one group keep one open at a time.
     */
    public static class SwipeLayout extends FrameLayout implements d_2.Member {
        private final int touchSlop;
        private d_2 group;
        private boolean swipeEnabled = true;
        private float downX;
        private float downY;
        private float startTranslation;
        private boolean dragging;

        public SwipeLayout(Context context) {
            this(context, null);
        }

        public SwipeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /** The group in which only one row is open at a time. */
        public void bind(d_2 group) {
            this.group = group;
        }

        public void enableSwipe() {
            swipeEnabled = true;
        }

        /** The row stops sliding (and closes). */
        public void disableSwipe() {
            swipeEnabled = false;
            close();
        }

        /** The buttons are covered again. */
        @Override
        public void close() {
            View front = front();
            if (front != null) {
                front.animate().cancel();
                front.setTranslationX(0);
            }
            if (group != null) {
                group.markNoCurrent(this);
            }
        }

        private void open() {
            View front = front();
            View menu = menu();
            if (front == null || menu == null) {
                return;
            }
            front.animate().translationX(-menu.getWidth()).setDuration(150).start();
            if (group != null) {
                group.markAsCurrent(this);
            }
        }

        private View front() {
            return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
        }

        private View menu() {
            return getChildCount() > 1 ? getChildAt(0) : null;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!swipeEnabled || menu() == null) {
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    startTranslation = front().getTranslationX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!dragging) {
                // A touch that starts on the row itself (not a child) still may start a slide.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    onInterceptTouchEvent(event);
                    return swipeEnabled && menu() != null;
                }
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    onInterceptTouchEvent(event);
                }
                if (!dragging) {
                    return super.onTouchEvent(event);
                }
            }
            View front = front();
            int menuWidth = menu().getWidth();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    float x = startTranslation + event.getX() - downX;
                    front.setTranslationX(Math.max(-menuWidth, Math.min(0, x)));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    if (front.getTranslationX() < -menuWidth / 2f) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
