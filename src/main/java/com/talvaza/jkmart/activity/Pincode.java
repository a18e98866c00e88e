/*
 * Lets a user enter a pincode, checks it with the server and saves it to the user's record. A
 * button click checks the field, shows a blocking progress dialog and calls _pincode_details,
 * which posts the pincode; when the reply has no "msg", its pincode, city and state go on to
 * updateUserApi. That second request posts them with the user id read from the "App_Session"
 * preferences in onCreate, and on success stores the pincode locally and opens MainActivity. One
 * progress dialog spans both requests, so it stays up until the second one ends. Back navigation
 * also opens MainActivity.
 */
package com.talvaza.jkmart.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.helper.JPArrayVolley;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pincode extends AppCompatActivity {
    /**
     * Anchor view for the blank-field Snackbar.
     */
    LinearLayout login_form;
    /**
     * Shared by both requests: shown before the lookup and only closed by one of the two requests'
     * callbacks.
     */
    ProgressDialog pd;
    /**
     * Read once in onCreate, with "" when no id is stored, and sent as "id" in updateUserApi.
     */
    String st_userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pincode);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Pincode");
        SharedPreferences pref = getSharedPreferences("App_Session", MODE_PRIVATE);
        st_userId = pref.getString("user_Id", "");
        login_form = findViewById(R.id.login_form);
        pd = new ProgressDialog(this);
        // Not cancelable, so the user cannot close it while a request is running.
        pd.setMessage(getString(R.string.updating));
        pd.setCancelable(false);
        final EditText lgn_pincode = findViewById(R.id.lgn_pincode);

        lgn_pincode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                forceOpen(lgn_pincode);
                // Returning false lets the field handle the touch as usual, so it still gains
                // focus and the cursor.
                return false;
            }
        });
        final Button cnow_btn = findViewById(R.id.cnow_btn);
        cnow_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String uPincode = lgn_pincode.getText().toString().trim();
                // The check runs on the trimmed text, so input of only spaces counts as blank.
                if (uPincode.isEmpty()) {
                    Snackbar.make(login_form,"Pincode field is blank", Snackbar.LENGTH_SHORT).show();
                }else{
                    hideKeyboard(lgn_pincode);
                    pd.show();
                    _pincode_details(uPincode);
                }
            }
        });
    }
    /**
     * Posts the pincode as form parameter "pincode" and expects a JSON array whose first object
     * either carries "msg" (area not served) or has "pincode", "city" and "state".
     */
    public void _pincode_details(final String uPincode) {
        Log.e("Pincode", "::"+uPincode);
        Log.e("Pincode", "::https://store.example/api/view_pincode.php");
        JPArrayVolley request = new JPArrayVolley("https://store.example/api/view_pincode.php",
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    Log.e("Pincode", "::"+response.toString());
                    try {
                        // An empty array makes this throw JSONException, which closes the dialog
                        // in the catch below.
                        JSONObject obj = response.getJSONObject(0);
                        if(obj.has("msg")) {
                            // Pincode is not served
                            pd.cancel();
                        }
                        else{
                            String pincode = obj.getString("pincode");
                            String city = obj.getString("city");
                            String state = obj.getString("state");
                            // The dialog is left showing here; updateUserApi's callbacks close it.
                            updateUserApi(pincode,city,state);
                        }
                    } catch (JSONException e) {
                        pd.cancel();
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any network or server error is reported to the user as the area not being
                    // served.
                    pd.cancel();
                    NGToast.makeText(Pincode.this,"Currently we are not available in this area. We will let you know once we are available.", NGToast.LENGTH_LONG, 3).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("pincode", uPincode);
                    return params;
                }
            };
        // Timeout is 500000 ms, and because retry() rethrows the error, Volley fails the request
        // on its first timeout or error instead of trying again.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError { throw error; }
        });
        // A new queue is made for each lookup.
        RequestQueue requestQueue = Volley.newRequestQueue(Pincode.this);
        requestQueue.add(request);
    }

    /**
     * Posts the resolved location and user id to the update endpoint; the reply is a JSON object
     * whose "error" string is "false" on success, with "error_msg" holding the reason otherwise.
     */
    private void updateUserApi(final String pincode, final String city, final String state) {
        // This builder only produces the logged URL; the request itself sends the same four values
        // as POST form parameters from getParams.
        Uri.Builder builder = Uri.parse("https://store.example/api/update_user.php").buildUpon();
        builder.appendQueryParameter("s_pincode",pincode);
        builder.appendQueryParameter("s_city",city);
        builder.appendQueryParameter("s_state",state);
        builder.appendQueryParameter("id",st_userId);
        Log.e("update_url", builder.toString());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/update_user.php",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("UpdateUserResponse", response);
                    // Closed before parsing, so the dialog goes away whatever the parse outcome.
                    pd.dismiss();

                    JSONParserVolley pj = new JSONParserVolley(response);
                    JSONObject jsonObject = pj.JSONParseVolley();
                    try {
                        String success = jsonObject.getString("error");
                        // A string compare: only the exact text "false" counts as success.
                        if (success.equals("false")) {
                            SharedPreferences pref = getSharedPreferences("App_Session", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pref.edit();
                            // Saved under "user_Pincode" in the same "App_Session" preferences
                            // that hold the user id.
                            editor.putString("user_Pincode", pincode);
                            editor.apply();
                            editor.commit();
                            NGToast.makeText(Pincode.this, getString(R.string.p_updated), NGToast.LENGTH_SHORT, 1).show();

                            Intent i = new Intent(Pincode.this, MainActivity.class);
                            startActivity(i);
                            // Finishing removes this screen, so returning from MainActivity does
                            // not show it again.
                            finish();

                        } else {
                            String errorMsg = jsonObject.getString("error_msg");
                            // The dialog was already dismissed above; the user stays here and can
                            // try another pincode.
                            NGToast.makeText(Pincode.this, errorMsg, NGToast.LENGTH_SHORT, 3).show();
                        }
                    } catch (JSONException ejson) {
                        pd.dismiss();
                        ejson.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("s_pincode", pincode);
                params.put("s_city", city);
                params.put("s_state", state);
                params.put("id", st_userId);
                return params;
            }
        };
        // Same scheme as the lookup, with a 50000 ms timeout and no retries because retry()
        // rethrows.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
    /**
     * Uses the view's window token; HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it
     * explicitly.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Opens the soft keyboard for the field on touch, only when it is enabled and focusable.
     */
    private void forceOpen(final EditText editText){
        if (editText.isEnabled() && editText.isFocusable()) {
            // Posted so it runs after the current touch event has been handled and the field has
            // focus.
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
    /**
     * Does not call super, so Back opens MainActivity with a slide animation and this activity is
     * not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Pincode.this, MainActivity.class);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);

        // Clear the session while an OTP is still pending
        if(!Objects.requireNonNull(getSharedPreferences("App_Session", MODE_PRIVATE).getString("user_Otp", "")).isEmpty())
        {
            SharedPreferences pref = getSharedPreferences("App_Session", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Clears every key in "App_Session", including the user id and any stored pincode.
            editor.clear();
            editor.apply();
        }
    }
}
