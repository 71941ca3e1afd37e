/*
 * Sets each item's offsets from its adapter position. The column is position modulo the span
 * count, which is 1 unless the layout manager is a GridLayoutManager. Outer columns get edgeSpace
 * on their outer side, and inner sides get half of columnSpace, so two neighbours add up to
 * columnSpace. Each row gets rowSpace below it, except the last row when includeLastRow is false.
 */
package com.quanevan.tyty.inst.customView.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项之间的留白（像素）：同一行的项之间 columnSpace，列表两边 edgeSpace，行与行之间 rowSpace；
 * includeLastRow 为 true 时最后一行下面也留 rowSpace。
 */
public class DefDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int columnSpace;
    private final int edgeSpace;
    private final int rowSpace;
    private final boolean includeLastRow;

    public DefDividerItemDecoration(Context context, int columnSpace, int edgeSpace, int rowSpace, boolean includeLastRow) {
        this.columnSpace = columnSpace;
        this.edgeSpace = edgeSpace;
        this.rowSpace = rowSpace;
        this.includeLastRow = includeLastRow;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, keeps its offsets unchanged.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        // Assumes each item fills exactly one span.
        int column = position % spanCount;
        outRect.left = column == 0 ? edgeSpace : columnSpace / 2;
        // With one span, column 0 is both first and last, so a plain list gets edgeSpace on both
        // sides.
        outRect.right = column == spanCount - 1 ? edgeSpace : columnSpace / 2;
        int itemCount = state.getItemCount();
        // Position where the last row starts: 7 items in 3 spans gives 6 - 6 % 3 = 6, and 8 items
        // gives 7 - 7 % 3 = 6.
        int lastRowStart = itemCount - 1 - (itemCount - 1) % spanCount;
        boolean lastRow = position >= lastRowStart;
        outRect.bottom = lastRow && !includeLastRow ? 0 : rowSpace;
    }
}
