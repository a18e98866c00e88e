/*
 * Shows the outcome of the customer's most recent order. onCreate sets up the toolbar, reads the
 * user id from App_Session and the support phone and email from orgDetails, then calls
 * LastOrderDetails. That method queues a Volley request for the last order and reveals the success
 * or failure panels from the reply. The toolbar's up button and back both open MainActivity with a
 * slide animation.
 */
package com.talvaza.jkmart.productcart.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.toast.NGToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPlaced extends AppCompatActivity {

    /**
     * The response handler only ever sets these panels VISIBLE and never hides them.
     */
    LinearLayout Lin_1, Lin_2, Lin_3, Lin_4, Lin_5, Lin_6;
    String st_orderId;
    String stUserId;
    TextView ordSuccesDetails;
    TextView ordFailureDetails,emailSupportTeam,callCustomerCare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_placed);
        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getString(R.string.o_status);
        getSupportActionBar().setTitle(title);
        SharedPreferences loginPreferences = OrderPlaced.this.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // When no user is stored this is the empty string, and it is sent as the customer id
        // unchanged.
        stUserId = loginPreferences.getString("user_Id", "");

        Lin_1 = findViewById(R.id.lin_1);
        Lin_2 = findViewById(R.id.lin_2);
        Lin_3 = findViewById(R.id.lin_3);
        Lin_4 = findViewById(R.id.lin_4);
        Lin_5 = findViewById(R.id.lin_5);
        Lin_6 = findViewById(R.id.lin_6);

        ordSuccesDetails = findViewById(R.id.order_success_details);
        ordFailureDetails = findViewById(R.id.order_failure_details);
        emailSupportTeam = findViewById(R.id.email_support_team);
        callCustomerCare = findViewById(R.id.call_customer_care);

        SharedPreferences orgSharedPreference = getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String st_phone = orgSharedPreference.getString("phone", "");
        String st_email = orgSharedPreference.getString("email", "");
        callCustomerCare.setText(st_phone);
        emailSupportTeam.setText(st_email);
        callCustomerCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on a tel: URI opens the dialer with the shown number filled in,
                // without placing the call.
                Intent callIntent = new Intent(Intent.ACTION_VIEW);
                callIntent.setData(Uri.parse("tel:" + callCustomerCare.getText().toString()));
                startActivity(callIntent);
            }
        });
        emailSupportTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SENDTO with a mailto URI restricts the chooser to email apps; trimming removes
                // stray spaces around the stored address.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",emailSupportTeam.getText().toString().trim(), null));
                startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
            }
        });

        if (getIntent().getExtras() != null) {
            st_orderId = getIntent().getStringExtra("orderId");
        }
        LastOrderDetails();
    }

    /**
     * The request is asynchronous: Volley calls onResponse on the main thread. A network failure
     * or an unparseable reply goes to the error listener, which shows a toast.
     */
    public void LastOrderDetails() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://store.example/api/view_last_order.php?customer_id=" + stUserId
                , new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                // Each element is applied in turn. A status other than failure shows panels 1, 2
                // and 5 with the order id; failure shows panels 3, 4 and 5. With several elements
                // the last text wins, and both panel sets can end up visible.
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = response.getJSONObject(i);

                        if (!jsonObject.getString("status").equals("failure")) {
                            Lin_1.setVisibility(View.VISIBLE);
                            Lin_2.setVisibility(View.VISIBLE);
                            Lin_5.setVisibility(View.VISIBLE);
                            ordSuccesDetails.setText(getString(R.string.order)+" #"+jsonObject.getString("id")+" "+getString(R.string.s_placed));
                        }
                        if (jsonObject.getString("status").equals("failure")) {
                            Lin_3.setVisibility(View.VISIBLE);
                            Lin_4.setVisibility(View.VISIBLE);
                            ordFailureDetails.setText(getString(R.string.failed_1)+" #"+jsonObject.getString("id")+" "+getString(R.string.failed_2));
                            Lin_5.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        // A missing status or id key throws and abandons the rest of that element,
                        // possibly after some panels were already shown; the loop then continues
                        // with the next element.
                        e.printStackTrace();
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NGToast.makeText(OrderPlaced.this, getString(R.string.conn_data), NGToast.LENGTH_LONG, 3).show();
            }
        });
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(jsonArrayRequest);
    }

    public void getSetOrderDetails(JSONArray response) {}

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Up opens MainActivity with the slide animation; super is still called afterwards and
            // its result is returned.
            Intent in= new Intent(getBaseContext(), MainActivity.class);
            startActivity(in);
            overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onBackPressed() {
        Intent in= new Intent(getBaseContext(), MainActivity.class);
        startActivity(in);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    /**
     * Rounds to the given number of decimals by scaling by 10^places, rounding to a long and
     * scaling back. For example, round(1.25, 1) goes 12.5, 13, 1.3, and round(-1.25, 1) goes
     * -12.5, -12, -1.2, because Math.round moves halves toward positive infinity. Negative places
     * throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
