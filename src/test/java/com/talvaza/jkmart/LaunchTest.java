/*
 * Drives the splash screen through each kind of version.php reply that ShopServer is told to give,
 * and checks where the app goes next. Each test boots the host, sets the reply, opens appSplash
 * and runs the main looper. It then checks the latest alert dialog or popup window and the intent
 * the splash started. A null reply keeps ShopServer's normal answer, which must lead straight to
 * MainActivity.
 */
package com.talvaza.jkmart;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvaza.jkmart.activity.ExitActivity;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.window.appSplash;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import shop.ShopServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the splash asks version.php and opens home, offers an update or shows the maintenance popup. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Runs before every test, so ShopServer is up and Firebase is set up in the test's own
     * application.
     */
    @Before public void setUp() { Host.boot(); }
    /**
     * Clears the reply override so the next test's version.php call gets ShopServer's normal
     * answer again.
     */
    @After public void tearDown() { ShopServer.setVersionReply(null); }

    /**
     * Host.open already idles 3000 ms; the second idle gives the version request's reply a further
     * 3000 ms of app time to reach the splash before the test checks it.
     */
    private static appSplash launch(String versionReply) {
        ShopServer.setVersionReply(versionReply);
        appSplash splash = Host.open(appSplash.class, new Intent(RuntimeEnvironment.getApplication(), appSplash.class));
        Host.idle(3000);
        return splash;
    }

    /**
     * Builds a type 1 reply. For example, update("14", "0") offers version 14 with the message
     * "Faster checkout" as optional; "1" makes it mandatory, which changes what the negative
     * button does.
     */
    private static String update(String version, String mandatory) {
        return "{\"error\":\"false\",\"type\":\"1\",\"version\":\"" + version + "\",\"content\":\"Faster checkout\",\"mandatory\":\"" + mandatory + "\"}";
    }

    /**
     * Gives the started activity's class name, or the action of an implicit intent such as a store
     * link, or null when nothing started. Robolectric takes the intent off its queue, so each call
     * sees a different intent.
     */
    private static String next(appSplash splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test public void normalReplyOpensHome() throws Exception {
        appSplash splash = launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(splash.isFinishing());
        assertTrue(Host.follow(splash) instanceof MainActivity);
    }

    /**
     * A type 1 reply with an empty version must count as no update: no dialog, straight to home.
     */
    @Test public void emptyVersionOpensHome() {
        appSplash splash = launch(update("", "0"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /**
     * An optional update holds navigation until the negative button is pressed; only then does the
     * splash start MainActivity.
     */
    @Test public void newerVersionOffersUpdateAndLaterGoesHome() {
        appSplash splash = launch(update("14", "0"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("Faster checkout", shadowOf(dialog).getMessage().toString());
        assertNull(next(splash));
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    /**
     * A type 2 reply shows a popup rather than a dialog. Both times are reformatted with a month
     * name and a 12-hour clock, so 22:00:00 shows as 10:00 PM.
     */
    @Test public void maintenanceShowsPopupAndDismissalExits() throws Exception {
        appSplash splash = launch("{\"error\":\"false\",\"type\":\"2\",\"m_start\":\"2024-06-01 22:00:00\","
                + "\"m_end\":\"2024-06-02 12:30:00\",\"m_content\":\"We are restocking\"}");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("We are restocking", ((TextView) popup.getContentView().findViewById(R.id.m_content)).getText().toString());
        assertEquals("June 01, 2024, 10:00 PM", ((TextView) popup.getContentView().findViewById(R.id.m_s_date)).getText().toString());
        assertEquals("June 02, 2024, 12:30 PM", ((TextView) popup.getContentView().findViewById(R.id.m_e_date)).getText().toString());
        assertNull(next(splash));
        popup.dismiss();
        // Dismissing the popup must start ExitActivity, so the app ends instead of going home.
        assertTrue(Host.follow(splash) instanceof ExitActivity);
    }

    /**
     * With a mandatory update, the positive button opens an ACTION_VIEW link whose id query
     * parameter is the app's package. The negative button exits instead of going home.
     */
    @Test public void updateRules() {
        appSplash splash = launch(update("14", "1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        Host.idle(100);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.talvaza.jkmart", store.getData().getQueryParameter("id"));

        // A second launch makes a new splash, and getLatestAlertDialog then returns that splash's
        // dialog.
        splash = launch(update("14", "1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertEquals(ExitActivity.class.getName(), next(splash));
    }
}
