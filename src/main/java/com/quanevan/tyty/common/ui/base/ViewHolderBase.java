/*
 * A RecyclerView cell that inflates its own layout and keeps the view type it was created for,
 * with typed child lookup.
 */
package com.quanevan.tyty.common.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表的一格：由布局 layoutId 撑起，viewType 是列表给的格子类型。
 */
public class ViewHolderBase extends RecyclerView.ViewHolder {
    protected final int viewType;

    public ViewHolderBase(int layoutId, ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; the parent only
        // supplies layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        this.viewType = viewType;
    }

    /** 格子里 id 的视图。 */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        return (V) itemView.findViewById(id);
    }

    public <V extends View> V findChild(int id) {
        return findView(id);
    }
}
