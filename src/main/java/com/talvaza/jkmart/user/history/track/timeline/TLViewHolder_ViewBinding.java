/*
 * Fills TLViewHolder's two view fields by finding their ids in the row view and casting them to
 * the declared types, and clears them again on unbind. ButterKnife.bind uses this class for
 * TLViewHolder. findRequiredViewAsType throws if a view is missing, with a message naming the
 * field.
 */
package com.talvaza.jkmart.user.history.track.timeline;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvaza.jkmart.R;
import com.github.vipulasri.timelineview.TimelineView;

public class TLViewHolder_ViewBinding implements Unbinder {
  private TLViewHolder target;

  public TLViewHolder_ViewBinding(TLViewHolder target, View source) {
    this.target = target;

    target.mMessage = Utils.findRequiredViewAsType(source, R.id.text_timeline_title, "field 'mMessage'", TextView.class);
    target.mTimelineView = Utils.findRequiredViewAsType(source, R.id.time_marker, "field 'mTimelineView'", TimelineView.class);
  }

  @Override
  public void unbind() {
    TLViewHolder target = this.target;
    // unbind may run only once; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMessage = null;
    target.mTimelineView = null;
  }
}
