/*
 * Shows popular products in a RecyclerView list with their image, price, wishlist state and an
 * inline cart counter, and lets the user open, share, wishlist or add each product to the cart.
 * onBindViewHolder fills each row and attaches click handlers. The handlers either open another
 * screen or call the private helpers, which post to the shop API through Volley or change the
 * locally stored cart through CartSharedPreference. After a change, the handlers call the Refresh
 * callback and reload the shared cart list. Several fields hold per-row state (user id, dialog,
 * cart position, last quantity) that the most recent bind or click overwrites, so handlers read
 * whatever the last call left there.
 */
package com.talvaza.jkmart.product.popular;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
 * Binds CProductItem rows to the popular_product_menu layout and keeps the cart counter on each
 * row in step with the locally stored cart.
 */
public class PProductItemAdapter extends RecyclerView.Adapter<PProductItemAdapter.MyViewHolder> {

    /**
     * Price difference of the last "Simple" row bound. It is only used to build that row's "off"
     * text.
     */
    Double offPrdPrice = 0.0;

    /**
     * Cart index of a product, or -1 if it is not in the cart. Bind and each cart click recompute
     * it through getIndexPosition before using it.
     */
    int productPosition;
    /**
     * Trimmed text of the row's quantity view, read at the start of each cart click. It holds
     * either the cart label or a number.
     */
    String st_DisplayQantity;

    /**
     * Copy of the stored cart, reloaded from CartSharedPreference by getIndexPosition and after
     * every add, update or remove. Being static, it is shared by every instance of this adapter.
     */
    public static List<CartItem> mProductCartItemList;

    private Context mContext;
    private List<CProductItem> cProductItemList;
    Activity activity;
    /**
     * Assigned in each MyViewHolder constructor, so it is set once the first row view exists. All
     * cart reads and writes in this class go through it.
     */
    CartSharedPreference cartSharedPreference;
    private Refresh refresh;
    /**
     * Dialog for the share flow. shareImage replaces it on each call.
     */
    ProgressDialog progressDialog;
    /**
     * Dialog for the add-to-wishlist request. Every bind replaces it, so the request uses the one
     * made by the last bind.
     */
    ProgressDialog dialog;
    // Picasso holds its Target weakly; this keeps the share target until its bitmap arrives.
    Target shareTarget;

    /**
     * User id read from "App_Session" on every bind. productAddToWishList uses it to decide
     * between sending the request and opening login.
     */
    String stUserId;

    /**
     * Cart quantity of the product last found by getIndexPosition. Bind reads it right after a
     * successful lookup to fill the counter.
     */
    String prevQty = "";

    /**
     * Holds the views of one product row: name, prices, image, detail area, wishlist add/remove
     * icons, share icon and the plus/minus/quantity cart counter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView productName, productPrice, productPriceOff,productPriceOffPercentage;
        public ImageView productIcon;
        public LinearLayout linProductDetail;
        ImageView linAddWishlist, lin_remove_wishlist, share_prd;
        TextView tsoneIncreaseQuantity, tsoneDecreaseQuantit, tsoneDisplayQuantity;
        public MyViewHolder(View view) {
            super(view);

            productName = view.findViewById(R.id.product_name);
            productPrice = view.findViewById(R.id.product_price);
            productPriceOff = view.findViewById(R.id.product_price_off);
            productPriceOffPercentage = view.findViewById(R.id.product_price_off_percentage);
            productIcon = view.findViewById(R.id.product_icon);
            linProductDetail = view.findViewById(R.id.lin_product_detail);
            linAddWishlist = view.findViewById(R.id.lin_add_wishlist);
            lin_remove_wishlist = view.findViewById(R.id.lin_remove_wishlist);
            share_prd = view.findViewById(R.id.share_prd);
            tsoneIncreaseQuantity = view.findViewById(R.id.tsone_increase_quantity);
            tsoneDecreaseQuantit = view.findViewById(R.id.tsone_decrease_quantity);
            tsoneDisplayQuantity = view.findViewById(R.id.tsone_display_quantity);

            cartSharedPreference = new CartSharedPreference();
        }
    }

    /**
     * mContext must be an Activity because onBindViewHolder casts it. refresh may be null, and
     * every callback on it is null-checked.
     */
    public PProductItemAdapter(Context mContext, List<CProductItem> cProductItemList,Refresh refresh) {
        this.mContext = mContext;
        this.cProductItemList = cProductItemList;
        this.refresh = refresh;
    }

    @Override
    public int getItemCount() {
        // One row per product; the list is used as given, not copied.
        return cProductItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false keeps the parent's layout params
        // without adding the view twice.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.popular_product_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // These fields are reset for every row bound. Later clicks on any row use the values from
        // the most recent bind.
        dialog = new ProgressDialog(mContext);
        // Fails with a ClassCastException if the adapter was built with a non-Activity context.
        activity = (Activity) mContext;
        SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        stUserId = prfs.getString("user_Id", "");

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        // Selects the image loader: "glide" in any casing uses Glide, and any other value,
        // including a missing one, uses Picasso.
        String imgLibrary = sharedPreferences.getString("imglibrary","");
        final CProductItem row = cProductItemList.get(position);

        holder.productName.setText(row.getPrdName());
        // The image URL is built from the product id alone, as <id>.jpg under the product upload
        // folder.
        String img_url = "https://shop.example/private_admin/upload/product/" + row.getPrdId() + ".jpg";

        // Glide shows the placeholder while loading, caches on disk with its automatic strategy,
        // and first shows a thumbnail at one tenth of full size.
        if(imgLibrary.equalsIgnoreCase("glide")) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.thumbail);
            requestOptions.priority(Priority.HIGH);
            Glide.with(mContext).load(img_url)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .apply(requestOptions)
                    .thumbnail(0.1f)
                    .into(holder.productIcon);
        }else{
            // Picasso path, with the same placeholder and no caching options set.
            Picasso.with(mContext).load(img_url).placeholder(R.drawable.thumbail).into(holder.productIcon);
        }

        // Variable products have no single price, so the price view shows the "view more" text and
        // the two discount views are hidden.
        if (row.getPrdType().equals("Variable")) {
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.GONE);
            holder.productPriceOffPercentage.setVisibility(View.GONE);

            holder.productPrice.setText(mContext.getResources().getString(R.string.view_more));
        }

        // Product types other than "Variable" and "Simple" leave all three price views as the
        // recycled row had them.
        if (row.getPrdType().equals("Simple")) {
            holder.productPrice.setVisibility(View.VISIBLE);
            holder.productPriceOff.setVisibility(View.VISIBLE);
            holder.productPriceOffPercentage.setVisibility(View.VISIBLE);

            // The discount price is shown struck through, as the higher figure that the current
            // price is compared with.
            holder.productPriceOff.setPaintFlags(holder.productPriceOff.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // An empty price leaves these texts as they were. A non-numeric, non-empty price throws in
            // parseDouble.
            if (!row.getPrdPrice().trim().isEmpty()) {
                holder.productPrice.setText("\u20B9" + round(Double.parseDouble(row.getPrdPrice()), 2));
            }
            if (!row.getPrdDiscountPrice().trim().isEmpty() && !row.getPrdPrice().trim().isEmpty()) {
                holder.productPriceOff.setText("\u20B9" + round(Double.parseDouble(row.getPrdDiscountPrice()), 2));

                // The saving is discount price minus price. For price "80" and discount price
                // "100", the texts become "₹80.0", a struck "₹100.0", and "₹20.0" followed by the
                // "off" string.
                offPrdPrice = Double.valueOf(row.getPrdDiscountPrice()) - Double.valueOf(row.getPrdPrice());

                holder.productPriceOffPercentage.setText("\u20B9" + round(offPrdPrice, 2)+mContext.getResources().getString(R.string.off));
            }
        }

        // Image and detail area share the same gate: no user id opens login, and a missing pincode
        // opens Pincode. Only a user with both reaches DisplayProduct.
        holder.productIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                String userId = prfs.getString("user_Id", "");
                String userPincode = prfs.getString("user_Pincode", "");
                if (userId.isEmpty()) {
                    mContext.startActivity(new Intent(mContext, appLogin.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                } else if (userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals("")){
                    mContext.startActivity(new Intent(mContext, Pincode.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }else {
                    Intent intent = new Intent(mContext, DisplayProduct.class);
                    intent.putExtra("ProductDetails", row);
                    // The adapter position is passed as the request code, so the activity's result
                    // handler can tell which row the detail screen was opened from.
                    activity.startActivityForResult(intent, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                }
            }
        });

        holder.linProductDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                String userId = prfs.getString("user_Id", "");
                String userPincode = prfs.getString("user_Pincode", "");
                if (userId.isEmpty()) {
                    mContext.startActivity(new Intent(mContext, appLogin.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                } else if (userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals("")){
                    mContext.startActivity(new Intent(mContext, Pincode.class));
                    activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }else {
                    Intent intent = new Intent(mContext, DisplayProduct.class);
                    intent.putExtra("ProductDetails", row);
                    activity.startActivityForResult(intent, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                }
            }
        });

        // The remove icon is shown only when the wishlist flag is exactly "1". Null, "null", "0"
        // or any other value shows the add icon.
        if (row.getPrdWishlist() == null || row.getPrdWishlist().equals("null")) {
            holder.linAddWishlist.setVisibility(View.VISIBLE);
            holder.lin_remove_wishlist.setVisibility(View.GONE);
        } else {
            if (row.getPrdWishlist().equals("1")) {
                holder.linAddWishlist.setVisibility(View.GONE);
                holder.lin_remove_wishlist.setVisibility(View.VISIBLE);
            } else {
                holder.linAddWishlist.setVisibility(View.VISIBLE);
                holder.lin_remove_wishlist.setVisibility(View.GONE);
            }
        }

        holder.linAddWishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured position is passed on so the request's success handler can set the
                // flag on the same list entry.
                productAddToWishList(row.getPrdId(), position);
            }
        });

        holder.lin_remove_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prdRemoveWishlist(row.getPrdId(), position);
            }
        });

        holder.share_prd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imageUrl = "https://shop.example/private_admin/upload/product/" + row.getPrdId() + ".jpg";
                // An empty price is shared as "". Otherwise the price is rounded to two places, so
                // "80" becomes "80.0". The share text leaves the price out for "" or zero.
                String prd_price = row.getPrdPrice().trim().isEmpty() ? "" : round(Double.parseDouble(row.getPrdPrice()), 2)+"";
                shareImage(imageUrl, prd_price, row.getPrdName(), row.getPrdId(), row.getPrdCategoryId());
            }
        });

        // This lookup also sets prevQty when the product is found, which the else branch below
        // relies on.
        productPosition = getIndexPosition(row.getPrdId());

        if (productPosition == -1) {
            holder.tsoneDecreaseQuantit.setVisibility(View.GONE);
            holder.tsoneDisplayQuantity.setText(mContext.getResources().getString(R.string.cart));

        } else {
            holder.tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
            // prevQty was just set by getIndexPosition for this product, so the counter shows the
            // stored cart quantity.
            holder.tsoneDisplayQuantity.setText(prevQty);
        }

        holder.tsoneIncreaseQuantity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Variable products cannot be added from the list. The plus button goes through
                // the same login/pincode gate and opens the detail screen instead.
                if (row.getPrdType().equalsIgnoreCase("Variable")) {

                    SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String userId = prfs.getString("user_Id", "");
                    String userPincode = prfs.getString("user_Pincode", "");
                    if (userId.isEmpty()) {
                        mContext.startActivity(new Intent(mContext, appLogin.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else if (userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals("")){
                        mContext.startActivity(new Intent(mContext, Pincode.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }else {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        intent.putExtra("ProductDetails", row);
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                } else {

                    String productStock = row.getPrdStock().trim();
                    String quantity = holder.tsoneDisplayQuantity.getText().toString().trim();

                    // Retrieve the product's position in the cart
                    productPosition = getIndexPosition(row.getPrdId());

                    // Safely parse productStock and quantity
                    long stockQuantity = 0;
                    long currentQuantity = 0;

                    try {
                        stockQuantity = Long.parseLong(productStock);
                    } catch (NumberFormatException e) {
                        // Not a number: stock stays 0
                    }

                    try {
                        currentQuantity = Long.parseLong(quantity);
                    } catch (NumberFormatException e) {
                        // Not a number (e.g. the cart label): quantity stays 0
                    }

                    // The toast does not stop the handler. With stock 0, the checks below compare
                    // 0 < 0, which is false, so nothing is added or changed.
                    if (stockQuantity <= 0) {
                        NGToast.makeText(mContext, "No Stock Available, Please wait for the next stock.", NGToast.LENGTH_LONG, 3).show();
                    }

                    st_DisplayQantity = holder.tsoneDisplayQuantity.getText().toString().trim();

                    // The counter shows the cart label only when the product is not in the cart.
                    // In that case the label parsed as 0 above, so any positive stock passes the
                    // check below.
                    if (st_DisplayQantity.equals(mContext.getResources().getString(R.string.cart))) {
                        // Check if the current quantity is less than stock quantity
                        if (currentQuantity < stockQuantity) {
                            // Adding is left to prdCheckOrder, which writes to the cart only after
                            // the server answers.
                            if (productPosition == -1) {
                                // Call prdCheckOrder if the product is not in the cart
                                prdCheckOrder(row.getPrdId(), position, holder.tsoneDecreaseQuantit, holder.tsoneDisplayQuantity);
                            }
                        }
                    } else {
                        // Increment quantity in cart
                        if (currentQuantity < stockQuantity) {
                            holder.tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
                            // Only reached when the counter shows a number. For counter "2" and
                            // stock "5": 2 < 5, so it becomes 3. With counter "5", the check fails
                            // and the click does nothing.
                            int quan = Integer.valueOf(st_DisplayQantity) + 1;
                            holder.tsoneDisplayQuantity.setText(quan + "");

                            productPosition = getIndexPosition(row.getPrdId());

                            // Replaces the stored item at its cart index with one built from the
                            // row and the new quantity. The index comes from the fresh lookup just
                            // above.
                            cartSharedPreference.updateProductInCart(mContext, new CartItem(row.getPrdId(), "", row.getPrdType(), row.getPrdName(),
                                    row.getPrdImage_1(), row.getPrdBrandName(),row.getPrdStock(), row.getPrdWeight(),
                                    quan + "", row.getPrdPrice(), row.getPrdDiscountPrice(),""), productPosition);

                            // Reloaded after each write so the shared copy matches storage before
                            // the Refresh callback runs.
                            mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                            if (refresh != null) {
                                refresh.onCartRefresh();
                            }
                        }
                    }
                }
            }
        });

        holder.tsoneDecreaseQuantit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (row.getPrdType().equalsIgnoreCase("Variable")) {

                    SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
                    String userId = prfs.getString("user_Id", "");
                    String userPincode = prfs.getString("user_Pincode", "");
                    if (userId.isEmpty()) {
                        mContext.startActivity(new Intent(mContext, appLogin.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    } else if (userPincode.equalsIgnoreCase("null") || userPincode.equals("null") || userPincode.equals("")){
                        mContext.startActivity(new Intent(mContext, Pincode.class));
                        activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }else {
                        Intent intent = new Intent(mContext, DisplayProduct.class);
                        intent.putExtra("ProductDetails", row);
                        activity.startActivityForResult(intent, position);
                        activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                    }
                } else {

                    st_DisplayQantity = holder.tsoneDisplayQuantity.getText().toString().trim();
                    productPosition = getIndexPosition(row.getPrdId());
                    // If the product was removed from the cart elsewhere, the counter is reset to
                    // the cart label and nothing is written.
                    if (productPosition == -1) {
                        holder.tsoneDisplayQuantity.setText(mContext.getResources().getString(R.string.cart));
                        holder.tsoneDecreaseQuantit.setVisibility(View.GONE);
                        if (refresh != null) {
                            refresh.onCartRefresh();
                        }
                    } else if (st_DisplayQantity.equals("1")) {
                        holder.tsoneDisplayQuantity.setText(mContext.getResources().getString(R.string.cart));
                        holder.tsoneDecreaseQuantit.setVisibility(View.GONE);
                        cartSharedPreference.removeProductFromCart(mContext, productPosition);
                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                        if (refresh != null) {
                            refresh.onCartRefresh();
                        }
                    } else {
                        // The counter text must be numeric here; the cart label case was handled
                        // by the two branches above.
                        int quan = Integer.valueOf(st_DisplayQantity) - 1;
                        holder.tsoneDisplayQuantity.setText(quan + "");

                        cartSharedPreference.updateProductInCart(mContext, new CartItem(row.getPrdId(), "", row.getPrdType(), row.getPrdName(),
                                row.getPrdImage_1(), row.getPrdBrandName(),row.getPrdStock(), row.getPrdWeight(),
                                quan + "", row.getPrdPrice(), row.getPrdDiscountPrice(),""), productPosition);

                        mProductCartItemList = new ArrayList<>(cartSharedPreference.loadCartProduct(mContext));
                        if (refresh != null) {
                            refresh.onCartRefresh();
                        }
                    }
                }
            }
        });
    }

    /**
     * getIndex position where product is save in cart
     * this list is used because from cart you can remove product
     */
    private int getIndexPosition(String currentProductId) {
        // Returns the product's index in the stored cart, or -1. As a side effect, it sets prevQty
        // and reloads mProductCartItemList.
        int position = -1;

        // Checks for the "ManageCart" preferences file on disk before reading it. A missing file
        // or an empty "Add_to_Cart" value means an empty cart and returns -1 early.
        File file = new File(mContext.getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (file.exists()) {

            SharedPreferences sharedPreferences = mContext.getSharedPreferences("ManageCart", Context.MODE_PRIVATE);

            String productData = sharedPreferences.getString("Add_to_Cart", "");

            if (productData.isEmpty()) {
                return position;
            }
        } else {
            return position;
        }

        String cartPrdId = "";

        // The cart list is reloaded on every lookup because items can be removed from the cart
        // screen, which would shift indexes.
        mProductCartItemList = new ArrayList<CartItem>(cartSharedPreference.loadCartProduct(mContext));

        for (int i = 0; i < mProductCartItemList.size(); i++) {

            CartItem cartItem = mProductCartItemList.get(i);

            cartPrdId = cartItem.getCartPrdId();
            if (currentProductId.equals(cartPrdId)) {
                position = i;
                // Only the first entry with a matching id counts. Its quantity becomes the value
                // bind shows on the counter.
                prevQty = cartItem.getCartPrdQuan();
                break;
            }
        }

        return position;
    }


    /**
     * Asks the server about this user and product before adding the product to the cart with
     * quantity 1. The two views passed in are updated only from the response callback.
     */
    private void prdCheckOrder(String prdId, int position, TextView tsoneDecreaseQuantit, TextView tsoneDisplayQuantity) {
        // The row is taken from the list at the moment of the click, using the position bound to
        // that row.
        final CProductItem row = cProductItemList.get(position);

        SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        String uId = prfs.getString("user_Id", "");
        final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/check_user_porder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        final JSONObject jsonObject = jsonParserVolley.JSONParseVolley();
                        String respo;

                        try {
                            // An "error" value of exactly "false" shows the server's message and
                            // leaves the cart untouched. Any other value takes the add path.
                            if (jsonObject.getString("error").equals("false")) {
                                respo = jsonObject.getString("msg");
                                NGToast.makeText(mContext, respo, NGToast.LENGTH_LONG, 3).show();
                            } else {

                                // The counter switches from the cart label to "1", and the minus
                                // button appears, matching the item stored next.
                                tsoneDecreaseQuantit.setVisibility(View.VISIBLE);
                                tsoneDisplayQuantity.setText("1");

                                String quantity = "1";

                                // Stores a new cart item built from the row with quantity "1".
                                cartSharedPreference.addProductInCart(mContext, new CartItem(row.getPrdId(), "", row.getPrdType(), row.getPrdName(),
                                        row.getPrdImage_1(), row.getPrdBrandName(),row.getPrdStock(), row.getPrdWeight(),
                                        quantity, row.getPrdPrice(), row.getPrdDiscountPrice(),""));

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
            // Network failures are ignored, so the row keeps showing the cart label and the user
            // can tap again.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("u_id", uId);
                params.put("p_id", prdId);
                return params;
            }
        };
        // Each call builds its own Volley request queue.
        final RequestQueue rQueue = Volley.newRequestQueue(mContext);
        rQueue.add(postRequest);
    }


    /**
     * Posts the user id as "c_id" and the product id as "p_id". Only the success path changes
     * local state.
     */
    private void prdRemoveWishlist(final String product_id, final int pos) {
        final SharedPreferences prfs = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        final String stUserId = prfs.getString("user_Id", "");

        final StringRequest postReq = new StringRequest(Request.Method.POST, "https://shop.example/api/remove_item_wishlist.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        final JSONObject jsonObject = jsonParserVolley.JSONParseVolley();

                        try {
                            // On success, the list entry's flag becomes "0" so the add icon shows
                            // once the rows are redrawn. onWishListRefresh lets the owner react.
                            if (jsonObject.getString("error").equals("false")) {
                                jsonObject.getString("msg");
                                NGToast.makeText(mContext, "Item Removed From Wishlist", NGToast.LENGTH_LONG, 1).show();
                                final CProductItem cProduct = cProductItemList.get(pos);
                                cProduct.setPrdWishlist("0");
                                if (refresh != null) {
                                    refresh.onWishListRefresh();
                                }
                            } else {
                                // The server's message on failure is read but not shown.
                                String respo = jsonObject.getString("msg");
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
                Map<String, String> params = new HashMap<>();
                params.put("c_id", stUserId);
                params.put("p_id", product_id);
                return params;
            }
        };
        final RequestQueue rQueue = Volley.newRequestQueue(mContext);
        rQueue.add(postReq);
    }

    /**
     * Downloads the product image with Picasso, saves it to a file, and opens a share chooser with
     * the image and a caption.
     */
    private void shareImage(String imageUrl, final String stPrdPrice, final String stPrdName, final String prdId, final String categoryId) {
        progressDialog = new ProgressDialog(mContext);

        Log.e("PProductItemAdapter", "i m here");
        Log.e("PProductItemAdapter", imageUrl);

        // Assigning the anonymous Target to shareTarget keeps a strong reference, so the callback
        // can still fire after this method returns.
        Picasso.with(mContext)
                .load(imageUrl)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        progressDialog.show();
                        progressDialog.setMessage(mContext.getResources().getString(R.string.pls_wait));

                        String share_Text;
                        // Caption rule: name plus ", ₹" and price when the price is non-empty and
                        // not zero. Otherwise only the trimmed name. For name " Rice " and price
                        // "80.0", it gives "Rice, ₹80.0".
                        if (stPrdPrice != null) {
                            if ((!stPrdPrice.equals("")) && (Double.parseDouble(stPrdPrice) != 0)) {
                                share_Text = stPrdName.trim() + ", " + "\u20B9" + stPrdPrice;
                            } else {
                                share_Text = stPrdName.trim();
                            }
                        } else {
                            share_Text = stPrdName.trim();
                        }

                        Log.e("PProductItemAdapter", share_Text);

                        final String textToShare = share_Text;

                        // The chooser opens one second after the bitmap arrives, with the wait
                        // dialog shown during that time. The file is written inside the delayed
                        // task, on the main thread.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();

                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                share.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                                share.putExtra(Intent.EXTRA_TEXT, textToShare);
                                mContext.startActivity(Intent.createChooser(share, "Share Image"));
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
     * Writes the bitmap to a new file and returns a URI another app can read, or null if writing
     * fails.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;

        try {
            // The timestamp in the name gives each share its own file in the app's external
            // Pictures folder.
            File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);

            // PNG is lossless, so the quality argument 90 does not change the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // Below Android N a plain file URI is returned. From N on, the file is exposed through
            // FileProvider, which needs a provider declared with the authority built below.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                bmpUri = Uri.fromFile(file);
            } else {
                bmpUri = androidx.core.content.FileProvider.getUriForFile(mContext, "com.talvaza.jkmart" + ".fileProvider", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Posts customer and product ids to the wishlist API. It relies on stUserId and dialog from
     * the most recent bind.
     */
    private void productAddToWishList(final String product_id, final int pos) {

        // An empty user id skips the request and opens login, tagged with the activity name
        // "CatProduct".
        if (!stUserId.isEmpty()) {

            dialog.show();

            final StringRequest postRequest = new StringRequest(Request.Method.POST, "https://shop.example/api/add_shortlist.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();

                            JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                            final JSONObject jsonObject = jsonParserVolley.JSONParseVolley();
                            String respo;

                            try {
                                // On success, the server's message is shown and the list entry's
                                // flag becomes "1". On a reported error, only the message is
                                // shown.
                                if (jsonObject.getString("error").equals("false")) {
                                    respo = jsonObject.getString("msg");
                                    NGToast.makeText(mContext, respo, NGToast.LENGTH_LONG, 1).show();
                                    final CProductItem cProduct = cProductItemList.get(pos);
                                    cProduct.setPrdWishlist("1");
                                    if (refresh != null) {
                                        refresh.onWishListRefresh();
                                    }
                                } else {
                                    respo = jsonObject.getString("msg");
                                    NGToast.makeText(mContext, respo, NGToast.LENGTH_LONG, 3).show();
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
                    Map<String, String> params = new HashMap<>();
                    params.put("customer_id", stUserId);
                    params.put("product_id", product_id);
                    return params;
                }
            };
            final RequestQueue rQueue = Volley.newRequestQueue(mContext);
            rQueue.add(postRequest);

        } else {
            // Login is opened from the current context with the same slide-up animation used by
            // the other gates.
            Intent loginIntent = new Intent(mContext, appLogin.class);
            loginIntent.putExtra("ActivityName", "CatProduct");
            mContext.startActivity(loginIntent);
            activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
        }

    }

    /**
     * Rounds to the given number of decimal places by scaling, rounding to a long and scaling
     * back. A negative number of places is rejected.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // For 12.3456 with 2 places, the factor is 100, the scaled value 1234.56 rounds to 1235,
        // and the result is 12.35. Scaled values beyond the long range are clamped by Math.round.
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
