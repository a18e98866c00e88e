/*
 * Shows an invoice for one order and can export it to PDF. onCreate takes the OrderItem from the
 * intent, writes its fields to the PrefOrderDetails preferences and reads the amounts back. It
 * fills the customer lines from App_Session and the company lines from orgDetails, sets shipping,
 * cashback and total, then calls orderProduct. orderProduct fetches the order's product lines with
 * Volley, and setOrderProductDetails builds sArryList, sums the subtotal and derives the coupon
 * discount. The export button parses the displayed amount texts and passes them with sArryList to
 * ExportPdf, so until the response arrives the list is empty and the subtotal and coupon texts
 * still hold their layout values.
 */
package com.talvaza.jkmart.user.history.invoice.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.history.invoice.adapter.ExportPdf;
import com.talvaza.jkmart.user.history.invoice.adapter.SItem;
import com.talvaza.jkmart.user.history.invoice.adapter.SItemAdapter;
import com.talvaza.jkmart.user.history.order.adapter.InvOrdDetItem;
import com.talvaza.jkmart.user.history.order.adapter.OrderItem;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintInvoice extends AppCompatActivity {
    
    /**
     * The order being shown, set only from the "ordDetails" intent extra. Its id and date drive
     * the header, the product fetch and the PDF.
     */
    OrderItem tItem;
    SItemAdapter sIAdapter;
    /**
     * Product rows for the list and the PDF. orderProduct replaces it with an empty list, and
     * setOrderProductDetails fills it.
     */
    List<SItem> sArryList;
    RecyclerView sRecView;
    RecyclerView.LayoutManager sLManager;

    List<InvOrdDetItem> iAList;

    
    JsonArrayRequest jsonArrayRequest;
    RequestQueue requestQueue;

    

    
    TextView iNum, iDate, cLine_1, cLine_2, cLine_3,com_detals_line_1,com_detals_line_2,com_detals_line_3,com_detals_line_4, subtotal_price, total_price,shipping_price,couponDiscount,cashbackDiscount;

    /**
     * Amounts stay strings as stored. Each is parsed with Double.parseDouble, which throws
     * NumberFormatException on an empty string.
     */
    String st_ordTAmount="",st_ordTTaxAmount="",st_ordShippingAmount="";

    String stCoupenCode, stCoupenValue,stCoupenMax,stCoupenDiscAmt,stCoupenDiscType,stCashbackDiscAmt;

    String stUserId,stUserName,stUserEmailId,stUserMobile;

    /**
     * Unrounded sum of quantity times price over all product lines. It is reset at the start of
     * each response.
     */
    double totalSubAmt = 0.00 ;
    LinearLayout ll_coupen_disc,llCashback ;
    ExportPdf exportPdf;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_print_invoice);
        getSupportActionBar().setTitle(getString(R.string.p_invoice));

        exportPdf = new ExportPdf(this);

        SharedPreferences sessionPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = sessionPreferences.getString("user_Id", "");
        stUserName = sessionPreferences.getString("user_Name", "");
        stUserEmailId = sessionPreferences.getString("user_Email", "");
        stUserMobile = sessionPreferences.getString("user_Mobile", "");

        iNum = findViewById(R.id.inv_num);
        iDate = findViewById(R.id.inv_date);

        SharedPreferences sharedPreferences = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);

        String comEmail = sharedPreferences.getString("email", "");
        String comPhone = sharedPreferences.getString("phone", "");
        String comAddress = sharedPreferences.getString("address", "");

        cLine_1 = findViewById(R.id.client_line_1);
        cLine_2 = findViewById(R.id.client_line_2);
        cLine_3 = findViewById(R.id.client_line_3);

        com_detals_line_1 = findViewById(R.id.com_detals_line_1);
        com_detals_line_2 = findViewById(R.id.com_detals_line_2);
        com_detals_line_3 = findViewById(R.id.com_detals_line_3);
        com_detals_line_4 = findViewById(R.id.com_detals_line_4);
        // com_detals_line_1 is never set here, so it keeps its layout text.
        com_detals_line_2.setText(comAddress);
        com_detals_line_3.setText(getString(R.string.c_addr_4)+" "+comPhone);
        com_detals_line_4.setText(getString(R.string.c_addr_6)+" "+comEmail);

        
        subtotal_price = findViewById(R.id.subtotal_price);
        shipping_price = findViewById(R.id.shipping_price);
        ll_coupen_disc = findViewById(R.id.ll_coupen_disc);
        couponDiscount = findViewById(R.id.coupon_discount);
        total_price = findViewById(R.id.total_price);

        cLine_1.setText(stUserName);
        cLine_2.setText(stUserEmailId);
        cLine_3.setText(stUserMobile);

        SharedPreferences ordPreferences = getSharedPreferences("PrefOrderDetails", Context.MODE_PRIVATE);

        // Cache the order passed in so its amounts can be read back from preferences
        if (getIntent().getSerializableExtra("ordDetails")!=null) {
            tItem = (OrderItem) getIntent().getSerializableExtra("ordDetails");
            SharedPreferences.Editor editor = ordPreferences.edit();
            editor.putString("ordId", tItem.getOrdId());
            editor.putString("ordDate", tItem.getOrdDate());
            editor.putString("ordShipId", tItem.getOrdShipId());
            editor.putString("ordTAmount", tItem.getOrdTAmount());
            editor.putString("ordTTaxAmount", tItem.getOrdTTaxAmount());
            editor.putString("ordShippingAmount", tItem.getOrdShippingAmount());
            editor.putString("ordStatus", tItem.getOrdStatus());
            editor.putString("couponcode", tItem.getCoupenCode());
            editor.putString("couponvalue", tItem.getCoupenValue());
            editor.putString("couponmax", tItem.getCoupenMaxAmt());
            editor.putString("coupondiscamt", tItem.getCoupenDiscAmt());
            editor.putString("coupondisctype", tItem.getCoupenDiscType());
            editor.putString("cashbackdiscamt", tItem.getCasbackDiscAmt());
            editor.apply();
        }

        // The header reads tItem directly. The amounts below are read from the preferences just
        // written.
        iNum.setText("Invoice#"+tItem.getOrdId());

        iDate.setText(changedateformate(tItem.getOrdDate()));

        // SharedPreferences.apply updates the in-memory values at once, so these reads already see
        // what the editor above wrote.
        st_ordTAmount = ordPreferences.getString("ordTAmount","");

        st_ordTTaxAmount = ordPreferences.getString("ordTTaxAmount","");
        st_ordShippingAmount = ordPreferences.getString("ordShippingAmount","");

        stCoupenCode = ordPreferences.getString("couponcode","");
        stCoupenValue = ordPreferences.getString("couponvalue","");

        stCoupenMax = ordPreferences.getString("couponmax","");

        stCoupenDiscAmt = ordPreferences.getString("coupondiscamt","");
        stCoupenDiscType = ordPreferences.getString("coupondisctype","");

        stCoupenCode = ordPreferences.getString("couponcode","");
        stCoupenDiscAmt = ordPreferences.getString("coupondiscamt","");
        stCoupenDiscType = ordPreferences.getString("coupondisctype","");

        stCashbackDiscAmt = ordPreferences.getString("cashbackdiscamt","");

        llCashback = findViewById(R.id.ll_cashback_disc);
        cashbackDiscount = findViewById(R.id.cashback_discount);

        // round returns a double, so trailing zeros are dropped: "40" displays as "₹ 40.0" and
        // "40.567" as "₹ 40.57".
        shipping_price.setText("\u20B9 " + round(Double.parseDouble(st_ordShippingAmount), 2));

        // The coupon row is shown whenever any code is present. The discount amount is written
        // later, in setOrderProductDetails.
        if (stCoupenCode.equals("")){
            ll_coupen_disc.setVisibility(View.GONE);
        }else {
            ll_coupen_disc.setVisibility(View.VISIBLE);
        }

        // Only the exact text "0" hides the cashback row. Writing "₹ 0.0" in the hidden case still
        // lets the PDF export read 0.0.
        if (!stCashbackDiscAmt.equalsIgnoreCase("0")){
            llCashback.setVisibility(View.VISIBLE);
            cashbackDiscount.setText("\u20B9 " + round(Double.parseDouble(stCashbackDiscAmt), 2));
        }else {
            llCashback.setVisibility(View.GONE);
            cashbackDiscount.setText("\u20B9 " + "0.0");
        }

        // The total is the order's stored amount. It is not recomputed from subtotal, shipping and
        // discounts.
        total_price.setText("\u20B9 " + round(Double.parseDouble(st_ordTAmount), 2));

        sRecView = findViewById(R.id.recycler_view);

        sRecView.setHasFixedSize(true);
        sLManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sRecView.setLayoutManager(sLManager);
        sRecView.setNestedScrollingEnabled(false);

        // The request is asynchronous. The list, subtotal and coupon discount are filled only when
        // Volley delivers the response.
        orderProduct(tItem.getOrdId());
        TextView exportpdf = findViewById(R.id.export_pdf);

        exportpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // Creates a folder named after the app under the external storage root, then an
                // invoice subfolder inside it. mkdirs also creates missing parents, and its result
                // is not checked.
                File direct = new File(Environment.getExternalStorageDirectory()+ "/" +getString(R.string.app_name));
                if(!direct.isDirectory()) {
                    direct.mkdirs();
                }
                File file = new File(Environment.getExternalStorageDirectory()+ "/" +getString(R.string.app_name)+ "/" +getString(R.string.invoice));
                if(!file.isDirectory()) {
                    file.mkdirs();
                }
                try {
                    // Strip the currency symbol and keep only the numeric part
                    String rsSubtotalPrice = subtotal_price.getText().toString().replaceAll("[^.0-9]", "");

                    String sRsShippingPrice = shipping_price.getText().toString().replaceAll("[^.0-9]", "");
                    String sRsCouponDscntPrice = couponDiscount.getText().toString().replaceAll("[^.0-9]", "");
                    String sRsCashbackDscntPrice = cashbackDiscount.getText().toString().replaceAll("[^.0-9]", "");
                    // The date goes in formatted and the total as the raw order amount string. The
                    // other amounts are the displayed texts with every character except digits and
                    // dots removed, so "₹ 1234.5" becomes "1234.5".
                    exportPdf.generatePdf(tItem.getOrdId(),changedateformate(tItem.getOrdDate()),sArryList,tItem.getOrdTAmount(),rsSubtotalPrice,sRsCouponDscntPrice,sRsShippingPrice,sRsCashbackDscntPrice);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The order id is appended to the query unencoded. On failure a message is shown, the list
     * stays empty and the subtotal keeps its layout text.
     */
    public void orderProduct(String orderId){

        String orderUrl = "https://shop.example/api/view_order_orderid.php?order_id="+orderId;

        Log.e("PrintInvoice", orderUrl);

        // A fresh list is made before sending, so a repeated call does not append to old rows. The
        // adapter is replaced only when a response arrives.
        sArryList = new ArrayList<SItem>();
        jsonArrayRequest = new JsonArrayRequest(orderUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                setOrderProductDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NGToast.makeText(PrintInvoice.this, getString(R.string.conn_data), NGToast.LENGTH_LONG, 3).show();
            }
        });
        // Each call creates a new RequestQueue for its single request.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Turns each array element into an SItem whose amount is quantity times price rounded to 2
     * places. It adds the unrounded product to totalSubAmt, shows the subtotal, writes the coupon
     * discount and installs a new adapter. An element that is not an object, or lacks one of the
     * three keys, throws JSONException before it is added and is skipped.
     */
    public void setOrderProductDetails(JSONArray jsonArray) {

        totalSubAmt = 0.00;

        for (int i = 0; i <jsonArray.length(); i++) {
            SItem sItem = new SItem();
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(i);

                sItem.setsKey(jsonObject.getString("product_name"));
                sItem.setsQty(jsonObject.getString("product_quantity"));
                sItem.setsPrice(jsonObject.getString("product_price"));
                // Example: quantity "3" and price "19.99" give 59.97, stored as the amount
                // "59.97".
                double productSubTotal =  Double.parseDouble(jsonObject.getString("product_quantity"))*Double.parseDouble(jsonObject.getString("product_price"));
                sItem.setsAmount(round(productSubTotal, 2)+"");

                // The running sum stays unrounded, and rounding happens only when it is displayed.
                totalSubAmt = totalSubAmt+productSubTotal;

                sArryList.add(sItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        subtotal_price.setText("\u20B9 " + round(totalSubAmt, 2));


        if ((!stCoupenCode.equals(""))) {
            if (stCoupenDiscType.equalsIgnoreCase("percentage")){
                // The percentage discount is truncated to a whole number by the int cast. Example:
                // subtotal 599.5 with value "10" gives 59.95, truncated to 59; a cap of "50" then
                // lowers it to 50.0, shown as "₹ 50.0".
                int percentage =(int) (totalSubAmt*Double.parseDouble(stCoupenValue)/100.0);
                double percentageD = percentage;
                // The cap applies only when stCoupenMax is not null, not the literal text "null"
                // and not empty, and it must parse as an int.
                if (stCoupenMax!=null) {
                    if (!stCoupenMax.equalsIgnoreCase("null") && (!stCoupenMax.isEmpty())) {
                        int maxDiscCst = Integer.parseInt(stCoupenMax);
                        if (percentage > maxDiscCst) {
                            percentageD = maxDiscCst;
                        }
                    }
                }
                couponDiscount.setText("\u20B9 " + round(percentageD, 2));
            }
        }


        if ((!stCoupenCode.equals(""))) {
            if (!stCoupenDiscType.equalsIgnoreCase("percentage")){
                // Any other discount type treats the coupon value as a flat amount, cut to a whole
                // number ("25.75" becomes 25.0). It is then capped the same way as the percentage
                // case.
                double disc = (int) Double.parseDouble(stCoupenValue);
                if (stCoupenMax!=null) {
                    if (!stCoupenMax.equalsIgnoreCase("null") && (!stCoupenMax.isEmpty())) {
                        int maxDiscCst = Integer.parseInt(stCoupenMax);
                        if (disc > maxDiscCst) {
                            disc = maxDiscCst;
                        }
                    }
                }
                // The two type checks are exclusive, so exactly one branch writes the coupon text
                // when a code exists. Without a code, the hidden row keeps its layout text.
                couponDiscount.setText("\u20B9 " + round(disc, 2));
            }
        }

        sIAdapter = new SItemAdapter(sArryList);
        sRecView.setAdapter(sIAdapter);
    }
    
    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to "MMM dd, yyyy" using the default locale's
     * month abbreviations. It returns null when the text does not match the input pattern.
     */
    public String changedateformate(String indate) {
        String s = null;
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy");
        try {
            Date orderDate = input.parse(indate);
            s = output.format(orderDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
      
        return s;
    }

    // Rounds value to the given number of decimal places
    public static double round(double value, int precision) {
        // A negative precision is rejected, because 10 to a negative power would truncate to a
        // scale of 0.
        if (precision < 0) {
            throw new IllegalArgumentException();
        }
        // Example: round(12.3456, 2) uses scale 100, so 1234.56 rounds to 1235 and the result is
        // 12.35. Math.round rounds halves upward and saturates at the long range for very large
        // products.
        long scale = (long) Math.pow(10, precision);
        return (double) Math.round(value*scale)/scale;
        
    }
}
