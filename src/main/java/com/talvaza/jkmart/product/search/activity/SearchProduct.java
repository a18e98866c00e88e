/*
 * Runs a product search screen. Each change to the text in a search toolbar cancels any pending or
 * running search, then, after a 500 ms pause, sends the keyword to a remote endpoint through a
 * Volley request queue. The JSON array that comes back is turned into CProductItem objects and
 * shown in a vertical RecyclerView. Clearing the text brings back the description text and bottom
 * layout. The activity also reads the cart count, user id and pincode from SharedPreferences to
 * drive the cart badge and the bottom bar, which opens home, categories, a fresh search or the
 * cart.
 */
package com.talvaza.jkmart.product.search.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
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
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.search.adapter.SearchPItemAdapter;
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

public class SearchProduct extends AppCompatActivity {
    /**
     * Holds the results of the latest response; it is cleared and refilled on every response, and
     * the same list is handed to each new adapter.
     */
    List<CProductItem> searchProductMenu;
    private RecyclerView searchProductRecyclerView;
    private SearchPItemAdapter searchProductAdapter;
    RecyclerView.LayoutManager searchProductLayoutManger;
    MenuItem item_search;
    TextView decTView;
    RelativeLayout bottomRel;
JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
Menu search_menu;
    RelativeLayout relProgress, rMainPage;
    ProgressBar progressBar;
    CartSharedPreference cartSharedPreference;
    /**
     * Static, so it is shared by every instance of this activity. It is assigned only when the
     * stored cart text is non-empty; otherwise it keeps whatever value it had before.
     */
    public static List<CartItem> mProductCartItemList;
    private boolean ascending = true;
    LinearLayout lin_bttm_cart, lin_bttm_search, linBttHome, lin_bttm_category;
    String stUserId;
    TextView tv_payment_badge;
    int mCartItemCount = 0;
    int mWishlistItemCount = 0;
    Toolbar toolbar;
    Toolbar searchtollbar;
    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity, the
     * main thread. The delayed search runnables can therefore touch views directly.
     */
    Handler searchHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_search_product);
        toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.search_product));

        // Must run before the options menu is created, because it sets item_search and
        // search_menu, which onCreateOptionsMenu and initSearchView read.
        setSearchtollbar();
        SharedPreferences statusPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = statusPreferences.getString("user_Id", "");
        cartSharedPreference = new CartSharedPreference();
        rMainPage = findViewById(R.id.r_main_page);
        relProgress = findViewById(R.id.rel_progress);
        progressBar = findViewById(R.id.pbar);

        searchProductRecyclerView = findViewById(R.id.recy_all_product_after_search);
        searchProductRecyclerView.setNestedScrollingEnabled(true);
        searchProductLayoutManger = new LinearLayoutManager(this.getBaseContext(), RecyclerView.VERTICAL, false);
        searchProductRecyclerView.setLayoutManager(searchProductLayoutManger);
        searchProductMenu = new ArrayList<>();

        decTView = findViewById(R.id.dec_text_view);
        bottomRel = findViewById(R.id.r_layout_1);
        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);

        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        tv_payment_badge=findViewById(R.id.tv_payment_badge);
        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircularAnim.fullActivity(SearchProduct.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent =  new Intent(getBaseContext(),AllCategories.class);
                                startActivity(intent);
                            }
                        });
            }
        });
        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircularAnim.fullActivity(SearchProduct.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                // Starts another SearchProduct on top of this one rather than
                                // resetting the current screen.
                                Intent intent =  new Intent(getBaseContext(),SearchProduct.class);
                                startActivity(intent);
                            }
                        });
            }
        });


        // Checks for the preference file on disk first, so an empty ManageCart file is never
        // created just to read it; mCartItemCount stays 0 unless a non-empty "Add_to_Cart" value
        // is found.
        File file = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (file.exists()) {
            SharedPreferences pref = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String productCart = pref.getString("Add_to_Cart", "");
            if (!productCart.isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                mCartItemCount = mProductCartItemList.size();
            }
        }
        SharedPreferences sharedPreferences=getSharedPreferences("WishListPreference",MODE_PRIVATE);
        String wishListcount=sharedPreferences.getString("wishListCounct","");
        if (!wishListcount.isEmpty()){
            mWishlistItemCount=Integer.parseInt(wishListcount);
        }
        // Runs after both counts are read, so the badge reflects the stored cart when the screen
        // opens.
        setupBadge();
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decision order: no stored user id opens login; an empty cart only shows a toast;
                // a pincode that is neither empty nor the text "null" (any case) opens the cart;
                // otherwise the pincode screen opens first.
                if (!stUserId.isEmpty()) {
                    SharedPreferences sPreferences = getSharedPreferences("App_Session", MODE_PRIVATE);
                    String stPincode = sPreferences.getString("user_Pincode", "");

                    if (mCartItemCount == 0) {
                        NGToast.makeText(getBaseContext(), getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else if (!stPincode.equalsIgnoreCase("null") && !stPincode.equals("null") && !stPincode.equals("")) {
                        startActivity(new Intent(getBaseContext(), CartDetails.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else {
                        startActivity(new Intent(getBaseContext(),Pincode.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                } else {
                    startActivity(new Intent(getBaseContext(), appLogin.class));
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

    }

    /**
     * Shows the progress layout, then queues a GET whose keyword is URL-encoded with Uri.encode,
     * so spaces and symbols in the query are escaped. Both the success and the error callback hide
     * the progress layout. On error nothing else changes, so the list stays hidden as the text
     * change left it.
     */
    public void prepareItemForSearchProduct (String keyWord){
        relProgress.setVisibility(View.VISIBLE);

 jsonArrayRequest = new JsonArrayRequest("https://shop.example/api/prod_search.php?keyword=" + Uri.encode(keyWord), new Response.Listener<JSONArray>() {
     @Override
     public void onResponse(JSONArray response) {
         relProgress.setVisibility(View.GONE);
         afterPrepareItemForSearchProduct(response);
     }
 }, new Response.ErrorListener() {
     @Override
     public void onErrorResponse(VolleyError error) {
         relProgress.setVisibility(View.GONE);
     }
 });
 // getCurrentTimeout is in milliseconds, so 500000 is a little over eight minutes. retry()
 // throws the error back to Volley, so the first error ends the request.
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
 // Tagged so that the next text change can cancel it.
 jsonArrayRequest.setTag(SearchProduct.this);
 requestQueue = AppQueue.get(SearchProduct.this);
 requestQueue.add(jsonArrayRequest);

     }

    /**
     * Rebuilds the result list from the response array. A missing key makes getString throw
     * JSONException; the inner catch then drops just that product, and the loop goes on with the
     * next index.
     */
    public void afterPrepareItemForSearchProduct(JSONArray response) {

        searchProductMenu.clear();

        for (int i = 0; i < response.length(); i++) {
            CProductItem productItem = new CProductItem();

            try {
                JSONObject productobject = response.getJSONObject(i);

                    try {
                        productItem.setPrdId(productobject.getString("id"));
                        productItem.setPrdSkuId(productobject.getString("skuid"));
                        productItem.setPrdCategoryId(productobject.getString("category"));
                        productItem.setPrdSubCategoryId(productobject.getString("subcategory"));
                        productItem.setPrdChildCategoryId(productobject.getString("childcategory"));
                        productItem.setPrdBrandId(productobject.getString("brand_id"));
                        productItem.setPrdName(productobject.getString("title"));
                        productItem.setPrdType(productobject.getString("product_type"));
                        productItem.setPrdCategoryName(productobject.getString("category_name"));
                        productItem.setPrdSubCategoryName(productobject.getString("subcategory_name"));
                        productItem.setPrdChildCategoryName(productobject.getString("childcategory_name"));
                        productItem.setPrdBrandName(productobject.getString("brand_name"));
                        productItem.setPrdImage_1(productobject.getString("product_image"));
                        productItem.setPrdImage_2(productobject.getString("product_image2"));
                        productItem.setPrdImage_3(productobject.getString("product_image3"));
                        productItem.setPrdImage_4(productobject.getString("product_image4"));
                        productItem.setPrdImage_5(productobject.getString("product_image5"));
                        productItem.setPrdStock(productobject.getString("stock"));
                        productItem.setPrdWeight(productobject.getString("weight"));
                        productItem.setPrdDescription(productobject.getString("description"));
                        productItem.setPrdHealthBenefits(productobject.getString("healthbenefits"));
                        productItem.setPrdHowtoUse(productobject.getString("howtouse"));
                        productItem.setPrdSpecification(productobject.getString("specification"));

                        // A price that is empty or the text "null" in any case becomes "0". For
                        // example, price "null" with wholesaler_price "" gives price "0" and
                        // discount price "0".
                        if (productobject.getString("price") != null && !productobject.getString("price").isEmpty() && !productobject.getString("price").equalsIgnoreCase("null")) {
                            productItem.setPrdPrice(productobject.getString("price"));
                        } else {
                            productItem.setPrdPrice("0");
                        }
                        if (productobject.getString("wholesaler_price") != null && !productobject.getString("wholesaler_price").isEmpty() && !productobject.getString("wholesaler_price").equalsIgnoreCase("null")) {
                            productItem.setPrdDiscountPrice(productobject.getString("wholesaler_price"));
                        } else {
                            // When wholesaler_price is missing-like, the discount price takes the
                            // price set above, "0" included.
                            productItem.setPrdDiscountPrice(productItem.getPrdPrice());
                        }

                        productItem.setPrdTax(productobject.getString("tax"));
                        productItem.setPrdSpecial(productobject.getString("special"));
                        productItem.setPrdFeatured(productobject.getString("featured"));

                        searchProductMenu.add(productItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
             catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter is created for each response instead of notifying the old one. The list is
        // passed twice, apparently as both the full and the filtered source.
        searchProductAdapter = new SearchPItemAdapter(this, searchProductMenu, searchProductMenu, searchProductRecyclerView);
        searchProductRecyclerView.setAdapter(searchProductAdapter);
        searchProductRecyclerView.setVisibility(View.VISIBLE);
        // Hides the description and bottom layout only after results are bound, so an empty array
        // still leaves an empty list on screen.
        decTView.setVisibility(View.GONE);
        bottomRel.setVisibility(View.GONE);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Opens the search toolbar and expands the search action as soon as the menu exists, so
        // the screen starts ready for typing.
        getMenuInflater().inflate(R.menu.menu_product, menu);
        searchtollbar.setVisibility(View.VISIBLE);
        item_search.expandActionView();
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation starts MainActivity rather than finishing this activity. The check falls
        // through to the search check and to super, which returns its own result.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getBaseContext(), MainActivity.class));
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }

        if (item.getItemId() == R.id.search) {

            // Circular reveal needs API 21, so older devices just make the toolbar visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                circleReveal(R.id.searchtoolbar, 1, true, true);
            } else
                searchtollbar.setVisibility(View.VISIBLE);

            item_search.expandActionView();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super, so this activity is not finished; MainActivity is started on top with a
     * slide animation.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }


    public void setSearchtollbar() {
        searchtollbar = findViewById(R.id.searchtoolbar);
        if (searchtollbar != null) {

            searchtollbar.inflateMenu(R.menu.menu_search);
            search_menu = searchtollbar.getMenu();
            // The navigation icon and collapsing the search action both hide the search toolbar,
            // using the same reveal-or-GONE split as showing it.
            searchtollbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    } else
                        searchtollbar.setVisibility(View.GONE);
                }
            });
            item_search = search_menu.findItem(R.id.action_filter_search);
            MenuItemCompat.setOnActionExpandListener(item_search, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Returning true lets the expand and collapse actually happen.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        circleReveal(R.id.searchtoolbar, 1, true, false);
                    } else
                        searchtollbar.setVisibility(View.GONE);
                    return true;
                }
            });
            initSearchView();

        } else
            Log.d("toolbar", "setSearchtollbar: NULL");

    }

    public void initSearchView() {

        // Takes the SearchView from the menu item inflated in setSearchtollbar, so search_menu
        // must already be set.
        final SearchView searchView = (SearchView) search_menu.findItem(R.id.action_filter_search).getActionView();
        // Enable/Disable Submit button in the keyboard
        searchView.setSubmitButtonEnabled(false);

        // Change search close button image
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close);

        // set hint and the text colors
        EditText txtSearch = searchView.findViewById(R.id.search_src_text);
        txtSearch.setHint(getResources().getString(R.string.search_here));
        txtSearch.setHintTextColor(Color.WHITE);
        txtSearch.setTextColor(Color.WHITE);

        search(searchView);

        // Close button clears the query
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting an empty query fires onQueryTextChange with "", which runs the
                // cleared-text branch in search.
                searchView.setQuery("", false);

                // hide virtual keyboard
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        });



    }

    /**
     * The circle is centred on the search icon's position, measured in from the right edge. With
     * posFromRight 1, width -= W - W/2, i.e. half an action button width W (integer division); the
     * overflow button width is then subtracted. For example, a 1080 px view with W 96 and overflow
     * 72 gives cx 1080 - 48 - 72 = 960.
     */
    public void circleReveal(int viewID, int posFromRight, boolean containsOverflow, final boolean isShow) {
        final View myView = findViewById(viewID);
        int width = myView.getWidth();

        if (posFromRight > 0)
            width -= (posFromRight * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material)) - (getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2);

        if (containsOverflow)
            width -= getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        int cx = width;
        int cy = myView.getHeight() / 2;

        Animator anim;
        // The end radius equals cx, so when showing, the circle grows from the icon centre far
        // enough to cover everything to its left.
        if (isShow)
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, width);
        else
            anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, width, 0);

        anim.setDuration(220);

        // make the view invisible when the animation is done
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only hiding sets the view INVISIBLE, after the shrink finishes; the view keeps
                // its layout space.
                if (!isShow) {
                    myView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // make the view visible and start the animation
        if (isShow)
            myView.setVisibility(View.VISIBLE);

        // start the animation
        anim.start();
    }


    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // A change drops the searches still waiting or running for the earlier text.
                searchHandler.removeCallbacksAndMessages(null);
                AppQueue.get(SearchProduct.this).cancelAll(SearchProduct.this);
                if (!s.isEmpty()) {
                    decTView.setVisibility(View.GONE);
                    bottomRel.setVisibility(View.GONE);
                    searchProductRecyclerView.setVisibility(View.GONE);
                    relProgress.setVisibility(View.VISIBLE);
                    // Every non-empty change posts its own request 500 ms later, so typing "abc"
                    // quickly runs one search, for "abc".
                    searchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the progress just before prepareItemForSearchProduct shows it
                            // again for the network call.
                            relProgress.setVisibility(View.GONE);

                            prepareItemForSearchProduct(s);
                        }
                    }, 500);
                }
                // Text is cleared
                if (TextUtils.isEmpty(s)) {
                    // Because earlier searches were already cancelled above, no late response can
                    // reopen the list after the text is cleared.
                    relProgress.setVisibility(View.GONE);
                    decTView.setVisibility(View.VISIBLE);
                    searchProductRecyclerView.setVisibility(View.GONE);
                    bottomRel.setVisibility(View.VISIBLE);
                    return false;
                }
                return false;
            }
        });
    }
    /* Badge count */
    private void setupBadge() {
        // Counts above 99 are capped on the badge, so 150 items show "99". The visibility checks
        // avoid resetting a state the view already has.
        if(tv_payment_badge !=null){
            if(mCartItemCount==0){
                if(tv_payment_badge.getVisibility() != View.GONE){
                    tv_payment_badge.setVisibility(View.GONE);
                }
            }else{
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount,99)));
                if(tv_payment_badge.getVisibility() !=View.VISIBLE){
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
