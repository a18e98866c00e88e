/*
 * Builds the cashback wallet screen: it reads the session user, then fires two independent
 * requests, one for the balance and one for recent transactions. Their responses fill the balance
 * text and the list. Both requests show and dismiss the same spotsDialog, so the first to finish
 * hides it. The transaction response decides whether the history section and the view-all link
 * appear. View-all opens CBHistory for paged history, and the start-shopping image opens
 * MainActivity after a circular reveal.
 */
package com.talvaza.jkmart.cashback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.wallet.adapter.WItem;
import com.talvaza.jkmart.wallet.adapter.WItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBWallet extends AppCompatActivity {

    String stAvlBal, stUserId, stUserName, stUsermobile, stUserEmailId;
    TextView walAPrice, vAll;
    ImageView iv_start_shopping;
    int cPage = 1;
    String stOTime = "";
    List<WItem> mArrayList;
    private RecyclerView mRecyclerView;
    private WItemAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManger;
    ProgressDialog mPDialog;
    LinearLayout lin_wall_history;
    LinearLayout ll_response_false, ll_response_true;
    ProgressDialog spotsDialog;
    ProgressBar p_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cb_wallet);
        SharedPreferences sessionSharedPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Session values fall back to fixed guest placeholders when absent; only the user id is
        // used by the requests here.
        stUserId = sessionSharedPreferences.getString("user_Id", "1");
        stUserName = sessionSharedPreferences.getString("user_Name", "Guest");
        stUsermobile = sessionSharedPreferences.getString("user_Mobile", "5550100000");
        stUserEmailId = sessionSharedPreferences.getString("user_Email", "guest@mail.example");
        getSupportActionBar().setTitle("CashBack Wallet");

        // Shared by both requests and created with no message set.
        spotsDialog = new ProgressDialog(CBWallet.this);
        p_bar=findViewById(R.id.p_bar);
        p_bar.setVisibility(View.GONE);
        vAll=findViewById(R.id.view_all);
        lin_wall_history = findViewById(R.id.lin_wall_history);
        // Hidden until setPaymentDetails finds at least one row.
        lin_wall_history.setVisibility(View.GONE);
        iv_start_shopping = findViewById(R.id.iv_start_shopping);
        iv_start_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity starts only once the circular animation has ended.
                CircularAnim.fullActivity(CBWallet.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent i = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(i);
                            }
                        });


            }
        });


        walAPrice = findViewById(R.id.wal_avl_price);
        checkWalletBalance(stUserId);

        mRecyclerView = findViewById(R.id.wall_recent_rv);
        mLayoutManger = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManger);
        // Runs before the response layouts are looked up below. That order works because Volley
        // delivers the response on the main thread after onCreate returns.
        fetchPaymentDetails(stUserId.trim());

        ll_response_false = findViewById(R.id.ll_response_false);
        ll_response_true = findViewById(R.id.ll_response_true);
        vAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(),CBHistory.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });
    }

    /**
     * Requests recent cashback transactions with no page parameter. On success it hands the array
     * to setPaymentDetails and swaps the no-response layout for the response layout; on failure it
     * only dismisses the dialog.
     */
    public void fetchPaymentDetails(String userId) {
        String Witem_url = "https://api.shop.example/api/manage_cbwallet.php?user_id=" + userId;
        Log.e("WResp", Witem_url);
        spotsDialog.show();

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Witem_url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.e("WalletResponse", String.valueOf(response));
                        spotsDialog.dismiss();
                        setPaymentDetails(response);
                        ll_response_false.setVisibility(View.GONE);
                        ll_response_true.setVisibility(View.VISIBLE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        spotsDialog.dismiss();
                    }
                });
        // 500,000 ms per attempt with Volley's default retry count and backoff, unlike the custom
        // policy on the balance request.
        int socketTimeout = 500000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonArrayRequest.setRetryPolicy(policy);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Builds a new list and a new adapter on every call, and skips any entry missing one of the
     * keys.
     */
    public void setPaymentDetails(JSONArray response) {

        mArrayList = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            WItem mWItem = new WItem();
            try {
                JSONObject jsonObject = response.getJSONObject(i);
                mWItem.setWtId(jsonObject.getString("id"));
                mWItem.setWtTransId(jsonObject.getString("trans_id"));
                mWItem.setWtType(jsonObject.getString("type"));
                mWItem.setWtTitle(jsonObject.getString("title"));
                mWItem.setWtSubject(jsonObject.getString("subject"));
                mWItem.setWtDesc(jsonObject.getString("description"));
                mWItem.setWtTType(jsonObject.getString("t_type"));
                mWItem.setWtAmt(jsonObject.getString("amount"));
                mWItem.setWtDate(jsonObject.getString("date"));
                mWItem.setWtStatus(jsonObject.getString("status"));
                mArrayList.add(mWItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapter = new WItemAdapter(this, mRecyclerView, mArrayList);

        mRecyclerView.setAdapter(mAdapter);

        // Five rows show the view-all link and three rows hide it. Any row at all shows the
        // history section, so zero rows hide both.
        if (mArrayList.size()>4){
            vAll.setVisibility(View.VISIBLE);
        }else{
            vAll.setVisibility(View.GONE);
        }
        if(mArrayList.size()>=1){
            lin_wall_history.setVisibility(View.VISIBLE);
        }else{
            lin_wall_history.setVisibility(View.GONE);
        }
    }

    /**
     * Same half-up rounding as in CBHistory: round(99.96, 1) scales to 999.6, rounds to 1000 and
     * returns 100.0.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Same balance request as in CBHistory, but it only updates the balance text and does not
     * start a transaction fetch.
     */
    private void checkWalletBalance(String stUserId) {
        String URLM = "https://api.shop.example/api/check_avail_amount.php?user_id=" + stUserId + "&type=cbwallet";
        Log.e("CBWallet", URLM);

        spotsDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spotsDialog.dismiss();
                        Log.e("AvlMResponse", response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            if (jsonObject.has("avail_amount")) {
                                stAvlBal = jsonObject.getString("avail_amount").trim();
                                walAPrice.setText("₹" + round(Double.valueOf(stAvlBal), 1));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            spotsDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Does nothing, so after a failed request the balance text keeps its layout
                    // value.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        // Because retry rethrows, there is no second attempt; the 5,000,000 ms timeout and retry
        // count returned here never cause repeats.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 5000000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 5000000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        stringRequest.setRetryPolicy(policy);

        RequestQueue requestQueue = Volley.newRequestQueue(getBaseContext());
        requestQueue.add(stringRequest);
    }

}
