/*
 * Feeds a RecyclerView with a vertical timeline of TLItem entries, one row per item.
 * getItemViewType asks TimelineView to classify each position against the item count.
 * onCreateViewHolder passes that type to TLViewHolder so the row draws the matching line segments.
 * onBindViewHolder picks a marker drawable from the item's status and shows its content text. The
 * Context is captured while creating view holders and reused while binding.
 */
package com.talvaza.jkmart.user.history.track.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.user.history.track.util.VectorDrawableUtils;
import com.github.vipulasri.timelineview.TimelineView;

import java.util.List;

public class TLAdapter extends RecyclerView.Adapter<TLViewHolder> {

    /**
     * The list is held by reference, not copied, and a null list yields zero rows.
     */
    private List<TLItem> mFeedList;
    private Context mContext;
    private LayoutInflater mLInflater;

    public TLAdapter(List<TLItem> feedList) {
        mFeedList = feedList;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on both position and count, such as first, middle, last or only item,
        // so rows differ in which connecting lines they draw.
        return TimelineView.getTimeLineViewType(position,getItemCount());
    }

    @Override
    public TLViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext is set here and read in onBindViewHolder, which works because RecyclerView
        // creates a holder before binding it.
        mContext = parent.getContext();
        mLInflater = LayoutInflater.from(mContext);
        View view = mLInflater.inflate(R.layout.timeline_menu, parent, false);
        return new TLViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(TLViewHolder holder, int position) {
        TLItem timeLineModel = mFeedList.get(position);
        // COMPLETED, or a null status, falls through to the plain ic_marker drawable tinted with
        // the primary color.
        if (timeLineModel.getmStatus() == TLStatus.INACTIVE) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_inactive, R.color.colorPrimary));
        } else if (timeLineModel.getmStatus() == TLStatus.ACTIVE) {
            holder.mTimelineView.setMarker(VectorDrawableUtils.getDrawable(mContext, R.drawable.ic_marker_active, R.color.colorPrimary));
        } else {
            holder.mTimelineView.setMarker(ContextCompat.getDrawable(mContext, R.drawable.ic_marker), ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
        holder.mMessage.setText(timeLineModel.getmContent());
    }

    @Override
    public int getItemCount() {
        return (mFeedList != null ? mFeedList.size() : 0);
    }

}
