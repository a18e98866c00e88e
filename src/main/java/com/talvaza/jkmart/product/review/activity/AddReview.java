/*
 * Lets the user write a review for one product and send it to the store's review API. onCreate
 * reads the product from the "prdDetail" intent extra, shows its name and image, fills in the
 * reviewer name from the "App_Session" preferences, and wires up the submit and tips buttons. The
 * submit handler copies the four inputs into the st_ fields and checks them before calling
 * callAddReviewApi. That method's getParams later reads those same fields. Once the server answers
 * with JSON, the activity opens DisplayProduct with the same product and closes itself.
 */
package com.talvaza.jkmart.product.review.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.toast.NGToast;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReview extends AppCompatActivity {

    RatingBar ratingBar;
    ImageView iv_prd;
    TextView tv_prd_name, tv_rating_tips;
    LinearLayout ll_submit;
    BottomSheetDialog mBottomSheetDialog;

    EditText et_review_detail, et_review_head, et_name;
    /**
     * These hold a snapshot of the form, taken on each submit tap. getParams reads them when
     * Volley builds the request body, so they must be set before callAddReviewApi runs.
     */
    String st_review_detail, st_review_head, st_name, st_rating;
    /**
     * This is the product passed in by the caller. After a response it is sent back to
     * DisplayProduct under the "ProductDetails" key.
     */
    CProductItem cProductItem;
    String prdName;
    String prdImage;
    String prdId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_add_review);

        ratingBar = findViewById(R.id.ratingBar);

        tv_rating_tips=findViewById(R.id.tv_rating_tips);
        tv_rating_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTipsBtmSheet();
            }
        });
        ll_submit=findViewById(R.id.ll_submit);

        SharedPreferences sharedpreferences = getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        //GET PRODUCT DETAIL SENT WITH THE INTENT
        cProductItem = (CProductItem) getIntent().getSerializableExtra("prdDetail");
        // Without a "prdDetail" extra, the three product fields stay null. The name view then gets
        // null text, and the image path ends with the text "null".
        if (cProductItem != null) {
            prdName = cProductItem.getPrdName();
            prdImage = cProductItem.getPrdImage_1();
            prdId = cProductItem.getPrdId();
        }

        tv_prd_name = findViewById(R.id.tv_prd_name);
        iv_prd = findViewById(R.id.iv_prd);
        tv_prd_name.setText(prdName);

        // The product's image name is appended to the server's product upload folder path; the
        // same string is logged and then loaded.
        Log.e("AddReview", "https://store.example/private_admin/upload/product/" + prdImage);
        //Glide
        RequestOptions options = new RequestOptions();
        // The placeholder shows while loading, and thumbnail(.1f) first draws the same image at a
        // tenth of its size before the full one arrives.
        options.placeholder(R.drawable.thumbail);
        options.priority(Priority.HIGH);
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(AddReview.this)
                .load("https://store.example/private_admin/upload/product/" + prdImage).apply(options).thumbnail(.1f)
                .into(iv_prd);

        et_review_detail = findViewById(R.id.et_review_detail);
        et_review_head = findViewById(R.id.et_review_head);
        et_name = findViewById(R.id.et_name);
        // An absent "user_Name" key leaves the field empty, and the submit check then rejects it
        // until the user types a name.
        et_name.setText(sharedpreferences.getString("user_Name", ""));

        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                st_review_detail = et_review_detail.getText().toString();
                st_review_head = et_review_head.getText().toString();
                st_name = et_name.getText().toString();
                // Float.toString gives the text sent as "rating": 3.5 stars becomes "3.5", and an
                // untouched bar becomes "0.0".
                st_rating = Float.toString(ratingBar.getRating());

                // The checks run in this order and stop at the first failure, so each tap shows at
                // most one toast. Text made only of spaces passes, because isEmpty does not trim.
                if(st_review_detail.isEmpty()){
                    NGToast.makeText(AddReview .this,getResources().getString(R.string.enter_review),NGToast.LENGTH_LONG,3).show();
                }
                else if(st_review_head.isEmpty()){
                    NGToast.makeText(AddReview .this,getResources().getString(R.string.write_heading),NGToast.LENGTH_LONG,3).show();
                }
                else if(st_name.isEmpty()){
                    NGToast.makeText(AddReview .this,getResources().getString(R.string.entr_name),NGToast.LENGTH_LONG,3).show();
                }
                else if(st_rating.equals("0.0")){
                    NGToast.makeText(AddReview .this,getResources().getString(R.string.pls_rate),NGToast.LENGTH_LONG,3).show();
                }
                else{
                    callAddReviewApi();
                }
            }
        });
    }

    /**
     * Posts the review as form fields. On a network error the form stays open and a toast says so.
     */
    private void callAddReviewApi() {
        // The review goes in the POST body built by getParams, not in the URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/" + "review.php?type=add".replace( " " , "%20"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONParserVolley parserVolley = new JSONParserVolley(response);
                        JSONObject jsonObject = parserVolley.JSONParseVolley();
                        try {
                            // Only an "error" value of exactly "false" takes the first branch.
                            // Both branches return to DisplayProduct with the same product and
                            // finish this activity, and differ only in the toast. A response
                            // without "error" throws JSONException, which is only printed, so the
                            // form stays open.
                            if (jsonObject.getString("error").equals("false")) {
                                NGToast.makeText(AddReview .this, "Please rate the product", NGToast.LENGTH_LONG,1).show();
                                Intent intent=new Intent(AddReview .this, DisplayProduct.class);
                                intent.putExtra("ProductDetails",cProductItem);
                                startActivity(intent);
                                finish();
                            }
                            else {
                                NGToast.makeText(AddReview .this, "Something Went Wrong", NGToast.LENGTH_LONG,3).show();
                                Intent intent=new Intent(AddReview .this,DisplayProduct.class);
                                intent.putExtra("ProductDetails",cProductItem);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A later tap on submit re-reads the fields and queues a fresh request.
                NGToast.makeText(AddReview .this, "Something Went Wrong", NGToast.LENGTH_LONG,3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The keys are the form field names the review API reads. The values come from
                // prdId and the st_ snapshot as they stand when Volley asks for the body.
                Map<String, String> params = new HashMap<>();
                params.put("product_id", prdId);
                params.put("heading", st_review_head);
                params.put("content", st_review_detail);
                params.put("rating", st_rating);
                params.put("username", st_name);

                return params;
            }
        };
        // This uses the app-wide queue from AppQueue rather than a new queue per request.
        RequestQueue requestQueue = AppQueue.get(this);
        requestQueue.add(stringRequest);
    }

    //ACTION BAR BACK BUTTON
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar home item closes the screen, but true is returned for every item, so
        // the selection counts as handled in all cases.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    //************** TIPS FOR RATE PRODUCT BTM SHEET **************//
    private void callTipsBtmSheet() {
        // Each tap inflates a fresh sheet and dialog and replaces the previous dialog reference.
        // The null parent is fine because the dialog supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.btm_tips_for_review, null);
        mBottomSheetDialog = new BottomSheetDialog(AddReview.this);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }
}
