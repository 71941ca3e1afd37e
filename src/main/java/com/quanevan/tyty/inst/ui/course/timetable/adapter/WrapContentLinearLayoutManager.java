package com.quanevan.tyty.inst.ui.course.timetable.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖直的 LinearLayoutManager：数据在布局过程中被换掉时不让列表崩溃（RecyclerView 的
 * “Inconsistency detected” 只记下，不抛出）。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            android.util.Log.w("WrapContentLLM", "list changed during layout", e);
        }
    }
}
