/*
 * Shows the signed-in customer's past orders in a vertical list and hosts a bottom bar that leads
 * to home, categories, search and the cart. onCreate reads the user id from the App_Session
 * preferences, prepares the list and progress dialog, and starts orderHistory. That method fetches
 * a JSON array with Volley, and its response callback passes the array to setOrderHistoryData.
 * setOrderHistoryData builds one OrderItem per entry, each with a five-step status timeline, then
 * attaches a new adapter. The cart badge count comes from the ManageCart preferences and is drawn
 * by setupBadge. Back and Up both open, by reflection, the screen whose class name is held in
 * actiivity.
 */
package com.talvaza.jkmart.user.history.order.activity;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.history.order.adapter.OrderItem;
import com.talvaza.jkmart.user.history.order.adapter.OrderItemAdapter;
import com.talvaza.jkmart.user.history.track.timeline.TLItem;
import com.talvaza.jkmart.user.history.track.timeline.TLStatus;
import com.talvaza.jkmart.window.appLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {
    private RecyclerView mOrdrRecylerview;
    private OrderItemAdapter mOrdrAdapter;
    RecyclerView.LayoutManager mOrdrLayoutManger;
    /**
     * Rows shown by the adapter; setOrderHistoryData appends to this list and never clears it, so
     * each call adds to what is already there.
     */
    private List<OrderItem> mOrdrArrytList;
    ProgressDialog progressDialog;
    /**
     * Customer id from the App_Session preferences; an empty value means nobody is signed in,
     * which the cart button checks.
     */
    String stUserId;
    /**
     * actiivity holds a fully qualified class name that Back and Up resolve with Class.forName.
     */
    String st_ActivityName, actiivity;
    RelativeLayout rMainPage;
    LinearLayout linBttHome,lin_bttm_cart,lin_bttm_category,lin_bttm_search;
    TextView tv_payment_badge;
    /**
     * Rebuilt for every order in setOrderHistoryData, so each OrderItem keeps its own timeline
     * list.
     */
    List<TLItem> timelineItemList;
    public static List<CartItem> mProductCartItemList;
    CartSharedPreference cartSharedPreference;
    /**
     * Stays 0 unless a saved cart with a non-empty Add_to_Cart entry is found; 0 hides the badge
     * and blocks opening the cart.
     */
    int mCartItemCount=0;
    int mWishlistItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_history);

        Toolbar mToolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Order History");

        SharedPreferences sp = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Defaults to an empty string, so a missing session gives an empty id instead of null.
        stUserId = sp.getString("user_Id", "");

        // The dialog and the order list must exist before orderHistory runs below, because it
        // shows the dialog at once and its callback adds to the list.
        progressDialog = new ProgressDialog(this);
        cartSharedPreference = new CartSharedPreference();

        rMainPage= findViewById(R.id.r_main_page);
        mOrdrRecylerview=findViewById(R.id.ord_hist_r_view);

        mOrdrArrytList= new ArrayList<>();
        // Vertical and not reversed, so orders appear top to bottom in the order the server
        // returns them.
        mOrdrLayoutManger = new LinearLayoutManager(getBaseContext(),LinearLayoutManager.VERTICAL,false);

        mOrdrRecylerview.setLayoutManager(mOrdrLayoutManger);

        // The request is asynchronous, so the bottom bar below is set up before any orders arrive.
        orderHistory();

        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        tv_payment_badge = findViewById(R.id.tv_payment_badge);

        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The circular reveal runs first, and the next screen starts only when the
                // animation-end callback fires.
                CircularAnim.fullActivity(OrderHistory.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent in = new Intent(getBaseContext(), AllCategories.class);
                                OrderHistory.this.startActivity(in);

                            }
                        });
            }
        });

        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CircularAnim.fullActivity(OrderHistory.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent in = new Intent(getBaseContext(), SearchProduct.class);
                                OrderHistory.this.startActivity(in);

                            }
                        });
            }
        });

        // The cart count is read only when the ManageCart preferences file exists on disk and its
        // Add_to_Cart entry is non-empty; otherwise the count stays 0.
        File cartFile = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (cartFile.exists()) {
            SharedPreferences shpPreference = getSharedPreferences("ManageCart",Context.MODE_PRIVATE);
            String cartList = shpPreference.getString("Add_to_Cart", "");
            if(!cartList.isEmpty()) {
                mProductCartItemList = cartSharedPreference.loadCartProduct(OrderHistory.this);
                // Copies the loaded cart into a new ArrayList, so this static field holds its own
                // mutable list, separate from the one the loader returned.
                mProductCartItemList = new ArrayList<>(mProductCartItemList);

                mCartItemCount=mProductCartItemList.size();
            }
        }

        SharedPreferences settings;
        settings = getSharedPreferences("WishListPreference", Context.MODE_PRIVATE);
        String wL=settings.getString("wishListCounct","");
        // The stored wishlist count must be plain digits when present, since Integer.parseInt
        // throws on any other text.
        if (!wL.isEmpty()) {
            mWishlistItemCount= Integer.parseInt(settings.getString("wishListCounct",""));
        }
        // Runs after the cart count is known, so the badge reflects the saved cart when the screen
        // opens.
        setupBadge();

        /*---------- Go To Product Cart -------*/
        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order: signed in, then a non-empty cart, then a saved
                // pincode. For example, a signed-in user with 3 cart items and a pincode stored as
                // "null" is sent to the Pincode screen.
                if (!stUserId.isEmpty()) {
                    SharedPreferences sp = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String prefUserPin = sp.getString("user_Pincode", "");

                    if(mCartItemCount==0)
                        NGToast.makeText(getBaseContext(),getResources().getString(R.string.empty_cart), NGToast.LENGTH_LONG,0).show();
                    else if(prefUserPin.equalsIgnoreCase("null") || prefUserPin.equals("null") || prefUserPin.equals("")){
                        startActivity(new Intent(getBaseContext(), Pincode.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                    else {
                        startActivity(new Intent(getBaseContext(), CartDetails.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }else{
                    Intent gotoLogin = new Intent(getBaseContext(), appLogin.class);
                    startActivity(gotoLogin);
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });

        // Only an ActivityName extra equal to "UserProfile" sends Back and Up to the profile
        // screen; any other value, or no extras at all, leads to MainActivity.
        if(getIntent().getExtras()!= null){
            st_ActivityName = getIntent().getStringExtra("ActivityName");
            if ("UserProfile".equals(st_ActivityName)) {
                actiivity = "com.talvaza.jkmart.user.profile.UserProfile";
            } else {
                actiivity = "com.talvaza.jkmart.activity.MainActivity";
            }
        }
        else {
            actiivity = "com.talvaza.jkmart.activity.MainActivity";
        }
    }

    /**
     * Sends the stored customer id as a query parameter, as is, and shows the progress dialog
     * until the request succeeds or fails. On failure the dialog is dismissed and the list stays
     * empty.
     */
    public void orderHistory(){
        progressDialog.show();

        // Logs the full request address, including the customer id, at error level.
        Log.e("OrderHistory","https://shop.example/api/view_c_all_order.php?customer_id="+stUserId);
        JsonArrayRequest jsonRequest = new JsonArrayRequest("https://shop.example/api/view_c_all_order.php?customer_id="+stUserId,
                new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                progressDialog.dismiss();
                setOrderHistoryData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        // Volley takes 500000 as the initial timeout in milliseconds, about 8.3 minutes per try,
        // with the library's default retry count and backoff.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is built on each call and bound to this activity's context.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Add the request to the RequestQueue.
        requestQueue.add(jsonRequest);
    }

    /// set data in recyclerview
    public void setOrderHistoryData(JSONArray response) {
        OrderItem mOrderItem;
        for (int i = 0; i < response.length(); i++) {
            mOrderItem = new OrderItem();
            try {
            JSONObject jsonOb = response.getJSONObject(i);

            mOrderItem.setOrdId(jsonOb.getString("id"));
            mOrderItem.setOrdShipId(jsonOb.getString("shipping_id"));

                // Android's org.json returns a JSON null as the text "null", so that text or an
                // empty value falls back to "0". For example, "total": null gives a total of "0".
                if(jsonOb.getString("total")!=null && !jsonOb.getString("total").equals("null") && !jsonOb.getString("total").equals("")) {
                    mOrderItem.setOrdTAmount(jsonOb.getString("total"));
                }else{
                    mOrderItem.setOrdTAmount("0");
                }
                if(jsonOb.getString("total_tax")!=null && !jsonOb.getString("total_tax").equals("null") && !jsonOb.getString("total_tax").equals("")) {
                    mOrderItem.setOrdTTaxAmount(jsonOb.getString("total_tax"));
                }else{
                    mOrderItem.setOrdTTaxAmount("0");
                }
                if(jsonOb.getString("shipping")!=null && !jsonOb.getString("shipping").equals("null") && !jsonOb.getString("shipping").equals("")) {
                    mOrderItem.setOrdShippingAmount(jsonOb.getString("shipping"));
                }else{
                    mOrderItem.setOrdShippingAmount("0");
                }
                if(jsonOb.getString("cbwallet_loss")!=null && !jsonOb.getString("cbwallet_loss").equals("null") && !jsonOb.getString("cbwallet_loss").equals("")) {
                    mOrderItem.setCasbackDiscAmt(jsonOb.getString("cbwallet_loss"));
                }else{
                    mOrderItem.setCasbackDiscAmt("0");
                }
                // Unlike the amounts above, a missing coupon cap falls back to an empty string,
                // not "0".
                if(jsonOb.getString("get_upto")!=null && !jsonOb.getString("get_upto").equals("null") && !jsonOb.getString("get_upto").equals("")) {
                    mOrderItem.setCoupenMaxAmt(jsonOb.getString("get_upto"));
                }else{
                    mOrderItem.setCoupenMaxAmt("");
                }

            mOrderItem.setOrdDate(jsonOb.getString("order_date"));
            mOrderItem.setOrdStatus(jsonOb.getString("status"));

            // The coupon fields are copied as they arrive, with no fallback, so a JSON null stays
            // the text "null".
            mOrderItem.setCoupenCode(jsonOb.getString("coupon_code"));
            mOrderItem.setCoupenValue(jsonOb.getString("coupon_value"));
            mOrderItem.setCoupenDiscAmt(jsonOb.getString("coupon_discount_amt"));
            mOrderItem.setCoupenDiscType(jsonOb.getString("coupon_plan"));

                // The status is matched without regard to case against five fixed values. Steps
                // before the matched one are COMPLETED, the matched step is ACTIVE, and later
                // steps are INACTIVE; "delivered" marks all five COMPLETED. For example, "Packing"
                // gives two COMPLETED, one ACTIVE and two INACTIVE steps. Any other status leaves
                // the timeline empty.
                timelineItemList = new ArrayList<>();
                if(mOrderItem.getOrdStatus().equalsIgnoreCase("placed")){
                    // add name and order status
                    timelineItemList.add(new TLItem("1", "Placed", "",TLStatus.ACTIVE));
                    timelineItemList.add(new TLItem("2", "Verification", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("3", "Packing", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("4", "Out For Delivery", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("5", "Delivered", "",TLStatus.INACTIVE));
                }
                if(mOrderItem.getOrdStatus().equalsIgnoreCase("verification")){
                    // add name and order status
                    timelineItemList.add(new TLItem("1", "Placed", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("2", "Verification", "",TLStatus.ACTIVE));
                    timelineItemList.add(new TLItem("3", "Packing", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("4", "Out For Delivery", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("5", "Delivered", "",TLStatus.INACTIVE));
                }
                if(mOrderItem.getOrdStatus().equalsIgnoreCase("packing")){
                    // add name and order status
                    timelineItemList.add(new TLItem("1", "Placed", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("2", "Verification", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("3", "Packing", "",TLStatus.ACTIVE));
                    timelineItemList.add(new TLItem("4", "Out For Delivery", "",TLStatus.INACTIVE));
                    timelineItemList.add(new TLItem("5", "Delivered", "",TLStatus.INACTIVE));
                }
                // The status text that maps to the fourth step is "out-of-delivery", exactly as
                // the server sends it.
                if(mOrderItem.getOrdStatus().equalsIgnoreCase("out-of-delivery")){
                    // add name and order status
                    timelineItemList.add(new TLItem("1", "Placed", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("2", "Verification", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("3", "Packing", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("4", "Out For Delivery", "",TLStatus.ACTIVE));
                    timelineItemList.add(new TLItem("5", "Delivered", "",TLStatus.INACTIVE));
                }
                if(mOrderItem.getOrdStatus().equalsIgnoreCase("delivered")){
                    // add name and order status
                    timelineItemList.add(new TLItem("1", "Placed", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("2", "Verification", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("3", "Packing", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("4", "Out For Delivery", "",TLStatus.COMPLETED));
                    timelineItemList.add(new TLItem("5", "Delivered", "",TLStatus.COMPLETED));
                }

                mOrderItem.setmTArrayList(timelineItemList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Added outside the try block, so an entry that throws still appears as a row.
            mOrdrArrytList.add(mOrderItem);
        }

        // A new adapter is built over the shared list on each call instead of notifying the
        // existing one.
        mOrdrAdapter = new OrderItemAdapter(this, mOrdrArrytList);
        mOrdrRecylerview.setAdapter(mOrdrAdapter);
    }

    /**
     * Does nothing if the badge view is absent from the layout. A zero count hides the badge; any
     * other count is shown capped at 99, so a cart of 150 items displays 99.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; every item still goes on to the superclass
        // afterwards.
        switch(item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Class goToActivity = null;
                try {
                    // Class.forName needs the fully qualified name kept in actiivity, which
                    // onCreate always sets.
                    goToActivity = Class.forName(actiivity);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                Intent in = new Intent(getBaseContext(), goToActivity);
                startActivity(in);
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Class goToActivity = null;
        try {
            goToActivity = Class.forName(actiivity);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Intent in = new Intent(getBaseContext(), goToActivity);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }


}
