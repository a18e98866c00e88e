package com.talvaza.jkmart.other;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * A circular reveal from a tapped view that fills the activity with a colour, then calls back.
 */
public class CircularAnim {

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private final Activity mActivity;
        private final View mTriggerView;
        private int mColorOrImageRes = android.R.color.white;

        FullActivityBuilder(Activity activity, View triggerView) {
            mActivity = activity;
            mTriggerView = triggerView;
        }

        public FullActivityBuilder colorOrImageRes(int colorOrImageRes) {
            mColorOrImageRes = colorOrImageRes;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
            final View overlay = new View(mActivity);
            overlay.setBackgroundResource(mColorOrImageRes);
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            int[] from = new int[2];
            int[] in = new int[2];
            mTriggerView.getLocationInWindow(from);
            decor.getLocationInWindow(in);
            int cx = from[0] - in[0] + mTriggerView.getWidth() / 2;
            int cy = from[1] - in[1] + mTriggerView.getHeight() / 2;
            float radius = (float) Math.hypot(Math.max(cx, decor.getWidth() - cx), Math.max(cy, decor.getHeight() - cy));

            Animator reveal = ViewAnimationUtils.createCircularReveal(overlay, cx, cy, 0, radius);
            reveal.setDuration(400);
            reveal.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd();
                    // Kept a moment so the next screen opens over the colour, then taken away so
                    // this screen looks as before when the user comes back.
                    decor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            decor.removeView(overlay);
                        }
                    }, 1000);
                }
            });
            reveal.start();
        }
    }
}
