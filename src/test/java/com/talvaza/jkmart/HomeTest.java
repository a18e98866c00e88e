/*
 * Checks the home screen and what branches from it under Robolectric: the shop data and badges it
 * loads, drawer, toolbar and bottom-bar navigation, the pincode screen, failed list requests, the
 * exit dialog and a push notification. Each test boots the host and grants external-storage write
 * permission first; tests that need a session sign up themselves, while the signed-out test relies
 * on skipping that. next() is the shared navigation check: it idles, takes the next started intent
 * and reduces it to a simple class name or an action.
 */
package com.talvaza.jkmart;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.talvaza.jkmart.activity.ExitActivity;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.brand.activity.AllBrands;
import com.talvaza.jkmart.pnotif.NService;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import shop.ShopServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2, 3, 7, 9, 10: home, its navigation, the pincode screen, the exit dialog and a push message. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, used to build intents and to read the SharedPreferences files
     * orgDetails and App_Session.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before public void setUp() {
        Host.boot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Opens home with an explicit intent for MainActivity.
     */
    private MainActivity home() {
        return Host.open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The screen (simple class name) or action the activity started last; null when none. */
    private static String next(MainActivity home) {
        Host.idle(1000);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Strips everything up to the last dot of the short class name, so a started screen is
        // compared by simple name, while an intent without a component, such as the rate item's,
        // yields its action. getNextStartedActivity removes what it returns, so a second call with
        // no new start gives null.
        return next == null ? null : next.getComponent() != null ? next.getComponent().getShortClassName().replaceAll(".*\\.", "") : next.getAction();
    }

    /** Runs the drawer's slide to its end (no frames are drawn here to drive it). */
    private static boolean settledOpen(DrawerLayout drawer) {
        // Forty computeScroll calls with 50 ms idles give the drawer about two seconds of looper
        // time to finish opening or closing.
        for (int i = 0; i < 40; i++) { drawer.computeScroll(); Host.idle(50); }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Fails unless the list is visible, then returns its adapter's item count.
     */
    private static int count(MainActivity home, int id) {
        RecyclerView rv = home.findViewById(id);
        assertEquals(View.VISIBLE, rv.getVisibility());
        return rv.getAdapter().getItemCount();
    }

    /**
     * The toolbar items' action views hold the badges and take the clicks, so tests click the
     * action view rather than the menu item.
     */
    private static View action(MainActivity home, int id) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView();
    }

    @Test public void homeShowsShopAndBadges() throws Exception {
        Host.signUp();
        // One cart line is stored before home opens, so the cart badge starts at 1.
        new CartSharedPreference().addProductInCart(app, new CartItem("1", "", "Simple", "Banana Robusta", "banana.jpg",
                "Daily Harvest", "25", "1 dozen", "2", "40", "50", ""));
        MainActivity home = home();
        // Opening home saves the organisation's email and phone into orgDetails and the user's
        // pincode into App_Session.
        assertEquals("support@store.example", app.getSharedPreferences("orgDetails", 0).getString("email", null));
        assertEquals("9800000000", app.getSharedPreferences("orgDetails", 0).getString("phone", null));
        assertEquals("110001", app.getSharedPreferences("App_Session", 0).getString("user_Pincode", null));
        SliderLayout slider = home.findViewById(R.id.main_slider);
        // Slides are checked by URL suffix; the first slide's URL carries an encoded space.
        slider.setCurrentPosition(1);
        assertTrue(slider.getCurrentSlider().getUrl().endsWith("/upload/slider/green-tea.png"));
        slider.setCurrentPosition(0);
        assertTrue(slider.getCurrentSlider().getUrl().endsWith("/upload/slider/fresh%20fruits.png"));
        assertEquals(4, count(home, R.id.popular_product_recycler));
        assertEquals(4, count(home, R.id.recomemded_recycler_view));
        assertEquals(4, count(home, R.id.category_recycler_view));
        assertEquals(3, count(home, R.id.brand_recycler_view));
        assertTrue(Host.texts(home).containsAll(Arrays.asList("Banana Robusta", "Basmati Rice", "Red Apple", "Tomato Hybrid",
                "Fruits & Vegetables", "Grocery & Staples", "Green Farm", "Daily Harvest")));

        TextView cartBadge = action(home, R.id.cart).findViewById(R.id.cart_badge);
        assertEquals("1", cartBadge.getText().toString());
        assertEquals(View.VISIBLE, cartBadge.getVisibility());
        // The bottom bar's payment badge also reads 1.
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_payment_badge)).getText().toString());
        TextView wishBadge = action(home, R.id.wishlist).findViewById(R.id.wishlist_badge);
        // The wish-list badge starts hidden; adding the first two deal items shows it with a count
        // of 2.
        assertEquals(View.GONE, wishBadge.getVisibility());
        RecyclerView deals = home.findViewById(R.id.popular_product_recycler);
        for (int i = 0; i < 2; i++) {
            // findViewHolderForAdapterPosition only returns attached holders, so these are rows
            // the list actually laid out.
            deals.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.lin_add_wishlist).performClick();
            Host.idle(2000);
        }
        assertEquals("2", wishBadge.getText().toString());
        assertEquals(View.VISIBLE, wishBadge.getVisibility());

        // The refresh listener is read from SwipeRefreshLayout's mListener field by reflection and
        // called directly, since no swipe gesture is simulated.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(home.findViewById(R.id.sl_data))).onRefresh();
        Host.idle(2000);
        // A refresh restarts home, seen as a new MainActivity start.
        assertEquals("MainActivity", next(home));
    }

    @Test public void homeNavigation() throws Exception {
        Host.signUp();
        MainActivity home = home();
        NavigationView nav = home.findViewById(R.id.nav_view);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Menu menu = nav.getMenu();
        // items and to are parallel arrays: the drawer item at each index must be visible and
        // start the screen named at the same index; the rate item starts a view intent, compared
        // by its action.
        int[] items = {R.id.nav_cashback, R.id.nav_wallet, R.id.nav_shorlisted, R.id.nav_referral, R.id.nav_share, R.id.nav_rate};
        String[] to = {"CBWallet", "MWallet", "ShortlistedProduct", "MyReferral", "InviteEarn", Intent.ACTION_VIEW};
        for (int i = 0; i < items.length; i++) {
            assertTrue(menu.findItem(items[i]).isVisible());
            menu.performIdentifierAction(items[i], 0);
            assertEquals(to[i], next(home));
        }
        // Opened without animation so it is open at once; choosing home must then close it.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        menu.performIdentifierAction(R.id.nav_home, 0);
        assertFalse(settledOpen(drawer));
        // Sign-out asks first; the negative button cancels it, so later steps still run with the
        // session.
        menu.performIdentifierAction(R.id.nav_signout, 0);
        Host.idle(500);
        AlertDialog signOut = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(signOut.isShowing());
        signOut.getButton(BUTTON_NEGATIVE).performClick();
        Host.idle(500);

        View header = nav.getHeaderView(0);
        header.findViewById(R.id.header_card_1).performClick();
        assertEquals("UserProfile", next(home));
        header.findViewById(R.id.header_card_2).performClick();
        assertEquals("OrderHistory", next(home));

        action(home, R.id.menu_wallet).performClick();
        assertEquals("MWallet", next(home));
        action(home, R.id.wishlist).performClick();
        // With no wish-list items, the wish-list icon starts nothing and an empty-list message is
        // shown instead.
        assertNull(next(home));
        assertTrue(Host.texts(home).contains("Your wish list is empty"));
        // Before any cart line is added in this test, the cart icon starts nothing either.
        action(home, R.id.cart).performClick();
        assertNull(next(home));
        shadowOf(home).clickMenuItem(R.id.my_profile);
        assertEquals("UserProfile", next(home));

        int[] views = {R.id.lin_bttm_search, R.id.lin_bttm_category, R.id.tv_see_all_category, R.id.tv_see_all_brand};
        String[] screens = {"SearchProduct", "AllCategories", "AllCategories", "AllBrands"};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            assertEquals(screens[i], next(home));
        }
        new CartSharedPreference().addProductInCart(app, new CartItem("4", "", "Simple", "Basmati Rice", "rice.jpg",
                "Green Farm", "15", "1 kg", "1", "499", "550", ""));
        // A cart line is added and onCartRefresh called, after which the bottom cart button opens
        // the cart screen.
        home.onCartRefresh();
        home.findViewById(R.id.lin_bttm_cart).performClick();
        assertEquals("CartDetails", next(home));

        SliderLayout slider = home.findViewById(R.id.main_slider);
        slider.setCurrentPosition(0);
        slider.getCurrentSlider().getView().performClick();
        // The first slide's link opens the category products with a category id string; the second
        // opens a product page with a product id.
        Intent cat = shadowOf(home).getNextStartedActivity();
        assertEquals("1", cat.getStringExtra("category"));
        assertTrue(cat.getComponent().getClassName().endsWith(".CatProduct"));
        slider.setCurrentPosition(1);
        slider.getCurrentSlider().getView().performClick();
        Intent product = shadowOf(home).getNextStartedActivity();
        assertEquals("7", product.getStringExtra("product"));
        assertTrue(product.getComponent().getClassName().endsWith(".DisplayProduct"));
    }

    @Test public void signedOutVisitorIsSentToLogin() throws Exception {
        MainActivity home = home();
        // Without signUp the session-only drawer items are hidden and only rate stays visible;
        // each wallet, cart and wish-list entry point then starts appLogin.
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[]{R.id.nav_signout, R.id.nav_wallet, R.id.nav_share, R.id.nav_shorlisted, R.id.nav_cashback, R.id.nav_referral})
            assertFalse(menu.findItem(id).isVisible());
        assertTrue(menu.findItem(R.id.nav_rate).isVisible());
        for (int id : new int[]{R.id.menu_wallet, R.id.cart, R.id.wishlist}) {
            action(home, id).performClick();
            assertEquals("appLogin", next(home));
        }
        home.findViewById(R.id.lin_bttm_cart).performClick();
        assertEquals("appLogin", next(home));
    }

    @Test public void pincodeIsSaved() throws Exception {
        Host.signUp();
        Pincode screen = Host.open(Pincode.class, new Intent(app, Pincode.class));
        EditText field = screen.findViewById(R.id.lgn_pincode);
        // Whitespace alone counts as blank and only shows a message; nothing is sent.
        field.setText("  ");
        screen.findViewById(R.id.cnow_btn).performClick();
        Host.idle(500);
        assertTrue(Host.texts(screen).contains("Pincode field is blank"));
        // 999999 is refused: the dialog closes, no screen starts and the stored pincode keeps the
        // value from sign-up.
        field.setText("999999");
        screen.findViewById(R.id.cnow_btn).performClick();
        Host.idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("110001", app.getSharedPreferences("App_Session", 0).getString("user_Pincode", null));

        field.setText("560001");
        screen.findViewById(R.id.cnow_btn).performClick();
        Host.idle(3000);
        assertEquals("Updated successfully", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertTrue(screen.isFinishing());
        // The stored pincode is removed before home opens, so the value read afterwards must have
        // been written again by then.
        app.getSharedPreferences("App_Session", 0).edit().remove("user_Pincode").commit();
        assertTrue(Host.follow(screen) instanceof MainActivity);
        assertEquals("560001", app.getSharedPreferences("App_Session", 0).getString("user_Pincode", null));
    }

    @Test public void pincodeRequestsFailOnce() throws Exception {
        Host.signUp();
        Pincode screen = Host.open(Pincode.class, new Intent(app, Pincode.class));
        ((EditText) screen.findViewById(R.id.lgn_pincode)).setText("560001");
        // The availability lookup is refused: one request is counted, the dialog is dismissed and
        // the not-available toast is shown.
        ShopServer.answer("view_pincode", 403, null);
        screen.findViewById(R.id.cnow_btn).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_pincode"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Currently we are not available in this area. We will let you know once we are available.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // The lookup's scripted refusal is replaced with a 0 status, after which the flow reaches
        // the user update; its refusal is counted once and leaves the saved pincode unchanged.
        ShopServer.answer("view_pincode", 0, null);
        ShopServer.answer("update_user", 403, null);
        screen.findViewById(R.id.cnow_btn).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("update_user"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("110001", app.getSharedPreferences("App_Session", 0).getString("user_Pincode", null));
    }

    @Test public void failedCategoryOrBrandRequestEndsLoading() {
        // A refused category request still lets the brands load, and the main progress bar is
        // hidden.
        ShopServer.answer("view_category", 403, null);
        MainActivity home = home();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_category"));
        assertEquals(3, count(home, R.id.brand_recycler_view));
        assertEquals(View.GONE, home.findViewById(R.id.pbar_main).getVisibility());

        ShopServer.answer("view_category", 0, null);
        // A refused brand request alone also ends loading after one request.
        ShopServer.answer("view_brand", 403, null);
        home = home();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_brand"));
        assertEquals(View.GONE, home.findViewById(R.id.pbar_main).getVisibility());

        ShopServer.answer("view_brand", 403, null);
        // The all-brands screen, with brands refused, asks once and dismisses its dialog.
        Host.open(AllBrands.class, new Intent(app, AllBrands.class));
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_brand"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void backDialogExits() throws Exception {
        MainActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // With the drawer open, back only closes it and no dialog appears.
        home.onBackPressed();
        assertFalse(settledOpen(drawer));
        assertNull(ShadowDialog.getLatestDialog());

        // A second back asks to exit; the negative button closes the dialog and starts nothing.
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        Host.idle(500);
        assertFalse(dialog.isShowing());
        assertNull(next(home));

        home.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the app?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming starts an exit intent carrying FLAG_ACTIVITY_CLEAR_TASK, and the screen it
        // opens finishes itself at once.
        dialog.getButton(BUTTON_POSITIVE).performClick();
        Host.idle(500);
        Intent exit = shadowOf(home).getNextStartedActivity();
        assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        ExitActivity last = Host.open(ExitActivity.class, exit);
        assertTrue(last.isFinishing());
    }

    @Test public void pushMessageShowsNotificationThatOpensHome() throws Exception {
        Bundle data = new Bundle();
        // The bundle uses Firebase's gcm.n keys for the notification's title and body.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Weekend sale");
        data.putString("gcm.n.body", "Fruits at 20% off");
        Robolectric.setupService(NService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Weekend sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Fruits at 20% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification is posted on the PUSH channel, and its content intent opens home.
        assertEquals("PUSH", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(Host.open(MainActivity.class, open) instanceof MainActivity);

        // Adding an image to the same data posts a second notification; the test does not rely on
        // the order of the two and picks the one whose extras hold EXTRA_PICTURE.
        data.putString("gcm.n.image", "https://store.example/private_admin/upload/slider/green-tea.png");
        Robolectric.setupService(NService.class).onMessageReceived(new RemoteMessage(data));
        shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        Notification pic = shown.get(shown.get(0).extras.containsKey(Notification.EXTRA_PICTURE) ? 0 : 1);
        assertNotNull(pic.extras.getParcelable(Notification.EXTRA_PICTURE));
    }
}
