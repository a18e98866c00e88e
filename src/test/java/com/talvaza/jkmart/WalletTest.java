/*
 * Checks the money wallet and cashback wallet screens under Robolectric. Balances and transactions
 * are seeded through ShopServer.credit for the id returned by sign-up. The static helpers reach a
 * screen through the navigation drawer, bind one list row into a fresh holder, read its texts,
 * count items and scroll a history list to its end to pull the next page. In these tests lists run
 * newest first and a page holds 10 entries. The last two tests check that refused or malformed
 * balance replies cause one request only and leave no dialog showing.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.cashback.CBHistory;
import com.talvaza.jkmart.cashback.CBWallet;
import com.talvaza.jkmart.wallet.activity.MWallet;
import com.talvaza.jkmart.wallet.activity.WHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 34, 35, 36: the wallet with add money and detail sheet, its paged history, the cashback wallet and its history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * This is the customer id from sign-up, and every credit in a test is booked against it.
     */
    String id;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        id = Host.signUp();
    }

    static Activity fromDrawer(int item) throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Host.follow(home);
    }

    static View row(Activity a, int listId, int i) {
        RecyclerView list = a.findViewById(listId);
        // Binding position i into a new holder of view type 0 reads rows beyond the screen; i must
        // be below the item count.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, i);
        return h.itemView;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int listId) {
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Scrolls the list to its end and waits for the next page (3 s placeholder, then the request). */
    static void scrollToEnd(Activity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // Jumps to index count - 1, the last loaded row, then idles 5 s to cover the delay and the
        // page request.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idle(5000);
    }

    @Test
    public void walletShowsBalanceListAddsMoneyAndOpensDetail() throws Exception {
        // Two wallet credits give 250 + 100 = ₹350.0, and the 40 cashback credit must not count.
        // Newest first means row 0 is the 100 credit and row 1 shows the first credit's
        // transaction id.
        String first = ShopServer.credit(id, "wallet", "250");
        ShopServer.credit(id, "wallet", "100");
        ShopServer.credit(id, "cbwallet", "40");
        Activity wallet = fromDrawer(R.id.nav_wallet);
        assertTrue(wallet instanceof MWallet);
        assertEquals("₹350.0", text(wallet.getWindow().getDecorView(), R.id.wal_avl_price));
        assertEquals(2, count(wallet, R.id.wall_recent_rv));
        assertEquals("+ ₹100.0", text(row(wallet, R.id.wall_recent_rv, 0), R.id.w_t_amt));
        assertEquals("Transaction ID: " + first, text(row(wallet, R.id.wall_recent_rv, 1), R.id.w_t_cnt));
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.lin_wall_history).getVisibility());
        // With only two entries, the view-all link stays hidden.
        assertEquals(View.GONE, wallet.findViewById(R.id.view_all).getVisibility());

        wallet.findViewById(R.id.card_add_money).performClick();
        Host.idle(300);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("Available balance : ₹350.0", text(sheet, R.id.wal_avl_price));
        // An empty amount keeps the sheet open with an inline prompt; the two preset buttons
        // together then fill in 150.0.
        sheet.findViewById(R.id.btn_add_money).performClick();
        Host.idle(500);
        assertTrue(popup.isShowing());
        assertTrue(Host.texts(sheet.getRootView()).contains("Please enter an amount"));
        sheet.findViewById(R.id.p_rb_button_1).performClick();
        sheet.findViewById(R.id.p_rb_button_2).performClick();
        assertEquals("150.0", ((EditText) sheet.findViewById(R.id.ed_amt)).getText().toString());
        sheet.findViewById(R.id.btn_add_money).performClick();
        Host.idle(1500);
        // The sheet closes after the add, but the reopened wallet still shows ₹350.0. The new
        // +₹150.0 entry, now row 0 of 3, is marked Failure.
        assertFalse(popup.isShowing());

        wallet = Host.open(MWallet.class, new Intent());
        assertEquals("₹350.0", text(wallet.getWindow().getDecorView(), R.id.wal_avl_price));
        assertEquals(3, count(wallet, R.id.wall_recent_rv));
        View added = row(wallet, R.id.wall_recent_rv, 0);
        assertEquals("Added to", text(added, R.id.w_title));
        assertEquals("+ ₹150.0", text(added, R.id.w_t_amt));
        assertEquals("Failure", text(added, R.id.w_t_status));
        // Tapping that row opens a detail dialog titled Money Added, showing 150 without decimals
        // and the error icon.
        added.findViewById(R.id.cv_main).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertEquals("Money Added", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("150", ((TextView) detail.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_error).getVisibility());

        // A recycled row shows only its own transaction's status and colour.
        RecyclerView list = wallet.findViewById(R.id.wall_recent_rv);
        // One holder is bound to rows 1, 0 and then 1 again. The failed row must get black amount
        // text, and the plain credit must hide its status, so nothing carries over between binds.
        RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(h, 1);
        list.getAdapter().bindViewHolder(h, 0);
        assertEquals(wallet.getColor(R.color.black), ((TextView) h.itemView.findViewById(R.id.w_t_amt)).getCurrentTextColor());
        list.getAdapter().bindViewHolder(h, 1);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.w_t_status).getVisibility());
    }

    @Test
    public void walletHistoryLoadsPageByPage() throws Exception {
        // Credits 1 to 13 sum to ₹91.0. The wallet shows the first 10, with the newest, +₹13.0, on
        // top.
        for (int i = 1; i <= 13; i++) ShopServer.credit(id, "wallet", String.valueOf(i));
        Activity home = Host.open(MainActivity.class, new Intent());
        // This time the wallet is reached through the options menu item rather than the drawer.
        shadowOf(home).clickMenuItem(R.id.menu_wallet);
        Activity wallet = Host.follow(home);
        assertEquals(10, count(wallet, R.id.wall_recent_rv));
        wallet.findViewById(R.id.view_all).performClick();
        Activity history = Host.follow(wallet);
        assertTrue(history instanceof WHistory);
        assertEquals("₹91.0", text(history.getWindow().getDecorView(), R.id.wal_avl_price));
        assertEquals(10, count(history, R.id.t_rec_view));
        assertEquals("+ ₹13.0", text(row(history, R.id.t_rec_view, 0), R.id.w_t_amt));
        // Scrolling to the end loads the remaining 3 entries, ending with +₹1.0 at index 12.
        scrollToEnd(history, R.id.t_rec_view);
        assertEquals(13, count(history, R.id.t_rec_view));
        assertEquals("+ ₹1.0", text(row(history, R.id.t_rec_view, 12), R.id.w_t_amt));
        // Earlier starts are cleared first, so back is shown to finish the history without
        // starting any screen.
        shadowOf(history).clearNextStartedActivities();
        history.onBackPressed();
        assertTrue(history.isFinishing());
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void cashbackWalletAndHistoryShowCashbackOnly() throws Exception {
        // The ₹500 wallet credit must be left out. Cashback credits of 5, 10 and so on up to 60
        // sum to 5 × 78 = ₹390.0, with +₹60.0 first. The second page adds 2 entries, the last
        // being +₹5.0.
        ShopServer.credit(id, "wallet", "500");
        for (int i = 1; i <= 12; i++) ShopServer.credit(id, "cbwallet", String.valueOf(i * 5));
        Activity cb = fromDrawer(R.id.nav_cashback);
        assertTrue(cb instanceof CBWallet);
        assertEquals("₹390.0", text(cb.getWindow().getDecorView(), R.id.wal_avl_price));
        assertEquals(10, count(cb, R.id.wall_recent_rv));
        assertEquals("+ ₹60.0", text(row(cb, R.id.wall_recent_rv, 0), R.id.w_t_amt));
        cb.findViewById(R.id.view_all).performClick();
        Activity history = Host.follow(cb);
        assertTrue(history instanceof CBHistory);
        assertEquals("₹390.0", text(history.getWindow().getDecorView(), R.id.wal_avl_price));
        assertEquals(10, count(history, R.id.t_rec_view));
        scrollToEnd(history, R.id.t_rec_view);
        assertEquals(12, count(history, R.id.t_rec_view));
        assertEquals("+ ₹5.0", text(row(history, R.id.t_rec_view, 11), R.id.w_t_amt));
        shadowOf(history).clearNextStartedActivities();
        history.onBackPressed();
        assertTrue(history.isFinishing());
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void refusedBalanceRequestIsNotResentForever() throws Exception {
        ShopServer.answer("check_avail_amount", 403, null);
        fromDrawer(R.id.nav_cashback);
        Host.idle(2000);
        // The first refusal comes from the cashback screen opened through the drawer, and only one
        // request may be sent.
        assertEquals(1, ShopServer.asked("check_avail_amount"));
        // The wallet and both histories give up too, and the histories' dialogs close; so do the histories' first pages.
        for (Class<? extends Activity> screen : Arrays.asList(MWallet.class, WHistory.class, CBHistory.class)) {
            // Each pass re-arms the 403 before opening the next screen and expects exactly one
            // request from it.
            ShopServer.answer("check_avail_amount", 403, null);
            Host.open(screen, new Intent());
            Host.idle(2000);
            assertEquals(1, ShopServer.asked("check_avail_amount"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // Status 0 lets the balance through again, so the checks that follow single out the
        // history list endpoints.
        ShopServer.answer("check_avail_amount", 0, null);
        ShopServer.answer("manage_wallet", 403, null);
        Host.open(WHistory.class, new Intent());
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("manage_wallet"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShopServer.answer("manage_cbwallet", 403, null);
        Host.open(CBHistory.class, new Intent());
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("manage_cbwallet"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badBalanceReplyNeitherCrashesNorBlocks() throws Exception {
        // An empty avail_amount string, and then replies that are not JSON or lack the field, must
        // leave no dialog showing. No idle runs, so each check follows Host.open directly.
        ShopServer.answer("check_avail_amount", 200, "{\"avail_amount\":\"\"}");
        for (Class<? extends Activity> screen : Arrays.asList(MWallet.class, CBWallet.class, WHistory.class, CBHistory.class)) {
            Host.open(screen, new Intent());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        for (String reply : Arrays.asList("not json", "{}")) {
            ShopServer.answer("check_avail_amount", 200, reply);
            for (Class<? extends Activity> screen : Arrays.asList(WHistory.class, CBHistory.class)) {
                Host.open(screen, new Intent());
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }
}
