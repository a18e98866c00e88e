/*
 * Home screen of a shopping app. It reads the stored session from SharedPreferences, shows or
 * hides drawer and toolbar actions depending on whether a user id is stored, and fills the home
 * page from a series of Volley requests. On start and on a plain pull-to-refresh, five calls run
 * independently: device details, profile, organisation settings, slider and wishlist count. A
 * sixth call, prepareItemForPProduct, starts a strict chain: featured products, then special
 * products, then categories, then brands, then displayCategory. Each stage starts the next from
 * both its success and its error listener, so the page and progress bar are only revealed when the
 * whole chain has finished. The cart and wishlist counts kept in fields drive setupBadge, and the
 * Refresh callbacks reload them when product adapters change the cart or wishlist.
 */
package com.talvaza.jkmart.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.brand.activity.AllBrands;
import com.talvaza.jkmart.brand.adapter.BrandAdapter;
import com.talvaza.jkmart.brand.adapter.BrandItem;
import com.talvaza.jkmart.cashback.CBWallet;
import com.talvaza.jkmart.helper.JPArrayVolley;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.CustomSliderView;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.other.Refresh;
import com.talvaza.jkmart.other.UtilityService;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.category.adapter.CatItem;
import com.talvaza.jkmart.product.category.adapter.CatItemAdapter;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;
import com.talvaza.jkmart.product.popular.PProductItemAdapter;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.product.shortlist.activity.ShortlistedProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.slider.SliderItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.earn.InviteEarn;
import com.talvaza.jkmart.user.history.order.activity.OrderHistory;
import com.talvaza.jkmart.user.profile.UserProfile;
import com.talvaza.jkmart.user.referral.MyReferral;
import com.talvaza.jkmart.user.wishlist.activity.UserWishList;
import com.talvaza.jkmart.wallet.activity.MWallet;
import com.talvaza.jkmart.window.appLogin;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the slider click listener for every slide added in afterSliderImage, and as the Refresh
 * target handed to both product adapters so they can report cart and wishlist changes back here.
 */
public class MainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, Refresh
{
    /**
     * Number of cart lines. It is set from the size of the list loaded out of the ManageCart
     * preference, and only when that preference's Add_to_Cart entry is non-empty. Zero hides the
     * cart badges, and a cart tap then shows the empty-cart snackbar instead of opening the cart.
     */
    int mCartItemCount = 0;
    /**
     * Wishlist size from the last wishlist response: the length of the returned array, or 0 after
     * a failed request. Zero hides the badge and makes the wishlist action show a snackbar.
     */
    int mWishlistItemCount = 0;

    private Toolbar toolbar;
    private DrawerLayout drawer;
    /**
     * Static, so it is shared by every instance. In this class it is only written, to 0, in the
     * default branch of the drawer item listener.
     */
    public static int navItemIndex = 0;
    private NavigationView navigationView;

    /**
     * lin_before_login and lin_after_login live in the drawer header and are swapped when a user
     * id is stored. The ll_head_* views are section headers that start hidden and are only shown
     * by displayCategory.
     */
    LinearLayout lin_before_login , lin_after_login ,ll_head_two ,ll_head_three;

    /**
     * r_layout1 and the two header layouts here are hidden in onCreate and shown again in
     * displayCategory when the request chain ends.
     */
    RelativeLayout r_layout1,ll_head_one,ll_head_four;

    LinearLayout  header_linear ,header_lin_1 ,header_lin_2;

    /**
     * Drawer header labels for the stored user name and email. They are only filled in when a user
     * id is present.
     */
    TextView headerUserName , headerUserEmailId;

    /**
     * Session values read once in onCreate from App_Session. An empty stUserId counts as logged
     * out, and every login check in this class tests it.
     */
    String stUserId,stUserName,stUserMobile,stUserEmailId;

    /**
     * Replaced with a new adapter each time the category list loads, first empty and then filled.
     */
    private CatItemAdapter mcategoryAdapter;

    private BrandAdapter brandAdapter;

    /**
     * Adapter for the featured products row. It is created empty before the request and rebuilt
     * after parsing, and onCartRefresh and onWishListRefresh use it to redraw.
     */
    private PProductItemAdapter deal_for_you_adapter;

    private PProductItemAdapter recomended_prod_adapter;


    /**
     * Public static lists that every load replaces with a fresh ArrayList. A reference taken
     * before a reload keeps pointing at the old contents.
     */
    public static List<CatItem> mCatItemList;

    /**
     * Featured products (the featured=1 query). Its size decides in displayCategory whether that
     * section is shown.
     */
    public static List<CProductItem> mPPArrayList;

    /**
     * Special products (the special=1 query). Its size decides whether the recommended section is
     * shown.
     */
    public static List<CProductItem> mPPArrayList1;

    /**
     * Brands for the horizontal brand row, at most 15 per load.
     */
    public static List<BrandItem> mBrandItemList;

    RecyclerView brand_recycler_view , recomemded_recycler_view;

    TextView tv_see_all_category,tv_see_all_brand;

    private SliderLayout mImageSlider;
    /**
     * Rebuilt for every slide in afterSliderImage, so it holds one entry at a time: the slide id
     * mapped to its full image URL.
     */
    HashMap<String, String> Hash_file_maps;
    /**
     * All slides from the last slider response, kept so getLinkUrl can turn a clicked image URL
     * back into the slide's link.
     */
    List<SliderItem> mImgALIst = new ArrayList<>();
    /**
     * Scratch values for the slide being parsed. They are overwritten on each loop pass and keep
     * the last slide's values afterwards.
     */
    String slideId;
    String slideImage;
    String slideUrl;

    CardView headerCard_1 ,headerCard_2;

    RelativeLayout mainRelative;
    ProgressBar pbar_main;

    LinearLayout lin_bttm_search,lin_bttm_category,lin_bttm_cart;

    private RecyclerView rv_category;

    private RecyclerView rv_deal_for_you;

    /**
     * textCartItemCount and textWishListItemCount only exist once the options menu is inflated.
     * tv_payment_badge mirrors the cart count on the bottom bar.
     */
    TextView tv_payment_badge,textCartItemCount , textWishListItemCount;

    /**
     * Helper that reads the saved cart items out of the ManageCart preference.
     */
    CartSharedPreference cartSharedPreference;
    /**
     * Cart items as last loaded from preferences. Only its size is used in this class.
     */
    public static List<CartItem> mProductCartItemList;

    /**
     * Pull-to-refresh container. Its spinner is stopped either by the offline branch or by
     * displayCategory at the end of the request chain.
     */
    SwipeRefreshLayout sl_data;
    TextView internet_not;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCOUNTS = 1;

    /**
     * Device details sent by updateData. updateDeviceDetails resets all of them except vCode, and
     * fKey is filled later by an asynchronous token callback.
     */
    String vName = "", vCode = "", dName = "", mAddress = "", fKey = "";


    /**
     * Builds the screen in a fixed order. The views and the session values must be in place before
     * the navigation menu, header and click handlers read them. After that, the network loads
     * start only when a connection is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        pbar_main = findViewById(R.id.pbar_main);
        mainRelative = findViewById(R.id.main_relative);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        // Runtime permissions only exist from API 23. checkAndRequestPermissions starts the system
        // dialog itself when write storage is not granted, and the answer arrives in
        // onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!checkAndRequestPermissions())
            {
                checkAndRequestPermissions();
            }

        }

        // Needs drawer, navigationView and toolbar, which were assigned above, because the drawer
        // toggle is built from all three.
        setUpNavigationView();


        // App_Session is the per-user store. Its keys are read here, user_Pincode is written by
        // user_details, and the whole file is cleared on sign-out or when the server flags the
        // account.
        SharedPreferences sessionPreferences = getSharedPreferences("App_Session", MODE_PRIVATE);

        stUserId = sessionPreferences.getString("user_Id", "");
        stUserName = sessionPreferences.getString("user_Name", "");
        stUserMobile = sessionPreferences.getString("user_Mobile", "");
        stUserEmailId = sessionPreferences.getString("user_Email", "");


        // A stored user_Otp makes the whole App_Session store get cleared. The values already read
        // into the fields above stay in place for this instance; only later reads see the empty
        // store.
        String uOtp = sessionPreferences.getString("user_Otp", "");
        if(!uOtp.isEmpty())
        {
            SharedPreferences.Editor sessionEditor = getSharedPreferences("App_Session", MODE_PRIVATE).edit();
            sessionEditor.clear();
            sessionEditor.apply();
        }

        // Coupon discount data is wiped every time this screen is created, so no applied coupon
        // carries over past the home screen.
        SharedPreferences.Editor mCouponDiscountEditor = getSharedPreferences("CouponDiscount", MODE_PRIVATE).edit();
        mCouponDiscountEditor.clear();
        mCouponDiscountEditor.apply();


        // The navigation header at index 0 holds the login prompt, the user details and the two
        // header cards.
        View mHeader = navigationView.getHeaderView(0);

        LinearLayout lin_login_request = mHeader.findViewById(R.id.lin_login_request);

        // The login prompt plays a circular reveal in the primary color first. The login screen is
        // started only when the animation ends.
        lin_login_request.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CircularAnim.fullActivity(MainActivity.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd()
                            {

                                Intent mainIntent = new Intent(getBaseContext(), appLogin.class);
                                startActivity(mainIntent);
                            }
                        });
            }
        });


        lin_before_login = mHeader.findViewById(R.id.lin_before_login);
        lin_after_login = mHeader.findViewById(R.id.lin_after_login);
        header_linear = mHeader.findViewById(R.id.header_linear);
        headerUserName = mHeader.findViewById(R.id.user_name);
        headerUserEmailId = mHeader.findViewById(R.id.user_emailId);
        headerCard_1 = mHeader.findViewById(R.id.header_card_1);
        headerCard_2 = mHeader.findViewById(R.id.header_card_2);
        header_lin_1 = mHeader.findViewById(R.id.header_lin_1);
        header_lin_2 = mHeader.findViewById(R.id.header_lin_2);

        // Logged-in users see their name and email instead of the login prompt. Both branches
        // apply the same 16 px padding, because setPadding takes raw pixels.
        if (!stUserId.isEmpty())
        {
            header_linear.setPadding(16,16,16,16);
            lin_before_login.setVisibility(View.GONE);
            lin_after_login.setVisibility(View.VISIBLE);
            headerUserName.setText(stUserName);
            headerUserEmailId.setText(stUserEmailId);

        }
        else
        {
            header_linear.setPadding(16,16,16,16);
        }

        // headerCard_1 and header_lin_1 behave the same way: the profile for a logged-in user,
        // otherwise the login screen, both with the bottom_up transition.
        headerCard_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stUserId.isEmpty())
                {
                    Intent intent = new Intent(getBaseContext(), UserProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        // Same routing as headerCard_1, so either part of the header row leads to the profile or
        // to login.
        header_lin_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stUserId.isEmpty())
                {
                    Intent intent = new Intent(getBaseContext(), UserProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        // headerCard_2 and header_lin_2 open order history when a user id is stored, otherwise the
        // login screen.
        headerCard_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stUserId.isEmpty())
                {
                    Intent intent = new Intent(getBaseContext(), OrderHistory.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        header_lin_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!stUserId.isEmpty())
                {
                    Intent intent = new Intent(getBaseContext(), OrderHistory.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        // Both lists start empty here. Until the category and brand requests finish, they stay
        // empty and their views stay hidden behind the progress bar.
        mImageSlider = findViewById(R.id.main_slider);
        mCatItemList = new ArrayList<>();
        mBrandItemList = new ArrayList<>();

        rv_category = findViewById(R.id.category_recycler_view);
        rv_category.setNestedScrollingEnabled(false);
        // Categories appear in a three-column grid. Fifteen categories, the cap used when loading,
        // fill five rows.
        RecyclerView.LayoutManager mCatLayoutManager = new GridLayoutManager(MainActivity.this, 3);
        rv_category.setLayoutManager(mCatLayoutManager);


        brand_recycler_view = findViewById(R.id.brand_recycler_view);
        brand_recycler_view.setNestedScrollingEnabled(false);
        // The brand, recommended and featured rows each get their own horizontal
        // LinearLayoutManager, because one layout manager cannot be attached to two RecyclerViews.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        brand_recycler_view.setLayoutManager(mLayoutManager);


        recomemded_recycler_view = findViewById(R.id.recomemded_recycler_view);
        recomemded_recycler_view.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager_1 = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        recomemded_recycler_view.setLayoutManager(mLayoutManager_1);


        rv_deal_for_you = findViewById(R.id.popular_product_recycler);
        rv_deal_for_you.setNestedScrollingEnabled(false);
        LinearLayoutManager mLayoutManager3 = new LinearLayoutManager(MainActivity.this,
                LinearLayoutManager.HORIZONTAL, false);
        rv_deal_for_you.setLayoutManager(mLayoutManager3);

        // Must run after stUserId is read, because the visible drawer items depend on it.
        hideNavigationItem();

        cartSharedPreference = new CartSharedPreference();

        // The cart count is only loaded when the ManageCart preference file already exists on disk
        // and its Add_to_Cart entry is non-empty. Otherwise mCartItemCount stays at 0.
        File SharedCartPreference = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");

        if(SharedCartPreference.exists())
        {
            SharedPreferences ManageCartpreferences = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String mAdd_to_Cart = ManageCartpreferences.getString("Add_to_Cart", "");

            if (!mAdd_to_Cart.isEmpty())
            {
                // The loaded items are wrapped in a new ArrayList, and only the resulting size is
                // used below.
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(MainActivity.this));
                Log.e("MainActivity", "i m here");
                mCartItemCount = mProductCartItemList.size();
            }
            else
                {
                Log.e("MainActivity", "i m here in else");
            }
        }


        // relative layout
        r_layout1= findViewById(R.id.r_layout1);
        ll_head_two= findViewById(R.id.ll_head_two);
        ll_head_one= findViewById(R.id.ll_head_one);
        ll_head_three= findViewById(R.id.ll_head_three);
        ll_head_four= findViewById(R.id.ll_head_four);


        // The two "see all" links open the full category and brand lists after the same circular
        // reveal used elsewhere.
        tv_see_all_category = findViewById(R.id.tv_see_all_category);
        tv_see_all_brand = findViewById(R.id.tv_see_all_brand);


        //See All Category list
        tv_see_all_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircularAnim.fullActivity(MainActivity.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd()
                            {

                                Intent mainIntent = new Intent(getBaseContext(), AllCategories.class);
                                startActivity(mainIntent);
                            }
                        });

            }
        });


        //See All Brand list
        tv_see_all_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircularAnim.fullActivity(MainActivity.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd()
                            {

                                Intent mainIntent = new Intent(getBaseContext(), AllBrands.class);
                                startActivity(mainIntent);
                            }
                        });

            }
        });

        // Every home section header starts hidden. displayCategory is the only place that shows
        // them, after the whole request chain has finished.
        r_layout1.setVisibility(View.GONE);
        ll_head_one.setVisibility(View.GONE);
        ll_head_two.setVisibility(View.GONE);
        ll_head_three.setVisibility(View.GONE);
        ll_head_four.setVisibility(View.GONE);


        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);

        // Bottom-bar copy of the cart count. setupBadge updates it together with the toolbar cart
        // badge.
        tv_payment_badge = findViewById(R.id.tv_payment_badge);


        // The checks run in order: no user id goes to login; an empty cart shows a snackbar; a
        // usable pincode opens the cart; otherwise the pincode screen opens. This is the same
        // logic as the toolbar cart action.
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!stUserId.isEmpty())
                {

                    SharedPreferences pincodePreference = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String mOrderPincode = pincodePreference.getString("user_Pincode", "");

                    // A pincode counts as usable only when it is not empty and not the literal
                    // text "null" in any letter case. For example, "null" or "" leads to the
                    // Pincode screen, while "560001" opens CartDetails.
                    if (mCartItemCount == 0)
                    {
                        Snackbar.make(mainRelative, getResources().getString(R.string.empty_cart),
                                Snackbar.LENGTH_SHORT).show();
                    }
                    else if (!mOrderPincode.equalsIgnoreCase("null") && !mOrderPincode.equals("null")
                                && !mOrderPincode.equals(""))
                    {
                        // Only reached when the cart has at least one item and the pincode passed
                        // the check above.
                        Intent intent = new Intent(getBaseContext(), CartDetails.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                    else
                    {
                        // A missing pincode sends the user to enter one before the cart can be
                        // opened.
                        Intent intent = new Intent(getBaseContext(), Pincode.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }

            }
        });

        //Category onclick event
        lin_bttm_category.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                CircularAnim.fullActivity(MainActivity.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd()
                            {

                                Intent mainIntent = new Intent(getBaseContext(), AllCategories.class);
                                startActivity(mainIntent);
                            }
                        });

            }
        });


        //Search items onclick event
        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CircularAnim.fullActivity(MainActivity.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd()
                            {

                                Intent mainIntent = new Intent(getBaseContext(), SearchProduct.class);
                                startActivity(mainIntent);
                            }
                        });

            }
        });


        //Navigation drawer
        if (navigationView != null)
        {
            // The cast assumes the NavigationView's first child is its NavigationMenuView. Only
            // that view's vertical scroll bar is hidden.
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null)
            {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }

        // Every direct child of the navigation view loses its overscroll glow, including the menu
        // list handled above.
        int navigationItemsCount = navigationView.getChildCount();

        for (int i = 0; i < navigationItemsCount; i++)
        {
            navigationView.getChildAt(i).setOverScrollMode(View.OVER_SCROLL_NEVER);
        }


        internet_not = findViewById(R.id.internet_not);

        // The spinner cycles through the four colors while refreshing.
        sl_data = findViewById(R.id.sl_data);
        sl_data.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        // A refresh does one of three things, depending on the image library name stored by
        // getOrgDetails: clear the Glide caches and restart, clear the Picasso cache and restart,
        // or rerun the same six loads as the first start.
        sl_data.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // When offline, the banner is shown and the spinner stopped at once, because no
                // request is sent that would end the refresh later.
                if (!UtilityService.checkInternetConnection(getBaseContext()))
                {
                    internet_not.setVisibility(View.VISIBLE);

                    sl_data.setRefreshing(false);
                }
                else
                    {
                    internet_not.setVisibility(View.GONE);

                    // Skips all work when the activity is already finishing, so no requests or
                    // restarts are started for a closing screen.
                    if (!isFinishing())
                    {
                        // The imglibrary value comes from an earlier getOrgDetails run. Before
                        // that run has stored anything, it is empty and the plain reload branch is
                        // taken.
                        SharedPreferences othersDetail_Sp = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
                        String mLibrary = othersDetail_Sp.getString("imglibrary", "");

                        // Matching ignores case, so "Glide" and "glide" both pick the
                        // cache-clearing branch.
                        if (mLibrary.equalsIgnoreCase("glide"))
                        {
                            new ClearGlideCacheAsyncTask().execute();

                        }
                        else if (mLibrary.equalsIgnoreCase("picasso"))
                        {
                            // The Picasso disk cache is cleared here on the main thread. The
                            // restart follows 100 ms later.
                            PicassoCacheUtil.clearImageDiskCache(MainActivity.this);

                            // The restart starts a new MainActivity and then kills this process,
                            // so nothing held in memory survives the refresh, including the static
                            // lists and cached images.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    Intent mainIntent= new Intent(getBaseContext(),MainActivity.class);
                                    startActivity(mainIntent);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 100);

                        }
                        else
                        {
                            // The same six calls as the initial load. The last one starts the
                            // chain that stops the spinner in displayCategory.
                            updateDeviceDetails();
                            user_details(stUserMobile);
                            getOrgDetails();
                            sliderImage();
                            availbleWishListProduct();
                            prepareItemForPProduct();
                        }
                    }
                }
            }
        });


        // Initial load. With no connection, nothing is requested, so the progress bar and hidden
        // sections stay as they are until a successful pull-to-refresh.
        if (!UtilityService.checkInternetConnection(getBaseContext()))
        {
            internet_not.setVisibility(View.VISIBLE);

            sl_data.setRefreshing(false);
        }
        else
        {
            internet_not.setVisibility(View.GONE);
            // Posting to sl_data defers the loads until after onCreate returns, onto the view's
            // message queue.
            sl_data.post(new Runnable() {
                @Override
                public void run()
                {
                    // The first five calls run independently and their order does not matter.
                    // prepareItemForPProduct starts the chain that eventually reveals the page.
                    updateDeviceDetails();
                    user_details(stUserMobile);
                    getOrgDetails();
                    sliderImage();
                    availbleWishListProduct();
                    prepareItemForPProduct();


                }
            });
        }

    }

    /**
     * Fetches store-wide settings and copies them into the orgDetails preference. Other screens
     * read these values, and the image library name read during refresh also comes from here.
     */
    private void getOrgDetails()
    {
        Log.e("MainActivity","https://store.example/api/organisation.php");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://store.example/api/organisation.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // The raw response text is handed to JSONParserVolley, and the object it returns
                // is read for the fields below.
                JSONParserVolley jsonParse = new JSONParserVolley(response);
                JSONObject jsonObject = jsonParse.JSONParseVolley();

                try {

                    // Fields are stored only when the error field is the exact text "false". Any
                    // other value leaves orgDetails untouched.
                    String error_status = jsonObject.getString("error");

                    if (error_status.equals("false"))
                    {
                        // Nothing is saved until apply below. If any getString for email, phone,
                        // address or the two cashback fields throws because a key is missing, the
                        // catch is reached first and none of the values from this response are
                        // stored.
                        SharedPreferences.Editor orgDetailsEditor = getSharedPreferences("orgDetails", MODE_PRIVATE).edit();
                        orgDetailsEditor.putString("email", jsonObject.getString("email"));
                        orgDetailsEditor.putString("phone", jsonObject.getString("phone"));
                        orgDetailsEditor.putString("address", jsonObject.getString("address"));
                        // The cashback values are stored under shorter key names: cbloss_amount
                        // becomes min_amt and cbloss_percentage becomes cb_percent.
                        orgDetailsEditor.putString("min_amt", jsonObject.getString("cbloss_amount"));
                        orgDetailsEditor.putString("cb_percent", jsonObject.getString("cbloss_percentage"));


                        // upi is stored only when present, non-empty and not the literal text
                        // "null". Otherwise an empty string is written, so a stale value from an
                        // earlier response is replaced.
                        if (jsonObject.has("upi") && jsonObject.getString("upi") != null
                                && !jsonObject.getString("upi").equalsIgnoreCase("null") && !jsonObject.getString("upi").isEmpty()) {

                            orgDetailsEditor.putString("upi", jsonObject.getString("upi"));
                        }
                        else
                        {
                            orgDetailsEditor.putString("upi", "");
                        }


                        // Same rule for the image library name. An empty value makes the next
                        // pull-to-refresh take the plain reload branch instead of clearing a
                        // cache.
                        if (jsonObject.has("img_library") && jsonObject.getString("img_library") != null
                                && !jsonObject.getString("img_library").equalsIgnoreCase("null") && !jsonObject.getString("img_library").isEmpty()) {

                            orgDetailsEditor.putString("imglibrary", jsonObject.getString("img_library"));
                        }
                        else
                            {
                            orgDetailsEditor.putString("imglibrary", "");
                        }

                        // apply writes asynchronously. Reads in this process after this point
                        // already see the new values.
                        orgDetailsEditor.apply();

                        // A notification topic is subscribed to only when the server sends a
                        // usable name. No existing subscription is removed.
                        if (jsonObject.has("notific_topic") && jsonObject.getString("notific_topic") != null
                                && !jsonObject.getString("notific_topic").equalsIgnoreCase("null") &&
                                !jsonObject.getString("notific_topic").isEmpty())
                        {
                            FirebaseMessaging.getInstance().subscribeToTopic(jsonObject.getString("notific_topic"));
                        }

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            // Failures are ignored, so the settings from an earlier successful run stay in effect.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The initial timeout is 500000 ms, that is 500 seconds, with Volley's default retry count
        // and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each request in this class creates its own queue with Volley.newRequestQueue, rather
        // than sharing one.
        Volley.newRequestQueue(MainActivity.this).add(stringRequest);

    }


    /**
     * Wires drawer item taps to screens and builds the drawer toggle. It depends on the toolbar
     * and drawer having been found already.
     */
    private void setUpNavigationView()
    {
        // Every item returns true, so every tapped item is treated as handled. Only home and
        // shortlisted close the drawer explicitly.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem)
            {
                switch (menuItem.getItemId()) {
                    // Home is the current screen, so tapping it only closes the drawer.
                    case R.id.nav_home:
                        drawer.closeDrawers();
                        return true;

                    case R.id.nav_cashback:
                        Intent Cashbackintent = new Intent(MainActivity.this, CBWallet.class);
                        startActivity(Cashbackintent);
                        return true;

                    case R.id.nav_wallet:
                        Intent walletintent = new Intent(MainActivity.this, MWallet.class);
                        startActivity(walletintent);
                        return true;

                    // Closes the drawer before opening the shortlist, using a slide-in-from-right
                    // transition.
                    case R.id.nav_shorlisted:

                        drawer.closeDrawers();
                        startActivity(new Intent(getBaseContext(),ShortlistedProduct.class));
                        overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
                        return true;

                    case R.id.nav_referral:
                        Intent Referralintent = new Intent(MainActivity.this, MyReferral.class);
                        startActivity(Referralintent);
                        return true;

                    case R.id.nav_share:
                        Intent Shareintent = new Intent(MainActivity.this, InviteEarn.class);
                        startActivity(Shareintent);
                        return true;

                    // Opens the store listing page for this app's own package name through a
                    // generic view intent.
                    case R.id.nav_rate:
                        final String appPackageName = getPackageName(); // package name of the app
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        return true;

                    // Sign-out asks for confirmation and cannot be dismissed by tapping outside.
                    // Yes clears five preference files; no only closes the dialog.
                    case R.id.nav_signout:

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setMessage(getResources().getString(R.string.cnfrm_exit));
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface arg0, int arg1)
                            {
                                // commit writes synchronously, so all five stores are empty on
                                // disk before MainActivity is started again. The new instance
                                // therefore reads an empty session and shows the logged-out state.
                                SharedPreferences.Editor mOrderAddressEditor = getSharedPreferences("OrderAddress", MODE_PRIVATE).edit();
                                mOrderAddressEditor.clear();
                                mOrderAddressEditor.commit();

                                SharedPreferences.Editor mDiscountEditor = getSharedPreferences("CouponDiscount", MODE_PRIVATE).edit();
                                mDiscountEditor.clear();
                                mDiscountEditor.commit();

                                SharedPreferences.Editor mWishListEditor = getSharedPreferences("WishListPreference", MODE_PRIVATE).edit();
                                mWishListEditor.clear();
                                mWishListEditor.commit();

                                SharedPreferences.Editor mProductCartEditor = getSharedPreferences("ManageCart", MODE_PRIVATE).edit();
                                mProductCartEditor.clear();
                                mProductCartEditor.commit();

                                SharedPreferences.Editor sessionEditor = getSharedPreferences("App_Session", MODE_PRIVATE).edit();
                                sessionEditor.clear();
                                sessionEditor.commit();


                                // The new MainActivity reads the cleared App_Session, so its
                                // header and drawer appear logged out.
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(intent);

                            }
                        });
                        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        alertDialogBuilder.create().show();
                        return true;

                    // Ids without a case only reset navItemIndex and fall through to the shared
                    // return true.
                    default:

                        navItemIndex = 0;
                }
                return true;
            }
        });
        // The toggle ties the toolbar's drawer icon to the drawer's open and closed state. The two
        // overrides only call through to the superclass.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer)
        {
            @Override
            public void onDrawerClosed(View drawerView)
            {
                // Code here will be triggered once the drawer closes
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open
                super.onDrawerOpened(drawerView);
            }
        };
        // syncState must run after the toggle exists, so the toolbar icon matches the drawer's
        // current state.
        drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }


    /**
     * The wallet, cart and wishlist items use custom action views. These do not send clicks to
     * onOptionsItemSelected by themselves, so each view forwards its own click.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // These three ids must exist in menu_main and have action views; the badge lookups below
        // would fail on a missing view.
        final MenuItem menuItem_1 = menu.findItem(R.id.menu_wallet);
        final MenuItem menuItem_2 = menu.findItem(R.id.cart);
        final MenuItem menuItem_3 = menu.findItem(R.id.wishlist);

        View walletActionView = MenuItemCompat.getActionView(menuItem_1);
        View actionView = MenuItemCompat.getActionView(menuItem_2);
        View WishListActionView = MenuItemCompat.getActionView(menuItem_3);

        // The badge TextViews only exist from this point. That is why setupBadge checks them for
        // null when it is called before the menu is built.
        textCartItemCount = actionView.findViewById(R.id.cart_badge);
        textWishListItemCount = WishListActionView.findViewById(R.id.wishlist_badge);

        // Applies the counts gathered so far, because the cart count may already be loaded from
        // preferences before the menu exists.
        setupBadge();


        // Each forwarded click goes through the same switch as a normal menu selection, so login
        // checks and empty checks apply the same way.
        walletActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem_1);


            }
        });

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem_2);


            }
        });

        WishListActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem_3);


            }
        });

        return true;
    }

    /**
     * Each action needs a stored user id and sends the user to login otherwise. Actions that do
     * not match a case are passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.my_profile:
                if(!stUserId.isEmpty())
                {
                    Intent intent = new Intent(getBaseContext(), UserProfile.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                    {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }

                return true;

            case R.id.menu_wallet:
                if(!stUserId.isEmpty())
                {
                    Intent walletintent = new Intent(getBaseContext(), MWallet.class);
                    startActivity(walletintent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
                return true;

            case R.id.wishlist:
                if(!stUserId.isEmpty())
                {
                    // An empty wishlist only shows a snackbar. The count comes from the last
                    // availbleWishListProduct response.
                    if (mWishlistItemCount == 0)
                    {
                        Snackbar.make(mainRelative, getResources().getString(R.string.empty_wishlist),
                                Snackbar.LENGTH_SHORT).show();
                    }
                    else
                        {
                        Intent intent = new Intent(getBaseContext(), UserWishList.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }
                else
                    {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }

                return true;

            // Same checks and routing as the bottom-bar cart button: login, then empty cart, then
            // pincode.
            case R.id.cart:
                if (!stUserId.isEmpty())
                {
                    SharedPreferences pincodePreference = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String mOrderPincode = pincodePreference.getString("user_Pincode", "");

                    // mCartItemCount is the value from the last preference load, not a live count
                    // of the cart.
                    if (mCartItemCount == 0)
                    {
                        Snackbar.make(mainRelative, getResources().getString(R.string.empty_cart),
                                Snackbar.LENGTH_SHORT).show();
                    }
                    else if (!mOrderPincode.equalsIgnoreCase("null") && !mOrderPincode.equals("null")
                            && !mOrderPincode.equals(""))
                    {
                        Intent intent = new Intent(getBaseContext(), CartDetails.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                    else
                    {
                        Intent intent = new Intent(getBaseContext(), Pincode.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }
                else
                {
                    Intent mIntent = new Intent(getBaseContext(), appLogin.class);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }

                return true;

        }

        // Any other id, such as the home/up button, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }




    /**
     * Third stage of the chain. It loads categories, then always moves on to brands, whether the
     * request succeeds or fails.
     */
    private void prepareItemForProductCategory()
    {

        mCatItemList = new ArrayList<>();

        // An empty adapter is attached right away, so the grid has an adapter before the response
        // arrives.
        mcategoryAdapter = new CatItemAdapter(MainActivity.this, mCatItemList, "main");
        rv_category.setAdapter(mcategoryAdapter);

        Log.e("MainActivity", "https://store.example/api/view_category.php");
        Log.e("MainActivity", "i m in category fnctn");

        // A GET with no body, parsed by Volley into a JSONArray.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/view_category.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        Log.e("api_response", String.valueOf(response));

                        // At most 15 categories are shown on the home screen. For example, 20
                        // returned gives the first 15, and 8 returned gives all 8.
                        if (response.length() > 15)
                        {
                            for (int i = 0; i < 15; i++)
                            {
                                CatItem catItem = new CatItem();
                                JSONObject jsonObject;

                                try
                                {
                                    jsonObject = response.getJSONObject(i);
                                    catItem.setCatId(jsonObject.getString("id"));
                                    // Spaces in the icon path become %20 so the image URL stays
                                    // valid. No other characters are encoded.
                                    catItem.setCatImage(jsonObject.getString("icon").replace(" ", "%20"));
                                    catItem.setCatName(jsonObject.getString("category"));
                                }

                                catch (JSONException e)
                                {
                                    // A category whose fields fail to parse is still added below,
                                    // with only the fields set before the failure.
                                    e.printStackTrace();
                                }

                                // Categories are added in response order.
                                mCatItemList.add(catItem);
                            }

                        } else
                        {
                            for (int i = 0; i < response.length(); i++)
                            {
                                CatItem catItem = new CatItem();
                                JSONObject jsonObject;
                                try
                                {
                                    jsonObject = response.getJSONObject(i);
                                    catItem.setCatId(jsonObject.getString("id"));
                                    catItem.setCatImage(jsonObject.getString("icon").replace(" ", "%20"));
                                    catItem.setCatName(jsonObject.getString("category"));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                                mCatItemList.add(catItem);
                            }
                        }

                        // A new adapter is built over the filled list rather than notifying the
                        // empty one created earlier.
                        mcategoryAdapter = new CatItemAdapter(MainActivity.this, mCatItemList, "main");
                        rv_category.setAdapter(mcategoryAdapter);

                        // Moves the chain on to brands. Both listeners call this, so a failed
                        // category load cannot stall the page.
                        prepareBrandRv();

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the category list stays empty, but the chain still continues.
                prepareBrandRv();

            }
        });



        // The timeout is 500000 ms, and retry rethrows the error. So Volley never retries, and the
        // first failure goes straight to the error listener; the reported retry count is only what
        // this policy returns.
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
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);



    }





    /**
     * Loads the slide list and hands it to afterSliderImage. It runs outside the chain, so slides
     * can appear before or after the other sections.
     */
    public void sliderImage()
    {
        Log.e("slider_url", "https://store.example/api/view_slider.php");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/view_slider.php", new Response.Listener<JSONArray>()
        {
            @Override
            public void onResponse(JSONArray response)
            {
                afterSliderImage(response);
            }
        }, new Response.ErrorListener()
        {
            // Errors are ignored, and the slider keeps whatever slides it already had.
            @Override
            public void onErrorResponse(VolleyError error)
            {

            }
        });

        // Same 500-second timeout with Volley's default retries and backoff.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);
    }


    /**
     * Rebuilds the slider from scratch. mImgALIst is replaced and all existing slides are removed
     * before any new ones are added, so a refresh does not duplicate slides.
     */
    public void afterSliderImage(JSONArray response)
    {
        mImgALIst = new ArrayList<>();
        // Must come before the loop, or slides from the previous load would remain next to the new
        // ones.
        mImageSlider.removeAllSliders();

        for (int i = 0; i < response.length(); i++)
        {
            try {

                JSONObject jsonObject = response.getJSONObject(i);

                slideId = jsonObject.getString("id");
                // The full image URL is the fixed upload folder plus the image name, with spaces
                // turned into %20. For example, "summer sale.jpg" becomes
                // ".../slider/summer%20sale.jpg".
                slideImage = "https://store.example/private_admin/upload/slider/" + (jsonObject.getString("image")).replace(" ", "%20");
                slideUrl = jsonObject.getString("url");

                // The map holds one entry for this slide, so the inner loop adds exactly one slide
                // per array element.
                Hash_file_maps = new HashMap<String, String>();
                Hash_file_maps.put(slideId, slideImage);
                mImgALIst.add(new SliderItem(slideId , slideImage , slideUrl));

                for (String name : Hash_file_maps.keySet())
                {
                    // The bundle's "extra" value is the image URL. onSliderClick reads it back and
                    // passes it to getLinkUrl to find the slide's link.
                    CustomSliderView textSliderView = new CustomSliderView(this);

                    textSliderView
                            .image(Hash_file_maps.get(name))
                            .setOnSliderClickListener(this)
                            .setScaleType(BaseSliderView.ScaleType.Fit);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    // getBundle returns the bundle set on the line above, so the image URL is
                    // stored on this slide's own bundle.
                    textSliderView.getBundle()
                            .putString("extra",Hash_file_maps.get(name));

                    mImageSlider.addSlider(textSliderView);
                }
                // These settings are reapplied on every pass with the same values. When the
                // response is empty they are never set. Slides change every 5000 ms.
                mImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                mImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                mImageSlider.setCustomAnimation(new DescriptionAnimation());
                mImageSlider.setDuration(5000);

            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * First stage of the chain: featured products. On success, parsing moves on to special
     * products; on error, it moves on directly.
     */
    private void prepareItemForPProduct()
    {
        // When logged out, user_id is sent as an empty value, and the parser below then forces
        // every wishlist flag to "0".
        String productUrl = "https://store.example/api/product_type.php?featured=1&user_id=" + stUserId;

        Log.e("MainActivity", productUrl);

        // The list is replaced before the request. displayCategory reads its size, so a failed
        // request leaves it empty and the section hidden.
        mPPArrayList = new ArrayList<>();

        // An empty adapter is attached first, and a new one over the filled list replaces it after
        // parsing.
        deal_for_you_adapter = new PProductItemAdapter(MainActivity.this, mPPArrayList, MainActivity.this);
        rv_deal_for_you.setAdapter(deal_for_you_adapter);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(productUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        setDataForPProduct(response);


                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure, featured products stay empty, but the chain continues to special
                // products.
                prepareItemForPProduct1();

            }
        });

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);

    }


    /**
     * Maps each JSON product to a CProductItem, attaches the filled list, and then starts the
     * special products stage.
     */
    private void setDataForPProduct(JSONArray response)
    {
        for (int i = 0; i < response.length(); i++) {
            CProductItem product_item = new CProductItem();
            JSONObject jsonObject;
            try {
                jsonObject = response.getJSONObject(i);
                product_item.setPrdId(jsonObject.getString("id"));
                product_item.setPrdSkuId(jsonObject.getString("skuid"));
                product_item.setPrdCategoryId(jsonObject.getString("category"));
                product_item.setPrdSubCategoryId(jsonObject.getString("subcategory"));
                product_item.setPrdChildCategoryId(jsonObject.getString("childcategory"));
                product_item.setPrdBrandId(jsonObject.getString("brand_id"));
                product_item.setPrdName(jsonObject.getString("title"));
                product_item.setPrdType(jsonObject.getString("product_type"));
                product_item.setPrdCategoryName(jsonObject.getString("category_name"));
                product_item.setPrdSubCategoryName(jsonObject.getString("subcategory_name"));
                product_item.setPrdChildCategoryName(jsonObject.getString("childcategory_name"));
                product_item.setPrdBrandName(jsonObject.getString("brand_name"));
                product_item.setPrdImage_1(jsonObject.getString("product_image"));
                product_item.setPrdImage_2(jsonObject.getString("product_image2"));
                product_item.setPrdImage_3(jsonObject.getString("product_image3"));
                product_item.setPrdImage_4(jsonObject.getString("product_image4"));
                product_item.setPrdImage_5(jsonObject.getString("product_image5"));
                product_item.setPrdStock(jsonObject.getString("stock"));
                product_item.setPrdWeight(jsonObject.getString("weight"));
                product_item.setPrdDescription(jsonObject.getString("description"));
                product_item.setPrdHealthBenefits(jsonObject.getString("healthbenefits"));
                product_item.setPrdHowtoUse(jsonObject.getString("howtouse"));
                product_item.setPrdSpecification(jsonObject.getString("specification"));

                // Price falls back to "0" when it is empty or the literal text "null".
                if(jsonObject.getString("price") != null && !jsonObject.getString("price").isEmpty() &&
                        !jsonObject.getString("price").equalsIgnoreCase("null"))
                {
                    product_item.setPrdPrice(jsonObject.getString("price"));
                }
                else
                    {
                    product_item.setPrdPrice("0");
                }

                // The discount price is wholesaler_price when usable, otherwise the price already
                // set. For example, price "250" with wholesaler_price "null" gives a discount
                // price of "250"; price "" gives "0" for both.
                if(jsonObject.getString("wholesaler_price") != null && !jsonObject.getString("wholesaler_price").isEmpty() &&
                        !jsonObject.getString("wholesaler_price").equalsIgnoreCase("null"))
                {
                    product_item.setPrdDiscountPrice(jsonObject.getString("wholesaler_price"));
                }
                else
                {
                    product_item.setPrdDiscountPrice(product_item.getPrdPrice());
                }

                product_item.setPrdTax(jsonObject.getString("tax"));
                product_item.setPrdSpecial(jsonObject.getString("special"));
                product_item.setPrdFeatured(jsonObject.getString("featured"));

                // Logged-out users always get wishlist flag "0", whatever the server sent.
                // Logged-in users get the server's shorlist value.
                if (stUserId.isEmpty())
                {
                    product_item.setPrdWishlist("0");
                }
                else
                {
                    product_item.setPrdWishlist(jsonObject.getString("shorlist"));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            // Added even after a JSONException. In that case the item keeps only the fields set
            // before the missing key, and the price fallbacks may not have run.
            mPPArrayList.add(product_item);
        }

        // A new adapter over the filled list replaces the empty one attached before the request.
        deal_for_you_adapter = new PProductItemAdapter(MainActivity.this, mPPArrayList, MainActivity.this);
        rv_deal_for_you.setAdapter(deal_for_you_adapter);

        // Moves the chain on to special products.
        prepareItemForPProduct1();
    }


    /**
     * Second stage of the chain: special products, shown in the recommended row. Both outcomes
     * lead on to categories.
     */
    private void prepareItemForPProduct1()
    {
        // Same endpoint as the featured query, with special=1 instead.
        String productUrl = "https://store.example/api/product_type.php?special=1&user_id=" + stUserId;

        Log.e("MainActivity", productUrl);

        mPPArrayList1 = new ArrayList<>();

        recomended_prod_adapter = new PProductItemAdapter(MainActivity.this, mPPArrayList1, MainActivity.this);
        recomemded_recycler_view.setAdapter(recomended_prod_adapter);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(productUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        setDataForPProduct1(response);


                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the recommended list stays empty and its section stays hidden. The
                // chain continues to categories.
                prepareItemForProductCategory();


            }
        });

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);

    }


    /**
     * Same field mapping and price, discount and wishlist fallbacks as setDataForPProduct, filling
     * mPPArrayList1 for the recommended row.
     */
    private void setDataForPProduct1(JSONArray response)
    {
        for (int i = 0; i < response.length(); i++) {
            CProductItem product_item = new CProductItem();
            JSONObject jsonObject;
            try {
                jsonObject = response.getJSONObject(i);
                product_item.setPrdId(jsonObject.getString("id"));
                product_item.setPrdSkuId(jsonObject.getString("skuid"));
                product_item.setPrdCategoryId(jsonObject.getString("category"));
                product_item.setPrdSubCategoryId(jsonObject.getString("subcategory"));
                product_item.setPrdChildCategoryId(jsonObject.getString("childcategory"));
                product_item.setPrdBrandId(jsonObject.getString("brand_id"));
                product_item.setPrdName(jsonObject.getString("title"));
                product_item.setPrdType(jsonObject.getString("product_type"));
                product_item.setPrdCategoryName(jsonObject.getString("category_name"));
                product_item.setPrdSubCategoryName(jsonObject.getString("subcategory_name"));
                product_item.setPrdChildCategoryName(jsonObject.getString("childcategory_name"));
                product_item.setPrdBrandName(jsonObject.getString("brand_name"));
                product_item.setPrdImage_1(jsonObject.getString("product_image"));
                product_item.setPrdImage_2(jsonObject.getString("product_image2"));
                product_item.setPrdImage_3(jsonObject.getString("product_image3"));
                product_item.setPrdImage_4(jsonObject.getString("product_image4"));
                product_item.setPrdImage_5(jsonObject.getString("product_image5"));
                product_item.setPrdStock(jsonObject.getString("stock"));
                product_item.setPrdWeight(jsonObject.getString("weight"));
                product_item.setPrdDescription(jsonObject.getString("description"));
                product_item.setPrdHealthBenefits(jsonObject.getString("healthbenefits"));
                product_item.setPrdHowtoUse(jsonObject.getString("howtouse"));
                product_item.setPrdSpecification(jsonObject.getString("specification"));

                if(jsonObject.getString("price") != null && !jsonObject.getString("price").isEmpty() &&
                        !jsonObject.getString("price").equalsIgnoreCase("null"))
                {
                    product_item.setPrdPrice(jsonObject.getString("price"));
                }
                else
                {
                    product_item.setPrdPrice("0");
                }

                if(jsonObject.getString("wholesaler_price") != null && !jsonObject.getString("wholesaler_price").isEmpty() &&
                        !jsonObject.getString("wholesaler_price").equalsIgnoreCase("null"))
                {
                    product_item.setPrdDiscountPrice(jsonObject.getString("wholesaler_price"));
                }
                else
                {
                    product_item.setPrdDiscountPrice(product_item.getPrdPrice());
                }

                product_item.setPrdTax(jsonObject.getString("tax"));
                product_item.setPrdSpecial(jsonObject.getString("special"));
                product_item.setPrdFeatured(jsonObject.getString("featured"));

                if (stUserId.isEmpty())
                {
                    product_item.setPrdWishlist("0");
                }
                else
                {
                    product_item.setPrdWishlist(jsonObject.getString("shorlist"));
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            mPPArrayList1.add(product_item);
        }
        // A new adapter replaces the empty one attached before the request.
        recomended_prod_adapter = new PProductItemAdapter(MainActivity.this, mPPArrayList1, MainActivity.this);
        recomemded_recycler_view.setAdapter(recomended_prod_adapter);

        // Moves the chain on to categories.
        prepareItemForProductCategory();

    }



    /**
     * Fourth stage of the chain: brands. Both outcomes end in displayCategory, which reveals the
     * page.
     */
    private void prepareBrandRv()
    {
        Log.e("MainActivity","https://store.example/api/view_brand.php");

        mBrandItemList = new ArrayList<>();

        brandAdapter = new BrandAdapter(MainActivity.this, mBrandItemList, "");
        brand_recycler_view.setAdapter(brandAdapter);

        Log.e("MainActivity", "i m in brand fnctn");

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/view_brand.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        Log.e("brand_response", String.valueOf(response));

                        // The cap of 15 counts array positions, not added brands. For example, 16
                        // brands with one unparseable entry among the first 15 show 14.
                        if (response.length() > 15)
                        {
                            for (int i = 0; i < 15; i++)
                            {
                                BrandItem brandItem = new BrandItem();
                                JSONObject jsonObject;

                                try
                                {
                                    jsonObject = response.getJSONObject(i);
                                    brandItem.setBrandId(jsonObject.getString("id"));
                                    brandItem.setBrandImage(jsonObject.getString("icon").replace(" ", "%20"));
                                    brandItem.setBrandName(jsonObject.getString("name"));
                                }

                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    // Unlike categories, a brand that fails to parse is skipped
                                    // entirely instead of being added half filled.
                                    continue;
                                }

                                mBrandItemList.add(brandItem);
                            }

                        } else
                        {
                            for (int i = 0; i < response.length(); i++)
                            {
                                BrandItem brandItem = new BrandItem();
                                JSONObject jsonObject;
                                try
                                {
                                    jsonObject = response.getJSONObject(i);
                                    brandItem.setBrandId(jsonObject.getString("id"));
                                    brandItem.setBrandImage(jsonObject.getString("icon").replace(" ", "%20"));
                                    brandItem.setBrandName(jsonObject.getString("name"));
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    continue;
                                }

                                mBrandItemList.add(brandItem);
                            }
                        }

                        // A new adapter over the filled list replaces the empty one attached
                        // before the request.
                        brandAdapter = new BrandAdapter(MainActivity.this, mBrandItemList, "");
                        brand_recycler_view.setAdapter(brandAdapter);


                        // Last step of the chain; from here the page is shown.
                        displayCategory();

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
               // A failed brand load still reveals the page, leaving the brand row empty.
               displayCategory();

            }
        });



        // Same no-retry policy as the category request: a 500000 ms timeout and an immediate
        // hand-off of the first error.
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
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);


    }

    /**
     * The only place where the home sections are revealed and loading ends. It runs once per
     * chain, after brands succeed or fail.
     */
    private void displayCategory()
    {

        Log.e("MainActivity", "i m in last fnctn");

        rv_category.setVisibility(View.VISIBLE);
        brand_recycler_view.setVisibility(View.VISIBLE);
        r_layout1.setVisibility(View.VISIBLE);
        ll_head_one.setVisibility(View.VISIBLE);



        // The featured row is shown only when products were loaded. This method only ever makes
        // views visible and never hides them.
        if (mPPArrayList.size()>0)
        {
            rv_deal_for_you.setVisibility(View.VISIBLE);
            ll_head_two.setVisibility(View.VISIBLE);
        }


        // The recommended row is likewise shown only when the special products list is non-empty.
        if (mPPArrayList1.size()>0)
        {
            ll_head_three.setVisibility(View.VISIBLE);
            recomemded_recycler_view.setVisibility(View.VISIBLE);
        }

        ll_head_four.setVisibility(View.VISIBLE);
        // Hiding the progress bar and stopping the spinner here also ends a pull-to-refresh that
        // took the plain reload branch.
        pbar_main.setVisibility(View.GONE);
        sl_data.setRefreshing(false);
    }




    /**
     * The first back press closes an open drawer. Otherwise a dialog, which cannot be dismissed by
     * tapping outside, asks before leaving the app.
     */
    @Override
    public void onBackPressed()
    {
        if (drawer.isDrawerOpen(GravityCompat.START))
        {
            drawer.closeDrawers();
        }
        else
            {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
            alertbox.setCancelable(false);
            alertbox.setMessage(getString(R.string.d_ym_exit));
            alertbox.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1)
                {
                    // Exiting goes through ExitActivity.exitApplication rather than finishing this
                    // activity.
                    ExitActivity.exitApplication(MainActivity.this);
                }
            });
            alertbox.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            alertbox.create().show();
        }
    }


    /**
     * Fetches the user's wishlist to count it. It is called with an empty customer id when logged
     * out, and it uses Volley's default retry policy.
     */
    public void availbleWishListProduct()
    {
        String wishListProduct = "https://store.example/api/view_shortlist.php?customer_id=" + stUserId;

        Log.e("MainActivity",wishListProduct);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(wishListProduct, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                SharedPreferences wishListPreferences = getSharedPreferences("WishListPreference", MODE_PRIVATE);
                SharedPreferences.Editor wishListEditor = wishListPreferences.edit();
                // The count is stored as text. For example, a three-item array writes "3" under
                // the wishListCounct key.
                wishListEditor.putString("wishListCounct", String.valueOf(response.length()));
                wishListEditor.apply();

                // Reads back the value just written, so parseInt gets the same number, for example
                // "3" becomes 3.
                mWishlistItemCount = Integer.parseInt(wishListPreferences.getString("wishListCounct", ""));

                setupBadge();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the whole WishListPreference store is cleared and the badge hidden by
                // setting the count to 0.
                SharedPreferences.Editor wishListEditor = getSharedPreferences("WishListPreference", MODE_PRIVATE).edit();
                wishListEditor.clear();
                wishListEditor.apply();

                mWishlistItemCount = 0;
                setupBadge();


            }
        });

        // No retry policy is set, so this request uses Volley's defaults.
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);
    }



    /**
     * Updates the toolbar cart and wishlist badges and the bottom cart badge from the two count
     * fields. Counts above 99 are shown as 99.
     */
    private void setupBadge()
    {

        // Calls made before onCreateOptionsMenu find no badge views and skip the update. The
        // bottom badge is only changed inside this check, together with the toolbar cart badge.
        if(textCartItemCount != null)
        {
            if (mCartItemCount == 0)
            {
                if (textCartItemCount.getVisibility() != View.GONE)
                {
                    textCartItemCount.setVisibility(View.GONE);
                    tv_payment_badge.setVisibility(View.GONE);
                }
            }
            else
            {
                // Example: a cart count of 130 shows "99" on both badges, and 4 shows "4".
                textCartItemCount.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));

                if (textCartItemCount.getVisibility() != View.VISIBLE)
                {
                    textCartItemCount.setVisibility(View.VISIBLE);
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }


        // Same rule for the wishlist badge: hidden at 0, otherwise the count capped at 99.
        if (textWishListItemCount != null)
        {
            if (mWishlistItemCount == 0)
            {
                if (textWishListItemCount.getVisibility() != View.GONE)
                {
                    textWishListItemCount.setVisibility(View.GONE);
                }
            }
            else
            {
                textWishListItemCount.setText(String.valueOf(Math.min(mWishlistItemCount, 99)));

                if (textWishListItemCount.getVisibility() != View.VISIBLE)
                {
                    textWishListItemCount.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Hides the account-only drawer items when no user id is stored. Items are only shown or
     * hidden once, when the activity is created.
     */
    private void hideNavigationItem()
    {
        Menu menu = navigationView.getMenu();


        // Six items are hidden for logged-out users: sign-out, wallet, share, shortlisted,
        // cashback and referral.
        if (stUserId.isEmpty())
        {
            menu.findItem(R.id.nav_signout).setVisible(false);
            menu.findItem(R.id.nav_wallet).setVisible(false);
            menu.findItem(R.id.nav_share).setVisible(false);
            menu.findItem(R.id.nav_shorlisted).setVisible(false);
            menu.findItem(R.id.nav_cashback).setVisible(false);
            menu.findItem(R.id.nav_referral).setVisible(false);
        }
        else
            {
            // For logged-in users only referral is set visible explicitly; the other items keep
            // their visibility from the menu resource.
            menu.findItem(R.id.nav_referral).setVisible(true);
        }

    }


    /**
     * Turns a slide tap into navigation. The slide's image URL is mapped to its link, and the
     * link's query parameter decides between a category list and a single product.
     */
    @Override
    public void onSliderClick(BaseSliderView slider)
    {
        // "extra" holds the image URL stored in afterSliderImage, not the link itself.
        String Url = slider.getBundle()
                .get("extra").toString();

        Log.e("MainActivity", "::" + Url);


        // A slide with no matching entry, or with an empty link, does nothing when tapped.
        if (!getLinkUrl(Url).isEmpty())
        {

            // The category test comes first, so a link containing both "category" and "id" opens
            // the category screen.
            if (getLinkUrl(Url).contains("category")) {

                Uri catUri = Uri.parse(getLinkUrl(Url));
                // For example, a link ending in "?category=7" opens CatProduct with extra
                // "category" set to "7". If the parameter is missing or empty, nothing opens.
                String catId = catUri.getQueryParameter("category");

                if (catId != null && !catId.isEmpty())
                {
                    Intent mIntent = new Intent(MainActivity.this, CatProduct.class);
                    mIntent.putExtra("category", catId);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
            else if (getLinkUrl(Url).contains("id"))
            {

                // Reached for any link containing "id" anywhere. The product opens only when an id
                // query parameter is actually present, and it is passed as the "product" extra.
                Uri id_uri = Uri.parse(getLinkUrl(Url));
                String prdctId = id_uri.getQueryParameter("id");

                if (prdctId != null && !prdctId.isEmpty())
                {
                    Intent mIntent = new Intent(MainActivity.this, DisplayProduct.class);
                    mIntent.putExtra("product", prdctId);
                    startActivity(mIntent);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        }
    }

    /**
     * Scans all slides and compares image URLs without regard to case. When several slides share
     * an image, the last match wins; if none match, the result is empty.
     */
    private String getLinkUrl(String slide) {
        String Url = "";
        for (int i = 0; i < mImgALIst.size(); i++) {
            SliderItem item = mImgALIst.get(i);
            // The clicked value is the same string stored in the bundle, so an exact
            // case-insensitive match is expected.
            if (slide.equalsIgnoreCase(item.getmImage())) {
                Url = item.getmUrl();
            }
        }
        return Url;
    }




    /**
     * Called through Refresh when a product adapter changes the cart. The count is reloaded from
     * preferences, the badges updated, and both product rows redrawn.
     */
    @Override
    public void onCartRefresh()
    {

        File SharedCartPreference = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");

        // When the preference file is missing or Add_to_Cart is empty, mCartItemCount keeps its
        // previous value.
        if(SharedCartPreference.exists())
        {
            SharedPreferences ManageCartpreferences = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String mAdd_to_Cart = ManageCartpreferences.getString("Add_to_Cart", "");

            if (!mAdd_to_Cart.isEmpty())
            {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(MainActivity.this));
                Log.e("MainActivity", "i m here");
                mCartItemCount = mProductCartItemList.size();
            }
        }

        setupBadge();

        // The rows are redrawn only when their adapters exist and hold items, so product cards
        // show the new cart state.
        if(deal_for_you_adapter != null)
        {
            if(deal_for_you_adapter.getItemCount() > 0)
            {
                deal_for_you_adapter.notifyDataSetChanged();
            }
        }

        if(recomended_prod_adapter != null)
        {
            if(recomended_prod_adapter.getItemCount() > 0)
            {
                recomended_prod_adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called through Refresh after a wishlist change. It redraws both product rows and then asks
     * the server for the new wishlist count.
     */
    @Override
    public void onWishListRefresh()
    {

        if(deal_for_you_adapter != null)
        {
            if(deal_for_you_adapter.getItemCount() > 0)
            {
                deal_for_you_adapter.notifyDataSetChanged();
            }
        }

        if(recomended_prod_adapter != null)
        {
            if(recomended_prod_adapter.getItemCount() > 0)
            {
                recomended_prod_adapter.notifyDataSetChanged();
            }
        }

        // The badge updates asynchronously, once the wishlist response arrives.
        availbleWishListProduct();
    }


    /**
     * Returns true when write storage access is already granted. Otherwise it starts the system
     * permission request and returns false.
     */
    private boolean checkAndRequestPermissions()
    {
        int permissionLocation = ContextCompat.checkSelfPermission(MainActivity.this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty())
        {
            // The result comes back through onRequestPermissionsResult with the request code
            // MY_PERMISSIONS_REQUEST_ACCOUNTS.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCOUNTS);
            return false;
        }
        return true;
    }

    /**
     * Handles the storage permission answer. A denial that can still be explained leads to a
     * dialog and a new request; a permanent denial sends the user to the app's system settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_REQUEST_ACCOUNTS:
            {
                // Defaults to granted, so a result that does not mention this permission counts as
                // granted.
                Map<String, Integer> perms = new HashMap<>();
                // Initialize the map with the storage permission
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0)
                {
                    // Real results overwrite the defaults by matching positions in permissions and
                    // grantResults. An empty result, as from a cancelled request, skips all of
                    // this.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check the storage permission
                    if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {

                        // The rationale is shown while the user can still be asked. Pressing OK
                        // calls checkAndRequestPermissions again, which starts a new request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            showDialogOK(getResources().getString(R.string.permission_required), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkAndRequestPermissions();
                                            break;
                                    }
                                }
                            });
                        }
                        else
                        {
                            // No rationale after a denial means the system will not show the
                            // dialog again, so the user is sent to the app's details screen in
                            // system settings.
                            NGToast.makeText(MainActivity.this, getString(R.string.e_perm), NGToast.LENGTH_LONG, 2).show();

                            // The package URI points the settings screen at this app's own entry.
                            // Request code 1 is used for that screen.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 1);

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows a one-button dialog with the given message. The button is labelled "OK" and runs
     * okListener.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }






    /**
     * Loads the profile for the given mobile number, stores the shipping pincode, and wipes all
     * local data when the server marks the account with a trash value.
     */
    public void user_details(final String uMobile)
    {


        // The mobile number comes from getParams below. How it is sent depends on JPArrayVolley.
        JPArrayVolley jsonArrayRequest = new JPArrayVolley("https://store.example/api/view_profile.php", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response)
            {
                Log.e("MainActivity" , "::" + response.toString());

                try {
                    // Only the first array element is read. An empty array throws here, and the
                    // catch leaves all stored values unchanged.
                    JSONObject getJsonObj = response.getJSONObject(0);
                    String s_pincode = getJsonObj.getString("s_pincode");


                    // A pincode of "0" is stored as empty, so the cart checks treat it as missing
                    // and open the Pincode screen.
                    if(s_pincode.equalsIgnoreCase("0"))
                    {
                        s_pincode = "";
                    }

                    SharedPreferences.Editor sessionEditor = getSharedPreferences("App_Session", MODE_PRIVATE).edit();
                    sessionEditor.putString("user_Pincode", s_pincode);
                    sessionEditor.apply();

                    // The pincode is written before this check. If the account is flagged, the
                    // App_Session clear below removes it again.
                    String return_val = getJsonObj.getString("trash");

                    // A non-null "trash" value from the server wipes all local session data and restarts
                    if(!return_val.equals("null") && !return_val.equalsIgnoreCase("null"))
                    {


                        // The same five stores as sign-out are cleared, but with apply, which
                        // writes asynchronously.
                        SharedPreferences.Editor mOrderAddressEditor = getSharedPreferences("OrderAddress", MODE_PRIVATE).edit();
                        mOrderAddressEditor.clear();
                        mOrderAddressEditor.apply();

                        SharedPreferences.Editor mDiscountEditor = getSharedPreferences("CouponDiscount", MODE_PRIVATE).edit();
                        mDiscountEditor.clear();
                        mDiscountEditor.apply();

                        SharedPreferences.Editor mWishListEditor = getSharedPreferences("WishListPreference", MODE_PRIVATE).edit();
                        mWishListEditor.clear();
                        mWishListEditor.apply();

                        SharedPreferences.Editor mProductCartEditor = getSharedPreferences("ManageCart", MODE_PRIVATE).edit();
                        mProductCartEditor.clear();
                        mProductCartEditor.apply();

                        SharedPreferences.Editor sessionEditor1 = getSharedPreferences("App_Session", MODE_PRIVATE).edit();
                        sessionEditor1.clear();
                        sessionEditor1.apply();


                        // The new MainActivity reads the cleared session and shows the logged-out
                        // state.
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }){
            // The request body parameters: only the mobile number, under the key "mobile".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> mParam = new HashMap<String, String>();
                mParam.put("mobile", uMobile);

                return mParam;
            }
        };

        // Same no-retry policy as the other chained requests: a 500000 ms timeout, and the first
        // error goes straight to the empty error listener.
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
        Volley.newRequestQueue(MainActivity.this).add(jsonArrayRequest);



    }


    /**
     * Gathers app version, device name, network address and push token, then sends them together
     * to the server 500 ms later.
     */
    private void updateDeviceDetails()
    {
        vName = "";
        dName = "";
        mAddress = "";
        fKey = "";

        // info stays null if the package lookup throws, and the lines below read it directly.
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info.versionName != null)
        {
            vName = info.versionName;
        }

        // versionCode is turned into text through string concatenation.
        vCode = (info.versionCode + "");

        // getDeviceName never returns null in the code shown, so dName always takes its value.
        if (getDeviceName() != null)
        {
            dName = getDeviceName();
        }

        if (getMacAddr() != null)
        {
            mAddress = getMacAddr();
        }

        // The token arrives asynchronously. A failed task leaves fKey as the empty string set
        // above.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token

                        fKey = task.getResult().getToken();


                    }
                });


        // The 500 ms delay gives the token task time to finish. Whatever fKey holds when the delay
        // ends, possibly still empty, is what gets sent.
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.e("MainActivity", "::" + (fKey != null && !fKey.isEmpty() ? "token received" : "no token"));

                // For example, versionName "1.2", versionCode 5 and device "Abc M1 10" produce
                // "App Version : 1.2.5 Device : Abc M1 10".
                updateData(stUserId, "App Version : " + vName + "." + vCode + " Device : " + dName , mAddress, fKey );
            }
        }, 500);


    }

    /**
     * Builds a readable device label from build constants. The OS release number is added only
     * when the model does not already start with the manufacturer name.
     */
    public String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String make = Build.VERSION.RELEASE;
        // The comparison ignores case. For example, manufacturer "abc" with model "abc M1" gives
        // "Abc M1"; with model "M1" and release "10" it gives "Abc M1 10".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
        {
            return capitalize(model);
        }
        else
            {
            return capitalize(manufacturer) + " " + model + " " + make;
        }

    }

    /**
     * Upper-cases only the first character and leaves the rest untouched. Null or empty input
     * gives an empty string.
     */
    private String capitalize(String str)
    {
        if (str == null || str.length() == 0)
        {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first))
        {
            return str;
        }
        else
            {
            // Example: "abc m1" becomes "Abc m1".
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Returns the hardware address of the interface named wlan0 as colon-separated uppercase hex.
     * It returns an empty string when that interface has no address, and the constant below when
     * there is no such interface or the lookup throws.
     */
    public static String getMacAddr()
    {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only an interface named exactly wlan0, ignoring case, is used; all others are
                // skipped.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                // A null address ends the search with an empty string, without falling back to the
                // constant.
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null)
                    return "";

                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two uppercase hex digits followed by a colon. Negative bytes
                // print as their unsigned value, so bytes 0x0A and 0xFF give "0A:FF:".
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0)
                {
                    // Drops the trailing colon, so "0A:FF:" becomes "0A:FF".
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        }
        catch (Exception ex) {
        }
        // Returned when no wlan0 interface exists or when any exception is swallowed above.
        return "02:00:00:00:00:00";

    }


    /**
     * Posts the user id, push token, network address and version text to the profile update
     * endpoint. The response is only logged, and errors are ignored.
     */
    public void updateData(final String uId, final String vInfo, final String mac, final String hash_key )
    {


        Log.e("MainActivity", "::" + (hash_key != null && !hash_key.isEmpty() ? "token set" : "no token"));


        // A POST whose form fields come from getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/update_profile.php", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {

                Log.e("MainActivity", "::" + response);


            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        }) {
            // Field names sent to the server: id, app_id for the token, mac_id and version_no.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> mParams = new HashMap<String, String>();
                mParams.put("id", uId);
                mParams.put("app_id", hash_key);
                mParams.put("mac_id", mac);
                mParams.put("version_no", vInfo);
                return mParams;
            }
        };
        // The timeout is 50000 ms here, a tenth of the other requests'. retry rethrows, so there
        // is no second attempt.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        Volley.newRequestQueue(MainActivity.this).add(stringRequest);
    }



    /**
     * Clears Glide's caches and restarts the app. It is run from pull-to-refresh when the stored
     * image library is Glide.
     */
    private class ClearGlideCacheAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids)
        {
            // Glide's disk cache must be cleared off the main thread, which is why this runs in
            // doInBackground.
            Glide.get(MainActivity.this).clearDiskCache();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // onPostExecute runs on the main thread, where Glide's memory cache has to be cleared.
            Glide.get(MainActivity.this).clearMemory();

            final Handler handler = new Handler();
            // After 100 ms a new MainActivity is requested and the current process is killed, so
            // the app comes back with empty caches and freshly loaded data.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent mainIntent= new Intent(getBaseContext(),MainActivity.class);
                    startActivity(mainIntent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 100);

        }
    }


}
