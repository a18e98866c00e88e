/*
 * Lets a user request a password reset by entering an e-mail address or a mobile number. The
 * submit button hides the keyboard and validates the trimmed text. If the text passes,
 * ForgorPasswordApi posts it as username to the forgot-password endpoint behind a non-cancelable
 * progress dialog. A success response shows the server's message and opens the login screen, while
 * an error response shows the server's error_msg in an alert. Two back-to-login controls run a
 * circular reveal animation before they start the login activity.
 */
package com.talvaza.jkmart.window;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class appForgotPwd extends AppCompatActivity {

    EditText emailId;
    Button btnForgotPwd;
    String stEmailId;
    boolean isNetAvailable;
    RelativeLayout l_layout, ln_layout;
    ProgressDialog pd;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_forgot_pwd);

        emailId = findViewById(R.id.frgt_emailid);
        // The touch listener returns false so the field still handles the touch itself, such as
        // focus and cursor placement, while forceOpen asks for the soft keyboard.
        emailId.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                forceOpen(emailId);
                return false;
            }
        });

        btnForgotPwd = findViewById(R.id.frgtbutton);


        LinearLayout ln_back_login = findViewById(R.id.lin_back_login);
        ln_back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login activity starts only when the reveal animation ends; this activity is
                // not finished, so it stays on the back stack.
                CircularAnim.fullActivity(appForgotPwd.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                startActivity(new Intent(getBaseContext(), appLogin.class));
                            }
                        });
            }
        });

        TextView loginPageOpen = findViewById(R.id.tv_login);
        loginPageOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CircularAnim.fullActivity(appForgotPwd.this, view)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                startActivity(new Intent(getBaseContext(), appLogin.class));
                            }
                        });
            }
        });


        // accepts either an e-mail address or a mobile number of 10 to 20 digits
        btnForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                hideKeyboard();
                stEmailId = emailId.getText().toString().trim();

                // Empty input gets its own toast before any format check runs.
                if ((stEmailId.equals(""))) {
                    NGToast.makeText(appForgotPwd.this, getString(R.string.eml_num_msg), NGToast.LENGTH_LONG, 3).show();

                } else if ((stEmailId.matches("-?(0|[1-9]\\d*)") || stEmailId.contains("@"))) {
                    // The pattern accepts an optional minus sign and an integer with no leading
                    // zero, so "0123456789" fails it and, having no "@", gets the e-mail error
                    // toast. The only e-mail check is whether the text contains "@".
                    if (stEmailId.matches("-?(0|[1-9]\\d*)")) {
                        // Length is taken from the untrimmed field text and includes any minus
                        // sign, so " 9876543210" with a leading space counts as 11 and is
                        // rejected, while "-123456789" counts as 10 and is accepted.
                        if (emailId.getText().toString().length() < 10 || emailId.getText().toString().length() > 20) {
                            NGToast.makeText(appForgotPwd.this, getString(R.string.mb_i_msg), NGToast.LENGTH_LONG, 3).show();
                        } else {
                            ForgorPasswordApi(stEmailId);
                        }
                    } else {
                        ForgorPasswordApi(stEmailId);

                    }
                } else {
                    NGToast.makeText(appForgotPwd.this, getString(R.string.eml_i_msg), NGToast.LENGTH_LONG, 3).show();
                }
            }
        });
    }

    /**
     * Does nothing for a disabled or non-focusable field; otherwise the show request is posted to
     * the field's queue so it runs after the current touch event has been handled.
     */
    private void forceOpen(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager keyboard = (InputMethodManager)
                            getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, so it stays up until a response or error
     * listener dismisses it.
     */
    private void ForgorPasswordApi(final String email) {
        pd = new ProgressDialog(appForgotPwd.this);
        pd.setTitle(getString(R.string.plz_wait));
        pd.setCancelable(false);
        pd.show();
        // This URL with the query string is built only for logging; the request posts to the
        // endpoint without it and sends username in the form body from getParams.
        final Uri.Builder builder = Uri.parse("https://shop.example/api/" + "forgotpass.php?").buildUpon();
        builder.appendQueryParameter("username", email);

        Log.e("add_url", builder.build().toString());
        // The replace applies only to the literal "forgotpass.php?", which contains no spaces, so
        // the URL passes through unchanged.
        final StringRequest forgotPasswordRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/" + "forgotpass.php?".replace(" ", "%20"),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        pd.dismiss();

                        JSONObject jsonObject = new JSONParserVolley(json).JSONParseVolley();
                        try {
                            // On success the server's msg is shown and login is opened, leaving
                            // this activity on the back stack. Otherwise error_msg appears in a
                            // non-cancelable alert whose Ok button only closes it. A missing key
                            // throws JSONException, which is printed and shows no message to the
                            // user.
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");

                                NGToast.makeText(appForgotPwd.this, msg, NGToast.LENGTH_LONG, 1).show();
                                Intent aIntent = new Intent(appForgotPwd.this, appLogin.class);
                                startActivity(aIntent);

                            } else {
                                String error_msg = jsonObject.getString("error_msg");
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appForgotPwd.this);
                                alertDialogBuilder.setCancelable(false);
                                alertDialogBuilder.setMessage(error_msg);
                                alertDialogBuilder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        });

                                AlertDialog alert = alertDialogBuilder.create();
                                alert.show();
                            }
                        } catch (final JSONException e) {
                            pd.dismiss();

                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only closes the progress dialog, and the user sees no
                        // message.
                        pd.dismiss();
                    }

                }) {
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", email);


                return params;
            }
        };

        // Allows 500000 ms for each attempt. Because retry rethrows the error, the first timeout
        // or retriable failure ends the request in the error listener instead of trying again.
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(com.android.volley.VolleyError error) throws com.android.volley.VolleyError {
                throw error;
            }
        };

        forgotPasswordRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(forgotPasswordRequest);

    }

    /**
     * Does nothing when no view has focus; otherwise it hides the keyboard using the focused
     * view's window token.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
