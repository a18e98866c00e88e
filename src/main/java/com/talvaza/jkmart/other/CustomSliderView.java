package com.talvaza.jkmart.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.talvaza.jkmart.R;

/**
 * One slide of the SliderLayout: the image at the slide's URL, with the thumbail placeholder until
 * it has loaded.
 */
public class CustomSliderView extends BaseSliderView {

    public CustomSliderView(Context context) {
        super(context);
        empty(R.drawable.thumbail);
    }

    @Override
    public View getView() {
        FrameLayout view = new FrameLayout(getContext());
        ImageView target = new ImageView(getContext());
        view.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bindEventAndShow(view, target);
        return view;
    }
}
