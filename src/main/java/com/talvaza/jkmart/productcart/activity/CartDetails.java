/*
 * Shows the locally stored cart, works out its item count, MRP, savings, coupon and cashback
 * deductions and the amount to pay, lets the user choose or add a delivery address, and posts the
 * order as cash on delivery. setCartTotals is the one place that fills subTotal, couponAmt, cbAmt
 * and payAmount. It runs on creation, again when the cashback balance arrives, and again when the
 * coupon screen returns "done". placeOrder sends whatever those fields hold at the moment of the
 * click. Addresses flow from addressListPopup to addressList, which loads them into
 * AddrItemAdapter; newAddressPopup validates a new one and newAddress posts it and reloads the
 * list. The chosen address is read back from the OrderAddress preferences by setOrderAddress.
 */
package com.talvaza.jkmart.productcart.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.address.AddrItem;
import com.talvaza.jkmart.address.AddrItemAdapter;
import com.talvaza.jkmart.address.AddrRefresh;
import com.talvaza.jkmart.coupon.CouponActivity;
import com.talvaza.jkmart.helper.JPArrayVolley;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.productcart.adapter.CartItemAdapter;

import static com.talvaza.jkmart.productcart.adapter.CartItemAdapter.round;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart: its lines, totals, coupon, cashback and delivery address, and placing the order. The line
 * adapter and the address adapter reopen this screen after a change; the old instance then closes.
 */
public class CartDetails extends AppCompatActivity implements AddrRefresh {
    /**
     * Request code for the coupon screen; onActivityResult recomputes totals only for results
     * carrying this code.
     */
    static final int COUPON_REQUEST = 9001;
    ProgressDialog progressDialog;
    CartSharedPreference cartSharedPreference;
    List<CartItem> mCartItemList;
    RecyclerView cartRecyclerView, addrRecyclarview;
    TextView cartItems, cartPrice, cartSaving, cartCouponDiscount, cartCashbackDiscount, cartTotal, cartAddress;
    LinearLayout linCoupon, linCashback;
    Button btnAddress, btnCoupon, btnPlaceOrder;
    PopupWindow addrPWindow;
    List<AddrItem> addrArryList;
    AddrItemAdapter addrAdapter;
    EditText addressline1, addressline2, addrLocality, addrCity, addrState, addrPincode, addrCommNumber, addrName;
    ProgressBar pb_pincode;
    ImageButton ib_pincode;
    TextInputLayout ti_city, ti_state;
    String stUserId, stAddressline_1, stAddressline_2, stLocality, stCity, stState, stPincode, stName, stCommNumber;
    /**
     * subTotal is the selling-price sum before deductions, and payAmount is what is sent as the
     * order total. cbBalance stays 0 until checkCashback's response arrives, so the first totals
     * pass never applies cashback.
     */
    double subTotal = 0.0, payAmount = 0.0, cbBalance = 0.0, cbAmt = 0.0;
    /**
     * Parsed with Integer.parseInt from the CouponDiscount preferences, so the stored amount must
     * be a whole-number string.
     */
    int couponAmt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cart_details);
        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Cart");

        progressDialog = new ProgressDialog(this);
        cartSharedPreference = new CartSharedPreference();
        // An empty id is used when no session is stored, and every request below then sends that
        // empty id as the customer.
        stUserId = getSharedPreferences("App_Session", MODE_PRIVATE).getString("user_Id", "");

        cartRecyclerView = findViewById(R.id.cart_recycler_view);
        cartItems = findViewById(R.id.cart_items);
        cartPrice = findViewById(R.id.cart_price);
        cartSaving = findViewById(R.id.cart_saving);
        cartCouponDiscount = findViewById(R.id.cart_coupon_discount);
        cartCashbackDiscount = findViewById(R.id.cart_cashback_discount);
        cartTotal = findViewById(R.id.cart_total);
        cartAddress = findViewById(R.id.cart_address);
        linCoupon = findViewById(R.id.lin_coupon);
        linCashback = findViewById(R.id.lin_cashback);
        btnAddress = findViewById(R.id.btn_address);
        btnCoupon = findViewById(R.id.btn_coupon);
        btnPlaceOrder = findViewById(R.id.btn_place_order);

        mCartItemList = cartSharedPreference.loadCartProduct(this);
        // A null load is replaced by an empty list, so the totals loop and the order item loop
        // simply run zero times.
        if (mCartItemList == null) mCartItemList = new ArrayList<>();
        cartRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        cartRecyclerView.setNestedScrollingEnabled(false);
        // The adapter gets this same list instance, so the rows shown and the rows totalled or
        // ordered are the same objects.
        cartRecyclerView.setAdapter(new CartItemAdapter(this, mCartItemList));

        // Totals come first, with no cashback yet. checkCashback then fetches the balance
        // asynchronously and calls setCartTotals again once the balance arrives.
        setCartTotals();
        setOrderAddress();
        checkCashback();

        btnAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressListPopup();
            }
        });
        btnCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CartDetails.this, CouponActivity.class);
                // The coupon screen receives the subtotal before any coupon or cashback, as a
                // string.
                intent.putExtra("finalAmt", String.valueOf(subTotal));
                startActivityForResult(intent, COUPON_REQUEST);
            }
        });
        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeOrder();
            }
        });

        // A caller can ask for the address list to open at once by passing a non-empty
        // callAddressListPopUp extra.
        if (getIntent().getExtras() != null) {
            String callAddressListPopUp = getIntent().getStringExtra("callAddressListPopUp");
            if (callAddressListPopUp != null && !(callAddressListPopUp.isEmpty())) {
                // The popup is posted one second later rather than shown from onCreate, because
                // showAtLocation needs the anchor view to already belong to a window.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addressListPopup();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Worked example: take a line with qty 2, price 50 and compare price 60, plus a line with qty
     * 1, price 100 and compare price "0". That gives 3 items, subTotal 200, MRP 120 + 100 = 220
     * and savings of 20. With couponAmt 30 the amount after the coupon is 170. With min_amt 100,
     * cb_percent 10 and a balance of 12, the cashback is min(17, 12) = 12, so payAmount is 158.
     */
    private void setCartTotals() {
        int items = 0;
        double mrpTotal = 0.0;
        subTotal = 0.0;
        for (CartItem row : mCartItemList) {
            // Quantity and price are stored as strings and must be numeric; every line adds qty ×
            // price to the subtotal.
            int qty = Integer.parseInt(row.getCartPrdQuan());
            double price = qty * Double.parseDouble(row.getCartPrdPrice());
            items += qty;
            subTotal += price;
            // An empty or "0" compare price means the line has none, so its selling price counts
            // toward the MRP and that line adds nothing to the savings.
            if (!row.getCartPrdDPrice().isEmpty() && !row.getCartPrdDPrice().equals("0")) {
                mrpTotal += qty * Double.parseDouble(row.getCartPrdDPrice());
            } else {
                mrpTotal += price;
            }
        }
        // Only the subtotal is rounded here; the MRP and savings are rounded where they are
        // displayed.
        subTotal = round(subTotal, 2);
        // Read fresh on every call, so a coupon stored while the coupon screen was open shows up
        // when onActivityResult reruns this method.
        couponAmt = Integer.parseInt(getSharedPreferences("CouponDiscount", MODE_PRIVATE).getString("couponAmt", "0"));
        // The cashback wallet pays cb_percent % of an amount of at least min_amt, at most its balance.
        double afterCoupon = subTotal - couponAmt;
        SharedPreferences orgPref = getSharedPreferences("orgDetails", MODE_PRIVATE);
        // Reset first so an earlier call's cashback never survives a change that now fails the
        // balance or minimum check.
        cbAmt = 0.0;
        // The minimum is checked against the amount after the coupon, not the raw subtotal. The
        // default "0" strings mean no minimum and a zero percent.
        if (cbBalance > 0 && afterCoupon >= Double.parseDouble(orgPref.getString("min_amt", "0"))) {
            cbAmt = round(Math.min(afterCoupon * Double.parseDouble(orgPref.getString("cb_percent", "0")) / 100, cbBalance), 2);
        }
        // The cashback is subtracted after the coupon, and the result is rounded to two places.
        payAmount = round(afterCoupon - cbAmt, 2);

        cartItems.setText(items + " items");
        cartPrice.setText("\u20B9 " + round(mrpTotal, 2));
        cartSaving.setText("\u20B9 " + round(mrpTotal - subTotal, 2));
        cartCouponDiscount.setText("- \u20B9 " + couponAmt);
        // The coupon row's visibility follows whether a coupon id is stored, not whether the
        // amount is non-zero.
        linCoupon.setVisibility(getSharedPreferences("CouponDiscount", MODE_PRIVATE).getString("couponId", "").isEmpty() ? View.GONE : View.VISIBLE);
        cartCashbackDiscount.setText("- \u20B9 " + cbAmt);
        // The cashback row is shown only when a deduction was actually applied.
        linCashback.setVisibility(cbAmt > 0 ? View.VISIBLE : View.GONE);
        cartTotal.setText("\u20B9 " + payAmount);
    }

    /** Reads the cashback wallet's balance, as CBWallet does, and takes its share off the amount to pay. */
    private void checkCashback() {
        // Sent as POST with the user id and wallet type in the query string; the response is a
        // JSON object whose avail_amount string is trimmed and parsed.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/check_avail_amount.php?user_id=" + stUserId + "&type=cbwallet",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            cbBalance = Double.parseDouble(new JSONObject(response).getString("avail_amount").trim());
                            // Recomputing here is what finally applies the cashback, since the
                            // balance was 0 during onCreate's pass.
                            setCartTotals();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // A network failure leaves cbBalance at 0, so the cart is simply priced without
            // cashback.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * An empty Address_id means no address has been chosen. Otherwise the stored name/number and
     * both address lines are shown on three lines, and the button wording switches.
     */
    private void setOrderAddress() {
        SharedPreferences addressPref = getSharedPreferences("OrderAddress", MODE_PRIVATE);
        if (addressPref.getString("Address_id", "").isEmpty()) {
            cartAddress.setText("No delivery address chosen");
            btnAddress.setText("Choose Address");
        } else {
            cartAddress.setText(addressPref.getString("name_number", "") + "\n" + addressPref.getString("Address_Line_1", "")
                    + "\n" + addressPref.getString("Address_Line_2", ""));
            btnAddress.setText("Change Address");
        }
    }

    @Override
    public void onAddressRefresh() {
        // Called through AddrRefresh by the address adapter, which receives this activity as its
        // third argument. It closes the list popup and then shows the newly stored address.
        if (addrPWindow != null) addrPWindow.dismiss();
        setOrderAddress();
    }

    /**
     * Opens a full-screen, focusable popup offset 300 px from the bottom. The transparent
     * background drawable is what lets outside touches and back dismiss it.
     */
    private void addressListPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addrPopupView = layoutInflater.inflate(R.layout.address_list_popup, null);
            addrPWindow = new PopupWindow(addrPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            addrPWindow.setOutsideTouchable(true);
            addrPWindow.setFocusable(true);
            addrPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The cart list serves only as the anchor whose window hosts the popup.
            addrPWindow.showAtLocation(cartRecyclerView, Gravity.BOTTOM, 0, 300);

            Button newAddress = addrPopupView.findViewById(R.id.new_address);
            addrRecyclarview = addrPopupView.findViewById(R.id.addr_list_recycler_view);
            addrRecyclarview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // Called after the recycler view is found and given a layout manager, since
            // addressList attaches its adapter to it.
            addressList();

            newAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newAddressPopup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list and adapter on every call, so reloading after a new address replaces the
     * rows instead of appending duplicates.
     */
    private void addressList() {
        addrArryList = new ArrayList<>();
        addrAdapter = new AddrItemAdapter(CartDetails.this, addrArryList, CartDetails.this);
        addrRecyclarview.setAdapter(addrAdapter);

        // The dialog is dismissed on both success and error, so it never stays up after the
        // request ends.
        progressDialog.show();
        JsonArrayRequest addressListRequest = new JsonArrayRequest("https://shop.example/api/view_shipping.php?customer_id=" + stUserId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        // Each array element becomes one AddrItem, with server keys mapped to its
                        // fields; contact_person and contact_number become the name and number.
                        for (int i = 0; i < response.length(); i++) {
                            AddrItem addrItem = new AddrItem();
                            try {
                                JSONObject itemObject = response.getJSONObject(i);
                                addrItem.setAddrId(itemObject.getString("id"));
                                addrItem.setAddrLine_1(itemObject.getString("address1"));
                                addrItem.setAddrLine_2(itemObject.getString("address2"));
                                addrItem.setAddrLandmark(itemObject.getString("landmark"));
                                addrItem.setAddrCity(itemObject.getString("city"));
                                addrItem.setAddrState(itemObject.getString("state"));
                                addrItem.setAddrCountry(itemObject.getString("country"));
                                addrItem.setAddrPincode(itemObject.getString("pincode"));
                                addrItem.setAddrName(itemObject.getString("contact_person"));
                                addrItem.setAddrCommNumber(itemObject.getString("contact_number"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Added even when a key was missing, so such an item may have only the
                            // fields parsed before the exception.
                            addrArryList.add(addrItem);
                        }
                        addrAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        addressListRequest.setRetryPolicy(new RetryPolicy() {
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
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(addressListRequest);
    }

    /**
     * The new-address form keeps city and state hidden until a pincode lookup fills them. Its
     * views are stored in activity fields so the pincode callbacks and pincodeNotFound can reach
     * them.
     */
    private void newAddressPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addrPopupView = layoutInflater.inflate(R.layout.new_address_popup, null);
            final PopupWindow addAddrPWindow = new PopupWindow(addrPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            addAddrPWindow.setOutsideTouchable(true);
            addAddrPWindow.setFocusable(true);
            addAddrPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addAddrPWindow.showAtLocation(cartRecyclerView, Gravity.BOTTOM, 0, 300);

            ti_city = addrPopupView.findViewById(R.id.ti_city);
            ti_state = addrPopupView.findViewById(R.id.ti_state);
            addressline1 = addrPopupView.findViewById(R.id.et_line_1);
            addressline2 = addrPopupView.findViewById(R.id.et_line_2);
            addrLocality = addrPopupView.findViewById(R.id.et_locality);
            addrPincode = addrPopupView.findViewById(R.id.et_pincode);
            pb_pincode = addrPopupView.findViewById(R.id.pb_pincode);
            ib_pincode = addrPopupView.findViewById(R.id.ib_pincode);
            addrCity = addrPopupView.findViewById(R.id.et_city);
            addrState = addrPopupView.findViewById(R.id.et_state);
            addrName = addrPopupView.findViewById(R.id.et_name);
            addrCommNumber = addrPopupView.findViewById(R.id.et_comm_num);
            ti_city.setVisibility(View.GONE);
            ti_state.setVisibility(View.GONE);

            // The reset button clears pincode, city and state and re-enables the pincode field.
            // Clearing the text also fires the watcher, which then takes the empty-pincode path.
            ib_pincode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ti_city.setVisibility(View.GONE);
                    ti_state.setVisibility(View.GONE);
                    ib_pincode.setVisibility(View.GONE);
                    addrPincode.setEnabled(true);
                    addrPincode.setText("");
                    addrCity.setText("");
                    addrState.setText("");
                }
            });

            // Debounces typing: each change cancels the pending lookup and schedules a new one one
            // second later, so only a pause of one second triggers a request.
            addrPincode.addTextChangedListener(new TextWatcher() {
                private Timer timer = new Timer();
                private final long DELAY = 1000;

                @Override
                public void afterTextChanged(Editable s) {
                    timer.cancel();
                    pb_pincode.setVisibility(View.VISIBLE);
                    // A cancelled Timer cannot schedule again, so a new one is created for every
                    // change.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            final String str_search = addrPincode.getText().toString().trim();
                            // TimerTask runs on the timer's own thread, so the view updates and
                            // the request start are moved to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!(str_search.equals(""))) {
                                        // The field is disabled while the lookup runs, so further
                                        // edits cannot start overlapping requests; the response or
                                        // pincodeNotFound enables it again.
                                        addrPincode.setEnabled(false);
                                        _runTime_pincode_details(str_search);
                                    } else {
                                        pincodeNotFound();
                                    }
                                }
                            });
                        }
                    }, DELAY);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });

            Button submit = addrPopupView.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The values are copied into fields because newAddress's getParams reads them
                    // when the request body is built.
                    stAddressline_1 = addressline1.getText().toString();
                    stAddressline_2 = addressline2.getText().toString();
                    stLocality = addrLocality.getText().toString();
                    stCity = addrCity.getText().toString();
                    stState = addrState.getText().toString();
                    stPincode = addrPincode.getText().toString();
                    stName = addrName.getText().toString();
                    stCommNumber = addrCommNumber.getText().toString();

                    // Fields are checked in form order; only the first empty one is reported, and
                    // nothing is sent until all are filled.
                    if (stAddressline_1.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_adrs_1), NGToast.LENGTH_LONG, 3).show();
                    } else if (stAddressline_2.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_adrs_2), NGToast.LENGTH_LONG, 3).show();
                    } else if (stLocality.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_locality), NGToast.LENGTH_LONG, 3).show();
                    } else if (stCity.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_city), NGToast.LENGTH_LONG, 3).show();
                    } else if (stState.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_state), NGToast.LENGTH_LONG, 3).show();
                    } else if (stPincode.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_pincode), NGToast.LENGTH_LONG, 3).show();
                    } else if (stName.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_name), NGToast.LENGTH_LONG, 3).show();
                    } else if (stCommNumber.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_number), NGToast.LENGTH_LONG, 3).show();
                    } else {
                        // The form closes before the request is sent; on a server error only a
                        // toast is shown and the typed values are not kept.
                        addAddrPWindow.dismiss();
                        newAddress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the pincode form back to its initial state: spinner hidden, field editable, city and
     * state cleared and hidden.
     */
    private void pincodeNotFound() {
        pb_pincode.setVisibility(View.GONE);
        addrPincode.setEnabled(true);
        addrCity.setText("");
        addrState.setText("");
        ti_city.setVisibility(View.GONE);
        ti_state.setVisibility(View.GONE);
    }

    /**
     * Posts the pincode and reads only the first object of the returned array. A "msg" key in it
     * means the area is not served; otherwise it carries pincode, city and state.
     */
    public void _runTime_pincode_details(final String uPincode) {
        JPArrayVolley request = new JPArrayVolley("https://shop.example/api/view_pincode.php",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            JSONObject stData = response.getJSONObject(0);
                            if (stData.has("msg")) {
                                pincodeNotFound();
                                NGToast.makeText(CartDetails.this, "Currently we are not available in this area. We will let you know once we are available.", NGToast.LENGTH_LONG, 3).show();
                            } else {
                                // The text is rewritten only when the server's pincode differs,
                                // because setText fires the watcher and would schedule another
                                // lookup.
                                if (!addrPincode.getText().toString().equals(stData.getString("pincode"))) {
                                    addrPincode.setText(stData.getString("pincode"));
                                }
                                addrCity.setText(stData.getString("city"));
                                addrState.setText(stData.getString("state"));
                                // Keeps the cursor at the end after a possible text replacement.
                                addrPincode.setSelection(addrPincode.getText().length());
                                // The field stays disabled from the lookup start; the reset button
                                // shown here is the way to edit the pincode again.
                                ib_pincode.setVisibility(View.VISIBLE);
                                ti_city.setVisibility(View.VISIBLE);
                                ti_state.setVisibility(View.VISIBLE);
                                pb_pincode.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pincodeNotFound();
                NGToast.makeText(CartDetails.this, "Currently we are not available in this area. We will let you know once we are available.", NGToast.LENGTH_LONG, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pincode", uPincode);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Posts the validated form with the country fixed to India. On success it reloads the address
     * list, which replaces the adapter in the still-open list popup.
     */
    private void newAddress() {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/add_shipping.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject json = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // The server signals success with the string "false" under "error";
                            // otherwise its "msg" is shown.
                            if ((json.getString("error")).equals("false")) {
                                addressList();
                            } else {
                                NGToast.makeText(CartDetails.this, json.getString("msg"), NGToast.LENGTH_LONG, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("customer_id", stUserId);
                params.put("address1", stAddressline_1);
                params.put("address2", stAddressline_2);
                params.put("landmark", stLocality);
                params.put("city", stCity);
                params.put("pincode", stPincode);
                params.put("state", stState);
                params.put("country", "India");
                params.put("contact_person", stName);
                params.put("contact_number", stCommNumber);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * Builds one JSON object per cart line and posts the order with the current totals, the chosen
     * address and the stored coupon details. On success it clears the cart and the coupon and
     * opens OrderPlaced.
     */
    private void placeOrder() {
        // Read at click time, so an address chosen after the screen opened is used; an empty id is
        // sent as is.
        final String addressId = getSharedPreferences("OrderAddress", MODE_PRIVATE).getString("Address_id", "");
        final JSONArray items = new JSONArray();
        try {
            for (CartItem row : mCartItemList) {
                JSONObject line = new JSONObject();
                line.put("product_id", row.getCartPrdId());
                line.put("attr_id", row.getCartPrdAttrId());
                line.put("product_name", row.getCartPrdName());
                line.put("product_quantity", row.getCartPrdQuan());
                line.put("product_price", row.getCartPrdPrice());
                items.put(line);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // withCoupon is fixed before the request is queued, and getParams uses it later to decide
        // between the stored coupon values and empty strings.
        final SharedPreferences couponPref = getSharedPreferences("CouponDiscount", MODE_PRIVATE);
        final boolean withCoupon = !couponPref.getString("couponId", "").isEmpty();

        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://store.example/api/place_order.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject json = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            if (json.getString("error").equals("false")) {
                                String orderId = json.getString("order_id");
                                // Clearing the stored cart and the coupon preferences means the
                                // next cart starts with no lines and no coupon row.
                                cartSharedPreference.removeAll(CartDetails.this);
                                couponPref.edit().clear().apply();
                                Intent intent = new Intent(CartDetails.this, OrderPlaced.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                // The screen is finished so back does not return to a cart whose
                                // lines were just cleared.
                                finish();
                            } else {
                                NGToast.makeText(CartDetails.this, json.getString("msg"), NGToast.LENGTH_LONG, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Only transport failures reach here; a server-side refusal is shown from the
                // success listener using its msg.
                NGToast.makeText(CartDetails.this, getString(R.string.conn_data), NGToast.LENGTH_LONG, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("customer_id", stUserId);
                params.put("shipping_id", addressId);
                params.put("items", items.toString());
                // subtotal is the pre-discount selling total, while total is payAmount after both
                // coupon and cashback. Tax and shipping are always sent as "0".
                params.put("subtotal", String.valueOf(subTotal));
                params.put("total_tax", "0");
                params.put("shipping", "0");
                params.put("total", String.valueOf(payAmount));
                params.put("coupon_id", withCoupon ? couponPref.getString("couponId", "") : "");
                params.put("coupon_value", withCoupon ? couponPref.getString("couponValue", "") : "");
                params.put("coupon_plan", withCoupon ? couponPref.getString("couponType", "") : "");
                params.put("get_upto", withCoupon ? couponPref.getString("couponMin", "") : "");
                params.put("coupon_discount_amt", withCoupon ? String.valueOf(couponAmt) : "");
                // Unlike the coupon fields, which are empty without a coupon, cashback is sent as
                // "0" when none applied.
                params.put("cbwallet_loss", cbAmt > 0 ? String.valueOf(cbAmt) : "0");
                params.put("payment_mode", "COD");
                params.put("status", "placed");
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Totals are recomputed only when the coupon screen finishes with result "done"; any other
        // return leaves them unchanged.
        if (requestCode == COUPON_REQUEST && resultCode == RESULT_OK && data != null
                && "done".equals(data.getStringExtra("result"))) {
            setCartTotals();
        }
    }

    /**
     * The line and address adapters open a fresh CartDetails (or home, when the last line goes)
     * from this one; this one then closes, so no stale cart stays behind.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Activity routes plain startActivity calls here too, with request code -1, so every
        // launch from this screen passes this check.
        super.startActivityForResult(intent, requestCode, options);
        ComponentName target = intent.getComponent();
        // Only explicit intents naming this class or MainActivity end the screen. The coupon
        // screen and OrderPlaced do not match, and placeOrder finishes on its own.
        if (target != null && (target.getClassName().equals(CartDetails.class.getName())
                || target.getClassName().equals(MainActivity.class.getName()))) {
            // The address popup is dismissed first so its window does not outlive the finishing
            // activity.
            if (addrPWindow != null) addrPWindow.dismiss();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow just closes this screen and returns to whatever opened it.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
