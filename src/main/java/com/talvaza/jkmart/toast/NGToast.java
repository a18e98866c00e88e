/*
 * Builds a Toast whose view is a rounded, coloured TextView instead of the platform default, and
 * wraps it so callers chain makeText(...).show() like the platform API.
 */
package com.talvaza.jkmart.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast whose look follows its type: 0 plain, 1 success (green), 2 warning (amber), 3 error (red).
 */
public class NGToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * The colours are ARGB values indexed by type, and the leading FF makes each one fully opaque.
     */
    private static final int[] BACKGROUNDS = {0xFF323232, 0xFF2E7D32, 0xFFFFB300, 0xFFC62828};

    private final Toast toast;

    private NGToast(Toast toast) {
        this.toast = toast;
    }

    public static NGToast makeText(Context context, String text, int duration, int type) {
        // Density converts dp to pixels: at density 2.0 the 8 dp corner becomes 16 px and the
        // padding 32 by 20 px.
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // An out-of-range type falls back to index 0, so -1 or 7 get the same plain background as
        // type 0.
        background.setColor(BACKGROUNDS[type >= 0 && type < BACKGROUNDS.length ? type : 0]);
        background.setCornerRadius(8 * dp);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(15);
        view.setGravity(Gravity.CENTER);
        // Dark text on the amber warning, white on the others.
        view.setTextColor(type == 2 ? Color.BLACK : Color.WHITE);
        view.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        view.setBackground(background);

        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        return new NGToast(toast);
    }

    public void show() {
        toast.show();
    }
}
