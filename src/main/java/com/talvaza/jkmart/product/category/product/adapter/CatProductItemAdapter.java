/*
 * Shows a list of product rows, each with an image, prices, wishlist buttons, a share button and a
 * cart quantity stepper, and offers a name, price and category filter over them. Each row is drawn
 * from cProductItemList, and the filter rebuilds that list from mArrayList. Cart quantities live
 * in the ManageCart shared preferences through CartSharedPreference, and getIndexPosition reads
 * them back. Wishlist changes and the first add to the cart go through Volley POST requests, and
 * their results are applied in the callbacks. onBindViewHolder must run before any click handler,
 * because it sets the activity, user id and dialog those handlers use.
 */
package com.talvaza.jkmart.product.category.product.adapter;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.Pincode;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.other.Refresh;
import com.talvaza.jkmart.product.activity.DisplayProduct;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.window.appLogin;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps its state in mutable fields that every bind and click handler shares, so a
 * value set in one row can be read while serving another row.
 */
public class CatProductItemAdapter extends RecyclerView.Adapter<CatProductItemAdapter.MyViewHolder>implements Filterable{
    /**
     * Progress dialog for the share flow, made anew on each share click and shown only once the
     * image bitmap has loaded.
     */
    ProgressDialog progressDialog;
    private Context mContext;
    private List<CProductItem> cProductItemList;
    /**
     * Full, unfiltered product list; getFilter searches it and puts the result in
     * cProductItemList.
     */
    private List<CProductItem> mArrayList;
    Activity activity;
    String stUserId;
    /**
     * Wishlist-add progress dialog, rebuilt on every bind, so productAddToWishList uses the one
     * made by the most recent bind.
     */
    ProgressDialog dialog;
    /**
     * Difference between the discount-price field and the price field, computed during bind for
     * Simple products. It keeps the value from the last row that had both prices set.
     */
    Double offPrdPrice = 0.0;
    /**
     * Static snapshot of the saved cart, reloaded after every cart change and in getIndexPosition;
     * all adapter instances share it.
     */
    public static List<CartItem> mProductCartItemList;
    String st_DisplayQantity;
    /**
     * Cart index of the current product, or -1. Handlers recompute it with getIndexPosition right
     * before they use it, because another row's bind may have overwritten it.
     */
    int productPosition;
    /**
     * Side output of getIndexPosition: the quantity of the last matched cart item, which bind
     * reads right after that call.
     */
    String prevQty="";
    /**
     * Assigned in each MyViewHolder constructor, so the newest holder's instance replaces the one
     * before it.
     */
    CartSharedPreference cartSharedPreference;
    /**
     * Selects the row layout: "display" uses the alternate layout, and any other value uses the
     * default.
     */
    String act;
    /**
     * May be null; every callback checks for null before it tells the host about cart or wishlist
     * changes.
     */
    Refresh refresh;
    View itemView;
    // Picasso holds its Target weakly; this keeps the share target until its bitmap arrives.
    Target shareTarget;
    /**
     * Looks up the row views once per inflated row so that each bind can reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productName,productPrice,productPriceOff,productPriceOffPercentage;
        public ImageView productIcon;
        public LinearLayout linProductDetail;
        ImageView linAddWishlist, lin_remove_wishlist,share_image;
        TextView tsoneIncreaseQuantity, tsoneDecreaseQuantit, tsoneDisplayQuantity;


        public MyViewHolder(final View view) {
            super(view);
            productName = view.findViewById(R.id.product_name);
            productPrice = view.findViewById(R.id.product_price);
            productPriceOff = view.findViewById(R.id.product_price_off);
            productPriceOffPercentage = view.findViewById(R.id.product_price_off_percentage);
            productIcon = view.findViewById(R.id.product_icon);
            linProductDetail = view.findViewById(R.id.lin_product_detail);
            linAddWishlist = view.findViewById(R.id.lin_add_wishlist);
            lin_remove_wishlist =  view.findViewById(R.id.lin_remove_wishlist);
            share_image = view.findViewById(R.id.share_image);
            tsoneIncreaseQuantity = view.findViewById(R.id.tsone_increase_quantity);
            tsoneDecreaseQuantit = view.findViewById(R.id.tsone_decrease_quantity);
            tsoneDisplayQuantity = view.findViewById(R.id.tsone_display_quantity);
            // Sets the outer adapter's cartSharedPreference field rather than a holder field.
            cartSharedPreference = new CartSharedPreference();


        }
    }

    @Override
    public int getItemCount() {
        return cProductItemList.size();
    }

    /**
     * The filtered and unfiltered lists come in separately. At first the caller may pass the same
     * list as both.
     */
    public CatProductItemAdapter(Context mContext, List<CProductItem> cProductItemList,List<CProductItem> mArrayList,String act,Refresh refresh) {
        this.mContext = mContext;
        this.cProductItemList = cProductItemList;
        this.mArrayList = mArrayList;
        this.act = act;
        this.refresh =  refresh;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain every id that MyViewHolder looks up.
        if(act.equals("display")){
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_product_menu_one, parent, false);
        }else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.category_product_menu, parent, false);
        }
        return new CatProductItemAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A fresh wishlist dialog is made on every bind, replacing the dialog of the previous row.
        dialog = new ProgressDialog(mContext);
        // The cast needs the adapter's context to be an Activity, since the handlers use it for
        // startActivityForResult and transitions.
        activity = (Activity) mContext;
        // Caches the logged-in user id for productAddToWishList. An empty string means no user is
        // logged in.
        SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = prefs.getString("user_Id", "");
        SharedPreferences prefsOrg = mContext.getSharedPreferences("orgDetails", MODE_PRIVATE);
        // Image loader setting from the orgDetails preferences. Only "glide", compared without
        // case, picks Glide, and any other value, including empty, uses Picasso.
        String imgLibrary = prefsOrg.getString("imglibrary", "");
        final CProductItem result = cProductItemList.get(position);
        holder.productName.setText(result.getPrdName());
        // The image URL is built only from the product id with a ".jpg" suffix, so the share
        // handler rebuilds the same URL.
        String productUrl = "https://shop.example/private_admin/upload/product/"+result.getPrdId()+".jpg";
        // Glide path: thumbnail placeholder, high priority, automatic disk caching, and a 10% size
        // thumbnail loaded first.
        if (imgLibrary.equalsIgnoreCase("glide")) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.thumbail);
            options.priority(Priority.HIGH);
            Glide.with(mContext).load(productUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .apply(options)
                    .thumbnail(0.1f)
                    .into(holder.productIcon);
        } else {
            Picasso.with(mContext).load(productUrl)
                    .placeholder(R.drawable.thumbail)
                    .into(holder.productIcon);
        }
        // Variable products show no price here, only a "view more" label. Their cart buttons open
        // the detail screen instead.
        if (result.getPrdType().equals("Variable")){
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.GONE);
            holder.productPriceOffPercentage.setVisibility(View.GONE);
            holder.productPrice.setText(mContext.getResources().getString(R.string.view_more));
        }

        // Simple products show the price, a struck-through second value and a difference label. A
        // type that is neither Variable nor Simple leaves these views as the reused row last set
        // them.
        if (result.getPrdType().equals("Simple")){
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.VISIBLE);
            holder.productPriceOffPercentage.setVisibility(View.VISIBLE);
            // Adds the strike-through flag with OR, so setting it again on a reused view changes
            // nothing.
            holder.productPriceOff.setPaintFlags(holder.productPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            if (!result.getPrdPrice().trim().isEmpty()){
                holder.productPrice.setText("₹" + round(Double.parseDouble(result.getPrdPrice()),2));
            }
            // Both prices must be non-blank before parsing. Example: price "80", discount price
            // "100" shows ₹100.0 struck through and "₹20.0" plus the off suffix.
            if(!result.getPrdDiscountPrice().trim().isEmpty() && !result.getPrdPrice().trim().isEmpty()){
                holder.productPriceOff.setText("₹" + round(Double.parseDouble(result.getPrdDiscountPrice()),2));
                // The value can be negative when the price is higher than the discount price.
                offPrdPrice = Double.valueOf(result.getPrdDiscountPrice()) - Double.valueOf(result.getPrdPrice());
                holder.productPriceOffPercentage.setText("₹" + round(offPrdPrice,2) + mContext.getResources().getString(R.string.off));
            }
        }
        // Image click goes through a gate: no user id opens login, no usable pincode opens the
        // pincode screen, and otherwise the detail screen opens.
        holder.productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
                String userId = prefs.getString("user_Id", "");
                String userPincode = prefs.getString("user_Pincode", "");
                if (userId.isEmpty()) {
                    mContext.startActivity(new Intent(mContext, appLogin.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                } else {
                    // A pincode counts as unset when it is empty or the literal text "null" in any
                    // case.
                    if (!(userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals(""))) {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        intent.putExtra("ProductDetails", result);
                        intent.putExtra("ActivityName", "CatProduct");
                        // The request code is the row's adapter position, so the activity's result
                        // handler can tell which row launched the detail screen.
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }else {
                        mContext.startActivity(new Intent(mContext, Pincode.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }
            }
        });
        // Same login, pincode and detail gate as the image click, so tapping the detail area
        // behaves the same way.
        holder.linProductDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
                String userId = prefs.getString("user_Id", "");
                String userPincode = prefs.getString("user_Pincode", "");
                if (userId.isEmpty()) {
                    mContext.startActivity(new Intent(mContext, appLogin.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                } else {
                    if (!(userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals(""))) {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        intent.putExtra("ProductDetails", result);
                        intent.putExtra("ActivityName", "CatProduct");
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }else {
                        mContext.startActivity(new Intent(mContext, Pincode.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                }
            }
        });

        Log.e("CatProductItemAdapter",result.getPrdWishlist()+",,");
        // Only the exact string "1" counts as wishlisted. Null, "null", "0" or anything else shows
        // the add button.
        if (result.getPrdWishlist() != null && !result.getPrdWishlist().equals("null") && result.getPrdWishlist().equals("1")){
            holder.linAddWishlist.setVisibility(View.GONE);
            holder.lin_remove_wishlist.setVisibility(View.VISIBLE);
        }
        else {
            holder.linAddWishlist.setVisibility(View.VISIBLE);
            holder.lin_remove_wishlist.setVisibility(View.GONE);
        }
        // The position is captured at bind time, and the callback uses it to index
        // cProductItemList, which is the filtered list at that time.
        holder.linAddWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                productAddToWishList(result.getPrdId(), position);
            }
        });
        holder.lin_remove_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prdRemoveWishlist(result.getPrdId(), position);
            }
        });

        // Shares the same image URL the row shows, with the price rounded to 2 places, or an empty
        // price when the price text is blank.
        holder.share_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String productUrl = "https://shop.example/private_admin/upload/product/"+result.getPrdId()+".jpg";
                // A blank price becomes "" so shareImage leaves the price out of the share text.
                shareImage(productUrl,result.getPrdPrice().trim().isEmpty() ? "" : String.valueOf(round(Double.parseDouble(result.getPrdPrice()),2)),result.getPrdName(),result.getPrdId(),result.getPrdCategoryId());
            }
        });

        // Must run before prevQty is read below, because the call fills prevQty when the product
        // is in the cart.
        productPosition = getIndexPosition(result.getPrdId());
        // Not in the cart: the decrease button is hidden and the display shows the cart label.
        // This label is what the increase handler checks for a first add.
        if (productPosition == -1) {
            holder.tsoneDecreaseQuantit.setVisibility(View.GONE);
            holder.tsoneDisplayQuantity.setText(mContext.getResources().getString(R.string.cart));
        }else{
            holder.tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
            holder.tsoneDisplayQuantity.setText(prevQty);
        }

        // The increase handler either opens the detail gate for Variable products or moves a
        // Simple product's cart quantity up within stock.
        holder.tsoneIncreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Variable products cannot be added from the list and go through the same login,
                // pincode and detail gate.
                if (result.getPrdType().equalsIgnoreCase("Variable")){
                    SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
                    String userId = prefs.getString("user_Id", "");
                    String userPincode = prefs.getString("user_Pincode", "");
                    if (userId.isEmpty()) {
                        mContext.startActivity(new Intent(mContext, appLogin.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else {
                        if (!(userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals(""))) {
                            Intent intent = new Intent(mContext, DisplayProduct.class);
                            intent.putExtra("ProductDetails", result);
                            intent.putExtra("ActivityName", "CatProduct");
                            activity.startActivityForResult(intent, position);
                            activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        }else {
                            mContext.startActivity(new Intent(mContext, Pincode.class));
                            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        }
                    }
                }else {
                    // The stock and current quantity are read as text, and text that is not a
                    // number turns into 0.
                    String prdStockAvailable = result.getPrdStock().trim();
                    String prdStockCart = String.valueOf(holder.tsoneDisplayQuantity.getText()).trim();
                    productPosition = getIndexPosition(result.getPrdId());
                    long tempLongStockAvailable = 0;
                    // A stock that is not a number, such as a blank, stays 0, so the code treats
                    // it as out of stock.
                    try {
                        tempLongStockAvailable = Long.parseLong(prdStockAvailable);
                    } catch (NumberFormatException ne) {

                    }

                    long tempLongStockCart = 0;
                    try {
                        tempLongStockCart = Long.parseLong(prdStockCart);
                    } catch (NumberFormatException ne) {

                    }

                    // Only shows a toast and does not return. With a stock of 0 the checks below
                    // still run, but nothing passes them, because 0 < 0 is false.
                    if (tempLongStockAvailable <= 0) {
                        NGToast.makeText(mContext, "No Stock Available, Please wait for the next stock.", NGToast.LENGTH_LONG, 3).show();
                    }

                    st_DisplayQantity = String.valueOf(holder.tsoneDisplayQuantity.getText()).trim();
                    // The cart label means the product is not in the cart yet. Its text parses to
                    // 0, so with stock 5 the check 0 < 5 passes and prdCheckOrder decides whether
                    // to add.
                    if (st_DisplayQantity.equals(mContext.getResources().getString(R.string.cart))) {
                        if (tempLongStockCart < tempLongStockAvailable) {
                            prdCheckOrder(result.getPrdId(), position, holder.tsoneDecreaseQuantit, holder.tsoneDisplayQuantity);
                        }
                    } else {
                        // Quantity stays below stock: a display of 4 with stock 5 goes to 5, and a
                        // display of 5 with stock 5 does nothing.
                        if (tempLongStockCart < tempLongStockAvailable) {
                            holder.tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
                            // Safe to parse here because this branch only runs when the display is
                            // not the cart label, which means a numeric quantity was set.
                            int quantity = Integer.valueOf(st_DisplayQantity);
                            quantity++;
                            holder.tsoneDisplayQuantity.setText("" + quantity);
                            // Rewrites the item at the index found just above with the new
                            // quantity. Other fields are copied from the product, and two fields
                            // are left empty.
                            cartSharedPreference.updateProductInCart(mContext, new CartItem(result.getPrdId(),
                                    "", result.getPrdType(), result.getPrdName(), result.getPrdImage_1(), result.getPrdBrandName(),
                                    result.getPrdStock(), result.getPrdWeight(), String.valueOf(quantity), result.getPrdPrice(),
                                    result.getPrdDiscountPrice(), ""), productPosition);
                            // Reloads the static snapshot so it matches what was just saved.
                            mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                        }

                    }
                }
            }
        });

        // The decrease handler removes the item when the quantity is 1. Otherwise it lowers the
        // quantity by one and saves it at the same cart index.
        holder.tsoneDecreaseQuantit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (result.getPrdType().equalsIgnoreCase("Variable")){
                    SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
                    String userId = prefs.getString("user_Id", "");
                    String userPincode = prefs.getString("user_Pincode", "");
                    if (userId.isEmpty()) {
                        mContext.startActivity(new Intent(mContext, appLogin.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else {
                        if (!(userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals(""))) {
                            Intent intent = new Intent(mContext, DisplayProduct.class);
                            intent.putExtra("ProductDetails", result);
                            intent.putExtra("ActivityName", "CatProduct");
                            activity.startActivityForResult(intent, position);
                            activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                        }else {
                            mContext.startActivity(new Intent(mContext, Pincode.class));
                            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                        }
                    }
                }else {
                    st_DisplayQantity = String.valueOf(holder.tsoneDisplayQuantity.getText()).trim();
                    productPosition = getIndexPosition(result.getPrdId());
                    // A quantity of 1 going down removes the item entirely rather than saving 0.
                    if (st_DisplayQantity.equals("1")) {
                        holder.tsoneDisplayQuantity.setText(mContext.getResources().getString(R.string.cart));
                        holder.tsoneDecreaseQuantit.setVisibility(View.GONE);
                        // Removal goes by the index getIndexPosition just returned, so the saved
                        // cart must still be in that order.
                        cartSharedPreference.removeProductFromCart(mContext, productPosition);
                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                        if (refresh != null) {
                            refresh.onCartRefresh();
                        }
                    } else {
                        // Example: a display of "3" is saved as quantity 2 at the same cart index.
                        int quantity = Integer.valueOf(st_DisplayQantity);
                        quantity--;
                        holder.tsoneDisplayQuantity.setText("" + quantity);
                        cartSharedPreference.updateProductInCart(mContext, new CartItem(result.getPrdId(),
                                "", result.getPrdType(), result.getPrdName(), result.getPrdImage_1(), result.getPrdBrandName(),
                                result.getPrdStock(), result.getPrdWeight(), String.valueOf(quantity), result.getPrdPrice(),
                                result.getPrdDiscountPrice(), ""), productPosition);
                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                    }
                }
            }
        });
    }

    /**
     * Makes the first add of a Simple product. It posts the user and product ids, and the server's
     * reply decides whether the item goes into the saved cart with quantity 1.
     */
    private void prdCheckOrder(final String stPrdId, final int position, final TextView tsone_decrease_quantity, final TextView tsone_display_quantity) {
        // Reads the product at the bind-time position from the current list, so it relies on the
        // list not being filtered in between.
        final CProductItem result = cProductItemList.get(position);
        SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
        final String uId = prefs.getString("user_Id", "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/check_user_porder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject jsonObject = jsonParserVolley.JSONParseVolley();
                        try {
                            // An "error" of "false" means the add is refused and the server's
                            // message is shown. Any other value adds the product.
                            if (jsonObject.getString("error").equals("false")) {
                                String msg = jsonObject.getString("msg");
                                NGToast.makeText(mContext, msg, NGToast.LENGTH_LONG, 3).show();
                            } else {
                                // Runs in the response callback, so the views passed in are
                                // changed only after the server replies.
                                tsone_decrease_quantity.setVisibility(View.VISIBLE);
                                tsone_display_quantity.setText("1");
                                cartSharedPreference.addProductInCart(mContext, new CartItem(result.getPrdId(),
                                        "", result.getPrdType(), result.getPrdName(), result.getPrdImage_1(), result.getPrdBrandName(),
                                        result.getPrdStock(),result.getPrdWeight(), "1", result.getPrdPrice(), result.getPrdDiscountPrice(), ""));
                                // After the add, the snapshot is reloaded and the host is told so
                                // it can update its cart display.
                                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                                if (refresh != null) {
                                    refresh.onCartRefresh();
                                }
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
            // Volley sends these values as form parameters of the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                map.put("u_id", uId);
                map.put("p_id", stPrdId);
                return map;
            }
        };
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Returns the index of the first cart item with this product id, or -1 when the prefs file is
     * missing, the stored cart JSON is empty or no item matches. On a match it sets prevQty and
     * refreshes the static snapshot.
     */
    public int getIndexPosition(String productId) {
        // The cart preferences file is looked for by path in the app's shared_prefs directory
        // before any load is tried.
        String path = mContext.getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml";
        File file = new File(path);
        if (file.exists()) {
            SharedPreferences prefs = mContext.getSharedPreferences("ManageCart", MODE_PRIVATE);
            String json = prefs.getString("Add_to_Cart", "");
            // An empty Add_to_Cart value means the cart is empty, so loading is skipped and -1 is
            // returned.
            if (!json.isEmpty()) {
                mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                for (int i = 0; i < mProductCartItemList.size(); i++) {
                    CartItem result = mProductCartItemList.get(i);
                    // Only the first match counts, so a repeated id in the cart always gives the
                    // lower index.
                    if (productId.equals(result.getCartPrdId())) {
                        prevQty = result.getCartPrdQuan();
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Posts the customer and product ids to the wishlist removal endpoint and marks the row as not
     * wishlisted on success.
     */
    private void prdRemoveWishlist(final String product_id, final int pos) {
        SharedPreferences prefs = mContext.getSharedPreferences("App_Session", MODE_PRIVATE);
        final String stUserId = prefs.getString("user_Id", "");
        StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/remove_item_wishlist.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject jsonObject = jsonParserVolley.JSONParseVolley();
                        try {
                            // On success only the in-memory item changes to "0". Showing that
                            // change depends on the host's refresh callback or the next bind.
                            if (jsonObject.getString("error").equals("false")) {
                                 cProductItemList.get(pos).setPrdWishlist("0");
                                if (refresh !=null){
                                    refresh.onWishListRefresh();
                                }
                            } else {
                                jsonObject.getString("msg");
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
            // Uses the key c_id for the user, while the add request uses customer_id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("c_id", stUserId);
                map.put("p_id", product_id);
                return map;
            }
        };
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Loads the product image as a bitmap with Picasso, writes it to a file, and opens the share
     * chooser with the image and a name and price caption.
     */
    private void shareImage(String stPrdImage ,final String stPrdPrice,final String stPrdName,String stPrdId,String prdCategoryId) {// Share Image
        progressDialog = new ProgressDialog(mContext);
        Log.e("CatProductItemAdapter","i m here");
        Log.e("CatProductItemAdapter",stPrdImage);
        Picasso.with(mContext)
                .load(stPrdImage)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        // The dialog appears only after a successful load. On a failed load
                        // nothing happens and no dialog is shown.
                        progressDialog.show(); // Display Progress Dialog
                        progressDialog.setMessage("Please Wait...");
                        String strShareText;
                        // Example: price "0.0" parses to 0, so only the trimmed name is shared.
                        // Price "80.0" gives "Name, ₹80.0".
                        if(stPrdPrice==null||stPrdPrice.equals("")||Double.parseDouble(stPrdPrice)==0){
                            strShareText = stPrdName.trim();
                        }else{
                            strShareText = stPrdName.trim()+", ₹" + stPrdPrice;
                        }
                        Log.e("CatProductItemAdapter", strShareText);
                        final String shareText = strShareText;
                        // Waits 1000 ms on the thread that made the Handler before it dismisses
                        // the dialog and opens the chooser.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/*");
                                // The stream may be null if writing the file failed, and the
                                // chooser still opens with the text.
                                intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                                mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share_image)));
                            }
                        }, 1000);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Saves the bitmap as a PNG in the app's external Pictures directory and returns a URI that
     * other apps can read, or null on an I/O error.
     */
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // A time-stamped name gives each share its own file.
            File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Before Android N a plain file URI is used. From N on, exposing file URIs to other
            // apps is blocked, so a FileProvider content URI is used instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                bmpUri = Uri.fromFile(file);
            } else {
                // The authority must match a FileProvider declared in the app manifest under the
                // app's package plus ".fileProvider".
                bmpUri = androidx.core.content.FileProvider.getUriForFile(mContext, "com.talvaza.jkmart" + ".fileProvider", file);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Adds the product to the wishlist when a user id was cached at bind time. Otherwise it opens
     * login and tags the launch with the CatProduct activity name.
     */
    private void productAddToWishList(final String product_id, final int positionAdapter) {
        // Relies on stUserId from the most recent bind, not on a fresh read of the preferences.
        if (!stUserId.isEmpty()) {
            dialog.show();
            StringRequest request = new StringRequest(Request.Method.POST, "https://shop.example/api/add_shortlist.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                            JSONObject jsonObject = jsonParserVolley.JSONParseVolley();
                            try {
                                if (jsonObject.getString("error").equals("false")) {
                                    String msg = jsonObject.getString("msg");
                                    NGToast.makeText(mContext, msg, NGToast.LENGTH_LONG, 1).show();
                                     // Marks the row as wishlisted in the current list at the
                                     // bind-time position, then tells the host to refresh.
                                     cProductItemList.get(positionAdapter).setPrdWishlist("1");
                                    if (refresh !=null){
                                        refresh.onWishListRefresh();
                                    }
                                } else {
                                    String msg = jsonObject.getString("msg");
                                    NGToast.makeText(mContext, msg, NGToast.LENGTH_LONG, 3).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The server gets customer_id and product_id as form fields.
                    Map<String, String> params = new HashMap<>();
                    params.put("customer_id", stUserId);
                    params.put("product_id", product_id);
                    return params;
                }
            };
            Volley.newRequestQueue(mContext).add(request);
        } else {
            Intent intent = new Intent(mContext, appLogin.class);
            intent.putExtra("ActivityName", "CatProduct");
            mContext.startActivity(intent);
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }
    }

    /**
     * Each call returns a new Filter. Its search runs on Filter's worker thread, and the list swap
     * happens on the UI thread.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Filled here on the filter thread; the shown list changes only in publishResults.
                List<CProductItem> results;
                // Empty query: the unfiltered list itself is published, not a copy.
                if (charString.isEmpty()) {
                    results = mArrayList;
                } else {
                    ArrayList<CProductItem> filteredList = new ArrayList<>();
                    for (CProductItem mProductItem : mArrayList) {
                        // Name matching ignores case by comparing both upper- and lower-cased
                        // forms. For example, "rice" matches "Basmati Rice". Prices are compared
                        // as raw text against the lowercased query.
                        if (mProductItem.getPrdName().toUpperCase().contains(charString.toUpperCase())||
                                mProductItem.getPrdName().toLowerCase().contains(charString.toLowerCase())||
                                mProductItem.getPrdPrice().contains(charString.toLowerCase())||
                                mProductItem.getPrdDiscountPrice().contains(charString.toLowerCase())||
                                mProductItem.getPrdCategoryName().toLowerCase().contains(charString.toLowerCase())||
                                mProductItem.getPrdCategoryName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(mProductItem);
                        }
                    }
                    results = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The results are assigned on the UI thread before the change is announced.
                cProductItemList = (ArrayList<CProductItem>) filterResults.values;
                // Redraws every row, so each bind calls getIndexPosition again and reads cart
                // quantities from storage.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Rounds half up to the given number of decimal places by scaling by a power of ten. A
     * negative count throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // Example: 2 places gives a factor of 100, so 3.14159 becomes 314.159, rounds to 314 and
        // comes back as 3.14.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round rounds .5 toward positive infinity, so 7.5 with 0 places gives 8.0 and -7.5
        // gives -7.0.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
