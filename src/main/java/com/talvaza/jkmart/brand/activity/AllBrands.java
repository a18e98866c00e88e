/*
 * Shows all brands from a remote list in a two-column grid. onCreate sets the title, shows a
 * progress dialog and prepares the RecyclerView, then prepareBrandList fetches a JSON array with
 * Volley. Each array entry becomes a BrandItem holding an id, an icon file name and a name. The
 * list is handed to a BrandAdapter in "main" mode only after the whole response is parsed. The
 * progress dialog is dismissed on success, on a parse error and on a network error.
 */
package com.talvaza.jkmart.brand.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.brand.adapter.BrandAdapter;
import com.talvaza.jkmart.brand.adapter.BrandItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllBrands extends AppCompatActivity
{
    private BrandAdapter brandAdapter;
    RecyclerView brandRecyclerView;
    /**
     * Recreated on every prepareBrandList call and filled only inside the response callback, so it
     * stays empty until the request returns.
     */
    public List<BrandItem> brandItemList;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_brands);

        getSupportActionBar().setTitle(getResources().getString(R.string.all_brands));
        pd = new ProgressDialog(this);
        pd.setTitle(getResources().getString(R.string.pls_wait));
        // Shown before the request is queued so it covers the whole load; each listener path below
        // dismisses it.
        pd.show();

        brandRecyclerView = findViewById(R.id.category_recycler_view);
        brandRecyclerView.setNestedScrollingEnabled(false);
        // Two cells per row; nested scrolling is off so the grid does not fight an enclosing
        // scroll container.
        brandRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        prepareBrandList();
    }

    private void prepareBrandList() {
            brandItemList = new ArrayList<>();
            Log.e("AllBrands", "https://shop.example/api/view_brand.php");

            JsonArrayRequest brandRequest = new JsonArrayRequest("https://shop.example/api/view_brand.php",
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.e("api_response", String.valueOf(response));
                            JSONObject obj;
                            // Entries are read in order. One that lacks "id", "icon" or "name"
                            // throws, is skipped, and the rest are still read: five entries where
                            // the third has no "name" yield four items.
                            for (int k = 0; k < response.length(); k++) {
                                BrandItem brandItem = new BrandItem();
                                try {
                                    obj = response.getJSONObject(k);
                                    brandItem.setBrandId(obj.getString("id"));
                                    // BrandAdapter appends this value directly to its base URL, so
                                    // spaces are encoded here: "my logo.png" becomes
                                    // "my%20logo.png".
                                    brandItem.setBrandImage(obj.getString("icon").replace(" ", "%20"));
                                    brandItem.setBrandName(obj.getString("name"));
                                } catch (JSONException e) {
                                    pd.dismiss();
                                    e.printStackTrace();
                                    continue;
                                }
                                brandItemList.add(brandItem);
                            }
                            // The "main" tag makes BrandAdapter inflate the category_menu layout
                            // for every cell.
                            brandAdapter = new BrandAdapter(AllBrands.this, brandItemList,"main");
                            brandRecyclerView.setAdapter(brandAdapter);

                            pd.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pd.dismiss();
                    Log.e("AllBrands", String.valueOf(volleyError.getMessage()));

                }
            });

            // Very long timeout; retry() gives up on the first error
            brandRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Timeout in milliseconds: 500000 ms is about 8.3 minutes per attempt.
                    return 500000;
                }

                @Override
                public int getCurrentRetryCount() {
                    // Only a reported value. Because retry rethrows, no second attempt is ever
                    // made whatever this returns.
                    return 500000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // Creates a fresh request queue just for this one request.
            Volley.newRequestQueue(this).add(brandRequest);


    }
}
