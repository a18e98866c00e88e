/*
 * Robolectric tests of the app's wish list against the in-process shop server, each starting from
 * a freshly signed-up user. The tests drive three ways into the list: the swipe stack opened from
 * the navigation drawer, the add and remove buttons on home-screen product cards, and the
 * wish-list screen opened from the options menu. After each action they check the app's stored
 * wish-list count, toasts, started activities or the server's own view_shortlist reply. count()
 * and toast() are static so other tests can read the same state.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.user.wishlist.activity.UserWishList;
import com.talvaza.jkmart.window.appLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 19, 20: the shortlist card stack, the wish-list buttons on product cards, the wish-list screen. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {
    /**
     * Customer id from Host.signUp(); it is sent as customer_id when a test calls the server
     * directly.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        user = Host.signUp();
    }

    /**
     * Gives "" until the app has stored a count. The app stores the count as a string, so the
     * tests compare against "1" and "2", not numbers.
     */
    static String count() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WishListPreference", 0).getString("wishListCounct", "");
    }

    /**
     * Assumes a toast has been shown and that its view is a TextView; otherwise this call fails
     * instead of returning text.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void shortlistStackLeftShortlistsRightSkips() throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_shorlisted, 0);
        Activity stack = Host.follow(home);
        stack.findViewById(R.id.buttonSwipeLeft).performClick();
        // Idles so the request started by the click can finish before the stored count is read.
        Host.idle(1500);
        assertEquals("1", count());
        // A right swipe only skips the card, so the count stays at 1.
        stack.findViewById(R.id.buttonSwipeRight).performClick();
        Host.idle(1500);
        assertEquals("1", count());
        stack.findViewById(R.id.buttonAdd).performClick();
        Host.idle(1500);
        assertEquals("2", count());
        // Checks the server side: the two shortlisted products are present and the skipped one is
        // absent.
        String list = Host.post("https://store.example/api/view_shortlist.php?customer_id=" + user);
        assertTrue(list.contains("Banana Robusta") && list.contains("Tomato Hybrid") && !list.contains("Red Apple"));
        // Clearing App_Session logs the app out. A fresh instance of the same activity then sends
        // a left swipe to appLogin and names the screen it came from.
        RuntimeEnvironment.getApplication().getSharedPreferences("App_Session", 0).edit().clear().commit();
        Activity guest = Host.open(stack.getClass(), new Intent());
        guest.findViewById(R.id.buttonSwipeLeft).performClick();
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(appLogin.class.getName(), login.getComponent().getClassName());
        assertEquals("ShortlistedProduct", login.getStringExtra("ActivityName"));
    }

    @Test
    public void cardWishListAddAndRemove() throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        // Finds the card titled "Banana Robusta" in the popular-products list.
        View banana = ProductTest.card(home, R.id.popular_product_recycler, "Banana Robusta");
        assertEquals(View.VISIBLE, banana.findViewById(R.id.lin_add_wishlist).getVisibility());
        banana.findViewById(R.id.lin_add_wishlist).performClick();
        Host.idle(1500);
        assertEquals("Added to your wish list", toast());
        ProductTest.card(home, R.id.popular_product_recycler, "Basmati Rice").findViewById(R.id.lin_add_wishlist).performClick();
        Host.idle(1500);
        assertEquals("2", count());
        // The card is looked up again because the list may have rebound its views after the
        // earlier clicks.
        banana = ProductTest.card(home, R.id.popular_product_recycler, "Banana Robusta");
        assertEquals(View.VISIBLE, banana.findViewById(R.id.lin_remove_wishlist).getVisibility());
        banana.findViewById(R.id.lin_remove_wishlist).performClick();
        Host.idle(1500);
        // This text differs from the server's "Removed from your wish list" reply, so the toast
        // wording comes from the app.
        assertEquals("Item Removed From Wishlist", toast());
        assertEquals("1", count());
        assertEquals(View.VISIBLE, ProductTest.card(home, R.id.popular_product_recycler, "Banana Robusta")
                .findViewById(R.id.lin_add_wishlist).getVisibility());
    }

    @Test
    public void wishListScreenOpensAndRemoves() throws Exception {
        // Seeds products 7 and 8 on the server directly, so the wish-list screen has two rows when
        // it opens.
        for (String p : new String[]{"7", "8"})
            Host.post("https://store.example/api/add_shortlist.php", "customer_id", user, "product_id", p);
        Activity home = Host.open(MainActivity.class, new Intent());
        shadowOf(home).clickMenuItem(R.id.wishlist);
        Activity list = Host.follow(home);
        RecyclerView rows = list.findViewById(R.id.wishlist_r_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(Host.texts(list).containsAll(java.util.Arrays.asList("Green Tea", "Orange Juice")));
        // Records the thread count so the test can check that two refreshes leave no extra Volley
        // threads running.
        long n = Host.volleyThreads();
        ((UserWishList) list).onWishListRefresh();
        ((UserWishList) list).onCartRefresh();
        Host.idle(1500);
        assertEquals(n, Host.volleyThreads());
        // Row 0 is product 7 (Green Tea) because the server lists wish-list entries in the order
        // they were added.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lin_product_detail).performClick();
        Activity page = Host.follow(list);
        assertTrue(page instanceof DisplayProduct);
        assertEquals("Green Tea (100 g)", ((TextView) page.findViewById(R.id.product_name)).getText().toString());
        // rows still belongs to the wish-list screen; the product page only opened on top of it.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_product).performClick();
        Host.idle(2000);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("1", count());
        // Removing the last row makes the screen start MainActivity.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove_product).performClick();
        Host.idle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wishListRowWithBlankPriceShows() throws Exception {
        Host.post("https://store.example/api/add_shortlist.php", "customer_id", user, "product_id", "7");
        String list = Host.post("https://store.example/api/view_shortlist.php?customer_id=" + user);
        // Blanks the first "199" price. The optional space in the pattern matches either JSON
        // spacing. ShopServer.answer keeps serving this body for every view_shortlist request
        // until it is cleared.
        ShopServer.answer("view_shortlist", 200, list.replaceFirst("\"price\": ?\"199\"", "\"price\":\" \""));
        Activity screen = Host.open(UserWishList.class, new Intent());
        // A row with a blank price must still be listed and show its title.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.wishlist_r_view)).getAdapter().getItemCount());
        assertTrue(Host.texts(screen).contains("Green Tea"));
    }
}
