/*
 * Shows one product's details and lets the user add it to the cart that is stored on the device.
 * The product's fields come from one of two places: a serialized item in the launching intent,
 * which onCreate copies through preferences, or a product id that fetchData looks up on the
 * server. Either way, setAllData draws the product and then starts the review, similar-product and
 * (for variable products) variant requests. The quantity buttons and prdCheckOrder write to the
 * cart through CartSharedPreference, find the product's entry with getIndexPosition, and refresh
 * the cart badge with setupBadge. The st* fields are the shared state: the variant spinner
 * overwrites stock, weight, prices and attribute id, and every cart click reads them.
 */
package com.talvaza.jkmart.product.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.CustomSliderView;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.other.Refresh;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.category.product.adapter.CatProductItemAdapter;
import com.talvaza.jkmart.product.review.activity.AddReview;
import com.talvaza.jkmart.product.review.activity.AllReviews;
import com.talvaza.jkmart.product.review.adapter.ReviewAdapter;
import com.talvaza.jkmart.product.review.adapter.ReviewItem;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.window.appLogin;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the slider click callback and Refresh; this activity is passed as the last
 * constructor argument of the similar-products adapter, and onCartRefresh and onWishListRefresh
 * reload the badge and that adapter.
 */
public class DisplayProduct extends AppCompatActivity implements BaseSliderView.OnSliderClickListener , Refresh {

    SliderLayout productImageSlider;
    ProgressDialog pDialog;
    TextView productName, productDescription,tsonePrice,tsoneFinalPrice,tsoneIncreaseQuantity,tsoneDecreaseQuantit,tsoneDisplayQuantity;
    /**
     * Current product values as strings, taken from the intent or the server response; the variant
     * spinner overwrites stock, weight, price and discount price, and each CartItem written to the
     * cart is built from these fields at click time.
     */
    String stPrdId,stPrdSkuId, stPrdCategoryId, stPrdSubCategoryId, stPrdChildCategoryId, stPrdBrandId, stPrdName,stPrdType ,stPrdCatName, stPrdSubCatName,st_DisplayQantity,
            stPrdChildCatName, stPrdBrandName, stPrdImage_1, stPrdImage_2, stPrdImage_3,
            stPrdImage_4, stPrdImage_5, stPrdStock, stPrdWeight, stPrdDescription, stPrdHealthBenefits,
            stPrdHowtoUse, stPrdSpecification, stPrdPrice, stPrdDPrice, stPrdTax, stPrdSpecial, stPrdFeatured;
    /**
     * Rebuilt for every image in the slider loop, so it only ever holds the one entry for the
     * current index.
     */
    HashMap<String, String> Hash_file_maps;
    /**
     * Quantity string of the cart entry found by getIndexPosition; it is set only when a match is
     * found, otherwise it keeps its earlier value.
     */
    String prevQty;
    CProductItem cProductItem;
    RecyclerView.LayoutManager mPPLayoutManger;
    TextView txtSizeType;
    Spinner prdVariantSpinner;
    /**
     * Quantity last computed by a quantity button or by prdCheckOrder; it is recomputed from the
     * displayed text on each click rather than trusted between clicks.
     */
    Integer totalQyantity = 0;
    /**
     * Parallel lists filled by setDataForVariantProduct; index i of every list describes the same
     * variant, and the spinner position picks that index.
     */
    private ArrayList<String> productAttId, productWeight, productStock, productPrice, productDPrice;
    ProgressDialog pd;
    /**
     * Absolute image URLs for the product; each setAllData call replaces the list.
     */
    public static List<String> sliderList;
    private List<CProductItem> cProductItemList;
    CartSharedPreference cartSharedPreference;
    RecyclerView rv_review_rating;
    /**
     * Index of this product in the stored cart list, or -1 when it is not in the cart; refreshed
     * before each cart update.
     */
    private int productPosition;
    RecyclerView mPPRecyclerview;
    LinearLayout linBttHome,ll_write_review,ll_see_all_review, linSelectOneHeader,linSelectOne_2,lin_bttm_category, lin_bttm_search, lin_bttm_cart;
    RelativeLayout r_layout1,rMainPage,rl_circle,rel_quantityrl;
    private CatProductItemAdapter mAdapter;
    TextView tsoneStockStatus, tv_payment_badge,tv_total_review,tv_see_all,tv_write_a_review,tsoneDprice,tsoneOffPrice;
    /**
     * offPrdPrice is discount price minus price, and totalPrice is quantity times unit price; both
     * are shown after rounding to two places.
     */
    Double offPrdPrice = 0.00, totalPrice =0.00;
    /**
     * Snapshot of the stored cart, reloaded after every cart write so that its size can feed the
     * badge count.
     */
    public static List<CartItem> mProductCartItemList;
    /**
     * stPrdAttId stays empty for simple products and is set by the variant spinner; openFromUrl
     * becomes "Open" when the screen was started with only a product id.
     */
    String stUserId = "", stPrdAttId = "", openFromUrl = "";
    /**
     * Badge counters; mCartItemCount decides both the badge and whether the cart button opens the
     * cart.
     */
    int mCartItemCount = 0, mWishlistItemCount = 0;
    CardView cv_review,cv_see_review;
    ReviewAdapter reviewAdapter;
    List<ReviewItem> reviewItemArray;
    View view_line;
    ImageView iv_prd_img;
    TextView textMore, textLess;
    // Picasso holds its Target weakly; this keeps the share target until its bitmap arrives.
    Target shareTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_display_product);
        r_layout1 = findViewById(R.id.r_layout1);

        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // An empty user id means nobody is logged in; the cart button, the wishlist flag of
        // similar products and showAlert all branch on it.
        SharedPreferences sharedPreferenceSession = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = sharedPreferenceSession.getString("user_Id", "");

        pd = new ProgressDialog(this);
        cartSharedPreference = new CartSharedPreference();

        rMainPage = findViewById(R.id.r_main_page);
        rel_quantityrl = findViewById(R.id.rel_quantityrl);

        productName = findViewById(R.id.product_name);
        productDescription = findViewById(R.id.product_description);
        productImageSlider = findViewById(R.id.product_slider);
        iv_prd_img = findViewById(R.id.iv_prd_img);
        textMore = findViewById(R.id.tvmore);
        textLess = findViewById(R.id.tvless);

        tv_total_review = findViewById(R.id.tv_total_review);
        tv_see_all = findViewById(R.id.tv_see_all);
        tv_write_a_review = findViewById(R.id.tv_write_a_review);
        ll_see_all_review = findViewById(R.id.ll_see_all_review);
        cv_review = findViewById(R.id.cv_review);
        cv_see_review = findViewById(R.id.cv_see_review);
        view_line = findViewById(R.id.view_line);

        // stPrdId is read when the click happens, so in the id-only path the all-reviews screen
        // gets the id returned by fetchData.
        ll_see_all_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DisplayProduct.this, AllReviews.class);
                intent.putExtra("productId", stPrdId);
                startActivity(intent);
            }
        });


        linSelectOneHeader = findViewById(R.id.lin_select_one_header);
        tsoneStockStatus = findViewById(R.id.tsone_stock_status);
        tsonePrice = findViewById(R.id.tsone_price);
        tsoneDprice = findViewById(R.id.tsone_d_price);
        tsoneOffPrice = findViewById(R.id.tsone_off_price);
        rl_circle = findViewById(R.id.rl_circle);

        tsoneIncreaseQuantity = findViewById(R.id.tsone_increase_quantity);
        tsoneDecreaseQuantit = findViewById(R.id.tsone_decrease_quantity);
        tsoneDisplayQuantity = findViewById(R.id.tsone_display_quantity);
        tsoneFinalPrice = findViewById(R.id.tsone_final_price);


        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);

        tv_payment_badge = findViewById(R.id.tv_payment_badge);

        // The home tab starts MainActivity over this screen without finishing it.
        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category screen starts only in CircularAnim's end callback, once its
                // animation has finished.
                CircularAnim.fullActivity(DisplayProduct.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent h = new Intent(getBaseContext(), AllCategories.class);
                                startActivity(h);
                            }
                        });
            }
        });

        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the category tab: the search screen starts only after the
                // animation's end callback runs.
                CircularAnim.fullActivity(DisplayProduct.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent h = new Intent(getBaseContext(), SearchProduct.class);
                                startActivity(h);
                            }
                        });
            }
        });


        linSelectOne_2 = findViewById(R.id.lin_select_one_2);
        txtSizeType = findViewById(R.id.txt_size_type);
        prdVariantSpinner = findViewById(R.id.prd_variant_spinner);
        // Created empty here and only ever appended to, in setDataForVariantProduct.
        productAttId = new ArrayList<>();
        productWeight = new ArrayList<>();
        productStock = new ArrayList<>();
        productPrice = new ArrayList<>();
        productDPrice = new ArrayList<>();

        ll_write_review = findViewById(R.id.ll_write_review);
        rv_review_rating = findViewById(R.id.rv_review_rating);

        // Vertical list for the review items that setReviewRatingData fills.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rv_review_rating.setLayoutManager(layoutManager);


        SharedPreferences sharedPreferencesProduct = getSharedPreferences("PrefProductsdetails", Context.MODE_PRIVATE);
        cProductItem = (CProductItem) getIntent().getSerializableExtra("ProductDetails");

        // Intent path: every field of the serialized item is written to the "PrefProductsdetails"
        // preferences and then read back into the st* fields.
        if (cProductItem != null) {
            SharedPreferences.Editor editor = sharedPreferencesProduct.edit();
            editor.putString("productItemId", cProductItem.getPrdId());
            editor.putString("productItemSkuId", cProductItem.getPrdSkuId());
            editor.putString("productItemCategoryId", cProductItem.getPrdCategoryId());
            editor.putString("productItemSubCategoryId", cProductItem.getPrdSubCategoryId());
            editor.putString("productItemChildCategoryId", cProductItem.getPrdChildCategoryId());
            editor.putString("productItemBrandId", cProductItem.getPrdBrandId());
            editor.putString("productItemName", cProductItem.getPrdName());
            editor.putString("productItemType", cProductItem.getPrdType());
            editor.putString("productItemCategoryName", cProductItem.getPrdCategoryName());
            editor.putString("productItemSubCategoryName", cProductItem.getPrdSubCategoryName());
            editor.putString("productItemChildCategoryName", cProductItem.getPrdChildCategoryName());
            editor.putString("productItemBrandName", cProductItem.getPrdBrandName());
            editor.putString("productItemIamge_1", cProductItem.getPrdImage_1());
            editor.putString("productItemIamge_2", cProductItem.getPrdImage_2());
            editor.putString("productItemIamge_3", cProductItem.getPrdImage_3());
            editor.putString("productItemIamge_4", cProductItem.getPrdImage_4());
            editor.putString("productItemIamge_5", cProductItem.getPrdImage_5());
            editor.putString("productItemStock", cProductItem.getPrdStock());
            editor.putString("productItemWeight", cProductItem.getPrdWeight());
            editor.putString("productItemDescription", cProductItem.getPrdDescription());
            editor.putString("productItemHealthBenefits", cProductItem.getPrdHealthBenefits());
            editor.putString("productItemHowtoUse", cProductItem.getPrdHowtoUse());
            editor.putString("productItemSpecification", cProductItem.getPrdSpecification());
            editor.putString("productItemPrice", cProductItem.getPrdPrice());
            editor.putString("productItemDPrice", cProductItem.getPrdDiscountPrice());
            editor.putString("productItemTax", cProductItem.getPrdTax());
            editor.putString("productItemSpecial", cProductItem.getPrdSpecial());
            editor.putString("productItemFeatured", cProductItem.getPrdFeatured());
            editor.apply();

            // apply() updates the in-memory preference map at once, so these reads see the values
            // just put. A null getter value makes putString remove the key, so here it reads back
            // as "" instead of null, which the later isEmpty checks need.
            stPrdId = sharedPreferencesProduct.getString("productItemId", "");
            stPrdSkuId = sharedPreferencesProduct.getString("productItemSkuId", "");
            stPrdCategoryId = sharedPreferencesProduct.getString("productItemCategoryId", "");
            stPrdSubCategoryId = sharedPreferencesProduct.getString("productItemSubCategoryId", "");
            stPrdChildCategoryId = sharedPreferencesProduct.getString("productItemChildCategoryId", "");
            stPrdBrandId = sharedPreferencesProduct.getString("productItemBrandId", "");
            stPrdName = sharedPreferencesProduct.getString("productItemName", "");
            stPrdType = sharedPreferencesProduct.getString("productItemType", "");
            stPrdCatName = sharedPreferencesProduct.getString("productItemCategoryName", "");
            stPrdSubCatName = sharedPreferencesProduct.getString("productItemSubCategoryName", "");
            stPrdChildCatName = sharedPreferencesProduct.getString("productItemChildCategoryName", "");
            stPrdBrandName = sharedPreferencesProduct.getString("productItemBrandName", "");
            stPrdImage_1 = sharedPreferencesProduct.getString("productItemIamge_1", "");
            stPrdImage_2 = sharedPreferencesProduct.getString("productItemIamge_2", "");
            stPrdImage_3 = sharedPreferencesProduct.getString("productItemIamge_3", "");
            stPrdImage_4 = sharedPreferencesProduct.getString("productItemIamge_4", "");
            stPrdImage_5 = sharedPreferencesProduct.getString("productItemIamge_5", "");
            stPrdStock = sharedPreferencesProduct.getString("productItemStock", "");
            stPrdWeight = sharedPreferencesProduct.getString("productItemWeight", "");
            stPrdDescription = sharedPreferencesProduct.getString("productItemDescription", "");
            stPrdHealthBenefits = sharedPreferencesProduct.getString("productItemHealthBenefits", "");
            stPrdHowtoUse = sharedPreferencesProduct.getString("productItemHowtoUse", "");
            stPrdSpecification = sharedPreferencesProduct.getString("productItemSpecification", "");
            stPrdPrice = sharedPreferencesProduct.getString("productItemPrice", "");
            stPrdDPrice = sharedPreferencesProduct.getString("productItemDPrice", "");
            stPrdTax = sharedPreferencesProduct.getString("productItemTax", "");
            stPrdSpecial = sharedPreferencesProduct.getString("productItemSpecial", "");
            stPrdFeatured = sharedPreferencesProduct.getString("productItemFeatured", "");

            // In this path the data is already local, so the screen is filled synchronously before
            // the listeners below are attached.
            setAllData();
        } else {
            // Id-only path: used when there is no serialized item but there are extras holding a
            // product id under "product".
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                stPrdId = getIntent().getStringExtra("product");
                openFromUrl = "Open";
                // Hidden in this path; nothing in this class shows it again.
                r_layout1.setVisibility(View.GONE);
                // The request is asynchronous, so the st* fields stay unset until its response
                // calls setAllData.
                fetchData(stPrdId);
            }
        }

        // Expands the description to unlimited lines and swaps the More control for Less.
        textMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textMore.setVisibility(View.GONE);
                textLess.setVisibility(View.VISIBLE);
                productDescription.setEllipsize(TextUtils.TruncateAt.END);
                productDescription.setMaxLines(Integer.MAX_VALUE);
            }
        });
        // Collapses the description back to three lines with an ellipsis at the end.
        textLess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textMore.setVisibility(View.VISIBLE);
                textLess.setVisibility(View.GONE);
                productDescription.setEllipsize(TextUtils.TruncateAt.END);
                productDescription.setMaxLines(3);
            }
        });

        // In the intent path this runs after setAllData, so the total line starts hidden until a
        // quantity button is pressed. In the fetch path setAllData runs later and may show it
        // again.
        tsoneFinalPrice.setVisibility(View.GONE);

        Log.e("DisplayProduct", stPrdTax + ",,,");
        // Increase handler: while the label still reads the "add" string, nothing is in the cart
        // yet and the server check decides. Otherwise the quantity goes up by one, but only while
        // it is below stock.
        tsoneIncreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productPosition = getIndexPosition(stPrdId);
                st_DisplayQantity =  tsoneDisplayQuantity.getText().toString().trim();

                // The first add goes through prdCheckOrder, which puts quantity 1 in the cart only
                // if the server reply allows it.
                if(st_DisplayQantity.equals(getResources().getString(R.string.add))){
                    prdCheckOrder(stPrdId);
                }else {
                    tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
                    // Stock bounds the quantity. Example: with stock "3", a displayed 2 becomes 3,
                    // and a displayed 3 leaves everything unchanged.
                    if((Integer.parseInt(st_DisplayQantity) < Integer.parseInt(stPrdStock))){
                        tsoneFinalPrice.setVisibility(View.VISIBLE);
                        totalQyantity = Integer.valueOf(st_DisplayQantity);
                        totalQyantity = totalQyantity+1;
                        tsoneDisplayQuantity.setText(""+totalQyantity);
                        // Total is quantity times unit price; for example, 3 × "45.5" gives 136.5,
                        // shown as "₹ 136.5".
                        totalPrice = Double.parseDouble(String.valueOf(totalQyantity)) * Double.parseDouble(stPrdPrice);
                        tsoneFinalPrice.setText("₹ " + round(totalPrice,2));
                        // Replaces the cart entry at the position found just above; the CartItem
                        // takes its price, stock and attribute id from the current fields, so a
                        // selected variant's values are what get stored.
                        cartSharedPreference.updateProductInCart(DisplayProduct.this, new CartItem(stPrdId,stPrdAttId, stPrdType, stPrdName, stPrdImage_1, stPrdBrandName, stPrdStock, stPrdWeight,String.valueOf(totalQyantity), stPrdPrice, stPrdDPrice, ""), productPosition);
                        // Reloads the stored cart so that the badge count matches what was just
                        // saved.
                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(DisplayProduct.this));
                        mCartItemCount = mProductCartItemList.size();
                        setupBadge();
                    }
                }
            }
        });

        // Decrease handler: above 1 it subtracts one and rewrites the cart entry; at exactly "1"
        // it removes the entry and restores the "add" label.
        tsoneDecreaseQuantit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                st_DisplayQantity =  tsoneDisplayQuantity.getText().toString().trim();
                productPosition = getIndexPosition(stPrdId);

                // Example: a displayed 3 becomes 2, and the total becomes 2 × unit price.
                if(!st_DisplayQantity.equals("1")){
                    tsoneFinalPrice.setVisibility(View.VISIBLE);
                    totalQyantity = Integer.valueOf(st_DisplayQantity);
                    totalQyantity = totalQyantity-1;
                    tsoneDisplayQuantity.setText(""+totalQyantity);
                    totalPrice = Double.parseDouble(String.valueOf(totalQyantity)) * Double.parseDouble(stPrdPrice);
                    tsoneFinalPrice.setText("₹ " + round(totalPrice,2));
                    cartSharedPreference.updateProductInCart(DisplayProduct.this, new CartItem(stPrdId,stPrdAttId, stPrdType, stPrdName, stPrdImage_1, stPrdBrandName, stPrdStock, stPrdWeight,String.valueOf(totalQyantity), stPrdPrice, stPrdDPrice, ""), productPosition);
                    mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(DisplayProduct.this));
                    mCartItemCount = mProductCartItemList.size();
                    setupBadge();
                }else {
                    // Quantity 1 going down means removal: the total is hidden, the minus button
                    // disappears, and the entry at productPosition is deleted from the stored
                    // cart.
                    tsoneFinalPrice.setVisibility(View.GONE);
                    tsoneDisplayQuantity.setText(getResources().getString(R.string.add));
                    tsoneDecreaseQuantit.setVisibility(View.GONE);
                    cartSharedPreference.removeProductFromCart(DisplayProduct.this,productPosition );
                    mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(DisplayProduct.this));
                    mCartItemCount = mProductCartItemList.size();
                    setupBadge();
                }
            }
        });

        // Passes the intent's serialized item to the review form; in the id-only path that field
        // is null.
        ll_write_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DisplayProduct.this, AddReview.class);
                intent.putExtra("prdDetail",cProductItem);
                startActivity(intent);
            }
        });

        // Cart button checks in order: login first, then a non-empty cart, then a saved pincode;
        // only when all three pass does it open the cart details.
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!stUserId.isEmpty()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String pCode = sharedPreferences.getString("user_Pincode", "");
                    if (mCartItemCount == 0) {
                        NGToast.makeText(DisplayProduct.this.getBaseContext(), getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else if (pCode.equalsIgnoreCase("null") || pCode.equals("null") || pCode.equals("")) {
                        Intent intent = new Intent(DisplayProduct.this.getBaseContext(), Pincode.class);
                        DisplayProduct.this.startActivity(intent);
                        DisplayProduct.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else {
                        Intent intent = new Intent(DisplayProduct.this.getBaseContext(), CartDetails.class);
                        DisplayProduct.this.startActivity(intent);
                        DisplayProduct.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                } else {
                    Intent intent = new Intent(DisplayProduct.this.getBaseContext(), appLogin.class);
                    DisplayProduct.this.startActivity(intent);
                    DisplayProduct.this.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }

            }
        });

        // Similar products scroll horizontally; nested scrolling is off so the list moves with the
        // page rather than grabbing vertical scroll.
        mPPRecyclerview = findViewById(R.id.recy_similar_product);
        mPPRecyclerview.setNestedScrollingEnabled(false);
        mPPLayoutManger = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);// set LayoutManager to RecyclerView
        mPPRecyclerview.setLayoutManager(mPPLayoutManger);

        final ImageView iv_show_review=findViewById(R.id.iv_show_review);
        final ImageView iv_hide_review=findViewById(R.id.iv_hide_review);
        LinearLayout ll_see_review=findViewById(R.id.ll_see_review);
        // Which arrow is visible tells the current state: the show arrow means the reviews are
        // collapsed, so a tap expands them, and the other way round.
        ll_see_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_show_review.getVisibility()==View.VISIBLE){
                    rv_review_rating.setVisibility(View.VISIBLE);
                    iv_hide_review.setVisibility(View.VISIBLE);
                    iv_show_review.setVisibility(View.GONE);
                }else{
                    rv_review_rating.setVisibility(View.GONE);
                    iv_hide_review.setVisibility(View.GONE);
                    iv_show_review.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Loads every product in the given category and shows all but the current one in the
     * horizontal similar-products list. It blocks the screen with a non-cancelable progress dialog
     * until the response or an error arrives.
     */
    private void prepareItemForProductCategory(String stPrdCategoryId) {
        cProductItemList = new ArrayList<>();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        pDialog.setCancelable(false);
        Log.e("similar_product", "https://store.example/api/all_product.php" + "?category_id=" + stPrdCategoryId + "&user_id=" + stUserId);
        // Sends a GET with the category id and the user id; the user id lets the server report
        // each product's shortlist flag.
        JsonArrayRequest jsonAPRequest = new JsonArrayRequest("https://store.example/api/all_product.php" + "?category_id=" + stPrdCategoryId + "&user_id=" + stUserId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                for (int i = 0; i < response.length(); i++) {
                    CProductItem cProductItem = new CProductItem();
                    JSONObject prdObject = null;
                    try {
                        prdObject = response.getJSONObject(i);

                        // Skips the product being shown, so it never appears among its own similar
                        // products.
                        if (!stPrdId.equals(prdObject.getString("id"))) {

                            cProductItem.setPrdId(prdObject.getString("id"));
                            cProductItem.setPrdSkuId(prdObject.getString("skuid"));
                            cProductItem.setPrdCategoryId(prdObject.getString("category"));
                            cProductItem.setPrdSubCategoryId(prdObject.getString("subcategory"));
                            cProductItem.setPrdChildCategoryId(prdObject.getString("childcategory"));
                            cProductItem.setPrdBrandId(prdObject.getString("brand_id"));
                            cProductItem.setPrdName(prdObject.getString("title"));
                            cProductItem.setPrdType(prdObject.getString("product_type"));
                            cProductItem.setPrdCategoryName(prdObject.getString("category_name"));
                            cProductItem.setPrdSubCategoryName(prdObject.getString("subcategory_name"));
                            cProductItem.setPrdChildCategoryName(prdObject.getString("childcategory_name"));
                            cProductItem.setPrdBrandName(prdObject.getString("brand_name"));
                            cProductItem.setPrdImage_1(prdObject.getString("product_image"));
                            cProductItem.setPrdImage_2(prdObject.getString("product_image2"));
                            cProductItem.setPrdImage_3(prdObject.getString("product_image3"));
                            cProductItem.setPrdImage_4(prdObject.getString("product_image4"));
                            cProductItem.setPrdImage_5(prdObject.getString("product_image5"));
                            cProductItem.setPrdStock(prdObject.getString("stock"));
                            cProductItem.setPrdWeight(prdObject.getString("weight"));
                            cProductItem.setPrdDescription(prdObject.getString("description"));
                            cProductItem.setPrdHealthBenefits(prdObject.getString("healthbenefits"));
                            cProductItem.setPrdHowtoUse(prdObject.getString("howtouse"));
                            cProductItem.setPrdSpecification(prdObject.getString("specification"));
                            // A price that is missing, empty or the text "null" is stored as "0".
                            if (prdObject.getString("price") != null && !prdObject.getString("price").isEmpty() && !prdObject.getString("price").equalsIgnoreCase("null")) {
                                cProductItem.setPrdPrice(prdObject.getString("price"));
                            } else {
                                cProductItem.setPrdPrice("0");
                            }
                            // When there is no wholesaler price, the discount price falls back to
                            // the price set above, "0" included. With equal prices, the "off"
                            // amount shown later is 0.0.
                            if (prdObject.getString("wholesaler_price") != null && !prdObject.getString("wholesaler_price").isEmpty() && !prdObject.getString("wholesaler_price").equalsIgnoreCase("null")) {
                                cProductItem.setPrdDiscountPrice(prdObject.getString("wholesaler_price"));
                            } else {
                                cProductItem.setPrdDiscountPrice(cProductItem.getPrdPrice());
                            }
                            cProductItem.setPrdTax(prdObject.getString("tax"));
                            cProductItem.setPrdSpecial(prdObject.getString("special"));
                            cProductItem.setPrdFeatured(prdObject.getString("featured"));
                            // Logged-out users always get wishlist flag "0", whatever the server
                            // sends.
                            if (stUserId.isEmpty()) {
                                cProductItem.setPrdWishlist("0");
                            } else {
                                cProductItem.setPrdWishlist(prdObject.getString("shorlist"));
                            }

                            cProductItemList.add(cProductItem);
                        }

                    } catch (JSONException e) {
                        // A row whose keys are missing is skipped, because the add to the list
                        // sits inside the try; the dialog is dismissed but the loop goes on with
                        // the next row.
                        e.printStackTrace();
                        pDialog.dismiss();
                    }

                }

                // The same list is passed twice, along with a "display" tag and this activity as
                // the refresh callback; it replaces any earlier adapter.
                mAdapter = new CatProductItemAdapter(DisplayProduct.this, cProductItemList, cProductItemList, "display", DisplayProduct.this);
                //Setting adapter to recycler view
                mPPRecyclerview.setAdapter(mAdapter);
                mPPRecyclerview.setVisibility(View.VISIBLE);
                pDialog.dismiss();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
            }
        });

        // Volley's DefaultRetryPolicy with a 500000 ms initial timeout, one retry and a backoff
        // multiplier of 1.0.
        jsonAPRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));

        // Builds a new Volley request queue for each call instead of sharing one.
        Volley.newRequestQueue(DisplayProduct.this).add(jsonAPRequest);
    }

    /**
     * Asks the server whether this user may order the product, and adds it to the cart with
     * quantity 1 when the reply's "error" value is anything other than "false".
     */
    private void prdCheckOrder(final String stPrdId) {
        SharedPreferences sharedPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Reads the user id again from the session preferences; this local shadows the field
        // inside the request.
        final String stUserId = sharedPreferences.getString("user_Id", "");

        // The query-string URL is built only for the log line; the request sends u_id and p_id as
        // POST form fields through getParams.
        Uri.Builder builder = Uri.parse("https://store.example/api/check_user_porder.php").buildUpon();
        builder.appendQueryParameter("u_id", stUserId);
        builder.appendQueryParameter("p_id", stPrdId);
        Log.e("ApiDetails", ":Response:" + builder.toString());

        StringRequest mRequest = new StringRequest(Request.Method.POST, "https://store.example/api/check_user_porder.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                try {
                    String stError = jsonObject.getString("error");
                    // An "error" of "false" means the server sent a message, which is shown as a
                    // toast, and nothing is added to the cart.
                    if (stError.equals("false")) {
                        String msg = jsonObject.getString("msg");
                        NGToast.makeText(DisplayProduct.this, msg, NGToast.LENGTH_LONG, 3).show();
                    } else {
                        // Any other "error" value adds the product: the minus button appears, the
                        // label becomes "1", and the total equals one unit price.
                        tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
                        totalQyantity=1;
                        tsoneDisplayQuantity.setText("1");
                        totalPrice = Double.parseDouble(String.valueOf(totalQyantity)) * Double.parseDouble(stPrdPrice);
                        tsoneFinalPrice.setText("₹ " + round(totalPrice,2));
                        tsoneFinalPrice.setVisibility(View.VISIBLE);

                        // Appends a new entry with quantity "1", built from the current fields, so
                        // the selected variant's attribute id and price are stored.
                        cartSharedPreference.addProductInCart(DisplayProduct.this, new CartItem(stPrdId,stPrdAttId, stPrdType, stPrdName, stPrdImage_1, stPrdBrandName, stPrdStock, stPrdWeight,"1", stPrdPrice, stPrdDPrice, ""));
                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(DisplayProduct.this));
                        mCartItemCount = mProductCartItemList.size();
                        setupBadge();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Network failures are ignored: the label stays on the "add" string and the cart is
            // unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("u_id", stUserId);
                parameters.put("p_id", stPrdId);

                return parameters;
            }
        };
        Volley.newRequestQueue(DisplayProduct.this).add(mRequest);
    }


    /**
     * Returns the index of the first cart entry whose product id equals myPrdId, or -1. It returns
     * -1 early when the ManageCart preference file does not exist yet or its "Add_to_Cart" JSON is
     * empty. On a match it also sets prevQty and reloads mProductCartItemList.
     */
    public int getIndexPosition(String myPrdId) {
        int positionItem = -1;
        // Checking for the XML file under the app's shared_prefs directory tells whether the cart
        // preferences were ever written.
        File file = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (file.exists()) {

            SharedPreferences sharedPreferences1 = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String getjsonCart = sharedPreferences1.getString("Add_to_Cart", "");
            if (!getjsonCart.isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(DisplayProduct.this));

                for (int i = 0; i < mProductCartItemList.size(); i++) {
                    CartItem item = mProductCartItemList.get(i);
                    final String itemPrdId = item.getCartPrdId();
                    // Linear search; if the same product id appears twice, only the first
                    // occurrence counts.
                    if (myPrdId.equals(itemPrdId)) {
                        positionItem = i;
                        prevQty = item.getCartPrdQuan();
                        break;
                    }
                }

            }
        }

        return positionItem;
    }


    /**
     * Fetches every review for the product, shows the total count, and lists at most four; the
     * "see all" row appears only when there are more than four.
     */
    private void setReviewRatingData() {
        reviewItemArray = new ArrayList<>();
        Log.e("DisplayProduct", "https://store.example/api/review.php" + "?type=view&product_id=" + stPrdId + "&user_id=" + stUserId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/review.php" + "?type=view&product_id=" + stPrdId + "&user_id=" + stUserId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("address_response", String.valueOf(response));
                // Counts use the full response length even when only four reviews are listed; for
                // example, 7 reviews give "7 Customer Reviews" and "See all 7 Customer Reviews".
                tv_total_review.setText(response.length() + " " + "Customer Reviews");
                tv_see_all.setText("See all" + " " + response.length() + " " + "Customer Reviews");
                tv_write_a_review.setText("Write a Review");

                // More than four reviews: only indexes 0 to 3 are listed and the link to the full
                // list is shown.
                if (response.length() > 4) {

                    for (int j = 0; j < 4; j++) {
                        ReviewItem reviewItem = new ReviewItem();
                        JSONObject jsonObjectt;
                        try {
                            jsonObjectt = response.getJSONObject(j);
                            String stId = jsonObjectt.getString("id");
                            reviewItem.setId(stId);
                            String stuserNAme = jsonObjectt.getString("username");
                            reviewItem.setUserName(stuserNAme);
                            String stRating = jsonObjectt.getString("rating");
                            reviewItem.setRating(stRating);
                            String stHeading = jsonObjectt.getString("heading");
                            reviewItem.setHeading(stHeading);
                            String stReview = jsonObjectt.getString("content");
                            reviewItem.setReview(stReview);
                        } catch (JSONException e) {e.printStackTrace();}
                        reviewItemArray.add(reviewItem);
                    }
                    ll_see_all_review.setVisibility(View.VISIBLE);
                } else {
                    // Four reviews or fewer: every review is listed and the see-all row is hidden;
                    // an empty response gives an empty list and "0 Customer Reviews".
                    for (int j = 0; j < response.length(); j++) {
                        ReviewItem reviewItem = new ReviewItem();
                        JSONObject jsonObjectt;
                        try {
                            jsonObjectt = response.getJSONObject(j);
                            String stId = jsonObjectt.getString("id");
                            reviewItem.setId(stId);
                            String stuserNAme = jsonObjectt.getString("username");
                            reviewItem.setUserName(stuserNAme);
                            String stRating = jsonObjectt.getString("rating");
                            reviewItem.setRating(stRating);
                            String stHeading = jsonObjectt.getString("heading");
                            reviewItem.setHeading(stHeading);
                            String stReview = jsonObjectt.getString("content");
                            reviewItem.setReview(stReview);
                        } catch (JSONException e) {e.printStackTrace();}
                        reviewItemArray.add(reviewItem);
                    }
                    ll_see_all_review.setVisibility(View.GONE);
                }
                reviewAdapter = new ReviewAdapter(DisplayProduct.this, reviewItemArray);
                rv_review_rating.setAdapter(reviewAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On any error the review cards and divider are hidden and the heading asks the
                // user to write the first review.
                cv_review.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                cv_see_review.setVisibility(View.GONE);
                tv_write_a_review.setText(getResources().getString(R.string.frst_to_write_reviwe));
            }
        });
        // retry() throws, so Volley gives up on the first error and the error listener runs. The
        // 500000 returned by getCurrentRetryCount is only reported; Volley decides through retry().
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
        Volley.newRequestQueue(DisplayProduct.this).add(jsonArrayRequest);
    }



    /**
     * Draws all product fields into the views, then starts the dependent work in order: variants
     * (for "Variable" products), images, cart and wishlist counts, reviews, badge and similar
     * products. It expects every st* field to be set first, because they are read without null
     * checks.
     */
    private void setAllData() {
        // The toolbar title shows the category name, not the product name.
        getSupportActionBar().setTitle(stPrdCatName);

        if (stPrdWeight.isEmpty()) {
            productName.setText(stPrdName);
        } else {
            // Weight is appended in parentheses; for example, name "Rice" and weight "1kg" give
            // "Rice (1kg)".
            productName.setText(stPrdName + " " + "(" + stPrdWeight + ")");
        }

        String tempp = "";

        // Only the first non-empty text section is shown.
        if (!stPrdDescription.isEmpty()) {
            tempp += stPrdDescription + "\n\n";
        } else if (!stPrdHealthBenefits.isEmpty()) {
            tempp += stPrdHealthBenefits + "\n\n";
        } else if (!stPrdHowtoUse.isEmpty()) {
            tempp += stPrdHowtoUse + "\n\n";
        } else if (!stPrdSpecification.isEmpty()) {
            tempp += stPrdSpecification + "\n\n";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The description is rendered as HTML; API 24 and newer take the compact flag, while
            // older versions use the single-argument form.
            productDescription.setText(Html.fromHtml(tempp.trim(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            productDescription.setText(Html.fromHtml(tempp.trim()));
        }

        // Variable products take stock, price and weight from the variant request, so the stock
        // checks below are skipped for them.
        if(stPrdType.equals("Variable")){
            linSelectOne_2.setVisibility(View.VISIBLE);
            prdVariantSpinner.setVisibility(View.VISIBLE);
            variantProduct(stPrdId);
        }else {
            // Stock "0" or any value containing "-" counts as out of stock, and the quantity
            // controls are hidden.
            if (stPrdStock.equals("0") || stPrdStock.contains("-")) {
                linSelectOneHeader.setVisibility(View.VISIBLE);
                tsoneStockStatus.setText(getResources().getString(R.string.out_of_stock));
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                // The shake animation restarts up to 100 times to draw attention to the stock
                // message.
                shakeAnimation.setRepeatCount(100);
                shakeAnimation.setRepeatMode(Animation.RESTART);
                tsoneStockStatus.startAnimation(shakeAnimation);

                rel_quantityrl.setVisibility(View.GONE);

            } else if (Integer.parseInt(stPrdStock) <= 5) {
                linSelectOneHeader.setVisibility(View.VISIBLE);
                tsoneStockStatus.setText(getResources().getString(R.string.hurry_up) + " " + stPrdStock + " " + getResources().getString(R.string.left));
                rel_quantityrl.setVisibility(View.VISIBLE);
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                shakeAnimation.setRepeatCount(100);
                shakeAnimation.setRepeatMode(Animation.RESTART);
                tsoneStockStatus.startAnimation(shakeAnimation);
            } else{
                rel_quantityrl.setVisibility(View.VISIBLE);
            }

            if (!stPrdWeight.isEmpty()) {
                txtSizeType.setText(stPrdWeight);
            }
        }

        // If the product is already in the cart, the screen resumes from the stored quantity
        // instead of the "add" label.
        productPosition = getIndexPosition(stPrdId);
        if (productPosition == -1){
            tsoneDecreaseQuantit.setVisibility(View.GONE);
            tsoneDisplayQuantity.setText(getResources().getString(R.string.add));
        }else{
            tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
            tsoneDisplayQuantity.setText(prevQty);
            // If the stored quantity or the price fails to parse, totalPrice keeps its previous
            // value, which starts at 0.00.
            try{
                totalPrice = Double.parseDouble(String.valueOf(prevQty)) * Double.parseDouble(stPrdPrice);
            }catch (NumberFormatException e){}

            tsoneFinalPrice.setText("₹ " + round(totalPrice,2));
            tsoneFinalPrice.setVisibility(View.VISIBLE);
        }



        if (!stPrdPrice.isEmpty()) {
            tsonePrice.setVisibility(View.VISIBLE);
            tsonePrice.setText("₹ " + round(Double.parseDouble(stPrdPrice), 2));

            // When the product is not in the cart, the final-price text is preset to one unit's
            // price.
            if (productPosition == -1) tsoneFinalPrice.setText("₹ " + round(Double.parseDouble(stPrdPrice), 2));

        } else {
            // An empty price is shown as 0.0 in both price views.
            tsonePrice.setText("₹ " + round(Double.parseDouble("0"), 2));
            tsoneFinalPrice.setText("₹ " + round(Double.parseDouble("0"), 2));
        }
        if (!stPrdDPrice.isEmpty()) {
            tsoneDprice.setVisibility(View.VISIBLE);
            tsoneOffPrice.setVisibility(View.VISIBLE);
            rl_circle.setVisibility(View.VISIBLE);
            tsoneDprice.setPaintFlags(tsoneDprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // The off amount is discount price minus price; for example, "120" and "100" give
            // "₹20.0" followed by the off text.
            offPrdPrice = Double.valueOf(stPrdDPrice) - Double.valueOf(stPrdPrice);
            tsoneDprice.setText("₹ " + round(Double.parseDouble(stPrdDPrice), 2));
            tsoneOffPrice.setText("₹"+ round(offPrdPrice,2) + getResources().getString(R.string.off));
        }


        sliderList = new ArrayList<>();
        Log.e("DisplayProduct", ",," + stPrdImage_1 + ",," + stPrdImage_2 + ",," + stPrdImage_3 + ",," + stPrdImage_4 + ",," + stPrdImage_5);

        // Each of the five image names is kept only if it is not null, empty or the text "null",
        // and is then prefixed with the upload base URL.
        if (stPrdImage_1 != null && !stPrdImage_1.isEmpty() && !stPrdImage_1.equals("null")) {
            sliderList.add("https://store.example/private_admin/upload/product/" + stPrdImage_1);
        }
        if (stPrdImage_2 != null && !stPrdImage_2.isEmpty() && !stPrdImage_2.equals("null")) {
            sliderList.add("https://store.example/private_admin/upload/product/" + stPrdImage_2);
        }
        if (stPrdImage_3 != null && !stPrdImage_3.isEmpty() && !stPrdImage_3.equals("null")) {
            sliderList.add("https://store.example/private_admin/upload/product/" + stPrdImage_3);
        }
        if (stPrdImage_4 != null && !stPrdImage_4.isEmpty() && !stPrdImage_4.equals("null")) {
            sliderList.add("https://store.example/private_admin/upload/product/" + stPrdImage_4);
        }
        if (stPrdImage_5 != null && !stPrdImage_5.isEmpty() && !stPrdImage_5.equals("null")) {
            sliderList.add("https://store.example/private_admin/upload/product/" + stPrdImage_5);
        }

        ProductSliderImage(sliderList);

        // Same file and JSON checks as getIndexPosition, used here only to seed the badge count.
        File file = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (file.exists()) {

            SharedPreferences sharedPreferences1 = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String getCartJson = sharedPreferences1.getString("Add_to_Cart", "");
            if (!getCartJson.isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                mCartItemCount = mProductCartItemList.size();
            }
        }

        // The wishlist count is stored as a string and parsed only when non-empty.
        SharedPreferences sharedPreferenceWishlist = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
        if (!sharedPreferenceWishlist.getString("wishListCounct", "").isEmpty()) {
            mWishlistItemCount = Integer.parseInt(sharedPreferenceWishlist.getString("wishListCounct", ""));
        }

        setReviewRatingData();

        setupBadge();

        // Runs last and needs stPrdCategoryId and stPrdId, which are set by this point.
        prepareItemForProductCategory(stPrdCategoryId);

    }


    //Fetching product from server based on product id.
    private void fetchData(String productId) {
        // Looks up one product by id and copies the response fields into the st* fields.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/product.php" + "?pro_id=" + productId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Dismisses the shared dialog on both success and error.
                pd.dismiss();

                // Each array element overwrites all fields and calls setAllData, so the last
                // element's values are the ones left on screen.
                for (int i = 0; i < response.length(); i++) {

                    try {
                        JSONObject jsonObject = response.getJSONObject(i);

                        stPrdId = jsonObject.getString("id");
                        stPrdSkuId = jsonObject.getString("skuid");
                        stPrdCategoryId = jsonObject.getString("category");
                        stPrdSubCategoryId = jsonObject.getString("subcategory");
                        stPrdChildCategoryId = jsonObject.getString("childcategory");
                        stPrdBrandId = jsonObject.getString("brand_id");
                        stPrdName = jsonObject.getString("title");
                        stPrdType = jsonObject.getString("product_type");
                        stPrdCatName = jsonObject.getString("category_name");
                        stPrdSubCatName = jsonObject.getString("subcategory_name");
                        stPrdChildCatName = jsonObject.getString("childcategory_name");
                        stPrdBrandName = jsonObject.getString("brand_name");
                        stPrdImage_1 = jsonObject.getString("product_image");
                        stPrdImage_2 = jsonObject.getString("product_image2");
                        stPrdImage_3 = jsonObject.getString("product_image3");
                        stPrdImage_4 = jsonObject.getString("product_image4");
                        stPrdImage_5 = jsonObject.getString("product_image5");
                        stPrdStock = jsonObject.getString("stock");
                        stPrdWeight = jsonObject.getString("weight");
                        stPrdDescription = jsonObject.getString("description");
                        stPrdHealthBenefits = jsonObject.getString("healthbenefits");
                        stPrdHowtoUse = jsonObject.getString("howtouse");
                        stPrdSpecification = jsonObject.getString("specification");
                        // Same fallbacks as the similar-product parser: a missing price becomes
                        // "0", and a missing wholesaler price falls back to the price, which makes
                        // the off amount 0.0.
                        if (jsonObject.getString("price") != null && !jsonObject.getString("price").isEmpty() && !jsonObject.getString("price").equalsIgnoreCase("null")) {
                            stPrdPrice = jsonObject.getString("price");
                        } else {
                            stPrdPrice = "0";
                        }
                        if (jsonObject.getString("wholesaler_price") != null && !jsonObject.getString("wholesaler_price").isEmpty() && !jsonObject.getString("wholesaler_price").equalsIgnoreCase("null")) {
                            stPrdDPrice = jsonObject.getString("wholesaler_price");
                        } else {
                            stPrdDPrice = stPrdPrice;
                        }
                        stPrdTax = jsonObject.getString("tax");
                        stPrdSpecial = jsonObject.getString("special");
                        stPrdFeatured = jsonObject.getString("featured");
                        setAllData();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

            }
        });

        // Volley's DefaultRetryPolicy with a 500000 ms initial timeout and one retry, as in
        // prepareItemForProductCategory.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }


    /**
     * Builds a cancelable "added to cart" dialog with two choices: go to the cart, or keep
     * shopping.
     */
    private void showAlert() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage(stPrdName + " Has been Added to Your cart");
        alertDialogBuilder.setPositiveButton("Go to Cart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Logged-in users go straight to the cart; others go to login with
                        // "CartDetails" as the activity name extra.
                        if (!stUserId.isEmpty()) {
                            Intent intent = new Intent(DisplayProduct.this.getBaseContext(), CartDetails.class);
                            DisplayProduct.this.startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        } else {
                            Intent intent = new Intent(DisplayProduct.this.getBaseContext(), appLogin.class);
                            intent.putExtra("ActivityName", "CartDetails");
                            DisplayProduct.this.startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        }
                    }
                }
        );
        alertDialogBuilder.setNegativeButton("+Add More", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "+Add More" returns to MainActivity and finishes this screen.
                Intent mIntent=new Intent(DisplayProduct.this.getBaseContext(),MainActivity.class);
                DisplayProduct.this.startActivity(mIntent);
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                DisplayProduct.this.finish();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }


    /**
     * Shows the product images: exactly one URL goes into a single ImageView, and any other count,
     * zero included, uses the slider.
     */
    public void ProductSliderImage(List<String> url_maps) {
        if(url_maps.size() == 1){
            productImageSlider.setVisibility(View.GONE);
            iv_prd_img.setVisibility(View.VISIBLE);

            SharedPreferences sharedPreferenceImgLib = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
            String checkImgLib = sharedPreferenceImgLib.getString("imglibrary", "");

            String prdImg = url_maps.get(0);

            // The image library is picked by the "imglibrary" value in the "orgDetails"
            // preferences; "glide" in any letter case selects Glide, and anything else, including
            // a missing value, selects Picasso.
            if (checkImgLib.equalsIgnoreCase("glide")) {

                // Glide options: placeholder image, high priority, automatic disk caching, memory
                // cache on, and a 10 percent size thumbnail shown first.
                RequestOptions optionGlide = new RequestOptions();
                optionGlide.placeholder(R.drawable.thumbail);
                optionGlide.priority(Priority.HIGH);

                Glide
                        .with(this)
                        .load(prdImg).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .apply(optionGlide)
                        .thumbnail(0.1f)
                        .into(iv_prd_img);

            } else {

                Picasso.with(this).load(prdImg)
                        .placeholder(R.drawable.thumbail)
                        .into(iv_prd_img);
            }
        }else{
            productImageSlider.setVisibility(View.VISIBLE);
            iv_prd_img.setVisibility(View.GONE);

            // One slide per URL, in list order; the map built for each index holds just that URL,
            // so the inner loop runs once per image.
            for (int i = 0; i < url_maps.size(); i++) {
                String names = String.valueOf(i);
                String images = url_maps.get(i);

                Hash_file_maps = new HashMap<String, String>();
                Hash_file_maps.put(names, images);
                for (String name : Hash_file_maps.keySet()) {
                    CustomSliderView textSliderView = new CustomSliderView(this);
                    textSliderView
                            .image(Hash_file_maps.get(name))
                            .empty(R.drawable.thumbail)
                            .setOnSliderClickListener(this)
                            .setScaleType(BaseSliderView.ScaleType.CenterInside);

                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    // The slide's bundle stores its own URL under "extra".
                    textSliderView.getBundle()
                            .putString("extra", Hash_file_maps.get(name));

                    productImageSlider.addSlider(textSliderView);
                }
                // These slider settings are applied again on every pass of the loop; slides then
                // change with an accordion transition every 2000 ms.
                productImageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                productImageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                productImageSlider.setCustomAnimation(new DescriptionAnimation());
                productImageSlider.setDuration(2000);
            }
        }

    }


    @Override
    public void onSliderClick(BaseSliderView slider) {
    }


    /**
     * Hides the badge at zero; otherwise it shows the count capped at 99. For example, 120 cart
     * items show "99".
     */
    private void setupBadge() {

        if (tv_payment_badge != null) {

            if (mCartItemCount == 0) {
                if (tv_payment_badge.getVisibility() != View.GONE) {
                    tv_payment_badge.setVisibility(View.GONE);
                }
            } else {
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (tv_payment_badge.getVisibility() != View.VISIBLE) {
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Fetches the variants of a variable product and passes them to setDataForVariantProduct;
     * unlike the other requests it keeps Volley's default retry policy.
     */
    private void variantProduct(String varientProdId) {
        pd.show();
        JsonArrayRequest variantRequest = new JsonArrayRequest("https://store.example/api/variable_product.php" + "?p_id=" + varientProdId, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                pd.dismiss();
                setDataForVariantProduct(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });
        Volley.newRequestQueue(DisplayProduct.this).add(variantRequest);
    }

    /**
     * Appends one entry per variant row to the five parallel lists and then builds the spinner.
     * The lists stay aligned only when every row has all five keys, and they are never cleared, so
     * a second call adds to them.
     */
    private void setDataForVariantProduct(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {

            try {
                JSONObject jsonObject = response.getJSONObject(i);

                // The header label takes the a_type of the last row read; for example, "Size"
                // gives "Select Size".
                txtSizeType.setText("Select " + jsonObject.getString("a_type"));

                productAttId.add(jsonObject.getString("a_id"));
                productWeight.add(jsonObject.getString("attribute_name"));
                productStock.add(jsonObject.getString("stk"));
                productPrice.add(jsonObject.getString("price"));
                productDPrice.add(jsonObject.getString("wholesaler_price"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        setVariantData();
    }

    /**
     * Fills the spinner with the variant names; choosing an item copies that variant's values into
     * the fields that the price views and cart writes use.
     */
    private void setVariantData() {

        ArrayAdapter<String> variantAdapter = new ArrayAdapter<String>(DisplayProduct.this,
                R.layout.spinner_item, productWeight);

        variantAdapter.setDropDownViewResource(R.layout.spinner_item);

        // Android's Spinner reports its initial selection once it is laid out, so position 0 fills
        // the variant fields without a user tap.
        prdVariantSpinner.setAdapter(variantAdapter);

        prdVariantSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                //Changing the state of spinner according to the response.
                stPrdAttId = productAttId.get(i);
                stPrdStock = productStock.get(i);
                stPrdWeight = productWeight.get(i);
                stPrdPrice = productPrice.get(i);
                stPrdDPrice = productDPrice.get(i);
                // The product name is reset without the weight suffix, because the spinner already
                // shows the variant.
                productName.setText(stPrdName);

                // Same stock rule as setAllData: "0" or a value containing "-" is out of stock;
                // here, stock above 5 also hides the stock header.
                if (stPrdStock.equals("0") || stPrdStock.contains("-")) {
                    linSelectOneHeader.setVisibility(View.VISIBLE);
                    tsoneStockStatus.setText(getResources().getString(R.string.out_of_stock));
                    rel_quantityrl.setVisibility(View.GONE);
                    Animation shakeAnimation = AnimationUtils.loadAnimation(DisplayProduct.this, R.anim.shake);
                    shakeAnimation.setRepeatCount(100);
                    shakeAnimation.setRepeatMode(Animation.RESTART);
                    tsoneStockStatus.startAnimation(shakeAnimation);

                } else if (Integer.parseInt(stPrdStock) <= 5) {
                    linSelectOneHeader.setVisibility(View.VISIBLE);
                    rel_quantityrl.setVisibility(View.VISIBLE);
                    // Joins the warning parts without spaces, unlike the same message in
                    // setAllData.
                    tsoneStockStatus.setText(getResources().getString(R.string.hurry_up) + stPrdStock + getResources().getString(R.string.left));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(DisplayProduct.this, R.anim.shake);
                    shakeAnimation.setRepeatCount(100);
                    shakeAnimation.setRepeatMode(Animation.RESTART);
                    tsoneStockStatus.startAnimation(shakeAnimation);

                } else {
                    rel_quantityrl.setVisibility(View.VISIBLE);
                    linSelectOneHeader.setVisibility(View.GONE);
                }

                // Sets the final price to one unit of the chosen variant; the quantity label is
                // left as it is.
                if (!stPrdPrice.isEmpty()) {
                    tsonePrice.setVisibility(View.VISIBLE);
                    tsonePrice.setText("₹ " + round(Double.parseDouble(stPrdPrice), 2));
                    tsoneFinalPrice.setText("₹ " + round(Double.parseDouble(stPrdPrice), 2));
                } else {
                    tsonePrice.setText("₹ " + round(Double.parseDouble("0"), 2));
                    tsoneFinalPrice.setText("₹ " + round(Double.parseDouble("0"), 2));
                }
                if (!stPrdDPrice.isEmpty()) {
                    tsoneDprice.setVisibility(View.VISIBLE);
                    tsoneOffPrice.setVisibility(View.VISIBLE);
                    rl_circle.setVisibility(View.VISIBLE);

                    tsoneDprice.setPaintFlags(tsoneDprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // For example, a variant with price "80" and wholesaler price "95" shows
                    // "₹15.0" off.
                    offPrdPrice = Double.valueOf(stPrdDPrice) - Double.valueOf(stPrdPrice);
                    tsoneDprice.setText("₹ " + round(Double.parseDouble(stPrdDPrice), 2));
                    tsoneOffPrice.setText("₹"+ round(offPrdPrice,2) + getResources().getString(R.string.off));
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items start hidden right after inflation.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dwnld_share, menu);
        MenuItem item_download = menu.findItem(R.id.download);
        MenuItem item_share = menu.findItem(R.id.share);
        item_download.setVisible(false);
        item_share.setVisible(false);

        return true;
    }

    /**
     * Loads the first product image with Picasso and, once the bitmap arrives, opens a share
     * chooser carrying the image and a caption. If the load fails, nothing happens.
     */
    private void shareImage(final String image_url) {
        Picasso.with(getBaseContext())
                .load(image_url)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        pd.show();

                        String temp;
                        // The price goes into the caption only when it parses to a non-zero value;
                        // for example, " Rice " at "60" gives "Rice, ₹60".
                        if(stPrdPrice != null && !stPrdPrice.equals("") && Double.parseDouble(stPrdPrice) != 0.0) {
                            temp = stPrdName.trim() + ", \u20B9" + stPrdPrice;
                        }else {
                            temp = stPrdName.trim();
                        }
                        final  String complete_desc = temp;

                        // Keeps the progress dialog up for 1000 ms before writing the file and
                        // opening the chooser.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pd.dismiss();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                share.putExtra(Intent.EXTRA_TEXT, complete_desc);
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_image)));
                            }
                        }, 1000);
                    }
                    @Override
                    public void onBitmapFailed(Drawable drawable) {}
                    @Override
                    public void onPrepareLoad(Drawable drawable) {}
                });
    }

    /* Bitmap to Local Uri  */
    public Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            // Each call writes a new PNG, named with the current time in milliseconds, into the
            // app's external Pictures directory.
            File file =  new File(DisplayProduct.this.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // API 24 and newer need a content Uri from FileProvider; the authority must match
                // a provider declared in the manifest. On an IOException the method returns null.
                bmpUri = androidx.core.content.FileProvider.getUriForFile(DisplayProduct.this, "com.talvaza.jkmart" + ".fileProvider", file);
            } else {
                bmpUri = Uri.fromFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Capitalizes each run of ASCII letters: the first letter goes upper case and the rest lower
     * case. For example, "hELLO world-x" becomes "Hello World-X".
     */
    private String capitalize(String capString) {
        StringBuffer capBuffer = new StringBuffer();
        Matcher capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(capBuffer, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }

        return capMatcher.appendTail(capBuffer).toString();
    }

    /**
     * Rounds half up by scaling to a whole number of hundredths (for places 2) and back; for
     * example, 19.999 becomes 1999.9, then 2000, then 20.0. A negative places value throws.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Drops the last character, so "abc" gives "ab"; an empty string makes substring(0, -1) throw.
     */
    private static String removeLastChar(String s) {
        return s.substring(0, s.length() - 1);
    }


    /**
     * Called back through Refresh; it reloads the cart count and redraws the badge. When the cart
     * file is missing or its JSON is empty, the previous count is kept.
     */
    @Override
    public void onCartRefresh() {

        File file = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (file.exists()) {

            SharedPreferences sharedPreferences1 = getSharedPreferences("ManageCart", Context.MODE_PRIVATE);
            String getCartJson = sharedPreferences1.getString("Add_to_Cart", "");
            if (!getCartJson.isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(this));
                Log.e("DisplayProduct","i m here");
                mCartItemCount = mProductCartItemList.size();
            }
        }

        setupBadge();
    }

    @Override
    public void onWishListRefresh() {
        // Relies on mAdapter, which is assigned when the similar-products response arrives.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Every menu item reports the event as handled, including ids not listed here.
        switch (id) {
            case android.R.id.home:
                backToActivity();
                return true;

            case R.id.share:
                // Spaces in the image name are encoded as %20 before the URL is built.
                shareImage("https://store.example/private_admin/upload/product/" + stPrdImage_1.replace(" ", "%20").trim());
                return true;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        backToActivity();
    }

    /**
     * Starts the screen named by the "ActivityName" extra: "CatProduct" leads to the category
     * product list, and anything else to MainActivity. This activity is not finished when the
     * target is found.
     */
    private void backToActivity() {
        String fromActivity = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ActivityName")) {
            fromActivity = getIntent().getStringExtra("ActivityName");
        }

        String className;
        // The class choice ignores letter case, but the category extra is added only on an exact
        // "CatProduct" match, so "catproduct" opens that screen without a category id.
        if (fromActivity.equalsIgnoreCase("CatProduct")) {
            className = "com.talvaza.jkmart.product.category.product.activity.CatProduct";
        } else {
            className = "com.talvaza.jkmart.activity.MainActivity";
        }

        Class<?> fromActivityClass = null;
        try {
            fromActivityClass = Class.forName(className);
            Intent ii = new Intent(this, fromActivityClass);
            if (fromActivity.equals("CatProduct")) {
                ii.putExtra("category", stPrdCategoryId);
            }
            startActivity(ii);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);


        } catch (ClassNotFoundException e) {
            // If the class name cannot be loaded, the screen just closes.
            finish();
        }
    }

}
