/*
 * Shows every review for one product in a vertical list. onCreate reads the product id from the
 * "productId" intent extra and passes it to setReviewRatingData, which requests the review array
 * from the store API. The response handler turns each JSON element into a ReviewItem. After the
 * loop it attaches a new ReviewAdapter over the collected list, so no rows appear until that
 * response arrives.
 */
package com.talvaza.jkmart.product.review.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.review.adapter.ReviewAdapter;
import com.talvaza.jkmart.product.review.adapter.ReviewItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllReviews extends AppCompatActivity {

    String stPrdId;
    RecyclerView rv_review_rating;
    /**
     * The list is rebuilt empty on every load, filled by the response handler, and then handed to
     * the adapter.
     */
    List<ReviewItem> reviewItemArray;
    ReviewAdapter reviewAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_reviews);

        getSupportActionBar().setTitle(getResources().getString(R.string.cust_review));
        rv_review_rating=findViewById(R.id.rv_review_rating);
        RecyclerView.LayoutManager reviewRatingManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rv_review_rating.setLayoutManager(reviewRatingManager);

        Intent intent = getIntent();
        // A missing extra gives null, which ends up in the request URL as the text "null".
        stPrdId = intent.getStringExtra("productId");
        setReviewRatingData(stPrdId);
    }

    //ACTION BAR BACK BUTTON
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }


    //***************** REVIEW RATING DATA *****************//
    private void setReviewRatingData(String productId) {

        reviewItemArray = new ArrayList<>();
        Log.e("AllReviews","https://store.example/api/review.php?type=view&product_id="+productId);
        // The id is appended to the query string without encoding. This constructor, which takes
        // only a URL and two listeners, issues a GET.
        JsonArrayRequest reviewRequest = new JsonArrayRequest("https://store.example/api/review.php?type=view&product_id="+productId,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.e("address_response", String.valueOf(response));
                        // Each element becomes one ReviewItem, in array order; a three-element
                        // array gives three rows.
                        for (int i = 0; i < response.length(); i++) {
                            ReviewItem reviewItem = new ReviewItem();
                            try {
                                JSONObject obj = response.getJSONObject(i);
                                reviewItem.setId(obj.getString("id"));
                                reviewItem.setUserName(obj.getString("username"));
                                reviewItem.setRating(obj.getString("rating"));
                                reviewItem.setHeading(obj.getString("heading"));
                                reviewItem.setReview(obj.getString("content"));


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // adding review to reviews array
                            reviewItemArray.add(reviewItem);
                        }

                        // The adapter is created only after every element has been read, so the
                        // whole list appears at once.
                        reviewAdapter = new ReviewAdapter(AllReviews.this, reviewItemArray);
                        rv_review_rating.setAdapter(reviewAdapter);

                    }
                }, new Response.ErrorListener() {
            // Failures leave the list without rows and show no message.
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        });
        // The timeout is in milliseconds: 500000 ms is 500 seconds, a little over eight minutes.
        int socketTimeout = 500000;
        RetryPolicy policy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return socketTimeout;
            }

            @Override
            public int getCurrentRetryCount() {
                return socketTimeout;
            }

            // Rethrowing the error tells Volley to give up, so a timed-out or failed request is
            // not retried.
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };
        reviewRequest.setRetryPolicy(policy);
        // A new queue is created for each load instead of using a shared one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(reviewRequest);
    }
}
