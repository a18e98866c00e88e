/*
 * Shows a signed-in user's wallet balance and a paged list of wallet transactions fetched with
 * Volley. onCreate reads the user id from the "App_Session" preferences and calls
 * checkWalletBalance. Only a balance response containing "avail_amount" leads to fetchFPageTrans,
 * which fills the shared mArrayList and creates the WItemAdapter. Scrolling to the end of the list
 * calls back into onLoadMore, which shows a loading row, waits, advances cPage and calls
 * fetchSPageTrans; its response goes to setSPageTrans, which appends rows and re-arms the adapter.
 * The fields stOTime and cPage carry that paging state between these callbacks.
 */
package com.talvaza.jkmart.wallet.activity;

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

public class WHistory extends AppCompatActivity {
    TextView walAPrice, tTrans;
    RecyclerView.LayoutManager mLayoutManger;
    private RecyclerView mRecyclerView;
    private WItemAdapter mAdapter;
    List<WItem> mArrayList;
    ProgressDialog mPDialog;
    RelativeLayout rMain;

    /**
     * stOTime works as a flag: "" means no next-page load is in flight, and any other value blocks
     * onLoadMore until a next-page response clears it.
     */
    String stAvlBal = "", stOTime = "";
    /**
     * Page number sent to the server; page 1 is fetched first, and each next-page load adds one.
     */
    int cPage = 1;
    String stUserId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_wallet_history);
        getSupportActionBar().setTitle(getString(R.string.w_history));
        // If no user id is stored, the empty default is still put into the request URLs.
        SharedPreferences mSP = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = mSP.getString("user_Id", "");

        rMain = findViewById(R.id.r_main_page);
        walAPrice = findViewById(R.id.wal_avl_price);
        tTrans = findViewById(R.id.t_trans);

        mRecyclerView = findViewById(R.id.t_rec_view);
        // This must stay a LinearLayoutManager, because WItemAdapter casts the RecyclerView's
        // layout manager to that type to track the last visible row.
        mLayoutManger = new LinearLayoutManager(getBaseContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManger);
        // This one list object is later handed to WItemAdapter, so rows appended here become
        // visible after the adapter is notified.
        mArrayList = new ArrayList<>();

        checkWalletBalance(stUserId);
    }

    private void checkWalletBalance(String user_id) {
        String WalletUrl = "https://api.example/api/check_avail_amount.php?user_id=" + user_id + "&type=wallet";
        Log.e("WHistory", WalletUrl);
        // The dialog is not cancelable, so it stays up until the success or error listener
        // dismisses it.
        mPDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, WalletUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPDialog.dismiss();
                Log.e("AvlMResponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Without an "avail_amount" key, the balance layout stays in its initial state
                    // and the transaction history is never requested.
                    if (jsonObject.has("avail_amount")) {
                        stAvlBal = jsonObject.getString("avail_amount").trim();
                        // Example: "123.456" is rounded to one place as 1234.56 → 1235 → 123.5,
                        // shown as "₹123.5"; a non-numeric value throws NumberFormatException,
                        // which the catch below absorbs.
                        walAPrice.setText("₹" + round(Double.valueOf(stAvlBal), 1));
                        rMain.setVisibility(View.VISIBLE);
                        fetchFPageTrans(stUserId, cPage);
                    }
                } catch (JSONException | NumberFormatException mE) {
                    mE.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPDialog.dismiss();
            }
        });
        // Volley reads the timeout in milliseconds. Because retry rethrows the error at once, a
        // failed attempt goes straight to the error listener without being retried.
        RetryPolicy retryPolicy = new RetryPolicy() {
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
        mStringRequest.setRetryPolicy(retryPolicy);
        // A new request queue is built for each call, here and in the other fetch methods.
        RequestQueue mQueue = Volley.newRequestQueue(getBaseContext());
        mQueue.add(mStringRequest);
    }

    private void fetchFPageTrans(String userId, int page) {
        // This replaces the reference held in mPDialog, so the listeners below dismiss this dialog
        // and not the balance dialog.
        mPDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.p_wait), false, false);
        String fPageTrans = "https://api.example/api/manage_wallet.php?user_id=" + userId + "&page=" + page;
        Log.e("WHistory", fPageTrans);
        JsonArrayRequest mJAR = new JsonArrayRequest(fPageTrans,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The list is cleared so a repeated first-page response replaces the rows
                        // instead of adding to them.
                        mArrayList.clear();
                        for (int i = 0; i < response.length(); i++) {
                            WItem mWItem = new WItem();
                            try {
                                JSONObject mS = response.getJSONObject(i);
                                mWItem.setWtId(mS.getString("id"));
                                mWItem.setWtTransId(mS.getString("trans_id"));
                                mWItem.setWtType(mS.getString("type"));
                                mWItem.setWtTitle(mS.getString("title"));
                                mWItem.setWtSubject(mS.getString("subject"));
                                mWItem.setWtDesc(mS.getString("description"));
                                mWItem.setWtTType(mS.getString("t_type"));
                                mWItem.setWtAmt(mS.getString("amount"));
                                mWItem.setWtDate(mS.getString("date"));
                                mWItem.setWtStatus(mS.getString("status"));
                                // The row is added only after all ten getString calls succeed, so
                                // an object missing any key is skipped as a whole.
                                mArrayList.add(mWItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is built only after the first page arrives; it registers its
                        // own scroll listener on mRecyclerView in its constructor.
                        mAdapter = new WItemAdapter(WHistory.this, mRecyclerView, mArrayList);
                        mRecyclerView.setAdapter(mAdapter);
                        mPDialog.dismiss();
                        mAdapter.setOnLoadMoreListener(new WItemAdapter.OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // More pages are requested only once at least five rows are loaded
                                // and no next-page load is pending. Example: a first page of 3
                                // rows never triggers paging.
                                if (mArrayList.size() > 4 && stOTime.equals("")) {
                                    stOTime = "Already Call";
                                    // A null entry makes the adapter show its progress row at the
                                    // end of the list.
                                    mArrayList.add(null);
                                    mAdapter.notifyItemInserted(mArrayList.size() - 1);
                                    //Load more data for reyclerview
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: with 10 rows plus the placeholder at index
                                            // 10, removing it leaves size 10, which is the removed
                                            // position passed to notifyItemRemoved.
                                            mArrayList.remove(mArrayList.size() - 1);
                                            mAdapter.notifyItemRemoved(mArrayList.size());
                                            // The page counter is advanced before the request and
                                            // is not rolled back if that request fails.
                                            cPage += 1;
                                            // Next page data fetch.
                                            fetchSPageTrans(stUserId, cPage);
                                        }
                                    }, 3000);
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPDialog.dismiss();
            }
        });
        RetryPolicy retryPolicy = new RetryPolicy() {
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
        mJAR.setRetryPolicy(retryPolicy);
        RequestQueue mQueue = Volley.newRequestQueue(this);
        mQueue.add(mJAR);
    }

    private void fetchSPageTrans(String stUserId, int cPage) {
        String fetchSPageTransUrl = "https://api.example/api/manage_wallet.php?user_id=" + stUserId + "&page=" + cPage;
        Log.e("WUrl", fetchSPageTransUrl);
        JsonArrayRequest mJsonArReq = new JsonArrayRequest(fetchSPageTransUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Clearing the flag here lets the next scroll to the end request the following
                // page, even when this page was empty.
                stOTime = "";
                setSPageTrans(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, stOTime stays set and the adapter is not re-armed, so later scrolls
                // request no further pages; only this toast appears.
                NGToast.makeText(getApplicationContext(), getString(R.string.l_data_compltd), NGToast.LENGTH_LONG, 1).show();
            }
        });
        RetryPolicy mPolicy = new RetryPolicy() {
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
        mJsonArReq.setRetryPolicy(mPolicy);
        RequestQueue mQueue = Volley.newRequestQueue(this);
        mQueue.add(mJsonArReq);
    }

    public void setSPageTrans(JSONArray response) {
        // Rows are parsed as in fetchFPageTrans but appended, not cleared, and a row missing any
        // key is skipped.
        for (int i = 0; i < response.length(); i++) {
            WItem mWItem = new WItem();
            try {
                JSONObject mS = response.getJSONObject(i);
                mWItem.setWtId(mS.getString("id"));
                mWItem.setWtTransId(mS.getString("trans_id"));
                mWItem.setWtType(mS.getString("type"));
                mWItem.setWtTitle(mS.getString("title"));
                mWItem.setWtSubject(mS.getString("subject"));
                mWItem.setWtDesc(mS.getString("description"));
                mWItem.setWtTType(mS.getString("t_type"));
                mWItem.setWtAmt(mS.getString("amount"));
                mWItem.setWtDate(mS.getString("date"));
                mWItem.setWtStatus(mS.getString("status"));
                mArrayList.add(mWItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mAdapter.notifyDataSetChanged();
        // This must follow the notify: it clears the adapter's isLoading, so the next scroll to
        // the end can call onLoadMore again.
        mAdapter.setLoaded();
    }

    /**
     * Rounds half up at the given number of decimal places. Example: round(7.256, 2) gives 725.6 →
     * 726 → 7.26. A negative places value throws IllegalArgumentException.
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
        // The transition is applied right after finish so that closing this screen uses the slide
        // animations.
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }
}
