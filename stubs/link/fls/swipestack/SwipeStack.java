// Stands in for the SwipeStack library (link.fls.swipestack), which no registry serves.
package link.fls.swipestack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/** Shows the adapter's views as a stack; swiping takes the top one off and tells the listener. */
public class SwipeStack extends FrameLayout {

    public interface SwipeStackListener {
        void onViewSwipedToLeft(int position);

        void onViewSwipedToRight(int position);

        void onStackEmpty();
    }

    private static final int VISIBLE_VIEWS = 3;

    private final int mTouchSlop;
    private Adapter mAdapter;
    private SwipeStackListener mListener;
    private int mTopPosition;
    private float mDownX;

    public SwipeStack(Context context) {
        this(context, null);
    }

    public SwipeStack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        resetStack();
    }

    public void setListener(SwipeStackListener listener) {
        mListener = listener;
    }

    public void resetStack() {
        mTopPosition = 0;
        fill();
    }

    /**
     * The top view is removed at once and the listener is called before this returns. The
     * library's SwipeStack animates the card off-screen first and reports the swipe only when the
     * animation ends.
     */
    public void swipeTopViewToLeft() {
        onViewSwipedToLeft();
    }

    public void swipeTopViewToRight() {
        swipeTop(false);
    }

    /** Takes the top view off as swiped to the left. */
    public void onViewSwipedToLeft() {
        swipeTop(true);
    }

    private void swipeTop(boolean left) {
        if (topView() == null) return;
        int position = mTopPosition++;
        fill();
        if (mListener == null) return;
        if (left) mListener.onViewSwipedToLeft(position);
        else mListener.onViewSwipedToRight(position);
        if (mTopPosition >= mAdapter.getCount()) mListener.onStackEmpty();
    }

    private void fill() {
        removeAllViews();
        if (mAdapter == null) return;
        float step = 8 * getResources().getDisplayMetrics().density;
        int end = Math.min(mTopPosition + VISIBLE_VIEWS, mAdapter.getCount());
        for (int i = mTopPosition; i < end; i++) {
            View view = mAdapter.getView(i, null, this);
            int depth = i - mTopPosition;
            view.setTranslationY(depth * step);
            view.setScaleX(1 - depth * 0.05f);
            view.setScaleY(1 - depth * 0.05f);
            addView(view, 0);
        }
    }

    private View topView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topView();
        if (top == null) return false;
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                top.setRotation(dx / getWidth() * 15);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    swipeTop(dx < 0);
                } else {
                    top.animate().translationX(0).rotation(0).setDuration(150);
                }
                return true;
        }
        return false;
    }
}
