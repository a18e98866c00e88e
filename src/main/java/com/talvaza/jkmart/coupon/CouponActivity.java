/*
 * Lets the user pick a coupon for the current order and works out the discount amount it gives.
 * onCreate reads the user id from the App_Session preferences and the order total from the
 * finalAmt extra, then setCoupansRV requests that user's coupons and fills a CoupanAdapter with
 * the rows marked error false. When a row's Apply button is tapped, onItemClicked checks the
 * coupon against the order total, caps the amount, stores the chosen coupon in the CouponDiscount
 * preferences and finishes with RESULT_OK. stfinalAmt is the shared state: it is set once in
 * onCreate and read by every discount calculation.
 */
package com.talvaza.jkmart.coupon;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.AppQueue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponActivity extends AppCompatActivity implements CoupanAdapter.AdapterCallback {
    RecyclerView rv_coupans;
    CoupanAdapter coupanAdapter;
    String crntdate;
    List<CoupanItem> coupanItemsArr;
    ProgressDialog pd;
    /**
     * Order total as text; onItemClicked parses it as a double, so it must hold a number by the
     * time a coupon is tapped.
     */
    String stfinalAmt = "";
    String stUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_coupans);
        getSupportActionBar().setTitle("Available Coupons");

        SharedPreferences prefs = getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = prefs.getString("user_Id", "");

        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        crntdate = sdf.format(calendar.getTime());

        // The total is read only when extras exist; without them stfinalAmt stays empty.
        if (getIntent().getExtras() != null) {
            stfinalAmt = getIntent().getStringExtra( "finalAmt" );
        }

        rv_coupans = findViewById(R.id.rv_coupans);
        rv_coupans.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(getBaseContext(),
                        RecyclerView.VERTICAL, false);
        rv_coupans.setLayoutManager(linearLayoutManager);

        setCoupansRV();
    }

    /**
     * Starts a fresh list and a progress dialog, then queues the request; both listeners dismiss
     * the dialog. The user id travels only as a query parameter, and params stays empty.
     */
    private void setCoupansRV() {

        rv_coupans.setVisibility(View.VISIBLE);
        coupanItemsArr = new ArrayList<>();
        pd = new ProgressDialog(CouponActivity.this);
        pd.setMessage("Please wait...");
        pd.show();
        final Map<String, String> params = new HashMap<>();

        Log.e("CopanResponse", "https://shop.example/api/manage_coupon.php?user_id=" + stUserId );

        JAPostRequest jsonArrayRequest = new JAPostRequest("https://shop.example/api/manage_coupon.php?user_id=" + stUserId,
                new Response.Listener<JSONArray>() {
                    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("CopanResponse", String.valueOf(response));

                        pd.dismiss();
                        // Each array element is handled on its own: an element with error "false"
                        // becomes an item, a malformed element is logged and skipped, and any
                        // other element hides the list and shows a toast while the loop goes on.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject object = response.getJSONObject(i);
                                if (object.getString("error").equals("false")) {
                                    CoupanItem item = new CoupanItem();
                                    item.setId(object.getString("id"));
                                    item.setChead(object.getString("name"));
                                    item.setCcode(object.getString("code"));
                                    item.setCdetails(object.getString("description"));
                                    item.setCtype(object.getString("type"));
                                    item.setCvalue(object.getString("value"));
                                    item.setCmaxUsers(object.getString("max_user"));
                                    item.setCstartDate(object.getString("start_date"));
                                    item.setCendDate(object.getString("expiry_date"));
                                    item.setCforceClose(object.getString("force_close"));
                                    // The key names do not match the setters one to one: already
                                    // fills applied, applied fills cappliedOn, and get_upto fills
                                    // cminimum, the later discount cap.
                                    item.setCupto(object.getString("upto"));
                                    item.setCappliedOn(object.getString("applied"));
                                    item.setCminimum(object.getString("get_upto"));
                                    item.setApplied(object.getString("already"));

                                    coupanItemsArr.add(item);
                                } else {
                                    pd.dismiss();
                                    rv_coupans.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "No Coupons Found, Try Again", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is set after the loop in every case, so the parsed items are
                        // attached even when a failed element has hidden the list; an empty array
                        // leaves a visible but empty list.
                        coupanAdapter = new CoupanAdapter(CouponActivity.this,
                                coupanItemsArr, CouponActivity.this);
                        rv_coupans.setAdapter(coupanAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                rv_coupans.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "No Coupons Found, Try Again", Toast.LENGTH_LONG).show();
            }
        }, params);

        RequestQueue requestQueue = AppQueue.get(this);
        // Volley runs the request off the main thread and calls both listeners back on it, which
        // is why they can touch the views directly.
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns the tapped coupon's raw fields into a whole-number discount in am. Two checks can
     * reject it first: a discount (the percentage result or the flat value) above the order total,
     * or an upto amount above the order total. Otherwise am is cut to an int and, when cminimum is
     * a number, lowered to it; the result is saved and the activity closes.
     */
    @Override
    public void onItemClicked(String id, String chead, String ccode, String ctype, String cvalue,
                              String cupto, String cminimum) {
        String maxamt = cupto;
        // An empty upto becomes 0, so parseDouble does not throw and the upto check cannot reject
        // a non-negative total.
        if (maxamt.equals("")) {
            maxamt = "0";
        }

        if (ctype.equalsIgnoreCase("percentage")) {
            double orderTotal = Double.parseDouble(stfinalAmt);
            // For example, value 10 on a total of 450 gives 45.0.
            double discount = Double.valueOf(cvalue) * orderTotal / 100;
            // Truncated, not rounded: 12.5 percent of 199 is 24.875, which gives 24.
            int am = (int) discount;
            Log.e("CouponActivity", ":Cfff:" + orderTotal);
            Log.e("CouponActivity", ":Cfff:" + discount);

            // Example: with upto 500 and a total of 450 the coupon is rejected, even though its
            // discount is far below the total.
            if ((discount > Double.parseDouble(stfinalAmt)) || (Double.parseDouble(maxamt)
                    > Double.parseDouble(stfinalAmt))) {
                Toast.makeText(CouponActivity.this, "Sorry! Coupon Not Applicable", Toast.LENGTH_SHORT).show();
            } else {
                Log.e("CouponActivity", "::" + am);
                Log.e("CouponActivity", "::" + cminimum);
                // A null cminimum skips the cap and goes to the else branch, which saves the same
                // keys with couponMin null.
                if(cminimum != null) {
                    if (cminimum.equalsIgnoreCase("null")
                            || cminimum.isEmpty()) {
                    } else {
                        // Example: 10 percent of 450 gives am 45; a cminimum of 30 lowers it to
                        // 30, while 60 leaves 45. Integer.parseInt throws on a decimal such as
                        // 30.5.
                        int minamt = Integer.parseInt(cminimum);
                        if (am > minamt) {
                            am = minamt;
                        }
                    }

                    // apply writes to disk asynchronously, but the new values are visible at once
                    // to later reads of CouponDiscount in the same process.
                    SharedPreferences prefs1 = getSharedPreferences("CouponDiscount", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    editor1.putString("couponId", id);
                    editor1.putString("couponName", chead);
                    editor1.putString("couponType", ctype);
                    editor1.putString("couponValue", cvalue);
                    editor1.putString("couponMin", cminimum);
                    editor1.putString("couponAmt", String.valueOf(am));
                    editor1.apply();

                    Intent intent = new Intent();
                    intent.putExtra("result", "done");
                    // The result is set before finish so the caller receives RESULT_OK with result
                    // done; the coupon details travel only through the preferences.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                else {
                    SharedPreferences prefs1 = getSharedPreferences("CouponDiscount", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    editor1.putString("couponId", id);
                    editor1.putString("couponName", chead);
                    editor1.putString("couponType", ctype);
                    editor1.putString("couponValue", cvalue);
                    editor1.putString("couponMin", cminimum);
                    editor1.putString("couponAmt", String.valueOf(am));
                    editor1.apply();

                    Intent intent = new Intent();
                    intent.putExtra("result", "done");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        } else {
            // A flat coupon is rejected when its value or its upto amount exceeds the order total;
            // a value equal to the total passes.
            if (Double.parseDouble(cvalue) > Double.parseDouble(stfinalAmt) || (Double.parseDouble(maxamt)
                    > Double.parseDouble(stfinalAmt))) {
                Toast.makeText(CouponActivity.this, "Sorry! Coupon Not Applicable, Try Another", Toast.LENGTH_LONG).show();
            } else {
                // A value with a decimal part is cut to whole rupees, as in the percentage branch.
                int am = (int) Double.parseDouble(cvalue);
                Log.e("CouponActivity", "::" + am);
                Log.e("CouponActivity", "::" + cminimum);

                // No cap is applied when cminimum is null, and the stored couponMin is then null.
                if (cminimum == null) {
                    SharedPreferences prefs1 = getSharedPreferences("CouponDiscount", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    editor1.putString("couponId", id);
                    editor1.putString("couponName", chead);
                    editor1.putString("couponType", ctype);
                    editor1.putString("couponValue", cvalue);
                    editor1.putString("couponMin", cminimum);
                    editor1.putString("couponAmt", String.valueOf(am));
                    editor1.apply();

                    Intent intent = new Intent();
                    intent.putExtra("result", "done");
                    setResult(RESULT_OK, intent);
                    finish();

                } else {

                    if (cminimum.equalsIgnoreCase("null")
                            || cminimum.isEmpty()) {
                    } else {
                        // Same cap as in the percentage branch: a flat value of 100 with cminimum
                        // 50 stores couponAmt 50.
                        int minamt = Integer.parseInt(cminimum);
                        if (am > minamt) {
                            am = minamt;
                        }
                    }

                    SharedPreferences prefs1 = getSharedPreferences("CouponDiscount", MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = prefs1.edit();
                    editor1.putString("couponId", id);
                    editor1.putString("couponName", chead);
                    editor1.putString("couponType", ctype);
                    editor1.putString("couponValue", cvalue);
                    editor1.putString("couponMin", cminimum);
                    editor1.putString("couponAmt", String.valueOf(am));
                    editor1.apply();

                    Intent intent = new Intent();
                    intent.putExtra("result", "done");
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets RESULT_CANCELED and the stored
        // CouponDiscount values are left as they were.
        this.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation in the action bar closes the screen the same way as Back.
        onBackPressed();
        return true;
    }
}
