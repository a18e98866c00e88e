/*
 * Shows all product categories in a vertical list loaded from a remote JSON array. onCreate binds
 * p_bar and the RecyclerView, and prepareItemForProductCategory then starts a fresh mCatItemList
 * and queues a Volley request. On success each element becomes a CatItem, and the filled list goes
 * to a new CatItemAdapter tagged "all_category". On failure p_bar is hidden and the error is
 * logged. Volley runs both listeners on the main thread, which lets them update views directly.
 */
package com.talvaza.jkmart.product.category.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.category.adapter.CatItem;
import com.talvaza.jkmart.product.category.adapter.CatItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategories extends AppCompatActivity {

    RecyclerView mcategoryRecyclerview;
    ProgressBar p_bar;
    /**
     * Replaced by a new list on each prepareItemForProductCategory call; the adapter receives this
     * same list.
     */
    public List<CatItem> mCatItemList;
    private CatItemAdapter mcategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_categories);
        getSupportActionBar().setTitle(getResources().getString(R.string.all_cat));

        p_bar=findViewById(R.id.p_bar);
        mcategoryRecyclerview = findViewById(R.id.category_recycler_view);
        mcategoryRecyclerview.setNestedScrollingEnabled(false);
        mcategoryRecyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // Runs on every onCreate, so a recreated activity, for example after rotation, loads the
        // categories again.
        prepareItemForProductCategory();
    }

    private void prepareItemForProductCategory() {
        mCatItemList = new ArrayList<>();

        // Requested with GET. The endpoint must answer with a top-level JSON array, because
        // JsonArrayRequest sends any other body to the error listener as a parse failure.
        String LoadUrl = "https://shop.example/api/view_category.php";
        Log.e("AllCategories",LoadUrl);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(LoadUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("api_response", String.valueOf(response));
                        // Adds one CatItem per complete array element, in response order.
                        for (int k = 0; k < response.length(); k++) {
                            CatItem catItem = new CatItem();
                            try {
                                JSONObject jsonObject = response.getJSONObject(k);
                                // All three getString() calls run before any setter. A missing key
                                // therefore throws first, and that element is skipped.
                                String catName = jsonObject.getString("category");
                                String catId = jsonObject.getString("id");
                                // Only spaces are encoded: an icon value of "new arrivals.png"
                                // becomes "new%20arrivals.png", and other characters pass through
                                // unchanged.
                                String catImage = jsonObject.getString("icon").replace(" ","%20");
                                catItem.setCatId(catId);
                                catItem.setCatImage(catImage);
                                catItem.setCatName(catName);
                            } catch (JSONException e) {
                                // A bad element hides the bar early, but the loop goes on with the
                                // next element, and the bar is hidden again after the loop.
                                p_bar.setVisibility(View.GONE);
                                e.printStackTrace();
                                continue;
                            }
                            mCatItemList.add(catItem);

                        }
                        // The adapter is created once, after the loop. An empty array, or one with
                        // only bad elements, still gets an adapter with an empty list.
                        mcategoryAdapter = new CatItemAdapter(AllCategories.this, mCatItemList,"all_category");
                        mcategoryRecyclerview.setAdapter(mcategoryAdapter);
                        p_bar.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // No adapter is set on failure, so the list stays blank; String.valueOf
                        // turns a null message into the text "null".
                        p_bar.setVisibility(View.GONE);
                        Log.e("AllCategories", String.valueOf(error.getMessage()));
                    }
                }
        );
        // Each attempt may wait 500000 ms, about 8 minutes 20 seconds. The count returned here is
        // only reported. retry() throws, so Volley gives up on the first error.
        jsonArrayRequest.setRetryPolicy(new RetryPolicy() {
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
        // Each call builds a new RequestQueue with its own worker threads.
        Volley.newRequestQueue(this).add(jsonArrayRequest);
    }
}
