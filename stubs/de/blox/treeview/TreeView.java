// Stands in for the TreeView library (de.blox.treeview), which no registry serves.
package de.blox.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/** Shows the adapter's nodes top to bottom, each indented one step under its parent. */
public class TreeView extends ScrollView {

    private final LinearLayout mContent;
    private final int mIndent;
    private BaseTreeAdapter<?> mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    public TreeView(Context context) {
        this(context, null);
    }

    public TreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIndent = (int) (24 * getResources().getDisplayMetrics().density);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(BaseTreeAdapter<?> adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        refresh();
    }

    /**
     * Rebuilds the content as an indented vertical list with no connecting lines. The library's
     * TreeView instead lays the nodes out as a tree and draws lines between parents and children.
     */
    private void refresh() {
        mContent.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = mIndent * mAdapter.getDepth(i);
            lp.topMargin = mIndent / 4;
            mContent.addView(mAdapter.getView(i, null, mContent), lp);
        }
    }
}
