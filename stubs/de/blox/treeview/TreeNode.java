// Stands in for the TreeView library (de.blox.treeview), which no registry serves.
package de.blox.treeview;

import java.util.ArrayList;
import java.util.List;

/** A node of the tree: its data and its child nodes. */
public class TreeNode {

    private final Object mData;
    private final List<TreeNode> mChildren = new ArrayList<>();

    public TreeNode(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    public List<TreeNode> getChildren() {
        return mChildren;
    }

    public void addChild(TreeNode child) {
        mChildren.add(child);
    }
}
