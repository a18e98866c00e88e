/*
 * Exercises order history, order details and the invoice screen against ShopServer. setUp
 * registers a customer and adds one shipping address, keeping uid and addr; order() places orders
 * for that pair. Tests reach each screen as a user would, from UserProfile to history, details and
 * invoice, and Host.follow opens each activity the previous one started. Rows are bound straight
 * through the adapters, not read from laid-out lists. ShopServer.answer makes chosen endpoints
 * fail, so the failure paths can be checked.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.talvaza.jkmart.user.history.invoice.adapter.InvoiceItemAdapter;
import com.talvaza.jkmart.user.history.order.activity.OrderDetails;
import com.talvaza.jkmart.user.history.order.activity.OrderHistory;
import com.talvaza.jkmart.user.history.order.adapter.InvOrdDetItem;
import com.talvaza.jkmart.user.history.order.adapter.OrderItem;
import com.talvaza.jkmart.user.history.track.timeline.TLStatus;
import com.talvaza.jkmart.user.profile.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-29: order history with its timeline and cancel, order details, the invoice PDF and its share. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    static final String API = "https://store.example/api/";
    /**
     * Set in setUp before every test and read by order(), so each test's orders belong to a new
     * customer.
     */
    String uid, addr;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        uid = Host.signUp();
        Host.post(API + "add_shipping.php", "customer_id", uid, "address1", "7 Lake Road", "address2", "Block C",
                "landmark", "Near Park", "city", "New Delhi", "state", "Delhi", "country", "India", "pincode", "110001",
                "contact_person", "Test User", "contact_number", "9811111111");
        // The customer is new and has one address, so the first element of view_shipping.php's
        // array is that address.
        addr = new JSONArray(Host.post(API + "view_shipping.php", "customer_id", uid)).getJSONObject(0).getString("id");
    }

    /** Places an order through place_order.php; lines are (product id, name, quantity, price) fours. */
    String order(String couponId, String total, String... l) throws Exception {
        // l holds groups of four: ("1", "Banana Robusta", "1", "40") is one line. The discount is
        // fixed at "100" when a coupon id is given and empty otherwise. The total is sent as
        // given, not computed, and the order_id field of the reply is returned.
        JSONArray items = new JSONArray();
        for (int i = 0; i < l.length; i += 4)
            items.put(new JSONObject().put("product_id", l[i]).put("product_name", l[i + 1])
                    .put("product_quantity", l[i + 2]).put("product_price", l[i + 3]));
        return new JSONObject(Host.post(API + "place_order.php", "customer_id", uid, "shipping_id", addr, "items", items.toString(),
                "coupon_id", couponId, "coupon_discount_amt", couponId.isEmpty() ? "" : "100", "total", total,
                "payment_mode", "cod")).getString("order_id");
    }

    /**
     * Opens history through the profile's orders entry, so it runs with the intent UserProfile
     * builds.
     */
    static Activity history() throws Exception {
        Activity profile = Host.open(UserProfile.class, new Intent());
        profile.findViewById(R.id.lin_user_orders).performClick();
        return Host.follow(profile);
    }

    static View row(Activity a, int listId, int i) {
        return row((RecyclerView) a.findViewById(listId), i);
    }

    /**
     * Creates and binds a new holder for position i outside layout, so any row can be read. Its
     * click listeners are bound the same way, so clicks on the returned view still reach the
     * activity.
     */
    static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Casts the latest toast's view to TextView, so it works only for toasts built with a view.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void historyShowsTimelinesAndCancelsAnOrder() throws Exception {
        // The first order totals 40 + 90 = 130. The second stays placed, while ShopServer moves
        // the first to packing.
        String packed = order("", "130", "1", "Banana Robusta", "1", "40", "2", "Red Apple", "1", "90");
        String fresh = order("", "30", "3", "Tomato Hybrid", "1", "30");
        ShopServer.setOrderStatus(packed, "packing");
        Activity history = history();
        assertEquals(2, ((RecyclerView) history.findViewById(R.id.ord_hist_r_view)).getAdapter().getItemCount());
        View first = row(history, R.id.ord_hist_r_view, 0), second = row(history, R.id.ord_hist_r_view, 1);
        // The newest order comes first; its row shows the id with "00" in front, status "Placed"
        // and total "₹ 30.0".
        assertEquals(Arrays.asList("00" + fresh, "Placed", "₹ 30.0"), Arrays.asList(text(first, R.id.prdct_order_id),
                text(first, R.id.prdct_order_status), text(first, R.id.prdct_order_totalp)));
        assertEquals("Packing", text(second, R.id.prdct_order_status));
        RecyclerView timeline = second.findViewById(R.id.rv_status);
        // The timeline always lists five steps; step 3 is "Out For Delivery" even while the order
        // is packing.
        assertEquals(5, timeline.getAdapter().getItemCount());
        assertEquals("Out For Delivery", text(row(timeline, 3), R.id.text_timeline_title));
        second.findViewById(R.id.card_1).performClick();
        // The details intent carries the OrderItem itself. Packing marks step 1 completed, step 2
        // active and step 3 inactive.
        OrderItem packedItem = (OrderItem) shadowOf(history).getNextStartedActivity().getSerializableExtra("OrderDetails");
        assertEquals(TLStatus.COMPLETED, packedItem.getmTArrayList().get(1).getmStatus());
        assertEquals(TLStatus.ACTIVE, packedItem.getmTArrayList().get(2).getmStatus());
        assertEquals(TLStatus.INACTIVE, packedItem.getmTArrayList().get(3).getmStatus());

        // Cancels the placed order. After confirming and idling, history starts itself again, so
        // follow returns a new OrderHistory.
        first.findViewById(R.id.order_cancel).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(2000);
        Activity after = Host.follow(history);
        assertTrue(after instanceof OrderHistory);
        View cancelled = row(after, R.id.ord_hist_r_view, 0);
        assertEquals("Cancel", text(cancelled, R.id.prdct_order_status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.order_cancel).getVisibility());
        // The server must also record the order as "cancel", not just the screen.
        assertEquals("cancel", new JSONArray(Host.post(API + "view_c_all_order.php", "customer_id", uid))
                .getJSONObject(0).getString("status"));
        cancelled.findViewById(R.id.card_1).performClick();
        // A cancelled order opens no details: only a toast is shown and no activity is started.
        assertEquals("This order was not confirmed, so it has no details", toast());
        assertEquals(null, shadowOf(after).getNextStartedActivity());
    }

    @Test
    public void detailsAndInvoicePdfWithCoupon() throws Exception {
        // Two at 499 plus one at 199 gives 1197; coupon "1" takes off 100, giving 1097, and the
        // details show its code SAVE10.
        String id = order("1", "1097", "4", "Basmati Rice", "2", "499", "7", "Green Tea", "1", "199");
        Activity history = history();
        row(history, R.id.ord_hist_r_view, 0).findViewById(R.id.card_1).performClick();
        Activity details = Host.follow(history);
        assertTrue(details instanceof OrderDetails);
        List<String> shown = Host.texts(details);
        assertTrue(shown.containsAll(Arrays.asList("Test User", "7 Lake Road,Block C,Near Park,", "New Delhi, Delhi - 110001",
                "Placed", "00" + id, "SAVE10", "₹ 1197.0", "₹ 100.0", "₹ 1097.0")));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.ord_hist_p_r_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, details.findViewById(R.id.ll_cashback_disc).getVisibility());

        details.findViewById(R.id.btn_print_invoice).performClick();
        Activity invoice = Host.follow(details);
        assertEquals("Invoice#" + id, ((TextView) invoice.findViewById(R.id.inv_num)).getText().toString());
        // The name changes after the invoice has opened and includes non-ASCII letters. The PDF
        // can hold it only if export reads the name at that moment and its font keeps those
        // letters.
        invoice.getSharedPreferences("App_Session", 0).edit().putString("user_Name", "Zoë Müller").commit();
        invoice.findViewById(R.id.export_pdf).performClick();
        Intent share = null;
        // Export runs off the main thread, so the test polls up to 100 times, 500 ms of app time
        // each, for the share intent.
        for (int i = 0; i < 100 && share == null; i++) { Host.idle(500); share = shadowOf(invoice).getNextStartedActivity(); }
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertEquals("Invoice saved", toast());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the file name comes from the shared URI; the file is read from JK Mart/Invoice
        // under external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "JK Mart/Invoice/" + new File(uri.getPath()).getName());
        // The export thread closes the PDF after it posts the share: wait for the whole file.
        for (int i = 0; i < 50 && !new String(java.nio.file.Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("%%EOF"); i++)
            Thread.sleep(200);
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        for (String s : new String[]{id, "Zoë Müller", "Basmati Rice", "Green Tea", "1197", "100", "1097"})
            assertTrue(s + " in invoice", text.contains(s));
    }

    @Test
    public void failedRequestsEndAndDetailsShareOneQueue() throws Exception {
        order("", "30", "3", "Tomato Hybrid", "1", "30");
        Activity history = history();
        // With order_status refused, the cancel must still end: exactly one request, and the
        // latest dialog no longer showing.
        ShopServer.answer("order_status", 403, null);
        row(history, R.id.ord_hist_r_view, 0).findViewById(R.id.order_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("order_status"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShopServer.answer("view_shipping_byid", 403, null);
        row(history, R.id.ord_hist_r_view, 0).findViewById(R.id.card_1).performClick();
        Intent open = shadowOf(history).getNextStartedActivity();
        Activity details = Host.open(OrderDetails.class, open);
        // A refused address request is made once, not retried.
        assertEquals(1, ShopServer.asked("view_shipping_byid"));
        long n = Host.volleyThreads();
        Host.open(OrderDetails.class, open);
        Host.open(OrderDetails.class, open);
        // Opening details twice more must add no Volley threads, so every details screen uses the
        // same request queue.
        assertEquals(n, Host.volleyThreads());

        details.findViewById(R.id.btn_print_invoice).performClick();
        // Set after the click but before the invoice opens, so the invoice's own order request
        // gets the 500 and shows the conn_data message.
        ShopServer.answer("view_order_orderid", 500, null);
        Host.follow(details);
        assertEquals(details.getString(R.string.conn_data), toast());
    }

    @Test
    public void invoiceLineAmountsAreRounded() throws Exception {
        // Three at 19.9 makes 59.7, but that product in binary floating point need not print as
        // "59.7"; both the invoice screen and the adapter must show it rounded.
        order("", "59.7", "1", "Banana Robusta", "3", "19.9");
        Activity history = history();
        row(history, R.id.ord_hist_r_view, 0).findViewById(R.id.card_1).performClick();
        Activity details = Host.follow(history);
        details.findViewById(R.id.btn_print_invoice).performClick();
        Activity invoice = Host.follow(details);
        assertEquals("59.7", text(row(invoice, R.id.recycler_view, 0), R.id.product_line_4));

        // Builds the item by hand to check InvoiceItemAdapter on its own, apart from the server's
        // data.
        InvOrdDetItem item = new InvOrdDetItem();
        item.setInvOrdDetPrdName("Banana Robusta");
        item.setInvOrdDetPrdQty("3");
        item.setInvOrdDetPrdPrice("19.9");
        RecyclerView list = new RecyclerView(invoice);
        list.setLayoutManager(new LinearLayoutManager(invoice));
        list.setAdapter(new InvoiceItemAdapter(invoice, Collections.singletonList(item)));
        assertEquals("59.7", text(row(list, 0), R.id.inv_item_price_total));
    }
}
