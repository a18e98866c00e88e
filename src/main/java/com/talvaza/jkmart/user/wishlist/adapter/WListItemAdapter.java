/*
 * Binds wishlist products into list rows and turns taps into navigation or a server removal. Each
 * bind sets the name, a price block chosen by product type, and an image loaded with Glide or
 * Picasso depending on a stored preference. The add button and the detail area both check the
 * stored session: with no user id they open the login screen, with no pincode they open the
 * pincode screen, and otherwise they open the product screen for a result. The remove label posts
 * the user and product ids, and on success either returns to the main activity or asks the Refresh
 * callback to reload. The context must be an Activity, because binding casts it.
 */
package com.talvaza.jkmart.user.wishlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.jkmart.other.AppQueue;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.other.Refresh;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.window.appLogin;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WListItemAdapter extends RecyclerView.Adapter<WListItemAdapter.MyViewHolder> {
    /**
     * Kept by reference. getItemCount and binding read it directly, and removal here never changes
     * it, so the list only changes when the caller replaces or reloads it.
     */
    private List<CProductItem> itemList;
    private Context mContext;
    /**
     * Set to the most recent inflated view. Each onCreateViewHolder call overwrites it.
     */
    View itemView;
    /**
     * Both this field and json are shared by every row's remove callback and are overwritten by
     * each response.
     */
    JSONParserVolley jsonParserVolley;
    JSONObject json;
    /**
     * Recomputed for each Simple row that has both prices, so it only holds the value of the row
     * bound last.
     */
    Double offPrdPrice=0.0;
    /**
     * May be null. Remove success checks it before calling it.
     */
    Refresh refresh;

    public WListItemAdapter(Context context, List<CProductItem> itemList,Refresh refresh) {

        this.mContext = context;
        this.itemList = itemList;
        this.refresh = refresh;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView productName,productPrice,productPriceOff,productPriceOffPercentage;
        ImageView productIcon;
        RelativeLayout linProductDetail;
        Button addProduct;
        TextView removeProduct;

        public MyViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.product_name);
            productPrice = view.findViewById(R.id.product_price);
            productPriceOff=view.findViewById(R.id.product_price_off);
            productPriceOffPercentage=view.findViewById(R.id.product_price_off_percentage);
            productIcon = view.findViewById(R.id.product_icon);
            linProductDetail = view.findViewById(R.id.lin_product_detail);
            addProduct = view.findViewById(R.id.add_product);
            removeProduct = view.findViewById(R.id.remove_product);
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wish_list_menu, parent, false);
        // set the view to the ViewHolder
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Throws ClassCastException unless the adapter was built with an Activity. The activity is
        // needed for the transition animations and for startActivityForResult.
        final Activity activity = (Activity) mContext;
        final CProductItem row = itemList.get(position);
        holder.productName.setText(row.getPrdName());
        // The type test is case-sensitive. A row whose type is neither "Variable" nor "Simple"
        // keeps the visibility and texts left by the row that last used this recycled holder.
        if (row.getPrdType().equals("Variable")){
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.GONE);
            holder.productPriceOffPercentage.setVisibility(View.GONE);
            holder.productPrice.setText(mContext.getString(R.string.c_v_more));
        }

        if (row.getPrdType().equals("Simple")){
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.VISIBLE);
            holder.productPriceOffPercentage.setVisibility(View.VISIBLE);
            // ORs the strike-through flag into the existing flags, so other paint flags survive
            // and repeated binds change nothing.
            holder.productPriceOff.setPaintFlags(holder.productPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // A non-empty but non-numeric price throws NumberFormatException out of the bind.
            if (!row.getPrdPrice().trim().isEmpty()){
                holder.productPrice.setText("₹"+round(Double.parseDouble(row.getPrdPrice()),2));
            }
            if (!row.getPrdDiscountPrice().trim().isEmpty() && !row.getPrdPrice().trim().isEmpty()){
                holder.productPriceOff.setText("₹"+round(Double.parseDouble(row.getPrdDiscountPrice()),2));
                // Discount price minus price. For example, "120" and "100" show a struck ₹120.0
                // and "₹20.0" plus the off text. An empty price leaves both texts as they were.
                offPrdPrice=(Double.valueOf(row.getPrdDiscountPrice())-Double.valueOf(row.getPrdPrice()));
                holder.productPriceOffPercentage.setText(("₹")+round(offPrdPrice,2)+" "+mContext.getString(R.string.off));
            }
        }

        // Read on every bind. Any value other than "glide" in any case, including the empty
        // default, selects Picasso.
        String imgLibrary=mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE).getString("imglibrary", "");
        // The image address is derived only from the product id plus ".jpg".
        String img="https://store.example/private_admin/upload/product/"+row.getPrdId()+".jpg";
        if (imgLibrary.equalsIgnoreCase("glide")){
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.thumbail);
            requestOptions.priority(Priority.HIGH);
            // Disk caching is automatic and the memory cache stays on. thumbnail(0.1f) first shows
            // a tenth-size version while the full image loads.
            RequestBuilder<Drawable> thumbnail = Glide.with(mContext).load(img)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false);
            thumbnail
                    .apply(requestOptions)
                    .thumbnail(0.1f)
                    .into(holder.productIcon);
        }else {
            Picasso.with(mContext)
                    .load(img)
                    .placeholder(R.drawable.thumbail)
                    .into(holder.productIcon);
        }

        // The session is read at click time, so a login or pincode saved after binding takes
        // effect without rebinding.
        holder.addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final SharedPreferences appS_Get_prefrence= mContext.getSharedPreferences("App_Session", mContext.MODE_PRIVATE);
                String st_userid= appS_Get_prefrence.getString("user_Id","");
                String st_UserPincode= appS_Get_prefrence.getString("user_Pincode","");
                if (st_userid.isEmpty()){
                    Intent intent=new Intent(mContext, appLogin.class);
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
                }else {
                    // A pincode counts as missing when it is empty or is stored as the text "null"
                    // in any letter case. The equalsIgnoreCase test already covers the plain
                    // equals test.
                    if (st_UserPincode.equalsIgnoreCase("null") || st_UserPincode.equals("null") || st_UserPincode.equals("")) {
                        Intent intent=new Intent(mContext, Pincode.class);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
                    }
                    else {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        // putExtra compiles only if CProductItem is Serializable or Parcelable.
                        intent.putExtra("ProductDetails", row);
                        // Uses the adapter position as the request code, so the hosting activity's
                        // onActivityResult can tell which row was opened.
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });
        // Runs the same login, pincode and product checks as the add button.
        holder.linProductDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SharedPreferences appS_Get_prefrence= mContext.getSharedPreferences("App_Session", mContext.MODE_PRIVATE);
                String st_userid= appS_Get_prefrence.getString("user_Id","");
                String st_UserPincode= appS_Get_prefrence.getString("user_Pincode","");
                if (st_userid.isEmpty()){
                    Intent intent=new Intent(mContext, appLogin.class);
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
                }else {
                    if (st_UserPincode.equalsIgnoreCase("null") || st_UserPincode.equals("null") || st_UserPincode.equals("")) {
                        Intent intent=new Intent(mContext, Pincode.class);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.bottom_up,R.anim.bottom_up);
                    }
                    else {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        intent.putExtra("ProductDetails", row);
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                }
            }
        });
        // Resolved through AppCompatResources so the icon also loads on older platform versions,
        // and it is set again on every bind.
        Drawable deleteIcon = AppCompatResources.getDrawable(mContext, R.drawable.ic_delete);
        holder.removeProduct.setCompoundDrawablesWithIntrinsicBounds(deleteIcon, null,null,null);
        holder.removeProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The product id and user id are captured when the tap happens, and getParams
                // sends them as the form fields c_id and p_id.
                final String product_id = row.getPrdId();
                SharedPreferences appS_Get_prefrence = mContext.getSharedPreferences("App_Session", mContext.MODE_PRIVATE);
                String st_userid = appS_Get_prefrence.getString("user_Id", "");

                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        "https://store.example/api/remove_item_wishlist.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        jsonParserVolley=new JSONParserVolley(response);
                        json=jsonParserVolley.JSONParseVolley();
                        try {
                            // Success is the string "false" under "error". A missing key throws
                            // JSONException, which is printed and ignored.
                            if (json.getString("error").equals("false")){

                                // The list has not been changed yet, so a size of 1 means the
                                // removed product was the last one. The user is sent to the main
                                // activity instead of seeing an empty wishlist refresh.
                                if (itemList.size()==1) {
                                    Intent intent = new Intent(mContext, MainActivity.class);
                                    mContext.startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                                }else if (refresh!=null){
                                    refresh.onWishListRefresh();
                                }

                            }else{
                                json.getString("msg");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String,String> params = new HashMap<>();
                        params.put("c_id",st_userid);
                        params.put("p_id",product_id);
                        return params;
                    }
                };

                RequestQueue requestQueue= AppQueue.get(mContext);
                requestQueue.add(stringRequest);

            }
        });

    }
    /**
     * Scales by 10^places, rounds half up with Math.round, then scales back. For example,
     * round(19.996, 2) gives 1999.6, then 2000, then 20.0. Negative places throw, and scaled
     * values beyond the long range are clamped by Math.round.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
