package treenode;

import android.view.View;

/**
 * One row of a tree list: the data it shows, the node it hangs under, its layout and how it
 * fills that layout. Groups of nodes extend it.
 */
public abstract class TreeNode<D> {
    private D data;
    private TreeNode<?> parent;

    public D getData() {
        return data;
    }

    public void setData(D data) {
        this.data = data;
    }

    /** Null for a top-level node. */
    public TreeNode<?> getParent() {
        return parent;
    }

    public void setParent(TreeNode<?> parent) {
        this.parent = parent;
    }

    /** The layout of the node's row. */
    public abstract int getLayoutId();

    /** Fills the row's views with the data. */
    public abstract void onBindView(View itemView);

    /** The row was tapped. */
    public void onClick(View itemView) {
    }
}
