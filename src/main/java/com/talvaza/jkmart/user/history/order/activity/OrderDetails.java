/*
 * Shows one past order: its status, number, date, shipping address, product lines, subtotal,
 * coupon and cashback discounts, shipping charge and total payable. The order arrives as a
 * serialized OrderItem extra. Its fields are copied into the PrefOrderDetails preferences and then
 * read back, so a later launch without the extra shows the last stored order. Two Volley requests
 * load the shipping address and the product lines, and their callbacks fill views and compute the
 * subtotal and coupon amount. The print button hands the same OrderItem to PrintInvoice, and back
 * or home navigation opens OrderHistory.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.user.history.invoice.activity.PrintInvoice;
import com.talvaza.jkmart.user.history.order.adapter.InvOrdDetItem;
import com.talvaza.jkmart.user.history.order.adapter.OrderItem;
import com.talvaza.jkmart.user.history.order.adapter.OrderPrdItemAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails extends AppCompatActivity {
    TextView addressLine_1;
    TextView addressLine_2;
    TextView addressLine_3;
    TextView addressLine_4;
    TextView orderStatus, orderItemId, orderItemDate, orderItemSubtotal, orderItemShippingCharge,orderItemTotalPayable, couponDiscount, coupon_applied, cashbackDiscount;

    private RecyclerView ordPrdRecyclerView;
    List<InvOrdDetItem> ordPrdArrayList;
    private OrderPrdItemAdapter ordPrdAdapter;
    RecyclerView.LayoutManager ordPrdLayoutManger;

    /**
     * Order from the launching Intent; null when the activity starts without the "OrderDetails"
     * extra, and forwarded as is to PrintInvoice.
     */
    OrderItem orderHistoryData;
    /**
     * String copies of the order fields, all read from PrefOrderDetails with "" as the default, so
     * a key never stored yields an empty string.
     */
    String st_ordId,st_ordDate, st_ordShipId, st_ordTAmount, st_ordTTaxAmount, st_ordShippingAmount, st_ordStatus, stUserId;
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;
    ProgressDialog progressDialog;
    final String TAG = "OrderDetails";
    LinearLayout ll_coupen_code, ll_coupen_disc, linCoupon, llCashback;
    Button btn_print_invoice;

    String stCoupenCode, stCoupenValue, stCoupenDiscType, stCoupenMax, stCoupenDiscAmt, stCashbackDiscAmt;
    /**
     * Running sum of quantity × price over the fetched product lines, reset at the start of each
     * setOrderProductDetails call.
     */
    double totalSubAmt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_details);

        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.o_details));

        // One dialog is shared by both requests; show() is called twice, and the first response or
        // error to arrive dismisses it while the other request may still be loading.
        progressDialog = new ProgressDialog(this);

        //Read Session
        SharedPreferences sharedPref = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = sharedPref.getString("user_Id", "");

        SharedPreferences setting = getSharedPreferences("PrefOrderDetails", Context.MODE_PRIVATE);
        orderHistoryData = (OrderItem) getIntent().getSerializableExtra("OrderDetails");
        // Values are stored only when the extra is present; otherwise the preferences keep the
        // previous order's values.
        if (orderHistoryData!=null) {
            SharedPreferences.Editor editor1 = setting.edit();
            editor1.putString("ordId", orderHistoryData.getOrdId());
            editor1.putString("ordDate", orderHistoryData.getOrdDate());
            editor1.putString("ordShipId", orderHistoryData.getOrdShipId());
            editor1.putString("ordTAmount", orderHistoryData.getOrdTAmount());
            editor1.putString("ordTTaxAmount", orderHistoryData.getOrdTTaxAmount());
            editor1.putString("ordShippingAmount", orderHistoryData.getOrdShippingAmount());
            editor1.putString("ordStatus", orderHistoryData.getOrdStatus());
            editor1.putString("couponcode", orderHistoryData.getCoupenCode());
            editor1.putString("couponvalue", orderHistoryData.getCoupenValue());
            editor1.putString("couponmax", orderHistoryData.getCoupenMaxAmt());
            editor1.putString("coupondiscamt", orderHistoryData.getCoupenDiscAmt());
            editor1.putString("coupondisctype", orderHistoryData.getCoupenDiscType());
            editor1.putString("cashbackdiscamt", orderHistoryData.getCasbackDiscAmt());

            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the reads just below already see the new values.
            editor1.apply();
        }

        //Get shared Preference
        st_ordId = setting.getString("ordId", "");
        st_ordDate = setting.getString("ordDate", "");
        st_ordShipId = setting.getString("ordShipId", "");
        st_ordTAmount = setting.getString("ordTAmount", "");
        st_ordTTaxAmount = setting.getString("ordTTaxAmount", "");
        st_ordShippingAmount = setting.getString("ordShippingAmount", "");
        st_ordStatus = setting.getString("ordStatus", "");
        stCoupenValue = setting.getString("couponvalue", "");
        stCoupenMax = setting.getString("couponmax", "");
        stCoupenCode = setting.getString("couponcode", "");
        stCoupenDiscAmt = setting.getString("coupondiscamt", "");
        stCoupenDiscType = setting.getString("coupondisctype", "");
        stCashbackDiscAmt = setting.getString("cashbackdiscamt", "");

        ll_coupen_code = findViewById(R.id.ll_coupen_code);
        ll_coupen_disc = findViewById(R.id.ll_coupen_disc);

        // The request starts before the address TextViews are looked up; Volley delivers the
        // response later on the main thread, after onCreate has assigned those fields.
        shippingAddresses(st_ordShipId);

        ordPrdRecyclerView = findViewById(R.id.ord_hist_p_r_view);

        ordPrdLayoutManger = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        ordPrdRecyclerView.setLayoutManager(ordPrdLayoutManger);

        // The list must exist before orderProduct's response appends to it.
        ordPrdArrayList = new ArrayList<>();
        orderProduct(st_ordId);

        orderStatus = findViewById(R.id.order_status);
        orderItemId = findViewById(R.id.order_item_id);
        orderItemDate = findViewById(R.id.order_item_date);
        orderItemSubtotal = findViewById(R.id.order_item_subtotal);
        orderItemShippingCharge = findViewById(R.id.order_item_shipping_charge);
        linCoupon = findViewById(R.id.lin_coupon);
        couponDiscount = findViewById(R.id.coupon_discount);
        coupon_applied = findViewById(R.id.coupon_applied);
        llCashback = findViewById(R.id.ll_cashback_disc);
        cashbackDiscount = findViewById(R.id.cashback_discount);
        orderItemTotalPayable = findViewById(R.id.order_item_total_payable);
        addressLine_1 = findViewById(R.id.address_line_1);
        addressLine_2 = findViewById(R.id.address_line_2);
        addressLine_3 = findViewById(R.id.address_line_3);
        addressLine_4 = findViewById(R.id.address_line_4);

        // The status "out-of-delivery" in any case gets a fixed label; other statuses are
        // title-cased, so "in-transit" becomes "In-transit".
        if (st_ordStatus.equalsIgnoreCase("out-of-delivery")) {
            orderStatus.setText("Out For Delivery");
        } else {
            orderStatus.setText(UppercaseFirstLetters(st_ordStatus));
        }

        // Two zeros are prepended to the stored id, so id "57" displays as "0057".
        orderItemId.setText("00"+st_ordId);
        // An empty coupon code hides both coupon rows; the discount amount text is filled later in
        // setOrderProductDetails.
        if (stCoupenCode.equals("")) {
            ll_coupen_code.setVisibility(View.GONE);
            ll_coupen_disc.setVisibility(View.GONE);
        } else {
            ll_coupen_code.setVisibility(View.VISIBLE);
            ll_coupen_disc.setVisibility(View.VISIBLE);
            coupon_applied.setText(stCoupenCode);
        }
        orderItemDate.setText(changedateformate(st_ordDate));
        // Shipping and total are parsed from the stored strings and rounded to two places; "40"
        // shows as "₹ 40.0". An empty value makes parseDouble throw.
        orderItemShippingCharge.setText("₹ "+ round(Double.parseDouble(st_ordShippingAmount), 2));
        orderItemTotalPayable.setText("₹ "+ round(Double.parseDouble(st_ordTAmount), 2));

        // Only the exact string "0" hides the cashback row; any other value is parsed and shown.
        if (!stCashbackDiscAmt.equalsIgnoreCase("0")) {
            llCashback.setVisibility(View.VISIBLE);
            cashbackDiscount.setText("₹ "+round(Double.parseDouble(stCashbackDiscAmt),2));
        } else {
            llCashback.setVisibility(View.GONE);
            cashbackDiscount.setText("");
        }

        btn_print_invoice = findViewById(R.id.btn_print_invoice);

        // The button forwards the Intent's OrderItem, not the preference values, to PrintInvoice
        // under the "ordDetails" key.
        btn_print_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in_invoive = new Intent(OrderDetails.this, PrintInvoice.class);
                in_invoive.putExtra("ordDetails", orderHistoryData);
                startActivity(in_invoive);
            }
        });
    }

    /**
     * Fetches the order's product lines as a JSON array for the given id. On success the dialog is
     * dismissed and setOrderProductDetails builds the list and totals. On error only the dialog is
     * dismissed, and the list stays empty.
     */
    public void orderProduct(String ord_Id) {
        Log.e(TAG, ":tt:"+"https://shop.example/api/view_order_orderid.php?order_id="+ord_Id);
        progressDialog.show();
        jsonArrayRequest = new JsonArrayRequest("https://shop.example/api/view_order_orderid.php?order_id="+ord_Id,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        setOrderProductDetails(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });

        requestQueue = AppQueue.get(this);
        requestQueue.add(jsonArrayRequest);
    }

    public void setOrderProductDetails(JSONArray jsonArray) {
        totalSubAmt = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            InvOrdDetItem ordProductDetails = new InvOrdDetItem();
            try {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ordProductDetails.setInvOrdDetPrdId(jsonObject.getString("product_id"));
                ordProductDetails.setInvOrdDetPrdName(jsonObject.getString("product_name"));
                ordProductDetails.setInvOrdDetPrdQty(jsonObject.getString("product_quantity"));
                ordProductDetails.setInvOrdDetPrdPrice(jsonObject.getString("product_price"));

                String stProdQty, stPrice;

                stProdQty = jsonObject.getString("product_quantity");
                stPrice = jsonObject.getString("product_price");

                ordPrdArrayList.add(ordProductDetails);
                double doubleResult= Double.parseDouble(stProdQty)*Double.parseDouble(stPrice);
                totalSubAmt = totalSubAmt + doubleResult;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        orderItemSubtotal.setText("₹ "+ round(totalSubAmt, 2));

        // Percentage coupon: the discount is subtotal × value / 100, truncated by the int cast,
        // then replaced by the cap when it is larger. With subtotal 450, value "10" and max "30",
        // the discount is 45, which exceeds 30, so "₹ 30.0" is shown.
        if ((!stCoupenCode.equals("")) && stCoupenDiscType.equalsIgnoreCase("percentage")) {
            int a = (int) (totalSubAmt*Double.parseDouble(stCoupenValue)/100);
            Double b = (double) a;
            // The cap is skipped when couponmax is null, the text "null" or empty; otherwise it is
            // parsed with Integer.parseInt.
            if (stCoupenMax != null && !stCoupenMax.equalsIgnoreCase("null") && !stCoupenMax.isEmpty()) {
                if (a > Integer.parseInt(stCoupenMax)) {
                    b = Double.parseDouble(stCoupenMax);
                }
            }
            couponDiscount.setText("₹ "+ round(b, 2));
        }
        // Any other discount type is a flat amount: the coupon value truncated to an int, so
        // "50.75" gives 50, capped the same way.
        if ((!stCoupenCode.equals("")) && !stCoupenDiscType.equalsIgnoreCase("percentage")) {
            int a = (int)Double.parseDouble(stCoupenValue);
            Double b = (double) a;
            if (stCoupenMax != null && !stCoupenMax.equalsIgnoreCase("null") && !stCoupenMax.isEmpty()) {
                if (a > Integer.parseInt(stCoupenMax)) {
                    b = Double.parseDouble(stCoupenMax);
                }
            }
            couponDiscount.setText("₹ "+ round(b, 2));
        }

        // A new adapter is created on each response instead of notifying an existing one.
        ordPrdAdapter = new OrderPrdItemAdapter(OrderDetails.this, ordPrdArrayList);
        ordPrdRecyclerView.setAdapter(ordPrdAdapter);
    }

    /**
     * Fetches the shipping address for shipId and writes it into the four address lines. If the
     * array holds several elements, each overwrites the previous one, so the last element that
     * parses is what remains shown.
     */
    public void shippingAddresses(String shipId) {

        progressDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://shop.example/api/view_shipping_byid.php?id="+shipId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();

                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = null;
                            try {

                                jsonObject = response.getJSONObject(i);

                                addressLine_1.setText(jsonObject.getString("contact_person"));
                                addressLine_2.setText(jsonObject.getString("address1")+","+
                                        jsonObject.getString("address2")+","+
                                        jsonObject.getString("landmark")+",");
                                addressLine_3.setText(jsonObject.getString("city")+", "+
                                        jsonObject.getString("state")+" - "+
                                        jsonObject.getString("pincode"));
                                addressLine_4.setText(getString(R.string.c_addr_4)+" 0-"+
                                        jsonObject.getString("contact_number"));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        });
        // The policy reports 500000 for both timeout and retry count, but retry rethrows the error
        // it receives, so Volley stops after the first failure and calls the error listener.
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
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow opens OrderHistory with a left-to-right slide; the item is still
        // passed on to the superclass afterwards.
        int id = item.getItemId();

        if (id == android.R.id.home) {

            Intent intent = new Intent(getBaseContext(), OrderHistory.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same half-up rounding as in InvoiceItemAdapter: 220.456 becomes 22045.6, then 22046, then
     * 220.46.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Reformats a server timestamp from "yyyy-MM-dd HH:mm:ss" to "MMM dd, yyyy" in the default
     * locale. If parsing fails, the stack trace is printed and null is returned.
     */
    public  String changedateformate(String OldDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd, yyyy");
        String NewDate=null;
        try {
            Date oldDate = simpleDateFormat.parse(OldDate);
            NewDate = newDateFormat.format(oldDate);
        }catch (ParseException e) {
            e.printStackTrace();
        }

        return NewDate;
    }

    /**
     * Uppercases each letter that starts the string or follows whitespace and leaves every other
     * character as it is. Any other non-letter, such as '-' or '_', keeps the next letter
     * lowercase, so "out_for delivery" becomes "Out_for Delivery".
     */
    public static String UppercaseFirstLetters(String str) {
        boolean prevWasWhiteSp = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (prevWasWhiteSp) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                prevWasWhiteSp = false;
            } else {
                prevWasWhiteSp = Character.isWhitespace(chars[i]);
            }
        }
        return new String(chars);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getBaseContext(), OrderHistory.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
