/*
 * Reads the signed-in user id from the App_Session preferences and asks the server for the
 * cashback balance. Only after a balance arrives does it request the first page of cashback
 * transactions. Page 1 replaces the list and builds a fresh WItemAdapter with a load-more
 * listener. Each load-more, guarded by stOTime, waits three seconds, bumps cPage and fetches the
 * next page, which setSPageTrans appends to the same list. mArrayList, cPage and stOTime are
 * shared across these callbacks, and Volley delivers its responses on the main thread.
 */
package com.talvaza.jkmart.cashback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.wallet.adapter.WItem;
import com.talvaza.jkmart.wallet.adapter.WItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cashback balance, then the transaction history one page at a time. Page 1 loads first
 * and later pages are appended as the user scrolls.
 */
public class CBHistory extends AppCompatActivity {

    /**
     * Backing list for the adapter. Page 1 clears it and later pages append to it, and while a
     * next page is awaited it briefly ends with a null entry.
     */
    List<WItem> mArrayList;

    String stAvlBal = "";
    /**
     * Load-more guard. Empty means no next-page fetch is pending. It is set to a non-empty marker
     * when one is scheduled and cleared only when that page's response arrives, so repeated scroll
     * callbacks start at most one fetch.
     */
    String stOTime = "";
    /**
     * Page number last requested. It starts at 1 and is incremented just before each next-page
     * fetch.
     */
    int cPage = 1;
    String stUserId = "";
    RelativeLayout rMain;
    TextView walAPrice,tTrans;
    private RecyclerView mRecyclerView;
    private WItemAdapter mAdapter;
    ProgressDialog mPDialog;
    RecyclerView.LayoutManager mLayoutManger;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cbhistory);
        getSupportActionBar().setTitle(getResources().getString(R.string.cb_history_title));

        SharedPreferences sharedpreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Empty if no session value is stored, in which case an empty user_id is sent in every
        // request URL.
        stUserId = sharedpreferences.getString("user_Id", "");
        
        rMain =findViewById(R.id.r_main_page);

        walAPrice = findViewById(R.id.wal_avl_price);
        tTrans = findViewById(R.id.t_trans);
        mRecyclerView = findViewById(R.id.t_rec_view);
        mLayoutManger = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManger);
        mArrayList = new ArrayList<>();
        // Starts the chain: the transaction list is only requested from inside the balance
        // response.
        checkWalletBalance(stUserId);

    }

    /**
     * Requests the cashback balance with POST, with the user id and wallet type in the query
     * string rather than the body. A non-cancelable progress dialog stays up until a response or
     * error arrives.
     */
    private void checkWalletBalance(String stUserId) {
        String URLM = "https://api.shop.example/api/check_avail_amount.php?user_id=" + stUserId + "&type=cbwallet";
        Log.e("CBHistory", URLM);

        mPDialog = ProgressDialog.show(this, getResources().getString(R.string.pls_wait), "", false, false);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URLM,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        mPDialog.dismiss();
                        Log.e("AvlMResponse", response);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);

                            // Without avail_amount nothing is shown and no transactions are
                            // fetched, so rMain keeps whatever visibility the layout gave it.
                            if (jsonObject.has("avail_amount")) {
                                stAvlBal = jsonObject.getString("avail_amount").trim();
                                // Shown to one decimal place: a server value of " 250.76 " trims
                                // to 250.76 and displays as ₹250.8. A non-numeric value throws
                                // NumberFormatException, which is caught below and also means page
                                // 1 is never requested.
                                walAPrice.setText("₹" + round(Double.valueOf(stAvlBal), 1));
                                rMain.setVisibility(View.VISIBLE);
                                // Passes the field cPage, which is still 1 here because only
                                // load-more raises it, and load-more needs this first page to
                                // exist.
                                fetchFPageTrans(stUserId,cPage);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPDialog.dismiss();
                    }
                });
        // Timeout of 5,000,000 ms per attempt. retry rethrows the error at once, so a failed
        // attempt is not repeated and goes straight to the error listener whatever retry count is
        // reported.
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

        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getBaseContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Loads one page and rebuilds the list from it. The cPage parameter shadows the field, which
     * is why the load-more code below names CBHistory.this.cPage explicitly.
     */
    private void fetchFPageTrans(String stUserId, int cPage) {
        String URLM = "https://api.shop.example/api/manage_cbwallet.php?user_id=" + stUserId + "&page=" + cPage;
        mPDialog = ProgressDialog.show(CBHistory.this, getResources().getString(R.string.pls_wait), "", false, false);
        Log.e("CBHistory",URLM);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URLM,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Discards any earlier rows, so this path always starts the list over.
                        mArrayList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            WItem mWItem = new WItem();
                            // An entry missing any of these keys throws and is skipped, so the
                            // list can be shorter than the response array.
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
                        // A fresh adapter is built on each page-1 response, and the load-more
                        // listener is attached to it afterwards.
                        mAdapter = new WItemAdapter(CBHistory.this, mRecyclerView, mArrayList);
                        mRecyclerView.setAdapter(mAdapter);
                        mPDialog.dismiss();


                        mAdapter.setOnLoadMoreListener(new WItemAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {


                                // Next pages are only requested when the list holds more than four
                                // rows; a first page of 4 items never triggers another fetch.
                                if (mArrayList.size()>4) {
                                    if (stOTime.equals("")) {
                                        stOTime = "Already Call";

                                        // A null entry is appended and announced as an inserted
                                        // row for the three seconds before the next page is
                                        // requested.
                                        mArrayList.add(null);
                                        mAdapter.notifyItemInserted(mArrayList.size() - 1);
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Removes the null again. notifyItemRemoved gets the
                                                // new size because that equals the removed index: 10
                                                // rows plus a null at index 10 leaves size 10.
                                                mArrayList.remove(mArrayList.size() - 1);
                                                mAdapter.notifyItemRemoved(mArrayList.size());

                                                // The field is bumped before fetching, so page 2
                                                // follows page 1 and so on; it is not rolled back if
                                                // that fetch fails.
                                                CBHistory.this.cPage++;
                                                fetchSPageTrans(stUserId, CBHistory.this.cPage);
                                            }
                                        }, 3000);
                                    }
                                }
                            }
                        });


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mPDialog.dismiss();
                    }
                });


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
        jsonArrayRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(CBHistory.this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches a later page without a progress dialog and hands it to setSPageTrans for appending.
     */
    private void fetchSPageTrans(String stUserId, int cPage) {
        String URLM = "https://api.shop.example/api/manage_cbwallet.php?user_id=" + stUserId + "&page=" + cPage;
        Log.e("WUrl",URLM);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URLM,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Clears the guard so the next scroll to the end may schedule another
                        // page.
                        stOTime = "";
                        setSPageTrans(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any failure shows the loading-complete toast. stOTime stays set here, so
                        // later load-more callbacks schedule nothing further.
                        NGToast.makeText(getApplicationContext(),getResources().getString(R.string.loading_complete), NGToast.LENGTH_LONG,1).show();
                    }
                });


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
        jsonArrayRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Appends parsed rows to the existing list, skipping any entry missing a key, then refreshes
     * the whole adapter and calls setLoaded. It relies on mAdapter having been built by a page-1
     * response; an empty array only triggers the refresh.
     */
    public void setSPageTrans(JSONArray response) {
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

        mAdapter.notifyDataSetChanged();
        mAdapter.setLoaded();
    }

    /**
     * Rounds half up to the given number of decimals by scaling to a long. For places 1, 12.345
     * becomes 123.45, rounds to 123 and returns 12.3. Negative places throw, and a scaled value
     * beyond the long range is clamped by Math.round.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    @Override
    public void onBackPressed() {

        finish();
        // Called after finish so the exit uses the left-slide animations instead of the default
        // transition.
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

    }
}
