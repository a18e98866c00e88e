/*
 * Plays an entrance animation, then asks a version endpoint whether the app must update or is
 * under maintenance before moving on to MainActivity. onWindowFocusChanged starts the animations
 * on the first focus gain and, 1.5 s later, calls updateAndMaintenanceApp, which reads the
 * installed versionCode and passes it to checkForUpdateFromServer. The reply picks one of three
 * paths: an update dialog when type "1" reports a higher version, a maintenance popup for type
 * "2", or launchActivity in the other cases, including network errors and JSON or number-format
 * failures. Refusing a mandatory update and closing the maintenance popup both end in
 * ExitActivity.exitApplication.
 */
package com.talvaza.jkmart.window;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.ExitActivity;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.helper.JPStringVolley;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class appSplash extends AppCompatActivity {

    private View relMain;
    private View splashImage;
    private View splashText;

    /**
     * Cleared after the first run, so a later focus gain (for example when a dialog closes)
     * neither replays the animations nor sends another version request.
     */
    private boolean playAnimations = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_app_splash);

        relMain = findViewById(R.id.rel_main);
        splashImage = findViewById(R.id.splash_image);
        splashText = findViewById(R.id.splash_text);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && playAnimations) {
            showContainer();
            showOtherItems();
            playAnimations = false;

            // Check for updates once the splash animation has finished
            Handler handler = new Handler(getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateAndMaintenanceApp();
                }
            }, 1500);

        }
    }


    /**
     * Fades the container from its current alpha to fully opaque over 1500 ms.
     */
    private void showContainer(){
        relMain.animate()
                .alpha(1)
                .setDuration(1500);
    }
    private void showOtherItems() {
        // Runs after window focus, because width and x are only meaningful once layout is done.
        // The text slides in from its own width left of zero back to its laid-out position; a
        // width of 300 at x 40 animates from -300 to 40.
        int displacement = 0 - splashText.getWidth();
        float originalPosition = splashText.getX();
        ObjectAnimator jobNameAnimation = ObjectAnimator.ofFloat(splashText,
                View.X, displacement, originalPosition);
        jobNameAnimation.setDuration(1500);
        jobNameAnimation.start();

        // Scales the logo on both axes from whatever scale it currently has to 1, over the same
        // 1500 ms.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
        PropertyValuesHolder scaleY =  PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);
        ObjectAnimator logoAnimation = ObjectAnimator.ofPropertyValuesHolder(splashImage,
                scaleX, scaleY);
        logoAnimation.setDuration(1500);
        logoAnimation.start();

    }

    private void updateAndMaintenanceApp() {
        try {
            // versionCode is the integer compared against the server's "version" value.
            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            checkForUpdateFromServer(verCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void checkForUpdateFromServer(int verCode) {

        String std_URL =  "https://store.example/api/version.php";
        Log.e("appSplash","::"+std_URL);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, std_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("appSplash","::"+response);

                        // Treats a body that is the literal text "null" the same as no body, and
                        // launches straight away.
                        if (response!=null && !response.equals("null")) {

                            JPStringVolley jsonParserString = new JPStringVolley(response);
                            JSONObject json = jsonParserString.JSONParseVolley();

                            try {

                                // "error" must be present and equal to "false"; otherwise the
                                // reply is ignored and the app launches.
                                if(json.has("error") && json.getString("error").equals("false")) {

                                    if(json.getString("type").trim().equals("1")) {
                                        // A non-numeric "version" throws NumberFormatException,
                                        // which the catch below turns into a normal launch. A
                                        // server version of 12 against an installed 11 shows the
                                        // dialog; an installed 12 launches.
                                        int serverVersion = Integer.parseInt(json.getString("version"));
                                        if (!String.valueOf(serverVersion).equals("") && serverVersion > verCode) {
                                            dialogUpdate(json.getString("content"), json.getString("mandatory"));

                                        } else {
                                            launchActivity();
                                        }
                                    }else if(json.getString("type").trim().equals("2")) {
                                        // The start and end times are passed in the server's
                                        // "yyyy-MM-dd HH:mm:ss" form and reformatted in
                                        // underMaintenance.
                                        underMaintenance(json.getString("m_start"),json.getString("m_end"),json.getString("m_content"));
                                    }else {
                                        launchActivity();
                                    }
                                } else {
                                    launchActivity();
                                }

                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                launchActivity();
                            }
                        }else {
                            launchActivity();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        launchActivity();
                    }
                } )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form body: a fixed request type of "view" and the app id.
                Map<String, String> params = new HashMap<String, String>();//Creating parameters
                params.put("type", "view");
                params.put("appid","YOUR_APP_ID");
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * finish() removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    private void launchActivity() {
        Intent intent = new Intent(appSplash.this.getBaseContext(), MainActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.slide_in_right_1,R.anim.slide_out_left_1);
        finish();
    }


    /**
     * The dialog cannot be cancelled. "Update Now" opens the store listing for this package name.
     * On "Later", a mandatory value of exactly "1" exits the app, and any other value continues to
     * MainActivity.
     */
    public void dialogUpdate(String content,final String mandatory) {

        new AlertDialog.Builder(this)
                .setTitle("Update Available")
                .setMessage(content)
                .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goToMarket);
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        if(mandatory.equals("1")) {
                            ExitActivity.exitApplication(appSplash.this);
                        }else {
                            launchActivity();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    public void underMaintenance(String m_start, String m_end, String content) {

        // Focusable and not outside-touchable, so taps outside do not close the popup. The
        // transparent background is set only on API 23+, because getColor(int) on Context needs
        // that level.
        final PopupWindow mPopup = new PopupWindow(this);
        final View view = View.inflate(this, R.layout.maintenance_mode, null);
        mPopup.setContentView(view);
        mPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setTouchable(true);
        mPopup.setFocusable(true);
        mPopup.setOutsideTouchable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPopup.setBackgroundDrawable(new ColorDrawable(getColor(R.color.transparent)));
        }
        mPopup.setAnimationStyle(R.style.Animation);

        ImageView gifImageView = view.findViewById(R.id.main_gif);
        Glide.with(this)
                .load(R.drawable.maintenance)
                .into(gifImageView);

        TextView tv_s_date = view.findViewById(R.id.m_s_date);
        TextView tv_e_date = view.findViewById(R.id.m_e_date);
        TextView tv_m_content = view.findViewById(R.id.m_content);

        m_start = changeDateFormat(m_start);
        m_end = changeDateFormat(m_end);

        tv_s_date.setText(m_start);
        tv_e_date.setText(m_end);
        tv_m_content.setText(content);

        // Shows the popup after 100 ms on the UI thread, and only if the activity is not already
        // finishing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing())
                            mPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                });
            }
        }, 100);

        // Any dismissal exits the app, so the maintenance path never reaches MainActivity.
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExitActivity.exitApplication(appSplash.this);
            }
        });
    }

    /**
     * Converts the server's 24-hour "yyyy-MM-dd HH:mm:ss" text into the full month name, a
     * two-digit day, the year and a 12-hour time with an AM/PM marker, using the default locale.
     * If parsing fails, the input is returned unchanged.
     */
    private String changeDateFormat(String strDate) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("MMMM dd, yyyy, hh:mm aa");
        Date date = null;
        try {
            date = inputFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String outputText = "";

        if (date != null) {
            outputText = outputFormat.format(date);
            return outputText;
        }
        return strDate;
    }
}
