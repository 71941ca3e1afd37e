package treenode;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of a tree list that holds rows under it (a unit and its lessons). Its children are made
 * from its data the first time they are asked for; a tap on the row folds or unfolds them.
 */
public abstract class TreeNodeGroup<D> extends TreeNode<D> {
    private boolean expanded;
    private List<TreeNode<?>> children;

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void setData(D data) {
        super.setData(data);
        children = null;
    }

    /** The rows under this one. */
    public List<TreeNode<?>> getChildren() {
        if (children == null) {
            List<TreeNode<?>> made = getData() == null ? null : onCreateChildren(getData());
            children = made != null ? made : new ArrayList<>();
            for (TreeNode<?> child : children) {
                child.setParent(this);
            }
        }
        return children;
    }

    /** Makes the rows under this one from its data. */
    protected abstract List<TreeNode<?>> onCreateChildren(D data);

    @Override
    public void onClick(View itemView) {
        expanded = !expanded;
    }
}
