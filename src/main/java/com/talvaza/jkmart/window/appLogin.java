/*
 * Runs the sign-in screen. It checks that both fields are filled and posts the credentials with
 * Volley. On success it stores the returned profile in the App_Session preferences, opens the
 * screen chosen from the incoming ActivityName extra and finishes itself. onCreate picks that
 * destination before any request can start, and the click handler sets stUser and stPwd just
 * before loginUser reads them. A refusal from the server shows its msg in a dialog, a network or
 * HTTP failure shows a fixed connection message, and the register and forgot-password links open
 * after a circular reveal.
 */
package com.talvaza.jkmart.window;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class appLogin extends AppCompatActivity {
    EditText logUser, logPwd;
    Button btnLogin;
    /**
     * actiivity holds the fully qualified class name opened after a successful sign-in; it starts
     * as MainActivity and onCreate may replace it.
     */
    String stUser, stPwd, st_ActivityName, actiivity = "com.talvaza.jkmart.activity.MainActivity";
    ProgressDialog progressDialog;
    LinearLayout l_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_login);

        logUser = findViewById(R.id.login_username);
        logPwd = findViewById(R.id.login_pwd);
        btnLogin = findViewById(R.id.btnLogin);
        l_layout = findViewById(R.id.ln_main);

        st_ActivityName = getIntent().getStringExtra("ActivityName");
        // Four known caller names change the destination and keep st_ActivityName, so it can be
        // forwarded to registration.
        if ("CatProduct".equals(st_ActivityName)) {
            actiivity = "com.talvaza.jkmart.product.category.product.activity.CatProduct";
        } else if ("DisplayProduct".equals(st_ActivityName)) {
            actiivity = "com.talvaza.jkmart.product.activity.DisplayProduct";
        } else if ("ShortlistedProduct".equals(st_ActivityName)) {
            actiivity = "com.talvaza.jkmart.product.shortlist.activity.ShortlistedProduct";
        } else if ("SearchProduct".equals(st_ActivityName)) {
            actiivity = "com.talvaza.jkmart.product.search.activity.SearchProduct";
        } else if (!"CartDetails".equals(st_ActivityName)) {
            st_ActivityName = null;
        }

        // Returning false leaves the touch to the EditText, so its own focus and cursor handling
        // still run after the keyboard is requested.
        logUser.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(logUser);
                return false;
            }
        });
        logPwd.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(logPwd);
                return false;
            }
        });
        // Touching the background layout hides the keyboard. Returning false lets the touch carry
        // on as usual.
        l_layout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard(v);
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // Both values are trimmed, so input of only spaces counts as empty. The username
                // is checked first, so with both fields empty only the username toast shows, in
                // the red error style (type 3).
                stUser = logUser.getText().toString().trim();
                stPwd = logPwd.getText().toString().trim();
                if (stUser.equals("")) {
                    NGToast.makeText(appLogin.this, getString(R.string.eml_num_msg), NGToast.LENGTH_LONG, 3).show();
                } else if (stPwd.equals("")) {
                    NGToast.makeText(appLogin.this, getString(R.string.pwd_f_blank), NGToast.LENGTH_LONG, 3).show();
                } else {
                    loginUser();
                }
            }
        });

        TextView tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithReveal(v, appRegister.class);
            }
        });
        TextView tv_forgot = findViewById(R.id.tv_forgot_pwd);
        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWithReveal(v, appForgotPwd.class);
            }
        });
    }

    /**
     * Plays a reveal that fills the activity, starting from view v, and starts target when it
     * ends; the login screen is not finished. Only the register screen gets the ActivityName
     * extra, and only when the caller name survived the filter in onCreate.
     */
    private void openWithReveal(View v, final Class<?> target) {
        CircularAnim.fullActivity(appLogin.this, v)
                .colorOrImageRes(R.color.colorPrimary)
                .go(new CircularAnim.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        Intent intent = new Intent(appLogin.this.getBaseContext(), target);
                        if (target == appRegister.class && st_ActivityName != null) {
                            intent.putExtra("ActivityName", st_ActivityName);
                        }
                        startActivity(intent);
                    }
                });
    }

    //********************* Login Of The User **********************************************
    private void loginUser() {
        // The progress dialog cannot be cancelled, so the screen stays blocked until one of the
        // two listeners below dismisses it.
        progressDialog = new ProgressDialog(appLogin.this);
        progressDialog.setTitle(getString(R.string.plz_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/login.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONObject json = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // Success means the string "false" in the error field; any other value
                            // takes the dialog branch, which shows msg.
                            if (json.getString("error").equals("false")) {
                                // optString gives an empty string when s_pincode is absent. The
                                // getString calls below throw instead, jumping to the catch before
                                // apply(), so in that case none of these keys are written.
                                String stPincode = json.optString("s_pincode");
                                SharedPreferences sessionPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                                SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                                sessionEditor.putString("user_Id", json.getString("id"));
                                sessionEditor.putString("user_Name", json.getString("name"));
                                sessionEditor.putString("user_Mobile", json.getString("mobile"));
                                sessionEditor.putString("user_Email", json.getString("email"));
                                sessionEditor.putString("user_RCode", json.getString("referral_code"));
                                // A pincode of "0" is stored as an empty string, while "560001" is
                                // stored as it is.
                                sessionEditor.putString("user_Pincode", stPincode.equals("0") ? "" : stPincode);
                                // apply() writes to disk in the background, but the new values are
                                // visible in memory at once to the screen opened next.
                                sessionEditor.apply();

                                Class c = null;
                                try {
                                    // The destination class is looked up by name from the string
                                    // chosen in onCreate.
                                    c = Class.forName(actiivity);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                startActivity(new Intent(appLogin.this, c));
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                // finish() removes the login screen, so Back from the destination
                                // does not return to it.
                                finish();
                            } else {
                                // The dialog cannot be cancelled, so the message must be
                                // acknowledged with OK. The fields keep their text for another
                                // try.
                                AlertDialog.Builder builder = new AlertDialog.Builder(appLogin.this);
                                builder.setCancelable(false);
                                builder.setMessage(json.getString("msg"));
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //-- Nothing
                                    }
                                });
                                builder.create().show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this listener for transport failures and for HTTP statuses
                        // outside the 2xx range. The message comes from a fixed string resource,
                        // not from the server.
                        progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(appLogin.this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.conn_data);
                        builder.setPositiveButton(getString(R.string.ok), null);
                        builder.create().show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", stUser);
                params.put("password", stPwd);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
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

            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void forceOpen(final EditText editText) {
        // Disabled or non-focusable fields are left alone. The show request is posted to the
        // field's queue, so it runs after the current touch has been handled. SHOW_IMPLICIT marks
        // the request as not explicitly made by the user.
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
}
