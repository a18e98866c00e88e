/*
 * Binds a list of BrandItem objects to grid cells, each showing the brand's name and an image
 * loaded from a fixed upload folder. The act string picks one of two cell layouts. A stored
 * preference decides whether Glide or Picasso loads the image. Tapping the image or the name opens
 * BrandProduct for that brand with a slide animation. The adapter keeps the caller's list
 * reference, so the item count follows that list.
 */
package com.talvaza.jkmart.brand.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.talvaza.jkmart.brand.activity.BrandProduct;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.MyViewHolder>
{

    /**
     * Holds only the most recently inflated cell; each view holder keeps its own view references.
     */
    View itemView;
    private Context mContext;
    private List<BrandItem> brandItemList;
    private String act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
        }
    }

    public BrandAdapter(Context mContext, List<BrandItem> brandItemList, String act) {
        this.mContext = mContext;
        this.brandItemList = brandItemList;
        this.act=act;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // act must not be null. "main" inflates category_menu and any other value inflates
        // category_menu_one.
        if(act.equals("main")){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu, parent, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_menu_one, parent, false);
        }

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The adapter's Context must be an Activity, because the click handlers call
        // startActivityForResult and overridePendingTransition on it.
        final Activity activity= ((Activity) mContext);

        BrandItem row = brandItemList.get(position);

        holder.title.setText(row.getBrandName());
        SharedPreferences prefs = mContext.getSharedPreferences("orgDetails", Context.MODE_PRIVATE);
        // Read from the "orgDetails" preferences. A missing key gives an empty string, which does
        // not match "glide", so Picasso is used.
        String imgLibrary = prefs.getString("imglibrary", "");
        // The brand image value is appended unchanged, which is why AllBrands encodes spaces
        // before storing it.
        String imageurl = "https://shop.example/private_admin/upload/brand/"+row.getBrandImage();
        if (imgLibrary.equalsIgnoreCase("glide")) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.thumbail);
            options.priority(Priority.HIGH);
            Glide.with(mContext)
                    .load(imageurl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .apply(options)
                    .thumbnail(0.1f)
                    .into(holder.icon);
        } else {
            Picasso.with(mContext)
                    .load(imageurl)
                    .placeholder(R.drawable.thumbail)
                    .into(holder.icon);
        }

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, BrandProduct.class);
                // Passes the whole BrandItem under "Categorydetails", which needs it to be
                // Serializable or Parcelable. The request code is the adapter position, so tapping
                // the third cell uses code 2.
                intent.putExtra("Categorydetails", row);
                activity.startActivityForResult(intent, position);
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });

        // Repeats the icon's click handling so either part of the cell opens the brand.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, BrandProduct.class);
                intent.putExtra("Categorydetails", row);
                activity.startActivityForResult(intent, position);
                activity.overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reads the size of the same list object given to the constructor.
        return brandItemList.size();
    }
}
