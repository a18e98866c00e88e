/*
 * Lists the user's wishlist fetched from the server and keeps a cart-count badge on a bottom
 * navigation bar. wishListProduct requests the list by customer id, stores its length in the
 * WishListPreference file, and passes the array to setWishListProduct. setWishListProduct builds
 * CProductItem objects and a new WListItemAdapter. The cart count comes from the locally saved
 * cart in the ManageCart preferences and is shown by setupBadge. onCartRefresh and
 * onWishListRefresh repeat the fetch and the cart reload, then redraw the badge, so both counts
 * and the list are rebuilt whenever either callback fires.
 */
package com.talvaza.jkmart.user.wishlist.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.Refresh;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.wishlist.adapter.WListItemAdapter;
import com.talvaza.jkmart.window.appLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWishList extends AppCompatActivity implements Refresh {

    /**
     * Bottom-bar buttons for search, category, home and cart; each one is wired in onCreate.
     */
    LinearLayout lin_bttm_search, lin_bttm_category, linBttHome, lin_bttm_cart;

    /**
     * Cart badge on the bottom bar. It is assigned only after wishListProduct has already been
     * called, which is why setupBadge checks it for null.
     */
    TextView tv_payment_badge;

    CartSharedPreference cartSharedPreference;

    /**
     * Shown while the wishlist request runs, and dismissed in both the success and the error
     * listener.
     */
    ProgressDialog spotsDialog;

    // Current count of items in the cart
    int mCartItemCount = 0;

    // Current count of items in the wishlist
    int mWishlistItemCount = 0;

    /**
     * An empty value means no user id is stored; the cart button then sends the user to the login
     * screen. The value is read again on each wishListProduct call.
     */
    String stUserId;
    RelativeLayout rMainPage;

    /**
     * Static, so it is shared by every instance of this screen. It is replaced only when a
     * non-empty saved cart is loaded; otherwise it keeps its earlier value.
     */
    public static List<CartItem> mProductCartItemList;

    RecyclerView wishListRv;

    /**
     * Rebuilt as a fresh list on every successful response, never appended to.
     */
    private List<CProductItem> wishListArray;

    private WListItemAdapter wishListAdapter;

    RecyclerView.LayoutManager wishListLayoutManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_wish_list);

//------------------------------------------------------------------------------------------------------------
        //tool bar
        //------------------------------------------------------------------------------------------------------------


        // Find toolbar
        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was installed as the action bar
        // just above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.w_product));
        // Must exist before wishListProduct runs a few lines below, because that method shows it
        // immediately.
        spotsDialog = new ProgressDialog(UserWishList.this);
        cartSharedPreference = new CartSharedPreference();

        SharedPreferences pref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = pref.getString("user_Id", "");

        rMainPage = findViewById(R.id.r_main_page);

        wishListRv = findViewById(R.id.wishlist_r_view);

        // The layout manager is attached before any adapter is set, so the list can lay out as
        // soon as the response supplies one.
        wishListLayoutManger = new LinearLayoutManager(UserWishList.this.getBaseContext(), RecyclerView.VERTICAL, false);
        wishListRv.setLayoutManager(wishListLayoutManger);

        //set wishlist product
        wishListProduct();

//------------------------------------------------------------------------------------------------------------
        //app Bar implementation
        //------------------------------------------------------------------------------------------------------------

        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        tv_payment_badge = findViewById(R.id.tv_payment_badge);


        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts MainActivity on top without finishing this screen.
                Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(homeIntent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });

        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The new screen opens only once the circular reveal animation ends.
                CircularAnim.fullActivity(UserWishList.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {

                                Intent i = new Intent(getBaseContext(), AllCategories.class);
                                startActivity(i);
                            }
                        });

            }
        });


        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CircularAnim.fullActivity(UserWishList.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {


                                Intent ii = new Intent(getBaseContext(), SearchProduct.class);
                                startActivity(ii);
                            }
                        });
            }
        });


        //shared preference file location path
        File cartPreferenceFile = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");

        //check for cart file
        if (!cartPreferenceFile.exists()) {

        } else {
            // Reached only when ManageCart.xml already exists under the app's shared_prefs
            // directory, the standard place for SharedPreferences files. This keeps the ManageCart
            // file from being created just to be read.
            SharedPreferences sharedpreferences = this.getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String addTocart = sharedpreferences.getString("Add_to_Cart", "");
            //check the shared preference is empty or not
            if (!addTocart.isEmpty()) {
                //create productCart list
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                // The badge count is the number of saved cart entries. If the file is missing or
                // "Add_to_Cart" is empty, mCartItemCount stays 0.
                mCartItemCount = mProductCartItemList.size();
            }
        }

        // Get WishList items from SharedPreference


        final SharedPreferences wishListpref = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
        // The count is stored as text by wishListProduct (String.valueOf of the array length), so
        // it parses as an int. It is empty when never written, or after the error listener cleared
        // the file.
        String wishListCounct = wishListpref.getString("wishListCounct", "");
        if (!wishListCounct.isEmpty()) {
            mWishlistItemCount = Integer.parseInt(wishListCounct);
        }


        // Setup cart item count on main menu button
        setupBadge();


        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order. With no user id, the login screen opens. With a cart
                // count of 0, only a toast appears. Otherwise the pincode decides the screen: for
                // example, user id "17", count 3 and pincode "" open Pincode, while pincode
                // "560001" opens CartDetails.
                if (!stUserId.isEmpty()) {
                    SharedPreferences pref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String stPincode = pref.getString("user_Pincode", "");

                    if (mCartItemCount == 0) {
                        // Show a toast saying the cart is empty
                        NGToast.makeText(getBaseContext(), getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else {

                        // A pincode counts as missing when it is empty or is the text "null" in
                        // any letter case.
                        if ((stPincode.equalsIgnoreCase("null")) || (stPincode.equals("null")) || (stPincode.equals(""))) {
                            Intent pinIntent = new Intent(getBaseContext(), Pincode.class);
                            startActivity(pinIntent);
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        } else {
                            Intent cartIntent = new Intent(getBaseContext(), CartDetails.class);
                            startActivity(cartIntent);
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        }

                    }
                } else {
                    Intent a = new Intent(getBaseContext(), appLogin.class);
                    startActivity(a);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

                }

            }
        });


    }

    public void wishListProduct() {

        SharedPreferences pref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);

        // Re-read on every call, so a refresh picks up a user id that changed while this screen
        // was open.
        stUserId = pref.getString("user_Id", "");

        final String url ="https://shop.example/api/view_shortlist.php?customer_id=" + stUserId;
        Log.e("UserWishList",url);
        spotsDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        spotsDialog.dismiss();

                        final SharedPreferences wishListpref = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= wishListpref.edit();
                        // The stored count is the raw array length of the response, before any
                        // entry is parsed. It therefore includes entries that later fail to parse.
                        editor.putString("wishListCounct", String.valueOf(response.length()));
                        editor.apply();
                        // apply updates the in-memory preferences at once, so this read already
                        // returns the value just written.
                        mWishlistItemCount = Integer.parseInt(wishListpref.getString("wishListCounct", ""));

                        // Parsing and adapter creation happen only after the count is saved, so
                        // the count is stored even if the list build stops early.
                        setWishListProduct(response);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                spotsDialog.dismiss();
                // A failed request clears every key in WishListPreference, not only the count. The
                // list on screen keeps its previous adapter.
                SharedPreferences wishListpref = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor wishListItemEditor = wishListpref.edit();
                wishListItemEditor.clear();
                wishListItemEditor.apply();

            }

        });
        // Allows 500,000 ms for the first attempt and one retry; before the retry, Volley grows
        // the timeout by the 1.0 backoff multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        RequestQueue requestQueue = AppQueue.get(UserWishList.this);
        requestQueue.add(jsonArrayRequest);
    }


    /**
     * Each array element becomes one CProductItem. A missing key throws JSONException part way
     * through, but the item is still added below with only the fields set before the failure. For
     * example, an entry without "brand_name" keeps its id, names and categories but has no image,
     * price or tax values.
     */
    public void setWishListProduct(JSONArray response) {

        wishListArray = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {

            CProductItem wishListItem = new CProductItem();

            try {
                JSONObject jsonObject = response.getJSONObject(i);

                wishListItem.setPrdId(jsonObject.getString("id"));
                wishListItem.setPrdSkuId(jsonObject.getString("skuid"));
                wishListItem.setPrdCategoryId(jsonObject.getString("category"));
                wishListItem.setPrdSubCategoryId(jsonObject.getString("subcategory"));
                wishListItem.setPrdChildCategoryId(jsonObject.getString("childcategory"));
                wishListItem.setPrdBrandId(jsonObject.getString("brand_id"));
                wishListItem.setPrdName(jsonObject.getString("title"));
                wishListItem.setPrdType(jsonObject.getString("product_type"));
                wishListItem.setPrdCategoryName(jsonObject.getString("category_name"));
                wishListItem.setPrdSubCategoryName(jsonObject.getString("subcategory_name"));
                wishListItem.setPrdChildCategoryName(jsonObject.getString("childcategory_name"));
                wishListItem.setPrdBrandName(jsonObject.getString("brand_name"));
                wishListItem.setPrdImage_1(jsonObject.getString("product_image"));//main image
                wishListItem.setPrdImage_2(jsonObject.getString("product_image2"));
                wishListItem.setPrdImage_3(jsonObject.getString("product_image3"));
                wishListItem.setPrdImage_4(jsonObject.getString("product_image4"));
                wishListItem.setPrdImage_5(jsonObject.getString("product_image5"));
                wishListItem.setPrdStock(jsonObject.getString("stock"));
                wishListItem.setPrdWeight(jsonObject.getString("weight"));
                wishListItem.setPrdDescription(jsonObject.getString("description"));
                wishListItem.setPrdHealthBenefits(jsonObject.getString("healthbenefits"));
                wishListItem.setPrdHowtoUse(jsonObject.getString("howtouse"));
                wishListItem.setPrdSpecification(jsonObject.getString("specification"));


                // A price that is empty or the text "null" in any case becomes "0". For example,
                // "null" turns into "0", while "45.50" is kept.
                if (jsonObject.getString("price") != (null) && !jsonObject.getString("price").isEmpty() && !jsonObject.getString("price").equalsIgnoreCase("null")) {
                    wishListItem.setPrdPrice(jsonObject.getString("price"));
                } else {
                    wishListItem.setPrdPrice("0");
                }

                // The wholesaler price becomes the discount price and passes the same
                // empty-or-"null" test as the price.
                if (jsonObject.getString("wholesaler_price") != (null) && !jsonObject.getString("wholesaler_price").isEmpty() && !jsonObject.getString("wholesaler_price").equalsIgnoreCase("null")) {

                    wishListItem.setPrdDiscountPrice(jsonObject.getString("wholesaler_price"));

                } else {
                    // The fallback is the price set above, "0" included.
                    wishListItem.setPrdDiscountPrice(wishListItem.getPrdPrice());
                }

                wishListItem.setPrdTax(jsonObject.getString("tax"));
                wishListItem.setPrdSpecial(jsonObject.getString("special"));
                wishListItem.setPrdFeatured(jsonObject.getString("featured"));


            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs outside the try block, so a failed entry still takes a row in the list.
            wishListArray.add(wishListItem);
        }

        // A new adapter is built for each response. The activity, which implements Refresh, is
        // passed both as the context and as the third argument.
        wishListAdapter = new WListItemAdapter(this, wishListArray, this);
        wishListRv.setAdapter(wishListAdapter);

        // Redrawn here because the badge view may not have existed when the count was last set.
        setupBadge();
    }


    private void setupBadge() {

        // Skips all work while the badge view has not been looked up yet.
        if (tv_payment_badge != null) {
            if (mCartItemCount == 0) {
                if (tv_payment_badge.getVisibility() != View.GONE) {
                    tv_payment_badge.setVisibility(View.GONE);
                }
            } else {
                // The displayed number is capped at 99; for example, 150 cart items show "99".
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (tv_payment_badge.getVisibility() != View.VISIBLE) {
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the home/up button is handled here: it opens MainActivity on top without finishing
        // this screen. The result of super is returned in every case.
        if (item.getItemId() == android.R.id.home) {
            Intent backIntent = new Intent(getBaseContext(), MainActivity.class);
            startActivity(backIntent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour. Super is not called and finish is not called, so
        // this activity stays in the back stack under the new MainActivity.
        Intent backIntent = new Intent(getBaseContext(), MainActivity.class);
        startActivity(backIntent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    @Override
    public void onCartRefresh() {

        // Starts a fresh network fetch, which rebuilds the adapter when its response arrives; the
        // cart lines below run without waiting for it.
        wishListProduct();

        //shared preference file location path
        File cartPreferenceFile = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");

        //check for cart file
        if (!cartPreferenceFile.exists()) {

        } else {
            SharedPreferences sharedpreferences = this.getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String addTocart = sharedpreferences.getString("Add_to_Cart", "");
            //check the shared preference is empty or not
            if (!addTocart.isEmpty()) {
                //create productCart list
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                // When the cart file is absent or "Add_to_Cart" is empty, mCartItemCount keeps its
                // previous value instead of dropping to 0.
                mCartItemCount = mProductCartItemList.size();
            }
        }

        setupBadge();

    }

    @Override
    public void onWishListRefresh() {

        // Same steps as onCartRefresh: refetch the wishlist, reload the saved cart count, then
        // redraw the badge.
        wishListProduct();

        //shared preference file location path
        File cartPreferenceFile = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");

        //check for cart file
        if (!cartPreferenceFile.exists()) {

        } else {
            SharedPreferences sharedpreferences = this.getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String addTocart = sharedpreferences.getString("Add_to_Cart", "");
            //check the shared preference is empty or not
            if (!addTocart.isEmpty()) {
                //create productCart list
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                // As in onCartRefresh, the count changes only when a non-empty saved cart is
                // found.
                mCartItemCount = mProductCartItemList.size();
            }
        }

        setupBadge();

    }

}
