package com.quanevan.tyty.common.ui.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import adapter.SelectionAdapter;

/**
 * RecyclerView 的适配器：保存数据，格子的建立和填充交给 SelectionAdapter；
 * 点格子时记下选中的位置，并告诉点击和选中的监听者。
 */
public class RecyclerAdapterBase<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    /** 点了第 position 格。 */
    public interface OnItemClickListener<T, H extends RecyclerView.ViewHolder> {
        void onItemClick(H holder, int position, T item);
    }

    /** 选中了第 position 格。 */
    public interface OnItemSelectListener<T, H extends RecyclerView.ViewHolder> {
        void onItemSelect(H holder, int position, T item);
    }

    private final List<T> items = new ArrayList<>();
    private SelectionAdapter<T, H> cellAdapter;
    private OnItemClickListener<T, H> clickListener;
    private OnItemSelectListener<T, H> selectListener;
    private int selectedPosition = -1;

    void setCellAdapter(SelectionAdapter<T, H> cellAdapter) {
        this.cellAdapter = cellAdapter;
    }

    void setOnItemClickListener(OnItemClickListener<T, H> listener) {
        this.clickListener = listener;
    }

    void setOnItemSelectListener(OnItemSelectListener<T, H> listener) {
        this.selectListener = listener;
    }

    List<T> getItems() {
        return items;
    }

    T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** 换成新的数据（append 时接在后面）。 */
    void setItems(List<? extends T> newItems, boolean append) {
        if (!append) {
            items.clear();
        }
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /** 选中第 position 格；fire 时告诉点击和选中的监听者（没有显示中的格子时 holder 为 null）。 */
    void select(int position, boolean fire, H holder) {
        selectedPosition = position;
        notifyDataSetChanged();
        if (fire && position >= 0 && position < items.size()) {
            T item = items.get(position);
            if (clickListener != null) {
                clickListener.onItemClick(holder, position, item);
            }
            if (selectListener != null) {
                selectListener.onItemSelect(holder, position, item);
            }
        }
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return cellAdapter.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                select(pos, true, holder);
            }
        });
        cellAdapter.bindViewHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
