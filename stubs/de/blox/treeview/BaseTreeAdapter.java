// Stands in for the TreeView library (de.blox.treeview), which no registry serves.
package de.blox.treeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Gives TreeView one view per node, from layoutRes, in depth-first order. */
public abstract class BaseTreeAdapter<VH> extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int mLayoutRes;
    private final List<TreeNode> mNodes = new ArrayList<>();
    private final List<Integer> mDepths = new ArrayList<>();

    public BaseTreeAdapter(Context context, int layoutRes) {
        mInflater = LayoutInflater.from(context);
        mLayoutRes = layoutRes;
    }

    public abstract VH onCreateViewHolder(View view);

    public abstract void onBindViewHolder(VH viewHolder, Object data, int position);

    public void setRootNode(TreeNode rootNode) {
        mNodes.clear();
        mDepths.clear();
        add(rootNode, 0);
        notifyDataSetChanged();
    }

    private void add(TreeNode node, int depth) {
        mNodes.add(node);
        mDepths.add(depth);
        for (TreeNode child : node.getChildren()) {
            add(child, depth + 1);
        }
    }

    int getDepth(int position) {
        return mDepths.get(position);
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public TreeNode getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mLayoutRes, parent, false);
            view.setTag(onCreateViewHolder(view));
        }
        onBindViewHolder((VH) view.getTag(), mNodes.get(position).getData(), position);
        return view;
    }
}
