/*
 * Drives the product screens end to end under Robolectric against the ShopServer test backend,
 * starting from Host.boot and Host.signUp before every test. Home rows, product pages, review
 * screens and share intents are all exercised through real clicks and idling. The static helpers
 * find a card by product name, open its page, and read or tap views. CatalogueTest's row lookup is
 * reused for category lists. Canned replies set with ShopServer.answer shape what an endpoint
 * returns, so each one is installed before the screen that requests it.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;
import com.talvaza.jkmart.product.review.activity.AllReviews;
import com.talvaza.jkmart.product.shortlist.activity.ShortlistedProduct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 15, 16, 22: the product page, its reviews, and sharing a product from its card. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    /**
     * Boot has to precede sign-up, so every test starts signed in before any screen is opened.
     */
    @Before
    public void setUp() throws Exception {
        Host.boot();
        Host.signUp();
    }

    /** Home's row (deals or recommended) holding the product of that name. */
    static View card(Activity home, int rowId, String name) {
        // The lookup binds each position into a fresh holder of view type 0 instead of reading
        // laid-out children, so a card off screen is still found.
        RecyclerView row = home.findViewById(rowId);
        for (int i = 0; i < row.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = row.getAdapter().createViewHolder(row, 0);
            row.getAdapter().bindViewHolder(h, i);
            // The first exact name match wins, so a later card with the same name is never
            // returned.
            if (name.equals(((TextView) h.itemView.findViewById(R.id.product_name)).getText().toString())) return h.itemView;
        }
        // A name absent from the row fails the test, and the message names the product.
        throw new AssertionError(name + " not in row");
    }

    /**
     * Each call opens home afresh, taps the card's detail area and returns what Host.follow gives
     * for home; the first test casts this to DisplayProduct.
     */
    static Activity openProduct(int rowId, String name) throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        card(home, rowId, name).findViewById(R.id.lin_product_detail).performClick();
        return Host.follow(home);
    }

    /**
     * This throws ClassCastException if the id does not belong to a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id, int times) {
        // Each tap is followed by 500 ms of idling, so a request fired by one tap can answer
        // before the next; times 0 clicks nothing.
        for (int i = 0; i < times; i++) { a.findViewById(id).performClick(); Host.idle(500); }
    }

    @Test
    public void productPageShowsVariantsSimilarReviewsAndKeepsTheCart() throws Exception {
        // Red Apple from the recommended row has two slider images and two weight variants, and
        // its action bar shows the category name.
        Activity page = openProduct(R.id.recomemded_recycler_view, "Red Apple");
        assertEquals("Fruits & Vegetables", ((DisplayProduct) page).getSupportActionBar().getTitle());
        assertEquals("Red Apple", text(page, R.id.product_name));
        assertEquals("Crisp red apples.", text(page, R.id.product_description).trim());
        assertEquals(2, DisplayProduct.sliderList.size());
        assertEquals("Select Weight", text(page, R.id.txt_size_type));
        Spinner variants = page.findViewById(R.id.prd_variant_spinner);
        assertEquals(2, variants.getCount());
        variants.setSelection(1);
        Host.idle(300);
        // The second variant is out of stock, so its quantity block is hidden.
        assertEquals("Out of stock", text(page, R.id.tsone_stock_status));
        assertEquals(View.GONE, page.findViewById(R.id.rel_quantityrl).getVisibility());
        variants.setSelection(0);
        Host.idle(300);
        // Back on the first variant, two increases give quantity 2 and a line total of ₹ 180.0,
        // while the cart badge stays at 1.
        assertEquals("₹ 110.0", text(page, R.id.tsone_d_price));
        click(page, R.id.tsone_increase_quantity, 2);
        assertEquals("2", text(page, R.id.tsone_display_quantity));
        assertEquals("₹ 180.0", text(page, R.id.tsone_final_price));
        assertEquals("1", text(page, R.id.tv_payment_badge));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.recy_similar_product)).getAdapter().getItemCount());
        assertEquals("0 Customer Reviews", text(page, R.id.tv_total_review));
        // The bottom cart bar must start CartDetails, which is checked by its class name string.
        page.findViewById(R.id.lin_bttm_cart).performClick();
        assertEquals("com.talvaza.jkmart.productcart.activity.CartDetails",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void productPageStockLimitAndRestoredLineTotal() throws Exception {
        // Tomato Hybrid has 3 in stock, so four increases stop at 3.
        Activity page = openProduct(R.id.recomemded_recycler_view, "Tomato Hybrid");
        assertTrue(text(page, R.id.tsone_stock_status).contains("3"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_prd_img).getVisibility());
        click(page, R.id.tsone_increase_quantity, 4);
        assertEquals("3", text(page, R.id.tsone_display_quantity));
        // Reopening the page restores the cart quantity 3 with a total of ₹ 90.0.
        Activity again = openProduct(R.id.recomemded_recycler_view, "Tomato Hybrid");
        assertEquals("3", text(again, R.id.tsone_display_quantity));
        assertEquals("₹ 90.0", text(again, R.id.tsone_final_price));
        // Three decreases from 3 empty the line, and the counter reads ADD again.
        click(again, R.id.tsone_decrease_quantity, 3);
        assertEquals("ADD", text(again, R.id.tsone_display_quantity));
        // Product 6 is opened directly through the product extra; it is expected to be out of
        // stock, with no quantity control.
        Activity dal = Host.open(DisplayProduct.class, new Intent().putExtra("product", "6"));
        assertEquals(View.GONE, dal.findViewById(R.id.rel_quantityrl).getVisibility());
        assertEquals("Out of stock", text(dal, R.id.tsone_stock_status));
    }

    @Test
    public void reviewsListWriteAndTips() throws Exception {
        // Four reviews are seeded for product 4 straight through the API. The final total then
        // exceeds the 4 rows that the product page itself lists.
        for (int i = 1; i <= 4; i++)
            Host.post("https://store.example/api/review.php?type=add", "product_id", "4", "heading", "Seed " + i,
                    "content", "Seeded review", "rating", "3.0", "username", "Seeder");
        Activity page = openProduct(R.id.popular_product_recycler, "Basmati Rice");
        // The baseline is the leading number of the "N Customer Reviews" label; a label without a
        // leading integer would throw NumberFormatException.
        int before = Integer.parseInt(text(page, R.id.tv_total_review).split(" ")[0]);
        page.findViewById(R.id.ll_write_review).performClick();
        Activity write = Host.follow(page);
        assertEquals("Basmati Rice", text(write, R.id.tv_prd_name));
        write.findViewById(R.id.tv_rating_tips).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        tips.dismiss();
        // A submit with no review text is refused by toast.
        write.findViewById(R.id.ll_submit).performClick();
        assertEquals("Please write your review", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ((EditText) write.findViewById(R.id.et_review_detail)).setText("Grains stay separate.");
        ((EditText) write.findViewById(R.id.et_review_head)).setText("Lovely aroma");
        ((RatingBar) write.findViewById(R.id.ratingBar)).setRating(4.5f);
        // Once the fields are filled, the review endpoint answers 500; the write screen must toast
        // the failure and stay open.
        ShopServer.answer("review", 500, null);
        write.findViewById(R.id.ll_submit).performClick();
        Host.idle(1000);
        assertEquals("Something Went Wrong", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertFalse(write.isFinishing());
        // Answering with status 0 lets the next submit succeed. After 2 s of idling, Host.follow
        // on the write screen yields the product page again.
        ShopServer.answer("review", 0, null);
        write.findViewById(R.id.ll_submit).performClick();
        Host.idle(2000);
        Activity back = Host.follow(write);
        // The total rises by exactly one. The page's list still holds 4 rows, while All Reviews
        // lists every review, the new one included.
        assertEquals((before + 1) + " Customer Reviews", text(back, R.id.tv_total_review));
        assertEquals(View.VISIBLE, back.findViewById(R.id.ll_see_all_review).getVisibility());
        assertEquals(4, ((RecyclerView) back.findViewById(R.id.rv_review_rating)).getAdapter().getItemCount());
        back.findViewById(R.id.ll_see_all_review).performClick();
        Activity all = Host.follow(back);
        assertTrue(all instanceof AllReviews);
        RecyclerView list = all.findViewById(R.id.rv_review_rating);
        assertEquals(before + 1, list.getAdapter().getItemCount());
        assertTrue(Host.texts(all).contains("Lovely aroma"));
    }

    @Test
    public void shareFromCardSendsImageThroughFileProvider() throws Exception {
        // The test idles 3 s before reading the chooser that home started. The text joins name and
        // price as "Banana Robusta, ₹40.0", and the image travels as a content URI under the app's
        // file provider authority.
        Activity home = Host.open(MainActivity.class, new Intent());
        card(home, R.id.popular_product_recycler, "Banana Robusta").findViewById(R.id.share_prd).performClick();
        Host.idle(3000);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Banana Robusta, ₹40.0", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.talvaza.jkmart.fileProvider", uri.getAuthority());
    }

    /** Picasso keeps its targets weakly: a collection before the image arrives must not lose the share. */
    @Test
    public void shareSurvivesACollectionFromHomeAndCategoryCards() throws Exception {
        // Each share is read from the activity that hosts the tapped card: home for the popular
        // row, and the CatProduct screen for category 3.
        Activity home = Host.open(MainActivity.class, new Intent());
        card(home, R.id.popular_product_recycler, "Basmati Rice").findViewById(R.id.share_prd).performClick();
        System.gc();
        Host.idle(3000);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Basmati Rice, ₹499.0", send.getStringExtra(Intent.EXTRA_TEXT));
        CatProduct drinks = Host.open(CatProduct.class, new Intent().putExtra("category", "3"));
        CatalogueTest.row(drinks.findViewById(R.id.cat_product_recycler_view), R.id.product_name, "Green Tea")
                .findViewById(R.id.share_image).performClick();
        System.gc();
        Host.idle(3000);
        send = shadowOf(drinks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Green Tea, ₹199.0", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    /** A product and its similar products without price or wholesaler price show at zero. */
    @Test
    public void productWithoutPricesShowsZero() throws Exception {
        // The real reply for product 4 is fetched, both prices are set to JSON null, and the
        // result is installed as the product endpoint's answer.
        JSONArray rice = new JSONArray(Host.post("https://store.example/api/product.php?pro_id=4"));
        rice.getJSONObject(0).put("price", JSONObject.NULL).put("wholesaler_price", JSONObject.NULL);
        ShopServer.answer("product", 200, rice.toString());
        // Every entry of category 2's list gets the same nulls for the similar-products request.
        JSONArray similar = new JSONArray(Host.post("https://store.example/api/all_product.php?category_id=2"));
        for (int i = 0; i < similar.length(); i++) similar.getJSONObject(i).put("price", JSONObject.NULL).put("wholesaler_price", JSONObject.NULL);
        ShopServer.answer("all_product", 200, similar.toString());
        Activity page = Host.open(DisplayProduct.class, new Intent().putExtra("product", "4"));
        assertEquals("₹ 0.0", text(page, R.id.tsone_final_price));
        // The similar list must still render, with one row fewer than the reply holds.
        assertEquals(similar.length() - 1, CatalogueTest.rows(page.findViewById(R.id.recy_similar_product)).size());
    }

    /** Left swipes on the shortlist stack start no new request queues. */
    @Test
    public void shortlistSwipesKeepOneRequestQueue() {
        // One swipe runs before the thread count is taken, so threads started by the first request
        // are in the baseline; two more swipes must leave the count unchanged.
        Activity stack = Host.open(ShortlistedProduct.class, new Intent());
        click(stack, R.id.buttonSwipeLeft, 1);
        long n = Host.volleyThreads();
        click(stack, R.id.buttonSwipeLeft, 2);
        assertEquals(n, Host.volleyThreads());
    }
}
