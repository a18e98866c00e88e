/*
 * Binds each cart entry from the given list to a row showing its name, pack details, quantity,
 * prices, a stock warning and an image, and handles the row's plus, minus and remove buttons. A
 * quantity change rewrites the row's totals in place, clears all coupon-discount preferences,
 * saves an updated CartItem through CartSharedPreference at the row's position, then starts
 * CartDetails for a result. Removal goes through the same store and then opens MainActivity or
 * CartDetails. The adapter's fields serve as scratch state shared by every row's click handlers.
 */
package com.talvaza.jkmart.productcart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartItemAdapter extends RecyclerView.Adapter<CartItemAdapter.MyViewHolder> {

    private List<CartItem> productCartItemList;
    CartSharedPreference cartSharedPreference;
    private Context mContext;
    /**
     * Scratch values written by the plus and minus handlers, together with the string and price
     * fields below; one adapter serves every row, so they only ever hold the figures from the most
     * recent click on any row.
     */
    int qyantity = 0, totalqyantity = 0;
    String st_DisplayQantity, stProductId, stProductAttrId, stProductType, stProductName, stProductImage,
            stProductBName, stProductStock, stProductWeight, stProductQuantity, stProductPrice,
            stProductDiscountPrice, stProductTax;
    Double totalPrice = 0.0, totalDPrice = 0.0, prdPrice = 0.0, prdDPrice = 0.0;

    /**
     * Looks up the row's child views once per inflated row, so rebinding a recycled row reuses
     * them instead of searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView cartItemIcon;
        TextView cartItemName, cartItemDetails, cartItemQuan, cartItemAlert, cartItemDiscountPrice,
                cartItemTotalPrice, cartItemPercentage, cartItemRemove;
        ImageButton cartItemQuanMinus, cartItemQuanPlus;

        public MyViewHolder(View view) {
            super(view);
            cartItemIcon = view.findViewById(R.id.cart_item_icon);
            cartItemName = view.findViewById(R.id.cart_item_name);
            cartItemDetails = view.findViewById(R.id.cart_item_details);
            cartItemQuan = view.findViewById(R.id.cart_item_quan);
            cartItemAlert = view.findViewById(R.id.cart_item_alert);
            cartItemDiscountPrice = view.findViewById(R.id.cart_item_discount_price);
            cartItemTotalPrice = view.findViewById(R.id.cart_item_total_price);
            cartItemPercentage = view.findViewById(R.id.cart_item_percentage);
            cartItemRemove = view.findViewById(R.id.cart_item_remove);
            cartItemQuanMinus = view.findViewById(R.id.cart_item_quan_minus);
            cartItemQuanPlus = view.findViewById(R.id.cart_item_quan_plus);

        }
    }


    public CartItemAdapter(Context mContext, List<CartItem> productCartItemList) {
        this.mContext = mContext;
        // The list reference is kept as given, so getItemCount and binding follow any later
        // changes the caller makes to that same list.
        this.productCartItemList = productCartItemList;
    }

    @Override
    public int getItemCount() {
        return productCartItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_menu, parent, false);

        return new MyViewHolder(itemView);
    }

    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The context given to the constructor must be an Activity, otherwise this cast throws
        // ClassCastException on the first bind; the handlers need it to start activities for a
        // result.
        final Activity activity = (Activity) mContext;
        // A new store object is created on each bind; the click handlers read this field when
        // clicked, so they use the instance from the latest bind of any row.
        cartSharedPreference = new CartSharedPreference();
        final CartItem row = productCartItemList.get(position);

        // check products quantity ** check stock **
        long cartPrdStock = 0;
        // A missing or non-numeric stock or quantity string falls back to 0 instead of failing,
        // e.g. quantity "abc" with stock "0" gives 0 < 0 false, so no alert is shown.
        try {
            cartPrdStock = Long.parseLong(row.getCartPrdStock());
        } catch (NumberFormatException nfe) {
        }
        long cartPrdQuan = 0;
        try {
            cartPrdQuan = Long.parseLong(row.getCartPrdQuan());
        } catch (NumberFormatException nfe) {
        }
        // Warns only when the cart asks for more than is in stock, e.g. stock 3 and quantity 5
        // shows "Only 3 Items available of …", while stock 0 and quantity 1 shows the out of stock
        // text.
        if (cartPrdStock < cartPrdQuan) {
            holder.cartItemAlert.setVisibility(View.VISIBLE);
            if (cartPrdStock <= 0) {
                holder.cartItemAlert.setText(row.getCartPrdName() + ", Out of stock");
            } else {
                holder.cartItemAlert.setText("Only " + cartPrdStock + " Items available of " + row.getCartPrdName());
            }
        } else {
            holder.cartItemAlert.setVisibility(View.GONE);
        }

        // add icon for remove
        Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_delete);
        // Places the delete icon to the left of the remove text at its natural size.
        holder.cartItemRemove.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        holder.cartItemName.setText(row.getCartPrdName());
        holder.cartItemDetails.setText(mContext.getString(R.string.p_ord) + " " + row.getCartPrdWght().toLowerCase() +
                " of " + row.getCartPrdBName().toLowerCase() + ".");
        holder.cartItemQuan.setText(row.getCartPrdQuan());

        // A discount price counts only when it is non-empty and not "0". Example: quantity 2,
        // price 40, discount price 50 gives 80 and 100, so the row shows "₹20.0 OFF", a
        // struck-through "₹ 100.0" and "₹ 80.0".
        if (!row.getCartPrdDPrice().isEmpty() && !row.getCartPrdDPrice().equals("0")) {
            // Quantity and price must be numeric strings here; unlike the stock check above, these
            // parses have no fallback.
            double total_price = Double.valueOf(row.getCartPrdQuan()) * Double.parseDouble(row.getCartPrdPrice());
            double discount_price = Double.valueOf(row.getCartPrdQuan()) * Double.parseDouble(row.getCartPrdDPrice());
            double saved_price = discount_price - total_price;
            holder.cartItemTotalPrice.setVisibility(View.VISIBLE);
            holder.cartItemPercentage.setVisibility(View.VISIBLE);
            holder.cartItemPercentage.setText("\u20B9" + round(saved_price, 2) + " OFF");
            holder.cartItemTotalPrice.setText("\u20B9 " + round(discount_price, 1));
            holder.cartItemDiscountPrice.setText("\u20B9 " + round(total_price, 1));
        } else {
            double total_price = Double.valueOf(row.getCartPrdQuan()) * Double.parseDouble(row.getCartPrdPrice());
            // INVISIBLE keeps the space these views take in the layout; a recycled row turns them
            // visible again through the discount branch above.
            holder.cartItemTotalPrice.setVisibility(View.INVISIBLE);
            holder.cartItemPercentage.setVisibility(View.INVISIBLE);
            holder.cartItemDiscountPrice.setText("\u20B9 " + round(total_price, 2));
        }

        // The "imglibrary" value in the orgDetails preferences picks the image loader; any value
        // other than "glide" (ignoring case), including the empty default, uses Picasso.
        SharedPreferences preferences = mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        final String imgLibrary = preferences.getString("imglibrary", "");
        final String bImageIcon = "https://shop.example/private_admin/upload/product/" + row.getCartPrdIamge();
        if (imgLibrary.equalsIgnoreCase("glide")) {
            // Glide loads with a placeholder, high priority, automatic disk caching, memory
            // caching, and a thumbnail at a tenth of full size shown first.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.thumbail);
            requestOptions.priority(Priority.HIGH);
            Glide.with(mContext).load(bImageIcon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false).apply(requestOptions).thumbnail(0.1f).into(holder.cartItemIcon);
        } else {
            Picasso.with(mContext).load(bImageIcon).placeholder(R.drawable.thumbail).into(holder.cartItemIcon);
        }

        // OR-ing the strike-through flag into the existing flags keeps the other paint flags and
        // is harmless when the flag is already set on a recycled row.
        holder.cartItemTotalPrice.setPaintFlags(holder.cartItemTotalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        holder.cartItemQuanPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                st_DisplayQantity = holder.cartItemQuan.getText().toString().trim();

                // Increase is allowed only while the shown quantity is below stock, e.g. shown 4
                // with stock 5 becomes 5, while shown 5 does nothing; both strings are parsed as
                // int here.
                if (Integer.parseInt(st_DisplayQantity) < Integer.parseInt(row.getCartPrdStock())) {
                    // clear sharedpreferences
                    SharedPreferences preferences = mContext.getSharedPreferences("CouponDiscount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();
                    // increase the quantity by one
                    st_DisplayQantity = holder.cartItemQuan.getText().toString().trim();
                    qyantity = Integer.parseInt(st_DisplayQantity);
                    prdPrice = Double.parseDouble(row.getCartPrdPrice());

                    // Only emptiness is checked here, so a discount price of "0" is parsed and
                    // takes the discount branch below, unlike the bind check.
                    if (!row.getCartPrdDPrice().isEmpty()) {
                        prdDPrice = Double.parseDouble(row.getCartPrdDPrice());
                    }

                    totalqyantity = qyantity + 1;

                    // Example: quantity 2 to 3 with price 40 and discount price 50 gives
                    // totalPrice 120.0 and totalDPrice 150.0, shown as "₹ 150.0" and "₹ 120.0";
                    // with no discount price only the plain total is updated.
                    if (row.getCartPrdDPrice().isEmpty()) {
                        totalPrice = totalqyantity * prdPrice;
                        totalDPrice = totalPrice;
                        holder.cartItemQuan.setText(totalqyantity + "");
                        holder.cartItemDiscountPrice.setText("\u20B9 " + round(totalPrice, 2));
                    } else {
                        totalPrice = totalqyantity * prdPrice;
                        totalDPrice = totalqyantity * prdDPrice;
                        holder.cartItemQuan.setText(totalqyantity + "");
                        holder.cartItemTotalPrice.setText("\u20B9 " + round(totalDPrice, 2));
                        holder.cartItemDiscountPrice.setText("\u20B9 " + round(totalPrice, 2));
                    }

                    // The saved copy takes every field from the row unchanged except the quantity,
                    // which takes the new count.
                    stProductId = row.getCartPrdId();
                    stProductAttrId = row.getCartPrdAttrId();
                    stProductType = row.getCartPrdType();
                    stProductName = row.getCartPrdName();
                    stProductImage = row.getCartPrdIamge();
                    stProductBName = row.getCartPrdBName();
                    stProductStock = row.getCartPrdStock();
                    stProductWeight = row.getCartPrdWght();
                    stProductQuantity = String.valueOf(totalqyantity);
                    stProductPrice = row.getCartPrdPrice();
                    stProductDiscountPrice = row.getCartPrdDPrice();
                    stProductTax = row.getCartPrdTax();

                    // Overwrites the stored cart entry at this row's bind-time position; the row
                    // object in productCartItemList is not changed here.
                    cartSharedPreference.updateProductInCart(mContext, new CartItem(stProductId, stProductAttrId, stProductType, stProductName, stProductImage, stProductBName, stProductStock, stProductWeight, stProductQuantity, stProductPrice, stProductDiscountPrice, stProductTax), position);

                    // CartDetails is started for a result, with the row position as request code;
                    // overridePendingTransition follows the start call so the slide animation
                    // applies to this transition.
                    final Intent cartIntent = new Intent(mContext, CartDetails.class);
                    activity.startActivityForResult(cartIntent, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_2, R.anim.slide_out_left_2);
                }
            }
        });

        holder.cartItemQuanMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                st_DisplayQantity = holder.cartItemQuan.getText().toString().trim();

                // The string comparison stops a decrease at exactly "1", so the quantity can go 3
                // to 2 to 1 and no lower from these clicks.
                if (!st_DisplayQantity.equals("1")) {
                    // clear sharedpreferences
                    SharedPreferences preferences = mContext.getSharedPreferences("CouponDiscount", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.clear();
                    editor.apply();
                    // decrease the quantity by one
                    st_DisplayQantity = holder.cartItemQuan.getText().toString().trim();
                    qyantity = Integer.parseInt(st_DisplayQantity);
                    prdPrice = Double.parseDouble(row.getCartPrdPrice());

                    if (!row.getCartPrdDPrice().isEmpty()) {
                        prdDPrice = Double.parseDouble(row.getCartPrdDPrice());
                    }

                    // Example: quantity 3 to 2 with price 40 gives totalPrice 80.0; with a
                    // discount price of 50, totalDPrice is 100.0.
                    totalqyantity = qyantity - 1;

                    if (row.getCartPrdDPrice().isEmpty()) {
                        totalPrice = totalqyantity * prdPrice;
                        totalDPrice = totalPrice;
                        holder.cartItemQuan.setText(totalqyantity + "");
                        holder.cartItemDiscountPrice.setText("\u20B9 " + round(totalPrice, 2));
                    } else {
                        totalPrice = totalqyantity * prdPrice;
                        totalDPrice = totalqyantity * prdDPrice;
                        holder.cartItemQuan.setText(totalqyantity + "");
                        holder.cartItemTotalPrice.setText("\u20B9 " + round(totalDPrice, 2));
                        holder.cartItemDiscountPrice.setText("\u20B9 " + round(totalPrice, 2));
                    }

                    stProductId = row.getCartPrdId();
                    stProductAttrId = row.getCartPrdAttrId();
                    stProductType = row.getCartPrdType();
                    stProductName = row.getCartPrdName();
                    stProductImage = row.getCartPrdIamge();
                    stProductBName = row.getCartPrdBName();
                    stProductStock = row.getCartPrdStock();
                    stProductWeight = row.getCartPrdWght();
                    stProductQuantity = String.valueOf(totalqyantity);
                    stProductPrice = row.getCartPrdPrice();
                    stProductDiscountPrice = row.getCartPrdDPrice();
                    stProductTax = row.getCartPrdTax();

                    // As with the plus button, only the stored copy gets the new quantity, at the
                    // position captured when the row was bound.
                    cartSharedPreference.updateProductInCart(mContext, new CartItem(stProductId, stProductAttrId, stProductType, stProductName, stProductImage, stProductBName, stProductStock, stProductWeight, stProductQuantity, stProductPrice, stProductDiscountPrice, stProductTax), position);

                    final Intent cartIntent = new Intent(mContext, CartDetails.class);
                    activity.startActivityForResult(cartIntent, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_2, R.anim.slide_out_left_2);
                }
            }
        });

        holder.cartItemRemove.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove the product from the cart
                cartSharedPreference.removeProductFromCart(mContext, position);

                // check if there is only one product then redirect to mainactivity
                if (productCartItemList.size() == 1) {
                    final Intent main = new Intent(mContext, MainActivity.class);
                    activity.startActivityForResult(main, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                } else {
                    final Intent cartIntent = new Intent(mContext, CartDetails.class);
                    activity.startActivityForResult(cartIntent, position);
                    activity.overridePendingTransition(R.anim.slide_in_right_2, R.anim.slide_out_left_2);
                }
            }
        });
    }

    public static double round(double value, int places) {
        // A negative number of places is rejected before scaling.
        if (places < 0) throw new IllegalArgumentException();
        // Scales, rounds to the nearest whole number and scales back, e.g. round(7.456, 1): 74.56
        // rounds to 75, giving 7.5; round(19.996, 2): 1999.6 rounds to 2000, giving 20.0.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

}
