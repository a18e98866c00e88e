/*
 * Collects sign-up details, checks them on the device, posts them to the registration endpoint
 * with Volley and, on success, saves the returned user record in the "App_Session" preferences and
 * opens the screen named by the launching intent. onCreate maps the "ActivityName" extra to a
 * class name in actiivity, attaches touch listeners that force the soft keyboard open on each
 * field and hide it when the background is touched, and wires the register button. The button
 * handler checks connectivity (captured once at creation), empty fields, mobile length, the email
 * pattern and the password match in that order. It then either asks for confirmation when no
 * referral code was typed or calls registrationUser directly. registrationUser reads the st*
 * fields that the handler has just filled, so it must run only after that handler.
 */
package com.talvaza.jkmart.window;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.talvaza.jkmart.other.UtilityService;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class appRegister extends AppCompatActivity {
    EditText regFname, regMob, regEmlId, regPwd, regCPwd,et_referral_code;
    Button btnRegister;
    JSONParserVolley jsonParserVolley;
    JSONObject json;
    /**
     * Filled from the server's success reply and then copied into the session preferences; they
     * are not read from user input.
     */
    String st_userId, st_userName, st_userMobile, st_userEmail;

    /**
     * Trimmed snapshots of the form, refreshed on every register tap before registrationUser reads
     * them. stRefer holds the server-issued "referral_code", while stReferralCode is the code the
     * user typed.
     */
    String stFname, stMob, stEml, stPwd, stCPwd,stRefer, stReferralCode="";
    ProgressDialog progressDialog;
    LinearLayout l_layout;
    /**
     * Set once in onCreate and never rechecked, so a connection that drops or returns after the
     * screen opens is not seen by the register button.
     */
    boolean isNetAvailable;

    /**
     * actiivity holds a fully qualified class name, which is resolved with Class.forName only
     * after registration succeeds. It stays MainActivity when the "ActivityName" extra matches
     * none of the names below.
     */
    String st_ActivityName,actiivity = "com.talvaza.jkmart.activity.MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_register);
        //--- To check Internet
        isNetAvailable = UtilityService.checkInternetConnection(getBaseContext());

        regFname = findViewById(R.id.reg_fname);
        regMob = findViewById(R.id.reg_mobile);
        regEmlId = findViewById(R.id.reg_email);
        regPwd = findViewById(R.id.reg_pwd);
        regCPwd = findViewById(R.id.reg_cpwd);
        et_referral_code = findViewById(R.id.et_referral_code);

        // The checks are independent ifs against distinct fixed names, so at most one applies. For
        // example, an extra of "DisplayProduct" sets actiivity to the DisplayProduct class, and
        // "CartDetails" gives the same MainActivity target as the default.
        if(getIntent().getExtras() != null) {

            st_ActivityName = getIntent().getStringExtra("ActivityName");
            if (st_ActivityName.equals("CatProduct")) {
                actiivity = "com.talvaza.jkmart.product.category.product.activity.CatProduct";
            }
            if (st_ActivityName.equals("DisplayProduct")) {
                actiivity = "com.talvaza.jkmart.product.activity.DisplayProduct";
            }
            if (st_ActivityName.equals("CartDetails")) {
                actiivity = "com.talvaza.jkmart.activity.MainActivity";
            }
            if (st_ActivityName.equals("ShortlistedProduct")) {
                actiivity = "com.talvaza.jkmart.product.shortlist.activity.ShortlistedProduct";
            }
            if (st_ActivityName.equals("SearchProduct")) {
                actiivity = "com.talvaza.jkmart.product.search.activity.SearchProduct";
            }
        }else{
            actiivity = "com.talvaza.jkmart.activity.MainActivity";
        }

        //-------- KeyBoard Open Forcibly
        regFname.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(regFname);
                return false;
            }
        });
        regMob.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(regMob);
                return false;
            }
        });
        regEmlId.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(regEmlId);
                return false;
            }
        });
        regPwd.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(regPwd);
                return false;
            }
        });
        regCPwd.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(regCPwd);
                return false;
            }
        });
        et_referral_code.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                forceOpen(et_referral_code);
                return false;
            }
        });

        btnRegister = findViewById(R.id.btnRegister);
        l_layout =  findViewById(R.id.ln_main);
        // Touching the background layout hides the keyboard using that layout's window token.
        // Returning false leaves the event unconsumed.
        l_layout.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                hideKeyboard(v);
                return false;
            }
        });


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every input is trimmed first, so a field holding only spaces counts as empty in
                // the checks below. The referral code is the only optional field.
                stFname = regFname.getText().toString().trim();
                stMob = regMob.getText().toString().trim();
                stEml  = regEmlId.getText().toString().trim();
                stPwd = regPwd.getText().toString().trim();
                stCPwd = regCPwd.getText().toString().trim();
                stReferralCode = et_referral_code.getText().toString().trim();
                /******* AlertDialog Box if Internet is not Available     ********/
                if (!isNetAvailable) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(appRegister.this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.internet_unavailable);
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //-- Nothing
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                else {
                    // The confirm-password field is left out here. An empty confirmation still
                    // fails the equality check further down, because the password itself has
                    // already been required to be non-empty.
                    if (stFname.equals("") || stMob.equals("") || stEml.equals("") || stPwd.equals("")) {
                        Snackbar.make(l_layout, getString(R.string.f_all), Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Only the length is checked, and it must be exactly 10 after trimming.
                        // "98765 43210" is 11 characters because of the inner space and is
                        // rejected; the characters are not checked to be digits.
                        if(stMob.length() < 10 || stMob.length() > 10)
                        {
                            Snackbar.make(l_layout, getString(R.string.mb_i_msg), Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            if (!stEml.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9._-]+.[a-z]+")) {
                                Snackbar.make(l_layout, getString(R.string.eml_i_msg), Snackbar.LENGTH_SHORT).show();
                            } else {

                                // Both values were trimmed, so trailing spaces do not cause a
                                // mismatch. The comparison is case-sensitive.
                                if (!(stPwd.equals(stCPwd))) {
                                    Snackbar.make(l_layout, getString(R.string.p_dmatch), Snackbar.LENGTH_SHORT).show();
                                } else {

                                    // With no referral code, a non-cancelable dialog forces a
                                    // choice. Yes registers without a code, and No closes the
                                    // dialog and leaves the form as it is.
                                    if (stReferralCode.isEmpty()) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(appRegister.this);
                                        builder.setCancelable(false);
                                        builder.setMessage("Do you really want to register without applying referral code?");
                                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                registrationUser();
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    } else {

                                        registrationUser();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        });

        //-----back to login page
        final LinearLayout l_btn_back = findViewById(R.id.lin_back_login);
        l_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Plays a circular reveal in the primary colour and opens appLogin when it ends.
                // This activity is not finished, so it stays on the back stack; the login text
                // below does the same.
                CircularAnim.fullActivity(appRegister.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent( appRegister.this.getBaseContext(), appLogin.class);
                                startActivity(intent);
                            }
                        });
            }
        });

        //-----login page
        TextView  tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CircularAnim.fullActivity(appRegister.this, v)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent( appRegister.this.getBaseContext(), appLogin.class);
                                startActivity(intent);
                            }
                        });
            }
        });

    }

    //********************* Registration Of The User **********************************************
    private void registrationUser() {
        // A new dialog is created for each call, and both the success and error listeners dismiss
        // it.
        progressDialog = new ProgressDialog(appRegister.this);
        String std_URL = "https://store.example/api/register.php";
        Uri.Builder builder = Uri.parse(std_URL).buildUpon();
        builder.appendQueryParameter("name", stFname);
        builder.appendQueryParameter("mobile",stMob);
        builder.appendQueryParameter("email",stEml);
        builder.appendQueryParameter("password",stPwd);
        builder.appendQueryParameter("referral",stReferralCode);
        String std_JSON_Volley = builder.build().toString();

        // The request goes to std_URL. Its form body comes from getParams, which Volley calls when
        // it builds the request, so the body carries the values from the latest tap.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, std_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();   //--
                        // The "error" field is compared as a string. Only "false" counts as
                        // success; "true" or any other value takes the branch that shows the
                        // server's "msg".
                        jsonParserVolley = new JSONParserVolley(response);
                        json = jsonParserVolley.JSONParseVolley();

                        String str_error;
                        try {
                            str_error = json.getString("error");
                            if (str_error.equals("false")) {

                                // All five keys must be present. A missing key throws
                                // JSONException, which the outer catch only prints, so no screen
                                // opens and no session is saved.
                                st_userId = json.getString("id");
                                st_userName = json.getString("name");
                                st_userMobile = json.getString("mobile");
                                st_userEmail = json.getString("email");
                                stRefer = json.getString("referral_code");
                                // The return target chosen in onCreate is resolved by name only at
                                // this point.
                                Class c = null;
                                try {
                                    c = Class.forName(actiivity);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // The next screen is started before the session is written.
                                // apply() updates the in-memory preferences at once, before this
                                // callback returns and before the new activity's onCreate runs.
                                // This activity is not finished.
                                Intent intent = new Intent(appRegister.this, c);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
                                // MODE_PRIVATE keeps the "App_Session" file readable only by this
                                // app. The five values are stored under fixed keys.
                                SharedPreferences sessionPreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                                SharedPreferences.Editor sessionEditor = sessionPreferences.edit();
                                sessionEditor.putString("user_Id",st_userId);
                                sessionEditor.putString("user_Name",st_userName);
                                sessionEditor.putString("user_Mobile",st_userMobile);
                                sessionEditor.putString("user_Email",st_userEmail);
                                sessionEditor.putString("user_RCode",stRefer);
                                sessionEditor.apply();

                            } else {
                                // The server's message is shown as it is. OK only closes the
                                // dialog, so the form stays filled for another attempt.
                                String st_error_msg = json.getString("msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(appRegister.this);
                                builder.setCancelable(false);
                                builder.setMessage(st_error_msg);
                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //-- Nothing
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, such as no connection, a timeout or a status
                        // outside 200–299, shows the same conn_data message. The server's body is
                        // not read.
                        progressDialog.dismiss();   //--
                        AlertDialog.Builder builder = new AlertDialog.Builder(appRegister.this);
                        builder.setCancelable(false);
                        builder.setMessage(R.string.conn_data);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Nothing
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sends the same five names used in the query string above. "referral" is an empty
                // string when the user confirmed registering without a code.
                Map<String, String> params = new HashMap<String, String>();//Creating parameters
                params.put("name", stFname);
                params.put("mobile",stMob);
                params.put("email",stEml);
                params.put("password",stPwd);
                params.put("referral",stReferralCode);
                return params;
            }
        };

        // Timeout is 500000 ms, about 8 min 20 s per attempt. retry() throws, so the first
        // failure ends the request in the error listener. getCurrentRetryCount only reports a
        // number.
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
                throw error;
            }
        });
        // Each call creates its own queue, so every accepted tap sends a separate request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly. forceOpen's
     * SHOW_IMPLICIT request therefore stays hideable.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //--------------------- Forcibly Open KeyBoard
    private void forceOpen(final EditText editText) {
        // Disabled or non-focusable fields get no request. post() delays showSoftInput until the
        // current touch has been handled and the field has had a chance to take focus.
        if (editText.isEnabled() && editText.isFocusable()){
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
