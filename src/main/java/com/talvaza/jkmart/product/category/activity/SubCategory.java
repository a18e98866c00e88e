/*
 * Shows the sub-categories of a category chosen elsewhere as a two-column grid, and wires a bottom
 * bar for home, search, category browsing and the cart. onCreate saves the category from the
 * launching intent into the "PrefCategorydetails" preferences and reads the id and title back, so
 * a launch without the extra reuses the last saved category. It then loads the cart count from the
 * "ManageCart" preferences and the cached wish-list count, and shows the cart badge. Finally it
 * starts two Volley requests: one refreshes the wish-list count and one fills the grid with
 * sub-categories plus a trailing "view all" tile.
 */
package com.talvaza.jkmart.product.category.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.adapter.CatItem;
import com.talvaza.jkmart.product.category.adapter.CatItemAdapter;
import com.talvaza.jkmart.product.category.product.adapter.CatProductItemAdapter;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.window.appLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategory extends AppCompatActivity {

    /**
     * Static, so it is shared by every instance and outlives the activity.
     */
    public static List<CProductItem> cProductItemList;
    /**
     * Static list handed to the adapter; prepareItemForProductCategory replaces it with a new list
     * on each fetch, so an earlier adapter keeps the old list.
     */
    public static List<CatItem> mCatItemList=new ArrayList<>();
    String catId, catTitle;
    String stUserId;

    LinearLayout linBttHome;
    ProgressDialog progressDialog;
    CatItem catItem;
    CartSharedPreference cartSharedPreference;
    LinearLayout lin_bttm_search, lin_bttm_category, lin_bttm_cart;
    List<CProductItem> tempProductlist;
    /**
     * Count of saved cart items, read once in onCreate; it drives the badge and decides whether
     * the cart button opens anything.
     */
    int mCartItemCount = 0;
    /**
     * Wish-list size taken from the cached preference and refreshed by availbleWishListProduct;
     * setupBadge does not read it.
     */
    int mWishlistItemCount = 0;
    TextView tv_payment_badge;
    RelativeLayout rMainPage;
    public static List<CProductItem> cRecycleviewList;
    RecyclerView.LayoutManager mLayoutManger;
    private CatItemAdapter mcategoryAdapter;
    private CatProductItemAdapter mAdapter;
    private RecyclerView recyclerview;
    public static List<CartItem> mProductCartItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_category);
        Toolbar toolBar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref_login_session = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // An empty id is treated as "not logged in" by the cart button, which then opens the login
        // screen instead.
        stUserId = pref_login_session.getString("user_Id", "");
        progressDialog = new ProgressDialog(this);
        cartSharedPreference = new CartSharedPreference();
        rMainPage = findViewById(R.id.r_main_page);
        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!stUserId.isEmpty()) {
                    SharedPreferences preferences = getSharedPreferences("App_Session",
                            Context.MODE_PRIVATE);
                    String stPincode = preferences.getString("user_Pincode", "");
                    // With a logged-in user but zero cart items, only a toast is shown and no
                    // screen opens.
                    if (mCartItemCount == 0) {
                        NGToast.makeText(SubCategory.this.getBaseContext(), getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else {
                        // A saved pincode that is empty or the literal text "null" in any letter
                        // case sends the user to the pincode screen before the cart.
                        if (stPincode.equalsIgnoreCase("null") || stPincode.equals("null") || stPincode.equals("")) {
                            startActivity(new Intent(SubCategory.this.getBaseContext(), Pincode.class));
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        } else {
                            startActivity(new Intent(SubCategory.this.getBaseContext(), CartDetails.class));
                            overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        }
                    }
                } else {
                    startActivity(new Intent(SubCategory.this.getBaseContext(), appLogin.class));
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });
        tv_payment_badge = findViewById(R.id.tv_payment_badge);
        linBttHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(SubCategory.this.getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The reveal animation runs first, and the next screen is started only in its end
                // callback.
                CircularAnim.fullActivity(SubCategory.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent startActivity = new Intent(SubCategory.this.getBaseContext(), AllCategories.class);
                                startActivity(startActivity);
                            }
                        });

            }
        });
        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                CircularAnim.fullActivity(SubCategory.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent startActivity = new Intent(SubCategory.this.getBaseContext(), SearchProduct.class);
                                startActivity(startActivity);
                            }
                        });


            }
        });
        SharedPreferences mPref = getSharedPreferences("PrefCategorydetails", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // Cast to CatItem from the serialized extra; when the extra is absent this is null and the
        // preferences below keep the previous category.
        catItem = (CatItem) intent.getSerializableExtra("Categorydetails");
        if (catItem != null) {
            // Writing to the preferences before catId and catTitle are read makes those fields
            // come from the same store whether or not an extra was passed.
            SharedPreferences.Editor editorCategorydetails = mPref.edit();
            editorCategorydetails.putString("categoryId", catItem.getCatId());
            editorCategorydetails.putString("categoryTitle", catItem.getCatName());
            editorCategorydetails.putString("categoryType", catItem.getCatType());
            editorCategorydetails.apply();
            // The title is set only when an extra arrived, so a launch without one keeps the
            // default toolbar title.
            getSupportActionBar().setTitle(mPref.getString("categoryTitle", ""));
        }
        tempProductlist = new ArrayList<>();
        cRecycleviewList = new ArrayList<>();
        recyclerview = findViewById(R.id.category_recycler_view);
        recyclerview.setNestedScrollingEnabled(false);
        // Two columns per row for the sub-category tiles.
        mLayoutManger = new GridLayoutManager(this, 2);
        recyclerview.setLayoutManager(mLayoutManger);
        catId = mPref.getString("categoryId", "");
        catTitle = mPref.getString("categoryTitle", "");
        // The cart is read only
        // if the ManageCart file exists and "Add_to_Cart" is non-empty; otherwise mCartItemCount
        // stays 0.
        File ManageCartSharedPreferences = new File(getApplicationInfo().dataDir + "/shared_prefs/" + "ManageCart" + ".xml");
        if (ManageCartSharedPreferences.exists()) {
            SharedPreferences ManageCart = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            if (!ManageCart.getString("Add_to_Cart", "").isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                mCartItemCount = mProductCartItemList.size();
            }
        }
        SharedPreferences wishListCountPreference = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
        // The stored value is written by availbleWishListProduct as the string form of a list
        // length, so it parses as a plain integer; an empty value leaves the count at 0.
        if (!wishListCountPreference.getString("wishListCounct", "").isEmpty()) {
            mWishlistItemCount = Integer.parseInt(wishListCountPreference.getString("wishListCounct", ""));
        }
        // Both network calls are asynchronous, so setupBadge here shows the cart count loaded
        // above before any response arrives.
        availbleWishListProduct();
        setupBadge();
        prepareItemForProductCategory(catId);
    }

    private void prepareItemForProductCategory(final String catId) {
        // Replacing the list before the request means a failed request leaves an empty list that
        // is never attached to the grid.
        mCatItemList = new ArrayList<>();
        // Dismissed in both the success and the error listener, so the dialog cannot stay up after
        // the request ends.
        progressDialog.show();
        Log.e("sub_cat_api", "https://shop.example/api/view_category.php?category_id=" + catId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://shop.example/api/view_category.php?category_id=" + catId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("sub_cat_response", String.valueOf(response));
                        // Each array element becomes one "sub" tile; an empty array produces no
                        // tiles and, because of the size check below, no "view all" tile either.
                        for (int i = 0; i < response.length(); i++) {
                            CatItem catItem = new CatItem();
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                catItem.setCatId(jsonObject.getString("id"));
                                // Spaces in the image path are encoded, so "fresh fruit.jpg"
                                // becomes "fresh%20fruit.jpg".
                                catItem.setCatImage(jsonObject.getString("image").replace(" ", "%20"));
                                catItem.setCatName(jsonObject.getString("subcategory"));
                                catItem.setCatType("sub");
                            } catch (
                                    JSONException e) {
                                e.printStackTrace();
                            }
                            // Added even when parsing failed part-way, so a malformed element
                            // still yields a tile holding whatever fields were set before the
                            // exception.
                            mCatItemList.add(catItem);
                        }
                        // Trailing tile that opens all products of the parent category
                        if (mCatItemList.size() > 0) {
                            CatItem catItem = new CatItem();
                            catItem.setCatId(catId);
                            catItem.setCatImage("View All\nProducts");
                            catItem.setCatName(catTitle);
                            catItem.setCatType("");
                            mCatItemList.add(catItem);
                        }
                        // The adapter is created only after the list is complete, so the "view
                        // all" tile is always last.
                        mcategoryAdapter = new CatItemAdapter(SubCategory.this, mCatItemList, "subcat");
                        recyclerview.setAdapter(mcategoryAdapter);
                        progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any network or parse failure shows the "no subcategory" message and leaves the
                // grid without an adapter.
                NGToast.makeText(SubCategory.this, SubCategory.this.getString(R.string.no_subcategory), NGToast.LENGTH_LONG, 0).show();
            }
        });
        // Custom policy with a very long timeout in milliseconds; retry rethrows the error, so
        // Volley makes no second attempt and goes straight to the error listener.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        // Queued on the shared request queue; the callbacks run on the main thread, so they may
        // touch views directly.
        AppQueue.get(this).add(jsonArrayRequest);
    }

    /**
     * Reads only mCartItemCount; the null check covers a call made before the badge view is looked
     * up.
     */
    private void setupBadge() {
        if (tv_payment_badge != null) {
            // The visibility checks avoid setting a state the view already has.
            if (mCartItemCount == 0) {
                if (tv_payment_badge.getVisibility() != View.GONE) {
                    tv_payment_badge.setVisibility(View.GONE);
                }
            } else {
                // Counts above 99 are capped in the text, so 150 items show as "99".
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (tv_payment_badge.getVisibility() != View.VISIBLE) {
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void availbleWishListProduct() {
        // The request is sent even when the user id is empty, with an empty customer id in the
        // query.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://shop.example/api/view_shortlist.php?customer_id=" + stUserId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        SharedPreferences wishListCountPreference = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = wishListCountPreference.edit();
                        // The cached count is simply the number of array entries returned, as a
                        // string.
                        editor.putString("wishListCounct", String.valueOf(response.length()));
                        // commit writes synchronously, so the read just below sees the new value.
                        editor.commit();
                        mWishlistItemCount = Integer.parseInt(wishListCountPreference.getString("wishListCounct", ""));
                        setupBadge();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                SharedPreferences wishListCountPreference = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = wishListCountPreference.edit();
                // On failure the whole wish-list preference file is cleared, so the next onCreate
                // starts with a count of 0.
                editor.clear();
                editor.commit();
            }
        });
        AppQueue.get(this).add(jsonArrayRequest);

    }

    private boolean ascending = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filter, menu);
        // Returning true makes the inflated filter menu show in the action bar.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow opens the main screen with a slide animation instead of returning
        // through the back stack.
        if (id == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the main screen without calling super, so pressing back does not finish this
     * activity.
     */
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
