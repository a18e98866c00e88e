/*
 * Loads a drawable resource through AppCompat, so vector drawables resolve on every API level, and
 * tints it with a colour resource.
 */
package com.talvaza.jkmart.user.history.track.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class VectorDrawableUtils {

    /**
     * The (vector) drawable tinted with the colour resource colorRes.
     */
    public static Drawable getDrawable(Context context, int drawableRes, int colorRes) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
