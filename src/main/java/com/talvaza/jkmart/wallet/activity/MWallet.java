/*
 * Shows the signed-in user's wallet balance and recent wallet transactions, and sends adding money
 * to GlobalWClass. onCreate reads the session ids and starts two independent requests: one for the
 * balance and one for the transaction list. Both requests share one progress dialog. activity
 * results are forwarded to GlobalWClass, and through WResponse walletASMResponse repeats both
 * requests. Pressing back opens MainActivity.
 */
package com.talvaza.jkmart.wallet.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.talvaza.jkmart.wallet.adapter.WItem;
import com.talvaza.jkmart.wallet.adapter.WItemAdapter;
import com.talvaza.jkmart.wallet.helper.GlobalWClass;
import com.talvaza.jkmart.wallet.helper.WResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWallet extends AppCompatActivity implements WResponse{
    CardView cAddMoney;
    LinearLayout lAddMoney;
    RecyclerView.LayoutManager mLayoutManger;
    List<WItem> mArrayList;
    GlobalWClass globalWClass;
    TextView walAPrice,walHeader,vAll;
    CardView cardHeader;
    ProgressDialog spotsDialog;
    RelativeLayout rMain;
    private RecyclerView mRecyclerView;
    private WItemAdapter mAdapter;
    LinearLayout lin_wall_history;
    /**
     * stAvlBal stays null until a balance response with avail_amount arrives, and the add-money
     * handlers pass whatever value it holds at click time.
     */
    String stUserId,stUserName,stUsermobile,stUserEmailId,stUserPincode,stUserAddress,stUserCity,stUserState,stUserCountry,stAvlBal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_manage_wallet);
        getSupportActionBar().setTitle(getString(R.string.wallet));

        // Created before any click handler or onActivityResult can use it. The activity is passed
        // twice and also implements WResponse.
        globalWClass=new GlobalWClass(this,this);
        lin_wall_history=findViewById(R.id.lin_wall_history);
        // Hidden until setPaymentDetails finds at least one transaction.
        lin_wall_history.setVisibility(View.GONE);
        SharedPreferences sharedPreferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = sharedPreferences.getString("user_Id", "");
        stUserName = sharedPreferences.getString("user_Name", "");
        stUsermobile = sharedPreferences.getString("user_Mobile", "");
        stUserEmailId = sharedPreferences.getString("user_Email", "");

        spotsDialog = new ProgressDialog(MWallet.this);
        rMain=findViewById(R.id.r_main_page);
        cardHeader=findViewById(R.id.card_header);
        walHeader=findViewById(R.id.wal_header);
        walAPrice=findViewById(R.id.wal_avl_price);
        cAddMoney=findViewById(R.id.card_add_money);
        lAddMoney=findViewById(R.id.lin_add_money);
        vAll=findViewById(R.id.view_all);

        // Volley delivers responses on the main thread, and onCreate is also running there, so
        // mRecyclerView and mArrayList are assigned before any response can use them.
        checkWalletBalance(stUserId);
        mRecyclerView = findViewById(R.id.wall_recent_rv);
        mLayoutManger = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManger);
        mArrayList=new ArrayList<>();

        cAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card and the inner layout do the same thing, so a tap on either area works.
                globalWClass.addMoney(MWallet.this,lAddMoney,stAvlBal);
            }
        });
        lAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalWClass.addMoney(MWallet.this,lAddMoney,stAvlBal);
            }
        });

        // The id is trimmed here, but checkWalletBalance receives it untrimmed.
        fetchPaymentDetails(stUserId.trim());
        vAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(),WHistory.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

    }
    /**
     * Every result is forwarded to globalWClass unchanged.
     */
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        globalWClass.onActivityResult( requestCode,resultCode,data);
    }

    public void fetchPaymentDetails(String stUserId) {
        String walletUrl="https://store.example/api/manage_wallet.php?user_id="+stUserId;
        Log.e("WResp",walletUrl);
        // The same dialog is shown by checkWalletBalance. Whichever response arrives first
        // dismisses it.
        spotsDialog.show();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(walletUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("WalletResponse", String.valueOf(response));
                        spotsDialog.dismiss();


                        setPaymentDetails(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spotsDialog.dismiss();

            }
        });
        // Allows up to 500000 ms per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each call creates a new request queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Entries missing any of the ten fields throw JSONException and are skipped, so the list can
     * be shorter than the response. Each call replaces the list contents and sets a new adapter.
     */
    public void setPaymentDetails(JSONArray response) {
        mArrayList.clear();
        for(int i=0;i<response.length();i++) {
            WItem wItem = new WItem();
            try {
                JSONObject mObject = response.getJSONObject(i);
                wItem.setWtId(mObject.getString("id"));
                wItem.setWtTransId(mObject.getString("trans_id"));
                wItem.setWtType(mObject.getString("type"));
                wItem.setWtTitle(mObject.getString("title"));
                wItem.setWtSubject(mObject.getString("subject"));
                wItem.setWtDesc(mObject.getString("description"));
                wItem.setWtTType(mObject.getString("t_type"));
                wItem.setWtAmt(mObject.getString("amount"));
                wItem.setWtDate(mObject.getString("date"));
                wItem.setWtStatus(mObject.getString("status"));
                mArrayList.add(wItem);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapter = new WItemAdapter(this, mRecyclerView,mArrayList);
        mRecyclerView.setAdapter(mAdapter);
        // View all appears only with more than four entries. For example, 5 entries show it and 4
        // hide it.
        if (mArrayList.size()>4){
            vAll.setVisibility(View.VISIBLE);
        }else {
            vAll.setVisibility(View.GONE);
        }
        if (mArrayList.size()>=1){
            lin_wall_history.setVisibility(View.VISIBLE);
        }else{
            lin_wall_history.setVisibility(View.GONE);
        }

    }

    private void checkWalletBalance(final String stUserId) {
        String checkUrl= "https://store.example/api/check_avail_amount.php?user_id=" + stUserId+"&type=wallet";
        Log.e("WUrl",checkUrl);
        spotsDialog.show();

        // Sent as a POST, but the user id and type travel in the query string.
        StringRequest stringRequest =new StringRequest(Request.Method.POST, checkUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spotsDialog.dismiss();
                        Log.e("AvlMResponse",response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Without avail_amount, the balance view and rMain are left unchanged.
                            if (json.has("avail_amount")) {
                                stAvlBal = json.getString("avail_amount").trim();
                                // A non-numeric amount throws NumberFormatException, caught below.
                                // round(125.46, 1) gives 1254.6, then 1255, then 125.5.
                                walAPrice.setText("₹"+round(Double.valueOf(stAvlBal),1));
                                rMain.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            spotsDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // retry() throws, so Volley gives up after the first failure. Each attempt waits up to
        // 5000000 ms.
        stringRequest.setRetryPolicy(new RetryPolicy() {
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
        });
        Volley.newRequestQueue(getBaseContext()).add(stringRequest);
    }

    /**
     * Works like the adapter's round: round(125.46, 1) scales to 1254.6, rounds to 1255 and
     * returns 125.5. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity with slide animations in place of the default back handling.
        startActivity(new Intent(getBaseContext(),MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left_1,R.anim.slide_out_right_1);
    }

    @Override
    public void walletPFOrder(String orderId, String orderStatus) {
    }

    @Override
    public void walletASMResponse() {
        // Reloads both the balance and the transaction list, passing the same user id as onCreate.
        checkWalletBalance(stUserId);
        fetchPaymentDetails(stUserId.trim());
    }

}
