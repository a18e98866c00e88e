/*
 * Holds one timeline row's title text and TimelineView marker. The constructor binds both fields
 * through ButterKnife, then sets up the line segments for the view type that TLAdapter computed.
 */
package com.talvaza.jkmart.user.history.track.timeline;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvaza.jkmart.R;
import com.github.vipulasri.timelineview.TimelineView;

public class TLViewHolder extends RecyclerView.ViewHolder{

    @BindView(R.id.text_timeline_title)
    TextView mMessage;
    @BindView(R.id.time_marker)
    TimelineView mTimelineView;

    public TLViewHolder(View itemView, int viewType) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // This must come after bind, since mTimelineView is null until then.
        mTimelineView.initLine(viewType);
    }


}
