/*
 * Lets the signed-in user edit the profile stored in the "App_Session" shared preferences.
 * onCreate loads the stored name, mobile, email and date of birth into the form. The update button
 * hides the keyboard, requires a non-empty name, email and mobile, then calls UpdateUserApi, which
 * posts the values and the stored user id through Volley. The new values are written back to the
 * preferences, and the user is sent to MainActivity, only when the server's JSON reports error
 * "false". Tapping the date text opens a picker that writes a dd/MM/yyyy date back into it.
 */
package com.talvaza.jkmart.user.profile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfile extends AppCompatActivity {

    TextView tvDob;
    EditText etName,etEmail,etPhNumber;
    Button btnUpdate;
    DatePickerDialog datePickerDialog;
    ProgressDialog pd,pd1;
    /**
     * st_userId is read once in onCreate and later sent as the "id" parameter, so it picks which
     * account the server updates.
     */
    String st_userId,st_userName,st_userMobile,st_userEmail,st_userDob;
    /**
     * Starting date for the picker; mMonth is zero-based, as Calendar returns it.
     */
    private int mYear, mMonth, mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_edit_profile);

        getSupportActionBar().setTitle(getString(R.string.e_profile));

        etName=findViewById(R.id.et_name);
        etEmail=findViewById(R.id.et_email);
        etPhNumber=findViewById(R.id.et_ph_number);
        tvDob=findViewById(R.id.tv_dob);
        btnUpdate=findViewById(R.id.btn_submit);

        // get user data from session
        SharedPreferences preferences = getSharedPreferences("App_Session", MODE_PRIVATE);
        // Each key falls back to an empty string when absent, so a missing session shows blank
        // fields and sends an empty id.
        st_userId = preferences.getString("user_Id", "");
        st_userName = preferences.getString("user_Name", "");
        st_userMobile = preferences.getString("user_Mobile", "");
        st_userEmail = preferences.getString("user_Email", "");
        st_userDob = preferences.getString("user_Dob", "");


        etName.setText(st_userName);
        etPhNumber.setText(st_userMobile);
        etEmail.setText(st_userEmail);
        tvDob.setText(st_userDob);


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                final String name=etName.getText().toString();
                final String email=etEmail.getText().toString();
                final String number=etPhNumber.getText().toString();
                // The date of birth comes from a TextView that only the date picker changes, and
                // it is not checked for emptiness below.
                final String dob=tvDob.getText().toString();

                // Checks run in the order name, email, mobile, and only the first empty field gets
                // a toast. The request is sent only when all three are non-empty.
                if (name.isEmpty()) {
                    NGToast.makeText(EditProfile.this, getString(R.string.e_name), NGToast.LENGTH_SHORT, 3).show();
                } else if (email.isEmpty()) {
                    NGToast.makeText(EditProfile.this, getString(R.string.e_email), NGToast.LENGTH_SHORT, 3).show();
                } else if (number.isEmpty()) {
                    NGToast.makeText(EditProfile.this, getString(R.string.e_mob), NGToast.LENGTH_SHORT, 3).show();
                } else {
                    UpdateUserApi(name,email,number,dob);
                }
            }
        });

        tvDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDatePicker(tvDob);
            }
        });
    }

    /**
     * The parameters are read later by the anonymous listener and by getParams, after this method
     * has returned.
     */
    private void UpdateUserApi(String name, String email, String number,String dob) {
        // The dialog cannot be cancelled by the user; the response and error listeners close it.
        pd=new ProgressDialog(EditProfile.this);
        pd.setMessage(getString(R.string.updating));
        pd.setCancelable(false);
        pd.show();

        String add_url = "https://store.example/api/update_user.php";
        Uri.Builder builder = Uri.parse(add_url).buildUpon();
        builder.appendQueryParameter("name", name);
        builder.appendQueryParameter("mobile", number);
        builder.appendQueryParameter("email", email);
        builder.appendQueryParameter("d_o_b", dob);
        builder.appendQueryParameter("id", st_userId);
        // queryUrl carries the same values as a query string but is only logged. The request below
        // posts to add_url and sends the values as form fields from getParams.
        final String queryUrl = builder.build().toString();
        Log.e("add_url", queryUrl);

        StringRequest request = new StringRequest(Request.Method.POST, add_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("UpdateUserResponse", response);
                        pd.dismiss();

                        // getString throws JSONException when "error" or "error_msg" is absent,
                        // and that lands in the catch.
                        JSONParserVolley parser = new JSONParserVolley(response);
                        final JSONObject jObject = parser.JSONParseVolley();
                        try {
                            // The "error" field is compared with the string "false"; any other
                            // value counts as failure, and its "error_msg" is shown.
                            if (jObject.getString("error").equals("false")) {
                                // The preferences change only after the server accepts the update,
                                // so the session keeps matching the server's copy.
                                SharedPreferences.Editor editor = getSharedPreferences("App_Session", MODE_PRIVATE).edit();
                                editor.putString("user_Name", name);
                                editor.putString("user_Mobile", number);
                                editor.putString("user_Email", email);
                                editor.putString("user_Dob", dob);
                                editor.apply();
                                editor.commit();
                                NGToast.makeText(EditProfile.this, getString(R.string.p_updated), NGToast.LENGTH_SHORT, 1).show();
                                // Starting MainActivity and finishing this activity means Back
                                // won't return to the edit form.
                                Intent homeIntent = new Intent(EditProfile.this, MainActivity.class);
                                startActivity(homeIntent);
                                finish();
                            } else {
                                String errorMsg = jObject.getString("error_msg");
                                NGToast.makeText(EditProfile.this, errorMsg, NGToast.LENGTH_SHORT, 3).show();
                            }
                        } catch (JSONException e) {
                            pd.dismiss();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes with no message, and the form
                // stays filled for another attempt.
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> com_params = new HashMap<String, String>();
                com_params.put("name", name);
                com_params.put("mobile", number);
                com_params.put("email", email);
                com_params.put("d_o_b", dob);
                com_params.put("id", st_userId);
                return com_params;
            }
        };

        // The policy reports a 50000 ms timeout, and retry rethrows at once, so when Volley asks
        // to retry, the failure goes straight to the error listener.
        request.setRetryPolicy(new RetryPolicy() {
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
        // Each update call creates its own RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(EditProfile.this);
        requestQueue.add(request);
    }

    /**
     * Does nothing when no view has focus, because there is then no window token to hide the
     * keyboard from.
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * The picker opens on today's date, not on the date already shown in the TextView.
     */
    private void openDatePicker(final TextView tvUserDOB) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {


                        // monthOfYear is zero-based, hence the +1; 5 March 2001 gives "5-3-2001".
                        String str_date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                        // dd-MM-yyyy also accepts the unpadded digits, so formatting below turns
                        // "5-3-2001" into "05/03/2001".
                        DateFormat inputFormat_sdf = new SimpleDateFormat("dd-MM-yyyy");
                        Date date = null;



                        try {
                            date = inputFormat_sdf.parse(str_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DateFormat outputFormat_sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String outputDateStr_sdf = outputFormat_sdf.format(date);

                        // Display Selected date in textbox
                        tvUserDOB.setText(outputDateStr_sdf);

                    }
                }, mYear, mMonth, mDay);
        // After the dialog is shown, its maximum date is set to now, so a future birth date cannot
        // be picked.
        datePickerDialog.show();

        // set a maximum date on the DatePicker dialog
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }
}
