/*
 * Binds a list of ReviewItem objects to rows of the item_prd_review layout, one row per list
 * entry. Each holder looks up the name, heading, review and rating views once per row view, and
 * onBindViewHolder copies the item's strings into them. The adapter keeps the caller's list
 * reference rather than a copy.
 */
package com.talvaza.jkmart.product.review.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.MyViewHolder> {
    private List<ReviewItem> reviewItemList;
    private Context mContext;

    /**
     * The holder keeps the four row views so that recycled rows skip repeated findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_user_name, tv_heading, tv_review;
        public RatingBar ratingBar;

        public MyViewHolder(View view) {
            super(view);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_heading = view.findViewById(R.id.tv_heading);
            tv_review = view.findViewById(R.id.tv_review);
            ratingBar = view.findViewById(R.id.ratingBar);
        }
    }

    public ReviewAdapter(Context mContext, List<ReviewItem> reviewItemList) {
        this.mContext = mContext;
        this.reviewItemList = reviewItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_prd_review, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ReviewItem reviewItem = reviewItemList.get(position);
        holder.tv_user_name.setText(reviewItem.getUserName());
        holder.tv_heading.setText(reviewItem.getHeading());
        holder.tv_review.setText(reviewItem.getReview());
        // The rating string is parsed to a float, so "4.5" fills four and a half stars. A
        // non-numeric string throws NumberFormatException here.
        holder.ratingBar.setRating(Float.parseFloat(reviewItem.getRating()));
    }

    @Override
    public int getItemCount() {
        return reviewItemList.size();
    }
}
