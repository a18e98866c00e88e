/*
 * Shows an add-money popup for a wallet and posts the chosen amount to a server with Volley. The
 * constructor loads the user's id, name, contact and address values from the "App_Session"
 * preferences, and the request bodies later read them. addMoney builds and positions the popup and
 * lets preset buttons raise the entered amount. On a non-empty amount it hands that amount to
 * rechargeWallet, which closes the popup, shows a progress dialog and stores the returned
 * transaction id and amount in fields. rcrgStatus posts a transaction id and status and, on
 * success, notifies the WResponse listener passed to the constructor.
 */
package com.talvaza.jkmart.wallet.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalWClass {

   /**
    * Listener that rcrgStatus notifies after a successful status post; it may be null, which that
    * method checks before calling it.
    */
   private WResponse paymentSuccess;

    TextView wAvlAmt;
    EditText wEdAmt;
    Button wBAddMoney;
    RadioGroup wPriceRG;
    RelativeLayout wRMain;

    JSONObject jsonObj = null, resultJsonObj = null;

    String stTxnid, stAmount, stWEdAmt;

    String stUserId,stUserName,stUsermobile,stUserEmailId,stUserAddress,stUserCity,stUserPincode,stUserState,stUserCountry;

    PopupWindow aMoneyPopUp;

    private Activity mActivity;
    private Context mContext;


    /**
     * stRecId and stRecAmt are filled by rechargeWallet's success branch from the response's
     * trans_id and amount, and stay null until then.
     */
    String stRecAmt, stRecId, stStatus;

    /**
     * Reads the session values once, so later changes to the preferences are not seen by this
     * instance.
     */
    public GlobalWClass(Context mContext, WResponse paymentSuccess) {
        this.mContext = mContext;

        this.paymentSuccess = paymentSuccess;

        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        this.mActivity = (Activity) mContext;

        // A missing id, name, mobile or email falls back to an empty string, while the address
        // fields fall back to fixed placeholder values instead.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = sharedPreferences.getString("user_Id", "");
        stUserName = sharedPreferences.getString("user_Name", "");
        stUsermobile = sharedPreferences.getString("user_Mobile", "");
        stUserEmailId = sharedPreferences.getString("user_Email", "");

        stUserAddress = sharedPreferences.getString("uAddress", "Shop 1, Example Road");
        stUserCity = sharedPreferences.getString("uCity", "Example City");
        stUserPincode = sharedPreferences.getString("uPincode", "000000");
        stUserState = sharedPreferences.getString("uState", "Example State");
        stUserCountry = sharedPreferences.getString("uCountry", "India");
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    // POP_UP
    public PopupWindow addMoney(Context context, LinearLayout lLayMain, String stCredit) {

        // Builds a full-width popup whose height wraps its content; it is focusable so the amount
        // field can take keyboard input, and outside touches are not set to close it.
        aMoneyPopUp = new PopupWindow(context);
        final View v = View.inflate(context, R.layout.add_m_wallet_popup, null);
        aMoneyPopUp.setContentView(v);
        aMoneyPopUp.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        aMoneyPopUp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        aMoneyPopUp.setTouchable(true);
        aMoneyPopUp.setFocusable(true);
        aMoneyPopUp.setOutsideTouchable(false);

        // The popup is anchored below lLayMain: locateView gives its screen rectangle, and the run
        // below places the popup's top 10 px under that rectangle's bottom, e.g. a layout at top
        // 200 with height 80 puts the popup at y 290. lLayMain must be non-null and on screen,
        // because a null Rect from locateView is dereferenced inside the delayed run.
        final Rect location = locateView(lLayMain);
        aMoneyPopUp.setAnimationStyle(R.style.Animation);


        // Showing is posted 100 ms later on the calling thread's looper, so the view lookups and
        // listeners below are in place before the popup appears; addMoney therefore needs a thread
        // with a Looper, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                aMoneyPopUp.showAtLocation(v, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom + 10);

            }
        }, 100L);



        wRMain = v.findViewById(R.id.r_w_main);
        wAvlAmt = v.findViewById(R.id.wal_avl_price);
        wEdAmt = v.findViewById(R.id.ed_amt);
        wPriceRG = v.findViewById(R.id.price_r_g);
        wBAddMoney = v.findViewById(R.id.btn_add_money);


        // stCredit must be numeric text, because Double.valueOf throws on anything else; it is
        // shown rounded to one decimal, so "152.46" displays as 152.5.
        wAvlAmt.setText(mContext.getString(R.string.a_balance) + " : ₹" + round(Double.valueOf(stCredit), 1));

        // each preset button adds its amount to the entered one
        wPriceRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int i) {
                // Each preset adds to what is already typed rather than replacing it: empty text
                // counts as 0, otherwise the trimmed text is parsed, so non-numeric text throws
                // NumberFormatException. For example "25" plus the second button gives 125.0. The
                // listener fires only when the checked button changes, so tapping the
                // already-checked preset again adds nothing.
                double addAmount = 0.0;
                switch (i) {
                    case R.id.p_rb_button_1:
                        addAmount = wEdAmt.getText().toString().trim().isEmpty() ? addAmount : Double.parseDouble(wEdAmt.getText().toString().trim());
                        addAmount = addAmount + 50;
                        wEdAmt.setText("" + round(addAmount, 1));
                        // Moves the cursor to the end of the new text so further typing appends to
                        // it.
                        wEdAmt.setSelection(wEdAmt.getText().length());
                        break;
                    case R.id.p_rb_button_2:
                        addAmount = wEdAmt.getText().toString().trim().isEmpty() ? addAmount : Double.parseDouble(wEdAmt.getText().toString().trim());
                        addAmount = addAmount + 100;
                        wEdAmt.setText("" + round(addAmount, 1));
                        wEdAmt.setSelection(wEdAmt.getText().length());
                        break;
                    case R.id.p_rb_button_3:
                        addAmount = wEdAmt.getText().toString().trim().isEmpty() ? addAmount : Double.parseDouble(wEdAmt.getText().toString().trim());
                        addAmount = addAmount + 200;
                        wEdAmt.setText("" + round(addAmount, 1));
                        wEdAmt.setSelection(wEdAmt.getText().length());
                        break;
                }
            }
        });


        wBAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked only for emptiness; any non-empty text, numeric or not, is
                // passed on to rechargeWallet.
                stWEdAmt = wEdAmt.getText().toString().trim();

                if (stWEdAmt.isEmpty()) {
                    Snackbar.make(wRMain, mContext.getString(R.string.a_f_blank), Snackbar.LENGTH_LONG).show();
                } else {

                    rechargeWallet(stWEdAmt.trim());

                }
            }
        });

        aMoneyPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                aMoneyPopUp.dismiss();
            }
        });

        return aMoneyPopUp;
    }

    /**
     * Posts a wallet credit of stWrAmt for the stored user id. The popup is dismissed first, and
     * whichever Volley listener runs closes the progress dialog.
     */
    private void rechargeWallet(final String stWrAmt) {

        aMoneyPopUp.dismiss();

        final ProgressDialog mSpotsDialog = new ProgressDialog(mContext);
        mSpotsDialog.show();


        // The URL with the query string is built only for logging; the POST itself goes to the
        // bare endpoint, and getParams sends the same fields as form parameters.
        final Uri.Builder builder = Uri.parse("https://shop.example/api/add_wallet.php").buildUpon();
        builder.appendQueryParameter("f_uid",stUserId );
        builder.appendQueryParameter("title", "Added to");
        builder.appendQueryParameter("subject", "Wallet");
        builder.appendQueryParameter("description", "From Online");
        builder.appendQueryParameter("t_type", "cr");
        builder.appendQueryParameter("type", "JKWALLET");

        builder.appendQueryParameter("amount", stWrAmt);
        builder.appendQueryParameter("tax", "0");
        builder.appendQueryParameter("status", "failure");
        Log.e("GlobalWClass",builder.build().toString());
        StringRequest rchRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/add_wallet.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("GlobalWClass",response);
                        mSpotsDialog.dismiss();
                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {

                            // The server's error flag is compared as the string "false"; any other
                            // value takes the else branch, where msg is only read into a local. A
                            // missing key makes getString throw JSONException, which is caught and
                            // printed, leaving stRecId and stRecAmt unchanged.
                            if (jsonObject.getString("error").equals("false")) {

                                // These fields hold the latest successful recharge; a later
                                // success overwrites them.
                                stRecId = jsonObject.getString("trans_id");
                                stRecAmt = jsonObject.getString("amount");

                            } else {

                                String rMsg = jsonObject.getString("msg");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        mSpotsDialog.dismiss();

                        Log.e("GlobalWClass",error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {

                // Volley calls this when it encodes the POST body, so these values mirror the
                // logged query string one for one.
                Map<String, String> params = new HashMap<>();
                params.put("f_uid",stUserId );
                params.put("title", "Added to");
                params.put("subject", "Wallet");
                params.put("description", "From Online");
                params.put("t_type", "cr");
                params.put("type", "JKWALLET");
                params.put("amount", stWrAmt);
                params.put("tax", "0");
                params.put("status", "failure");
                return params;
            }
        };


        // getCurrentTimeout gives Volley a 50000 ms timeout for each attempt.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {

            }
        };


        rchRequest.setRetryPolicy(policy);
        // A new RequestQueue is created and started on each call rather than shared between calls.
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(rchRequest);


    }

    /**
     * Reports a recharge's final status by posting rchId as trans_id and rchStatus as status. On
     * an error flag of "false" it calls walletASMResponse on the listener if one was given.
     * Network errors and any other flag only close the progress dialog, and nothing is shown to
     * the user.
     */
    private void rcrgStatus(final String rchId, final String rchStatus) {
        final ProgressDialog mSpotsDialog = new ProgressDialog(mContext);
        mSpotsDialog.show();

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/wallet_status.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mSpotsDialog.dismiss();

                        JSONObject jsonObject = new JSONParserVolley(response).JSONParseVolley();
                        try {

                            if (jsonObject.getString("error").equals("false")) {
                                if (paymentSuccess != null) {
                                    paymentSuccess.walletASMResponse();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mSpotsDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("trans_id", rchId);
                params.put("status", rchStatus);

                return params;
            }
        };

        // Same 50000 ms per-attempt timeout as the recharge request.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {

            }
        };
        postRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = Volley.newRequestQueue(mContext);
        requestQueue.add(postRequest);

    }


    /**
     * Locates the view on the screen
     * @param v The view of which the location on the screen should be locate
     * @return Rect object with the location values
     */
    private static Rect locateView(View v) {
        // Returns null when the view is null or getLocationOnScreen throws, so callers must check
        // for null. Otherwise right and bottom come from width and height: a view at (0, 200)
        // sized 1080 by 80 yields left 0, top 200, right 1080, bottom 280.
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    // USER-DEFINED METHODS
    public static double round(double value, int places) {
        // Rounds half up to the given number of decimal places by scaling with 10^places, rounding
        // to a long and scaling back: round(12.36, 1) gives 123.6, then 124, then 12.4. Negative
        // places throw IllegalArgumentException, and Math.round clamps a scaled value that falls
        // outside the long range.
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
