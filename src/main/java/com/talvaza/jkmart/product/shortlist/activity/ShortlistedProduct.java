/*
 * Shows the products the user has not yet shortlisted as a swipeable card stack. A left swipe adds
 * the top card's product to the user's shortlist on the server. onCreate reads the user id from
 * the App_Session preferences before productForWishlist runs, because that request embeds the id.
 * The response fills cardItems, which feeds the adapter, while currentPosition tracks the top card
 * so the swipe listener can look its product up. A successful add calls availbleWishListProduct,
 * which stores the new shortlist count in WishListPreference and redraws the badge. The bottom bar
 * and the badge use the cart count read from the ManageCart preferences.
 */
package com.talvaza.jkmart.product.shortlist.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.product.shortlist.adapter.ShortlistedItemAdapter;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.window.appLogin;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import link.fls.swipestack.SwipeStack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortlistedProduct extends AppCompatActivity {
    /**
     * Products shown in the stack, in server order. Each productForWishlist call replaces it with
     * a new list, and currentPosition indexes into it.
     */
    private List<CProductItem> cardItems;
    private ShortlistedItemAdapter cardsAdapter;
    private SwipeStack cardStack;
    private ImageView buttonSwipeLeft;
    private FloatingActionButton buttonAdd;
    private ImageView buttonSwipeRight;
    /**
     * Index into cardItems of the card on top. It is set to one past each swiped position and goes
     * back to 0 when the stack empties.
     */
    private int currentPosition;

    LinearLayout lin_bttm_search, lin_bttm_category, linBttHome, lin_bttm_cart;
    /**
     * Number of items in the stored cart, or 0 when none is stored. It drives the badge and
     * decides what the cart button opens.
     */
    int mCartItemCount = 0;
    /**
     * Parsed from the wishListCounct preference here and refreshed after a successful add;
     * setupBadge does not read it.
     */
    int mWishlistItemCount = 0;
    /**
     * Static, so it is shared by every instance and keeps its last value when onCreate finds no
     * stored cart. It is null until a cart has been loaded once.
     */
    public static List<CartItem> mProductCartItemList;
    TextView tv_payment_badge;

    RelativeLayout rMainPage;
    /**
     * Empty string when no session is stored; the cart button and productAddToWishList treat empty
     * as not logged in.
     */
    String stUserId;

    ProgressDialog dialog;
    CartSharedPreference cartSharedPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_shortlisted_product);

        Toolbar mActionBarToolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.shortlist_prd));
        rMainPage = findViewById(R.id.r_main_page);

        cartSharedPreference = new CartSharedPreference();
        // Read before productForWishlist, whose request URL is built from this id.
        SharedPreferences pref2 = this.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = pref2.getString("user_Id", "");

        // Created before productForWishlist, which shows it straight away.
        dialog = new ProgressDialog(this);
        cardStack = findViewById(R.id.all_product);
        buttonSwipeLeft = findViewById(R.id.buttonSwipeLeft);
        buttonAdd = findViewById(R.id.buttonAdd);
        // Raises the add button above its sibling views so the cards do not draw over it.
        buttonAdd.bringToFront();
        buttonSwipeRight = findViewById(R.id.buttonSwipeRight);
        // The fetch is asynchronous, so currentPosition is already 0 before any response fills the
        // stack.
        productForWishlist();
        currentPosition = 0;

        cardStack.setListener(new SwipeStack.SwipeStackListener() {
            @Override
            public void onViewSwipedToLeft(int position) {
                // Looks the product up by currentPosition, not by the position argument, and posts
                // it before the index moves on. Example: after cards 0 and 1 are swiped,
                // currentPosition is 2, so the next left swipe posts the id of cardItems[2].
                productAddToWishList(cardItems.get(currentPosition).getPrdId());
                currentPosition = position + 1;


            }

            @Override
            public void onViewSwipedToRight(int position) {
                // A right swipe only advances the index; nothing is sent to the server.
                currentPosition = position + 1;
            }

            @Override
            public void onStackEmpty() {
                // The stack restarts from its first card, so the index goes back to 0 to keep
                // lookups aligned with the top card.
                currentPosition = 0;
                cardStack.resetStack();
            }
        });

        buttonSwipeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animates the top card off to the right, which then reaches onViewSwipedToRight.
                cardStack.swipeTopViewToRight();
            }
        });

        buttonSwipeLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardStack.swipeTopViewToLeft();
            }
        });
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the stack's onViewSwipedToLeft directly rather than swipeTopViewToLeft,
                // which the left arrow uses.
                cardStack.onViewSwipedToLeft();
            }
        });
        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        tv_payment_badge = findViewById(R.id.tv_payment_badge);
        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category screen opens only when the circular reveal animation has finished.
                CircularAnim.fullActivity(ShortlistedProduct.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent(getBaseContext(), AllCategories.class);

                                startActivity(intent);
                            }
                        });

            }
        });

        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircularAnim.fullActivity(ShortlistedProduct.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent(getBaseContext(), SearchProduct.class);

                                startActivity(intent);
                            }
                        });

            }
        });
        // The cart is read only if the ManageCart preference file already exists on disk and its
        // Add_to_Cart value is non-empty. Otherwise mCartItemCount stays 0 and the static list
        // keeps whatever it held before.
        File newFile = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (newFile.exists()) {
            final SharedPreferences pref1 = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);

            String previousArrayItems = pref1.getString("Add_to_Cart", "");
            if (!previousArrayItems.isEmpty()) {
                List<CartItem> mProductCartItemList1 = cartSharedPreference.loadCartProduct(ShortlistedProduct.this);
                // Copies the loaded items into a new ArrayList, and the badge count is taken from
                // that copy.
                mProductCartItemList = new ArrayList<CartItem>(mProductCartItemList1);
                mCartItemCount = mProductCartItemList.size();

            }
        }
        final SharedPreferences checkWishList = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
        // The key is spelled wishListCounct, matching what availbleWishListProduct writes; an
        // empty value leaves the count at 0.
        String wishlist_pre = checkWishList.getString("wishListCounct", "");
        if (!wishlist_pre.isEmpty()) {
            mWishlistItemCount = Integer.parseInt(wishlist_pre);
        }
        // Draws the badge once both counts have been loaded.
        setupBadge();
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing order: no user id opens login, then an empty cart shows a toast. After
                // that, a pincode that is empty or the text null opens Pincode; anything else
                // opens CartDetails.
                if (!stUserId.isEmpty()) {
                    SharedPreferences pref2 = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    final String user_pincode = pref2.getString("user_Pincode", "");
                    if (mCartItemCount == 0) {
                        NGToast.makeText(getBaseContext(), getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else {
                        // equalsIgnoreCase("null") already covers the exact "null" match; the
                        // empty check catches a pincode that was never stored.
                        if (user_pincode.equalsIgnoreCase("null") || user_pincode.equals("null") || user_pincode.equals("")) {
                            Intent intent = new Intent(getBaseContext(), Pincode.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        } else {
                            Intent intent = new Intent(getBaseContext(), CartDetails.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        }

                    }
                } else {
                    Intent intent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });
    }

    private void setAdapterData(JSONArray jsonArray) {
    }

    /**
     * Fetches every product for this user, keeps the ones not flagged as shortlisted, and hands
     * them to the stack. The progress dialog stays up until the response or an error arrives.
     */
    private void productForWishlist() {
        Log.e("ShortlistedProduct","https://store.example/api/all_product_new.php?user_id="+stUserId);
        cardItems = new ArrayList<CProductItem>();
        dialog.show();
        JsonArrayRequest req = new JsonArrayRequest("https://store.example/api/all_product_new.php?user_id="+stUserId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        dialog.dismiss();
                        for (int i = 0; i < response.length(); i++) {
                            CProductItem item = new CProductItem();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                // Only entries whose shorlist field is not "1" become cards, so
                                // already-shortlisted products are left out.
                                if (!obj.getString("shorlist").equals("1")) {
                                    item.setPrdId(obj.getString("id"));
                                    item.setPrdSkuId(obj.getString("skuid"));
                                    item.setPrdCategoryId(obj.getString("category"));
                                    item.setPrdSubCategoryId(obj.getString("subcategory"));
                                    item.setPrdChildCategoryId(obj.getString("childcategory"));
                                    item.setPrdBrandId(obj.getString("brand_id"));
                                    item.setPrdName(obj.getString("title"));
                                    item.setPrdType(obj.getString("product_type"));
                                    item.setPrdCategoryName(obj.getString("category_name"));
                                    item.setPrdSubCategoryName(obj.getString("subcategory_name"));
                                    item.setPrdChildCategoryName(obj.getString("childcategory_name"));
                                    item.setPrdBrandName(obj.getString("brand_name"));
                                    item.setPrdImage_1(obj.getString("product_image"));
                                    item.setPrdImage_2(obj.getString("product_image2"));
                                    item.setPrdImage_3(obj.getString("product_image3"));
                                    item.setPrdImage_4(obj.getString("product_image4"));
                                    item.setPrdImage_5(obj.getString("product_image5"));
                                    item.setPrdStock(obj.getString("stock"));
                                    item.setPrdWeight(obj.getString("weight"));
                                    item.setPrdDescription(obj.getString("description"));
                                    item.setPrdHealthBenefits(obj.getString("healthbenefits"));
                                    item.setPrdHowtoUse(obj.getString("howtouse"));
                                    item.setPrdSpecification(obj.getString("specification"));
                                    // An empty price, or the text "null" in any case, becomes "0".
                                    // For example, a price of "NULL" is stored as "0".
                                    if (obj.getString("price") != null && !obj.getString("price").isEmpty() && !obj.getString("price").equalsIgnoreCase("null"))
                                        item.setPrdPrice(obj.getString("price"));
                                    else
                                        item.setPrdPrice("0");
                                    // With no usable wholesaler price, this falls back to the price
                                    // chosen just above, "0" included.
                                    if (obj.getString("wholesaler_price") != null && !obj.getString("wholesaler_price").isEmpty() && !obj.getString("wholesaler_price").equalsIgnoreCase("null"))
                                        item.setPrdDiscountPrice(obj.getString("wholesaler_price"));
                                    else
                                        item.setPrdDiscountPrice(item.getPrdPrice());
                                    item.setPrdTax(obj.getString("tax"));
                                    item.setPrdSpecial(obj.getString("special"));
                                    item.setPrdFeatured(obj.getString("featured"));

                                    // An item is added only after every field above has been read.
                                    // A key missing from the object throws JSONException before
                                    // this line, so that product is skipped.
                                    cardItems.add(item);
                                }
                            } catch (JSONException e) {
                                // A failing entry drops only itself; the loop goes on with the
                                // next index.
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        // The adapter is built once, after the loop, from every parsed item.
                        // resetStack then shows the list from its first card.
                        cardsAdapter = new ShortlistedItemAdapter(ShortlistedProduct.this, cardItems);
                        cardStack.setAdapter(cardsAdapter);
                        cardStack.resetStack();


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog closes; cardItems stays empty and no adapter is set.
                dialog.dismiss();
            }
        });
        // Each attempt may wait 500000 ms (500 seconds) before timing out, with Volley's default
        // retry count and backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppQueue.get(this).add(req);
    }
    /**
     * Posts customer_id and product_id as form parameters when a user id is stored; otherwise it
     * opens the login screen. The server message is shown in a Snackbar either way.
     */
    private void productAddToWishList(final String product_id) {

        if (!stUserId.isEmpty()) {
            dialog.show();
            StringRequest req = new StringRequest(Request.Method.POST, "https://store.example/api/add_shortlist.php", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();


                    // The raw response string is turned into a JSONObject by JSONParserVolley
                    // before its error and msg fields are read.
                    JSONParserVolley parser = new JSONParserVolley(response);
                    JSONObject json = parser.JSONParseVolley();
                    try {
                        // Success is signalled by the error field holding the string "false", not
                        // by a boolean.
                        if (json.getString("error").equals("false")) {
                            String Success_msg = json.getString("msg");
                            Snackbar.make(rMainPage, Success_msg, Snackbar.LENGTH_SHORT).show();
                            // The shortlist count is refreshed only after a successful add.
                            availbleWishListProduct();
                        } else {
                            String Error_msg = json.getString("msg");
                            Snackbar.make(rMainPage, Error_msg, Snackbar.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();

                }
            }

            ) {
                @Override
                protected java.util.Map<String, String> getParams() throws AuthFailureError {
                    java.util.Map<String, String> params = new HashMap<String, String>();
                    params.put("customer_id", stUserId);
                    params.put("product_id", product_id);

                    return params;
                }
            };
            AppQueue.get(this).add(req);
        } else {
            Intent loginIntent = new Intent(getBaseContext(), appLogin.class);
            // Passes this screen's name under the ActivityName extra for the login screen.
            loginIntent.putExtra("ActivityName", "ShortlistedProduct");
            startActivity(loginIntent);
            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
    }

    /**
     * Counts the shortlist entries the server returns for this customer and stores the count as a
     * string under wishListCounct. Example: a response of 3 entries stores "3", which is parsed
     * back to 3.
     */
    public void availbleWishListProduct() {
        JsonArrayRequest req = new JsonArrayRequest("https://store.example/api/" +
                "view_shortlist.php?customer_id=" + stUserId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        SharedPreferences checkWishList = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor wishListEditor = checkWishList.edit();
                        wishListEditor.putString("wishListCounct", String.valueOf(response.length()));
                        // commit writes synchronously, so the value has been stored before it is
                        // read back on the next line.
                        wishListEditor.commit();

                        mWishlistItemCount = Integer.parseInt(checkWishList.getString("wishListCounct", ""));
                        // Redraws the badge, which shows mCartItemCount; the new wishlist count is
                        // only kept in its field.
                        setupBadge();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedPreferences checkWishList = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor wishListEditor = checkWishList.edit();
                // Clears the whole WishListPreference file, so the next onCreate finds an empty
                // value and leaves the wishlist count at 0.
                wishListEditor.clear();
                wishListEditor.commit();
            }
        });
        AppQueue.get(this).add(req);
    }

    // function to update the CART item count value.
    private void setupBadge() {
        // Skips the update if the badge view was not found in the layout.
        if (tv_payment_badge != null) {
            if (mCartItemCount == 0) {

                // Visibility changes only when it differs from the current state.
                if (tv_payment_badge.getVisibility() != View.GONE) {
                    tv_payment_badge.setVisibility(View.GONE);
                }
            } else {
                // The displayed count is capped at 99; a cart of 150 items shows "99".
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (tv_payment_badge.getVisibility() != View.VISIBLE) {
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }

            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow opens MainActivity with a slide transition, and the event still
        // goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getBaseContext(), MainActivity.class);

            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run. Back always starts
        // MainActivity with a slide transition instead.
        Intent intent = new Intent(getBaseContext(), MainActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }

}
