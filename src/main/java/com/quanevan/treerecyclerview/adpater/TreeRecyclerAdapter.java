/*
 * Flattens a tree of TreeNode rows into the visible list that RecyclerView reads by position.
 * setItems on the ItemManager replaces the top-level rows and rebuilds that list. Each rebuild
 * walks the top rows depth first, adding a group's children right after it when the adapter's type
 * is SHOW_EXPAND and the group is expanded, then calls notifyDataSetChanged. Each node's layout id
 * serves as its view type, so a row is inflated from that layout and filled by the node itself. A
 * click runs the node's own handler and then rebuilds the whole list.
 */
package com.quanevan.treerecyclerview.adpater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import treenode.TreeNode;
import treenode.TreeNodeGroup;

/**
 * 树形列表的适配器：显示顶层的行和展开的组下面的行（各行用自己的布局和填充）。点一行交给这一行处理，
 * 组因此展开或收起时列表随之更新。
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 列表的数据：顶层的行。 */
    public class ItemManager {
        private final List<TreeNode> items = new ArrayList<>();

        /** 换成新的顶层行。 */
        public void setItems(List<? extends TreeNode> nodes) {
            items.clear();
            if (nodes != null) {
                items.addAll(nodes);
            }
            // The inner class shares the adapter's visible list, so every change to the top rows
            // goes through this rebuild.
            refreshVisible();
        }
    }

    private final TreeRecyclerType type;
    private final ItemManager itemManager = new ItemManager();
    /**
     * Rows in display order, rebuilt from scratch each time, so a row's position shifts whenever a
     * group above it opens or closes.
     */
    private final List<TreeNode<?>> visible = new ArrayList<>();

    public TreeRecyclerAdapter(TreeRecyclerType type) {
        this.type = type;
    }

    public ItemManager getItemManager() {
        return itemManager;
    }

    private void refreshVisible() {
        visible.clear();
        for (TreeNode<?> node : itemManager.items) {
            addVisible(node);
        }
        notifyDataSetChanged();
    }

    private void addVisible(TreeNode<?> node) {
        visible.add(node);
        // Example: top rows A (an expanded group with children a1 and a2) and B give A, a1, a2, B,
        // while a collapsed A gives A, B. Nested expanded groups recurse the same way.
        if (type == TreeRecyclerType.SHOW_EXPAND && node instanceof TreeNodeGroup && ((TreeNodeGroup<?>) node).isExpanded()) {
            for (TreeNode<?> child : ((TreeNodeGroup<?>) node).getChildren()) {
                addVisible(child);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, and onCreateViewHolder inflates it
        // directly.
        return visible.get(position).getLayoutId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TreeNode<?> node = visible.get(position);
        node.onBindView(holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            node.onClick(v);
            // Rebuilt after every click, whether or not the click changed any group.
            refreshVisible();
        });
    }

    @Override
    public int getItemCount() {
        return visible.size();
    }
}
