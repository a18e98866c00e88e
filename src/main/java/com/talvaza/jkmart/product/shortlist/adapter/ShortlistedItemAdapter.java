/*
 * Feeds a list of shortlisted CProductItem entries to an AdapterView, inflating one shortlist_menu
 * row per item and reusing rows through a ViewHolder kept in each row's tag. Each bind sets the
 * name and price text and loads an image whose URL is built from the product id, using Glide or
 * Picasso depending on a stored setting.
 */
package com.talvaza.jkmart.product.shortlist.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.product.adapter.CProductItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShortlistedItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the list passed to the constructor; getCount and getItem read it on every call, so it
     * must not be null.
     */
    private List<CProductItem> data;

    public ShortlistedItemAdapter(Context context, List<CProductItem> items){
        this.data = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return  this.data.size();
    }

    @Override
    public CProductItem getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null convertView means no recycled row is available, so one is inflated and its holder
        // attached; otherwise the holder saved in the tag avoids repeating the findViewById
        // lookups.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.shortlist_menu, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.productName.setText(getItem(position).getPrdName());
        holder.productPrice.setText(getItem(position).getPrdPrice());

        SharedPreferences orgSharedPreference = context.getSharedPreferences("orgDetails",Context.MODE_PRIVATE);
        // A missing setting yields the empty string, which falls through to the Picasso branch
        // below.
        String imglib = orgSharedPreference.getString("imglibrary","");

        String imgURL = "https://store.example/private_admin/upload/product/"+getItem(position).getPrdId() + ".jpg";
        // The image library is picked by the organisation settings
        if (imglib.equalsIgnoreCase("glide")) {
            // On the Glide path, thumbail shows until loading ends, the request runs at high
            // priority, disk and memory caches stay in use, and a thumbnail at 0.1 of full size is
            // drawn first.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.thumbail);
            options.priority(Priority.HIGH);
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(imgURL)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false);
            request.apply(options).thumbnail(0.1f).into(holder.productImage);
        }else {
            Picasso.with(context).load(imgURL).placeholder(R.drawable.thumbail).into(holder.productImage);
        }
        return convertView;
    }

    private class ViewHolder{
        private ImageView productImage;
        private TextView productName;
        private TextView productPrice;

        public ViewHolder(View v){
            productImage = v.findViewById(R.id.product_image);
            productName = v.findViewById(R.id.product_name);
            productPrice = v.findViewById(R.id.product_price);
        }
    }
}
