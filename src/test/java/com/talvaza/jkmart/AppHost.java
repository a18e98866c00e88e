/*
 * Runs the app once under Robolectric from a plain main method. JUnitCore runs only the start
 * test, prints each failure's stack trace to stderr and exits with 0 on success and 1 otherwise.
 * The native graphics mode makes drawing the screen produce real pixels. start waits 3 s for the
 * splash to move on, then 5 s more for the next screen's data, before listing its texts and saving
 * a PNG of it.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talvaza.jkmart.window.appSplash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: Robolectric hosts the app. Launches appSplash, follows it to the screen it opens, prints and pictures it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(AppHost.class, "start"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.boot();
        Activity splash = Host.open(appSplash.class, null);
        Host.idle(3000);
        Activity screen = Host.follow(splash);
        // If the splash started nothing, the splash itself is printed and drawn.
        if (screen == null) screen = splash;
        Host.idle(5000);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : Host.texts(screen)) System.out.println("  " + text);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view. PNG is lossless, so the quality
        // value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }
}
