package com.quanevan.tyty.common.ui.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表格子间的分隔线：orientation 为列表方向（RecyclerView.HORIZONTAL / VERTICAL），线宽 size 像素，颜色 color
 * （0 为透明，只留空白）。默认只画在格子之间，configure 可改。
 */
public class LSDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();
    private int itemCount = -1;
    private boolean between = true;
    private boolean first;
    private boolean last;

    public LSDividerItemDecoration(int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
    }

    /**
     * @param itemCount 格子数（-1 为按适配器）
     * @param between   格子之间画线
     * @param first     第一个格子前画线
     * @param last      最后一个格子后画线
     */
    public LSDividerItemDecoration configure(int itemCount, boolean between, boolean first, boolean last) {
        this.itemCount = itemCount;
        this.between = between;
        this.first = first;
        this.last = last;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int before = hasLineBefore(position) ? size : 0;
        int after = hasLineAfter(position, parent) ? size : 0;
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.set(before, 0, after, 0);
        } else {
            outRect.set(0, before, 0, after);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (orientation == RecyclerView.HORIZONTAL) {
                if (hasLineBefore(position)) {
                    c.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
                }
                if (hasLineAfter(position, parent)) {
                    c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
                }
            } else {
                if (hasLineBefore(position)) {
                    c.drawRect(child.getLeft(), child.getTop() - size, child.getRight(), child.getTop(), paint);
                }
                if (hasLineAfter(position, parent)) {
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                }
            }
        }
    }

    private boolean hasLineBefore(int position) {
        return position == 0 ? first : between;
    }

    private boolean hasLineAfter(int position, RecyclerView parent) {
        int count = itemCount >= 0 ? itemCount : parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        return position == count - 1 && last;
    }
}
