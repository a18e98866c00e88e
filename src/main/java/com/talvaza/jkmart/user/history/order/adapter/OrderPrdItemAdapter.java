/*
 * Fills the order details product list: each InvOrdDetItem becomes a row with its name, an image
 * Glide loads from a URL built on the product id, unit price, quantity and line total. Price and
 * quantity are parsed from text on every bind. The same half-up rounding as in OrderItemAdapter is
 * applied before display.
 */
package com.talvaza.jkmart.user.history.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;

import java.util.List;

public class OrderPrdItemAdapter extends RecyclerView.Adapter<OrderPrdItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<InvOrdDetItem> productItemList;
    Activity activity;

    public OrderPrdItemAdapter(Context mContext, List<InvOrdDetItem> productItemList) {
        this.mContext = mContext;
        this.productItemList = productItemList;
    }

    @Override
    public int getItemCount() {
        return productItemList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //coverts the xml code into java object
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_product_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Requires mContext to be an Activity, otherwise the cast throws ClassCastException.
        activity = (Activity) mContext;

        InvOrdDetItem product = productItemList.get(position);

        holder.productName.setText(product.getInvOrdDetPrdName());

        // The placeholder shows until the image arrives; high priority and automatic disk caching
        // apply to this load.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.thumbail);
        options.priority(Priority.HIGH);
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // The image path is the product id followed by .jpg. thumbnail(0.1f) first shows a copy at
        // a tenth of the size while the full image loads.
        Glide.with(mContext).
                load("https://store.example/private_admin/upload/product/" + product.getInvOrdDetPrdId() + ".jpg").
                apply(options).thumbnail(0.1f).
                into(holder.productIcon);


        // A null or non-numeric price throws here and aborts binding of the row.
        holder.productPrice.setText("\u20B9 " + (round(Double.parseDouble(product.getInvOrdDetPrdPrice()), 2)));

        holder.productQty.setText(mContext.getString(R.string.i_qty) + " : " + product.getInvOrdDetPrdQty());

        // Quantity is parsed as a double, so fractional quantities are accepted. For example,
        // price 49.99 times quantity 3 gives about 149.97, shown as ₹ 149.97 after rounding.
        Double total = Double.parseDouble(product.getInvOrdDetPrdPrice()) * Double.parseDouble(product.getInvOrdDetPrdQty());

        holder.productTotalPrice.setText(mContext.getString(R.string.i_total) + " : \u20B9 " + (round(total, 2)));
    }

    /**
     * Same rounding as OrderItemAdapter.round: multiply by 10^places, apply Math.round, divide
     * back. Negative places throw.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView productIcon;

        TextView productName, productPrice, productTotalPrice, productQty;

        public MyViewHolder(View view) {
            super(view);

            productName = view.findViewById(R.id.product_name);

            productIcon = view.findViewById(R.id.product_icon);

            productPrice = view.findViewById(R.id.product_price);

            productQty = view.findViewById(R.id.product_qty);

            productTotalPrice = view.findViewById(R.id.product_total_price);
        }
    }

}
