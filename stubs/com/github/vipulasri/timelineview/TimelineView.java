// Stands in for the TimelineView library (com.github.vipulasri.timelineview), which no registry serves.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/** A vertical timeline cell: a marker in the middle, a line above it and a line below it. */
public class TimelineView extends View {

    private static final int NORMAL = 0, START = 1, END = 2, ONLY_ONE = 3;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mMarkerSize;
    private Drawable mMarker;
    private boolean mStartLine = true, mEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        mMarkerSize = (int) (20 * dp);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2 * dp);
    }

    /** The view type of an item: whether it is first, last, the only one, or in between. */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) return ONLY_ONE;
        if (position == 0) return START;
        if (position == totalSize - 1) return END;
        return NORMAL;
    }

    /** Hides the line above the first item's marker and the line below the last item's. */
    public void initLine(int viewType) {
        mStartLine = viewType == NORMAL || viewType == END;
        mEndLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    public void setMarker(Drawable marker, int color) {
        if (marker != null) {
            marker = marker.mutate();
            marker.setTint(color);
        }
        setMarker(marker);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mMarkerSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mMarkerSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mMarkerSize) / 2;
        if (mStartLine) canvas.drawLine(cx, 0, cx, top, mLinePaint);
        if (mEndLine) canvas.drawLine(cx, top + mMarkerSize, cx, getHeight(), mLinePaint);
        if (mMarker != null) {
            mMarker.setBounds(cx - mMarkerSize / 2, top, cx + mMarkerSize / 2, top + mMarkerSize);
            mMarker.draw(canvas);
        }
    }
}
