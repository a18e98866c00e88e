/*
 * Robolectric tests for buying. They cover adding products from lists and product pages, the
 * cart's totals, coupons, the address popup and placing an order. Each result is checked on screen
 * and in the cart list that CartSharedPreference stores. setUp signs up a fresh account, and its
 * id uid is used to seed addresses and wallet credit on the server. Most cart edits finish the
 * cart screen and start a new one, so tests keep replacing their cart reference with the activity
 * followed after each edit.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.cashback.CBWallet;
import com.talvaza.jkmart.coupon.CouponActivity;
import com.talvaza.jkmart.productcart.activity.OrderPlaced;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 21, 23, 24, 25, 26: cart adds, the cart, coupons, the delivery address, placing the order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Id of the account signed up for this test.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        uid = Host.signUp();
    }

    /** The bound row of a list whose TextView textId shows text. */
    static View row(View list, int textId, String text) {
        // Creates and binds a fresh holder for each position instead of reading the RecyclerView's
        // children, so rows that are off screen are found too. Clicks on the returned view run the
        // listeners that binding set. Matching is by prefix and the first match wins, so "Green"
        // would match "Green Tea".
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            if (((TextView) h.itemView.findViewById(textId)).getText().toString().startsWith(text)) return h.itemView;
        }
        throw new AssertionError(text + " not listed");
    }

    /** The view of that id in the popup window shown last. */
    static View popup(int id) {
        // Searches the windows newest first, so the most recent popup wins. It returns null when
        // no window holds the id, which tests use to check that a popup closed.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = views.size() - 1; i >= 0; i--) if (views.get(i).findViewById(id) != null) return views.get(i).findViewById(id);
        return null;
    }

    static void tap(View v, int id, int times) {
        // Each tap idles 1.5 s for the work it sets off; a times value of 2 means two separate
        // taps.
        for (int i = 0; i < times; i++) { v.findViewById(id).performClick(); Host.idle(1500); }
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Lists each item as name, x, quantity and attribute id. Products without an attribute leave
     * the id empty, as in "Banana Robusta x1 ", while a product with one reads "Red Apple x1 201".
     * A null list counts as an empty cart.
     */
    static List<String> cart() {
        List<String> out = new ArrayList<>();
        List<CartItem> items = new CartSharedPreference().loadCartProduct(RuntimeEnvironment.getApplication());
        if (items != null) for (CartItem c : items) out.add(c.getCartPrdName() + " x" + c.getCartPrdQuan() + " " + c.getCartPrdAttrId());
        return out;
    }

    /** Adds the named products from home's deals row and opens the cart from the bottom bar. */
    static Activity openCart(String... names) throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        // One tap on a deal card's increase button adds one of that product.
        for (String n : names) tap(row(home.findViewById(R.id.popular_product_recycler), R.id.product_name, n), R.id.tsone_increase_quantity, 1);
        home.findViewById(R.id.lin_bttm_cart).performClick();
        return Host.follow(home);
    }

    static Activity cartLine(Activity cart, String name, int button) throws Exception {
        row(cart.findViewById(R.id.cart_recycler_view), R.id.cart_item_name, name).findViewById(button).performClick();
        // A line button finishes the cart, and the returned activity is the cart restarted with
        // new totals.
        assertTrue(cart.isFinishing());
        return Host.follow(cart);
    }

    @Test
    public void cardsListAndProductPageAddThroughTheGate() throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        View banana = row(home.findViewById(R.id.popular_product_recycler), R.id.product_name, "Banana Robusta");
        // Two increases and one decrease leave a quantity of 1.
        tap(banana, R.id.tsone_increase_quantity, 2);
        assertEquals("2", text(banana, R.id.tsone_display_quantity));
        tap(banana, R.id.tsone_decrease_quantity, 1);
        assertEquals("1", text(banana, R.id.tsone_display_quantity));
        // Increase on a recommended card opens the product page instead of adding. The page's own
        // button then adds the product with attribute 201.
        row(home.findViewById(R.id.recomemded_recycler_view), R.id.product_name, "Red Apple")
                .findViewById(R.id.tsone_increase_quantity).performClick();
        Activity page = Host.follow(home);
        tap(page.getWindow().getDecorView(), R.id.tsone_increase_quantity, 1);
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.tsone_display_quantity));
        // Category, then subcategory, then View All leads to the product list.
        row(home.findViewById(R.id.category_recycler_view), R.id.title, "Grocery & Staples").findViewById(R.id.title).performClick();
        Activity sub = Host.follow(home);
        row(sub.findViewById(R.id.category_recycler_view), R.id.title, "View All").findViewById(R.id.title).performClick();
        Activity list = Host.follow(sub);
        View rice = row(list.findViewById(R.id.cat_product_recycler_view), R.id.product_name, "Basmati Rice");
        tap(rice, R.id.tsone_increase_quantity, 2);
        assertEquals("2", text(rice, R.id.tsone_display_quantity));
        View dal = row(list.findViewById(R.id.cat_product_recycler_view), R.id.product_name, "Toor Dal");
        // Toor Dal is out of stock, so the toast shows, the button stays on ADD and the cart does
        // not change.
        tap(dal, R.id.tsone_increase_quantity, 1);
        assertEquals("No Stock Available, Please wait for the next stock.", toast());
        assertEquals("ADD", text(dal, R.id.tsone_display_quantity));
        // Items appear in the order they were added.
        assertEquals("[Banana Robusta x1 , Red Apple x1 201, Basmati Rice x2 ]", cart().toString());
        assertEquals("Daily Harvest", new CartSharedPreference().loadCartProduct(RuntimeEnvironment.getApplication()).get(0).getCartPrdBName());
    }

    @Test
    public void cartLinesTotalsAndCoupons() throws Exception {
        Activity cart = openCart("Banana Robusta", "Green Tea", "Basmati Rice");
        // The total is price minus saving: 950 − 212 = 738.
        assertEquals("3 items", ProductTest.text(cart, R.id.cart_items));
        assertEquals("₹ 950.0", ProductTest.text(cart, R.id.cart_price));
        assertEquals("₹ 212.0", ProductTest.text(cart, R.id.cart_saving));
        assertEquals("₹ 738.0", ProductTest.text(cart, R.id.cart_total));
        cart = cartLine(cart, "Green Tea", R.id.cart_item_quan_plus);
        assertEquals("4 items", ProductTest.text(cart, R.id.cart_items));
        // One more Green Tea raises the total from 738 to 937, so one costs 199.
        assertEquals("₹ 937.0", ProductTest.text(cart, R.id.cart_total));
        cart = cartLine(cart, "Basmati Rice", R.id.cart_item_remove);
        cart = cartLine(cart, "Green Tea", R.id.cart_item_quan_minus);
        assertEquals("[Banana Robusta x1 , Green Tea x1 ]", cart().toString());
        // Banana plus one Green Tea: 239 − 199 = 40 for the banana, which also means Basmati Rice
        // was 738 − 199 − 40 = 499.
        assertEquals("₹ 239.0", ProductTest.text(cart, R.id.cart_total));
        assertEquals(View.GONE, cart.findViewById(R.id.lin_coupon).getVisibility());

        cart.findViewById(R.id.btn_coupon).performClick();
        // The test opens the coupon screen from the intent the cart sent and later passes its
        // result intent back with receiveResult.
        Intent request = shadowOf(cart).peekNextStartedActivityForResult().intent;
        Activity coupons = Host.open(CouponActivity.class, request);
        RecyclerView list = coupons.findViewById(R.id.rv_coupans);
        // OLD20 is labelled Expired, FLAT50 is refused with a toast while the screen stays open,
        // and SAVE10 is applied with RESULT_OK.
        assertEquals("Expired", text(row(list, R.id.tv_code, "OLD20"), R.id.tv_apply));
        row(list, R.id.tv_code, "FLAT50").findViewById(R.id.tv_apply).performClick();
        assertEquals("Sorry! Coupon Not Applicable, Try Another", ShadowToast.getTextOfLatestToast());
        assertFalse(coupons.isFinishing());
        row(list, R.id.tv_code, "SAVE10").findViewById(R.id.tv_apply).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        shadowOf(cart).receiveResult(request, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lin_coupon).getVisibility());
        assertEquals("- ₹ 23", ProductTest.text(cart, R.id.cart_coupon_discount));
        // The discount of 23 on 239 leaves 216.
        assertEquals("₹ 216.0", ProductTest.text(cart, R.id.cart_total));
        cart = cartLine(cart, "Banana Robusta", R.id.cart_item_quan_plus);
        // Changing a quantity drops the coupon, and the total becomes 239 + 40 = 279.
        assertEquals(View.GONE, cart.findViewById(R.id.lin_coupon).getVisibility());
        assertEquals("₹ 279.0", ProductTest.text(cart, R.id.cart_total));

        // With this answer the coupon list holds one flat coupon worth 12.5.
        ShopServer.answer("manage_coupon", 200, "[{\"error\":\"false\",\"id\":\"4\",\"name\":\"Flat 12.50\",\"code\":\"FLAT12\","
                + "\"description\":\"<p>Rs. 12.50 off.</p>\",\"type\":\"flat\",\"value\":\"12.5\",\"max_user\":\"100\","
                + "\"start_date\":\"2024-01-01\",\"expiry_date\":\"2099-12-31\",\"force_close\":\"0\",\"upto\":\"\","
                + "\"get_upto\":\"\",\"applied\":\"0\",\"already\":\"0\"}]");
        cart.findViewById(R.id.btn_coupon).performClick();
        request = shadowOf(cart).peekNextStartedActivityForResult().intent;
        coupons = Host.open(CouponActivity.class, request);
        row(coupons.findViewById(R.id.rv_coupans), R.id.tv_code, "FLAT12").findViewById(R.id.tv_apply).performClick();
        assertTrue(coupons.isFinishing());
        shadowOf(cart).receiveResult(request, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("- ₹ 12", ProductTest.text(cart, R.id.cart_coupon_discount));
        // The flat 12.5 is shown and taken off as 12, so 279 − 12 = 267.
        assertEquals("₹ 267.0", ProductTest.text(cart, R.id.cart_total));
    }

    @Test
    public void addressRefusedThenAddChooseEditDelete() throws Exception {
        // Seeds one saved address for this customer on the server.
        Host.post("https://store.example/api/add_shipping.php", "customer_id", uid, "address1", "1 First Lane", "address2", "Block A",
                "landmark", "Near Park", "city", "New Delhi", "state", "Delhi", "pincode", "110001", "country", "India",
                "contact_person", "Test User", "contact_number", "9000000001");
        Activity cart = openCart("Banana Robusta");
        assertEquals("No delivery address chosen", ProductTest.text(cart, R.id.cart_address));
        // Without a chosen address the order is refused with a toast, and the cart stays as it
        // was.
        cart.findViewById(R.id.btn_place_order).performClick();
        Host.idle(2000);
        assertEquals("Please select a delivery address", toast());
        assertEquals(1, cart().size());
        assertFalse(cart.isFinishing());

        cart.findViewById(R.id.btn_address).performClick();
        Host.idle(2000);
        assertEquals(1, ((RecyclerView) popup(R.id.addr_list_recycler_view)).getAdapter().getItemCount());
        popup(R.id.new_address).performClick();
        Host.idle(300);
        popup(R.id.submit).performClick();
        assertEquals("Please enter address line 1", toast());
        ((EditText) popup(R.id.et_line_1)).setText("9 Lake View");
        ((EditText) popup(R.id.et_line_2)).setText("Floor 2");
        ((EditText) popup(R.id.et_locality)).setText("Near Lake");
        ((EditText) popup(R.id.et_name)).setText("Test User");
        ((EditText) popup(R.id.et_comm_num)).setText("9000000002");
        EditText pin = (EditText) popup(R.id.et_pincode);
        pin.setText("999999");
        // The test lets 1.3 s of real time pass and then idles the app before reading the pincode
        // result.
        Thread.sleep(1300);
        Host.idle(3000);
        assertTrue(toast().startsWith("Currently we are not available"));
        pin.setText("560001");
        Thread.sleep(1300);
        Host.idle(3000);
        // A known pincode fills in city and state, while 999999 gave the not-available toast.
        assertEquals("Bengaluru", ((EditText) popup(R.id.et_city)).getText().toString());
        assertEquals("Karnataka", ((EditText) popup(R.id.et_state)).getText().toString());
        popup(R.id.submit).performClick();
        Host.idle(2000);
        RecyclerView addrs = (RecyclerView) popup(R.id.addr_list_recycler_view);
        assertEquals(2, addrs.getAdapter().getItemCount());
        row(addrs, R.id.tvAddressline1, "9 Lake View").findViewById(R.id.rbaddress).performClick();
        Host.idle(300);
        // Choosing an address shows it as contact name and number on one line, then the address
        // lines, then city and state, then the pincode, and closes the popup.
        assertEquals("Test User , 9000000002\n9 Lake View\nFloor 2\nNear Lake\nBengaluru, Karnataka\n560001",
                ProductTest.text(cart, R.id.cart_address));
        assertNull(popup(R.id.addr_list_recycler_view));

        cart.findViewById(R.id.btn_address).performClick();
        Host.idle(2000);
        row(popup(R.id.addr_list_recycler_view), R.id.tvAddressline1, "9 Lake View").findViewById(R.id.btnEditaddress).performClick();
        Host.idle(300);
        ((EditText) popup(R.id.et_line_1)).setText("10 Lake View");
        popup(R.id.submit).performClick();
        Host.idle(2000);
        // Saving an edit restarts the cart with no address chosen, with the address popup open on
        // the new screen.
        Activity again = Host.follow(cart);
        assertTrue(cart.isFinishing());
        assertEquals("No delivery address chosen", ProductTest.text(again, R.id.cart_address));
        addrs = (RecyclerView) popup(R.id.addr_list_recycler_view);
        row(addrs, R.id.tvAddressline1, "10 Lake View").findViewById(R.id.btnDeleteaddress).performClick();
        Host.idle(2000);
        // Deleting an address restarts the cart again, leaving only the seeded address.
        Activity last = Host.follow(again);
        assertEquals(1, ((RecyclerView) popup(R.id.addr_list_recycler_view)).getAdapter().getItemCount());
        assertTrue(Host.texts(last).contains("No delivery address chosen"));
    }

    /** Gives the customer an address, chooses it from the cart's address list and places the order. */
    Activity placeOrder(Activity cart) throws Exception {
        Host.post("https://store.example/api/add_shipping.php", "customer_id", uid, "address1", "1 First Lane", "address2", "Block A",
                "landmark", "Near Park", "city", "New Delhi", "state", "Delhi", "pincode", "110001", "country", "India",
                "contact_person", "Test User", "contact_number", "9000000001");
        cart.findViewById(R.id.btn_address).performClick();
        Host.idle(2000);
        // The seeded address is chosen from the popup, and placing the order then starts
        // OrderPlaced.
        row(popup(R.id.addr_list_recycler_view), R.id.tvAddressline1, "1 First Lane").findViewById(R.id.rbaddress).performClick();
        cart.findViewById(R.id.btn_place_order).performClick();
        Host.idle(2000);
        return Host.follow(cart);
    }

    @Test
    public void placeOrderShowsPlacedInHistoryAndGatesTheDeal() throws Exception {
        ShopServer.credit(uid, "cbwallet", "50");
        Activity cart = openCart("Sugar Deal", "Green Tea");
        // With 50 in the wallet the cashback line stays hidden for this cart, and the order later
        // records a cbwallet_loss of 0.
        assertEquals(View.GONE, cart.findViewById(R.id.lin_cashback).getVisibility());
        Activity placed = placeOrder(cart);
        assertTrue(placed instanceof OrderPlaced);
        assertTrue(cart().isEmpty());
        String status = ProductTest.text(placed, R.id.order_success_details);
        assertTrue(status, status.matches("Order #\\d+ has been placed successfully\\."));
        // Splitting "Order #57 has been placed successfully." on # and spaces gives "Order", "",
        // "57", …, so index 2 is the number.
        String orderId = status.split("[# ]")[2];
        assertEquals(View.VISIBLE, placed.findViewById(R.id.lin_5).getVisibility());
        placed.findViewById(R.id.call_customer_care).performClick();
        assertEquals("tel:9800000000", shadowOf(placed).getNextStartedActivity().getDataString());
        placed.findViewById(R.id.email_support_team).performClick();
        Intent mail = shadowOf(placed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@store.example", mail.getData().getSchemeSpecificPart());

        Activity home = Host.open(MainActivity.class, new Intent());
        home.findViewById(R.id.header_card_2).performClick();
        Activity history = Host.follow(home);
        // The history row's order id text starts with 00 followed by the order number.
        View order = row(history.findViewById(R.id.ord_hist_r_view), R.id.prdct_order_id, "00" + orderId);
        assertEquals("₹ 208.0", text(order, R.id.prdct_order_totalp));
        assertEquals("Placed", text(order, R.id.prdct_order_status));
        assertEquals("0", new JSONArray(Host.post("https://store.example/api/view_c_all_order.php", "customer_id", uid))
                .getJSONObject(0).getString("cbwallet_loss"));
        View deal = row(home.findViewById(R.id.popular_product_recycler), R.id.product_name, "Sugar Deal");
        // A second order of the same deal is refused with a toast, and the cart stays empty.
        tap(deal, R.id.tsone_increase_quantity, 1);
        assertEquals("This offer is limited to one order per customer", toast());
        assertEquals("ADD", text(deal, R.id.tsone_display_quantity));
        assertTrue(cart().isEmpty());

        // A 500 answer for the last order makes OrderPlaced show the connection toast.
        ShopServer.answer("view_last_order", 500, null);
        Host.open(OrderPlaced.class, new Intent());
        assertEquals("Could not reach the server. Please check your internet connection.", toast());
    }

    @Test
    public void cashbackOverTheMinimumPaysItsShareOfTheOrder() throws Exception {
        ShopServer.credit(uid, "cbwallet", "100");
        Activity cart = openCart("Banana Robusta", "Green Tea", "Basmati Rice");
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lin_cashback).getVisibility());
        assertEquals("- ₹ 36.9", ProductTest.text(cart, R.id.cart_cashback_discount));
        // With 100 in the wallet, 36.9 comes off 738, giving 701.1.
        assertEquals("₹ 701.1", ProductTest.text(cart, R.id.cart_total));
        assertTrue(placeOrder(cart) instanceof OrderPlaced);
        // After the order the wallet holds 100 − 36.9 = 63.1.
        assertEquals("₹63.1", ProductTest.text(Host.open(CBWallet.class, new Intent()), R.id.wal_avl_price));
        Activity history = OrdersTest.history();
        OrdersTest.row(history, R.id.ord_hist_r_view, 0).findViewById(R.id.card_1).performClick();
        Activity details = Host.follow(history);
        // The order details repeat the cart's cashback and payable figures.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_cashback_disc).getVisibility());
        assertEquals("₹ 36.9", ProductTest.text(details, R.id.cashback_discount));
        assertEquals("₹ 701.1", ProductTest.text(details, R.id.order_item_total_payable));
    }
}
