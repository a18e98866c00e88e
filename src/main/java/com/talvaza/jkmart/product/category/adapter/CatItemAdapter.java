/*
 * Shows a list of category entries in a RecyclerView, with layout, binding and tap targets chosen
 * by a mode string passed at construction. Icons load through Glide or Picasso, depending on a
 * stored preference, and taps start SubCategory or CatProduct for a result. In the all_category
 * mode, each row can expand. Expanding fetches that category's subcategories as a JSON array with
 * Volley and shows them in a nested two-column grid, driven by a second instance of this adapter
 * in subcat mode that ends with a View All entry. The mode field is read by the holder
 * constructor, onCreateViewHolder and onBindViewHolder, so it must be set before any holder
 * exists.
 */
package com.talvaza.jkmart.product.category.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.category.activity.SubCategory;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;
import com.talvaza.jkmart.toast.NGToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Known modes are main, subcat and all_category. Any other string inflates category_menu_one and
 * is bound exactly like main.
 */
public class CatItemAdapter extends RecyclerView.Adapter<CatItemAdapter.MyViewHolder> {

    /**
     * Shared across calls and overwritten by each onCreateViewHolder, so it holds only the most
     * recently inflated row.
     */
    View itemView;
    private List<CatItem> catItemList;
    /**
     * Replaced by a new nested adapter on every successful subcategory fetch, so it refers only to
     * the latest expanded row's grid.
     */
    private CatItemAdapter mcategoryAdapter;
    private Context mContext;
    /**
     * Must be non-null, because every mode check calls equals on it.
     */
    private String act;

    /**
     * As an inner class it reads the adapter's act and mContext, so the view lookups here follow
     * the same mode as the inflated layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ln_main,ll_icon;
        public TextView title;
        public ImageView icon;
        LinearLayout ll_show_sub_cat;
        ImageView iv_show_subcat,iv_hide_subcat;
        ProgressBar progress_bar;
        CardView cv_sub_cat;
        RecyclerView rv_sub_cat;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);

            // Only subcat rows look up these containers, and only subcat binding uses them to hide
            // the icon for the View All entry.
            if (act.equals("subcat")) {
                ln_main=view.findViewById(R.id.ln_main);
                ll_icon=view.findViewById(R.id.ll_icon);
            }


            if (act.equals("all_category")) {
                ll_show_sub_cat = view.findViewById(R.id.ll_show_sub_cat);
                iv_show_subcat = view.findViewById(R.id.iv_show_subcat);
                iv_hide_subcat = view.findViewById(R.id.iv_hide_subcat);
                progress_bar = view.findViewById(R.id.progress_bar);
                cv_sub_cat = view.findViewById(R.id.cv_sub_cat);
                rv_sub_cat = view.findViewById(R.id.rv_sub_cat);
                // Nested scrolling is off so the outer list does the scrolling; the grid shows two
                // subcategories per row.
                rv_sub_cat.setNestedScrollingEnabled(false);
                rv_sub_cat.setLayoutManager(new GridLayoutManager(mContext, 2));
            }
        }
    }


    /**
     * The list reference is stored, not copied, so getItemCount and binding follow whatever the
     * caller's list holds.
     */
    public CatItemAdapter(Context mContext, List<CatItem> catItemList, String act) {
        this.mContext = mContext;
        this.catItemList = catItemList;
        this.act = act;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both main and subcat use the category_menu layout; they differ only in which views the
        // holder looks up and how rows are bound.
        if (act.equals("main"))
        {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu, parent, false);
        }
        else if (act.equals("subcat"))
        {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu, parent, false);
                  }
        else if (act.equals("all_category")) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_main, parent, false);
        }
        else {
            itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu_one, parent, false);

        }
        return new MyViewHolder(itemView);
    }

    /**
     * Picks the row by position, chooses an image library and sets texts, icons and tap handlers
     * for the current mode; main and any unknown mode share one branch.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // mContext must be an Activity, because taps start SubCategory or CatProduct for a result and set a
        // transition animation.
        final Activity activity=(Activity)mContext;
        final CatItem row = catItemList.get(position);

        // Reads imglibrary from the orgDetails preferences. Only a case-insensitive match on glide
        // selects Glide; a missing key gives an empty string, which falls through to Picasso.
        SharedPreferences sp = mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        String imgLibrary=sp.getString("imglibrary", "");

        switch (act) {
            case "main":
            default:
                holder.title.setText(row.getCatName());
                // The image name is appended without encoding here; only subcategory names from
                // the fetch have spaces replaced, so a category image stored as "a b.png" keeps
                // its space.
                String url = "https://store.example/private_admin/upload/category_icon/" + row.getCatImage();
                if (imgLibrary.equalsIgnoreCase("glide"))
                {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.thumbail);
                    options.priority(Priority.HIGH);

                    // Uses automatic disk caching with the memory cache on, and first shows a
                    // thumbnail at one tenth of full size before the full image.
                    Glide.with(mContext)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .apply(options)
                            .thumbnail( 0.1f)
                            .into(holder.icon);
                }
                else
                {
                    Picasso.with(mContext).load(url).placeholder(R.drawable.thumbail).into(holder.icon);
                }
                // Icon and title open the same screen. CatItem must be Serializable or Parcelable
                // for putExtra to accept it, and the row position is the request code, so the
                // result can be matched to its row.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent categoryIntent = new Intent(mContext, SubCategory.class);
                        categoryIntent.putExtra("Categorydetails", row);
                        activity.startActivityForResult(categoryIntent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                });

                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent categoryIntent = new Intent(mContext, SubCategory.class);
                        categoryIntent.putExtra("Categorydetails", row);
                        activity.startActivityForResult(categoryIntent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);

                    }
                });

                break;

            case "subcat":
                // An empty type marks the trailing "View All Products" entry, which shows text only
                if (row.getCatType().isEmpty()){
                    holder.ll_icon.setVisibility(View.GONE);
                    // A weight sum of 1 lets the title take the whole width once the icon is gone,
                    // while 5 leaves room for the icon beside a one-line title.
                    holder.ln_main.setWeightSum(1);
                    holder.title.setMaxLines(2);
                    holder.title.setText(row.getCatImage());
                } else {
                    holder.ll_icon.setVisibility(View.VISIBLE);
                    holder.ln_main.setWeightSum(5);
                    holder.title.setMaxLines(1);
                    holder.title.setText(row.getCatName());
                }

                String surl = "https://store.example/private_admin/upload/subcategory_icon/" + row.getCatImage();
                if (imgLibrary.equalsIgnoreCase("glide"))
                {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.thumbail);
                    options.priority(Priority.HIGH);

                    Glide.with(mContext)
                            .load(surl)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .apply(options)
                            .thumbnail( 0.1f)
                            .into(holder.icon);
                }
                else
                {
                    Picasso.with(mContext).load(surl).placeholder(R.drawable.thumbail).into(holder.icon);
                }
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In subcat mode, taps open CatProduct. For the View All entry, the passed
                        // item carries the parent category's id and name, so the product screen
                        // gets the whole category.
                        Intent categoryIntent = new Intent(mContext, CatProduct.class);
                        categoryIntent.putExtra("Categorydetails",row);
                        activity.startActivityForResult(categoryIntent,position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                });
                holder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent categoryIntent = new Intent(mContext, CatProduct.class);
                        categoryIntent.putExtra("Categorydetails",row);
                        activity.startActivityForResult(categoryIntent,position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                });
                break;

            case "all_category":
                holder.title.setText(row.getCatName());
                String url3 = "https://store.example/private_admin/upload/category_icon/" + row.getCatImage();
                if (imgLibrary.equalsIgnoreCase("glide"))
                {
                    RequestOptions options3 = new RequestOptions();
                    options3.placeholder(R.drawable.thumbail);
                    options3.priority(Priority.HIGH);

                    Glide.with(mContext)
                            .load(url3)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(false)
                            .apply(options3)
                            .thumbnail( 0.1f)
                            .into(holder.icon);
                }
                else
                {
                    Picasso.with(mContext).load(url3).placeholder(R.drawable.thumbail).into(holder.icon);
                }

                // A recycled holder starts collapsed, so another category's grid is not shown
                // under this row.
                showCollapsed(holder);
                holder.ll_show_sub_cat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visibility of the show icon serves as the row's state: visible means
                        // closed, so a tap opens the row, and any other state closes it.
                        if (holder.iv_show_subcat.getVisibility()==View.VISIBLE)
                        {
                            holder.progress_bar.setVisibility(View.VISIBLE);
                            holder.iv_show_subcat.setVisibility(View.GONE);
                            holder.iv_hide_subcat.setVisibility(View.VISIBLE);
                            holder.ll_show_sub_cat.setBackgroundColor(mContext.getResources().getColor(R.color.LightYellow));
                            // Each opening fetches again; no subcategory list is kept between
                            // taps.
                            prepareItemForProductCategory(holder.rv_sub_cat,holder.progress_bar,holder.cv_sub_cat,row,holder.iv_show_subcat,holder.iv_hide_subcat,holder.ll_show_sub_cat);
                        }
                        else {
                            showCollapsed(holder);
                        }
                    }
                });
                break;
        }


    }

    /** Shows the row closed: the show icon, no subcategory grid and a white background. */
    private void showCollapsed(MyViewHolder holder) {
        holder.progress_bar.setVisibility(View.GONE);
        holder.iv_show_subcat.setVisibility(View.VISIBLE);
        holder.iv_hide_subcat.setVisibility(View.GONE);
        holder.rv_sub_cat.setVisibility(View.GONE);
        holder.cv_sub_cat.setVisibility(View.GONE);
        holder.ll_show_sub_cat.setBackgroundColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Requests the subcategories of item by its id. On success, it fills a subcat-mode adapter on
     * the given grid and shows the grid. On failure, it puts the row back in its closed look and
     * shows the no_subcategory message.
     */
    private void prepareItemForProductCategory(final RecyclerView rv_subcat, final ProgressBar pBar, final CardView cv_subcat, final CatItem item, final ImageView iv_show_subcat, final ImageView iv_hide_subcat, final LinearLayout ll_show_sub_cat) {

        // Each fetch fills its own list, so two rows expanded at once keep their own subcategories.
        final List<CatItem> mCatItemList=new ArrayList<>();
        Log.e("sub_cat_api","https://store.example/api/view_category.php?category_id="+item.getCatId());
        JsonArrayRequest request = new JsonArrayRequest("https://store.example/api/view_category.php?category_id="+item.getCatId(),
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.e("sub_cat_response",String.valueOf(response));
                        // When a field is missing, the JSONException is only printed and the
                        // partly filled item is still added. For example, an element without
                        // "subcategory" keeps the id and image that were already set.
                        for (int i = 0; i < response.length(); i++) {

                            CatItem catItem=new CatItem();
                            JSONObject object = null;
                            try {
                                object = response.getJSONObject(i);

                                catItem.setCatId(object.getString("id"));
                                // Spaces become %20 so the name can be appended to the icon URL
                                // during subcat binding; "Green Tea.png" becomes
                                // "Green%20Tea.png".
                                catItem.setCatImage(object.getString("image").replace(" ","%20"));
                                catItem.setCatName(object.getString("subcategory"));
                                catItem.setCatType("sub");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mCatItemList.add(catItem);
                        }

                        // View All is appended only after at least one subcategory. For 3
                        // subcategories, the grid shows 4 cells with View All last. An empty array
                        // gives an empty grid inside a visible card.
                        if (mCatItemList.size() > 0) {

                            CatItem catItem1 = new CatItem();
                            catItem1.setCatId(item.getCatId());
                            // The label is stored in the image field, because subcat binding shows
                            // getCatImage as the title when the type is empty.
                            catItem1.setCatImage("View All" + "\n" + "Products");
                            catItem1.setCatName(item.getCatName());
                            catItem1.setCatType("");

                            mCatItemList.add(catItem1);
                        }

                        // The nested adapter shares the hosting context, so its taps also start
                        // screens from the same Activity.
                        mcategoryAdapter = new CatItemAdapter(mContext, mCatItemList, "subcat");
                        rv_subcat.setAdapter(mcategoryAdapter);

                        // Volley delivers responses on the main thread, so these view changes can
                        // run here directly.
                        pBar.setVisibility(View.GONE);
                        rv_subcat.setVisibility(View.VISIBLE);
                        cv_subcat.setVisibility(View.VISIBLE);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pBar.setVisibility(View.GONE);
                pBar.setVisibility(View.GONE);
                // Restores the same look as showCollapsed, so the next tap on the row tries the
                // fetch again.
                iv_show_subcat.setVisibility(View.VISIBLE);
                iv_hide_subcat.setVisibility(View.GONE);
                rv_subcat.setVisibility(View.GONE);
                cv_subcat.setVisibility(View.GONE);
                ll_show_sub_cat.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                NGToast.makeText(mContext,mContext.getResources().getString(R.string.no_subcategory),NGToast.LENGTH_LONG,0).show();
            }
        });
        // The policy reports a 500000 ms timeout and a retry count of 500000, and its retry method
        // does nothing.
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
            public void retry(VolleyError error) throws VolleyError {
            }
        });
        // A new request queue is created for each opening of a row, not shared between rows.
        Volley.newRequestQueue(mContext).add(request);
    }

    @Override
    public int getItemCount() {
        // Counts the constructor's list, so new rows appear only once the caller changes that list
        // and notifies the adapter.
        return catItemList.size();
    }
}
