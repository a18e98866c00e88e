/*
 * Lists SItem entries in a RecyclerView using the active_menu row layout, writing the key,
 * quantity, price and amount strings unchanged into four text views in that order.
 */
package com.talvaza.jkmart.user.history.invoice.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;

import java.util.List;

public class SItemAdapter extends RecyclerView.Adapter<SItemAdapter.MyViewHolder> {
    private List<SItem> mArryList;


    /**
     * Holds the four row text views, found once per inflated row; productLine_1 to productLine_4
     * receive key, quantity, price and amount.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView productLine_1,productLine_2, productLine_3, productLine_4;


        public MyViewHolder(View view) {
            super(view);

            productLine_1 = view.findViewById(R.id.product_line_1);
            productLine_2 = view.findViewById(R.id.product_line_2);
            productLine_3 = view.findViewById(R.id.product_line_3);
            productLine_4 = view.findViewById(R.id.product_line_4);
        }
    }

    /**
     * The list is held by reference, not copied; later changes to it appear only after the adapter
     * is notified.
     */
    public SItemAdapter(List<SItem> mArryList) {
        this.mArryList = mArryList;

    }

    @Override
    public int getItemCount() {
        return mArryList.size();
    }

    @Override
    public SItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.active_menu, parent, false);

        return new SItemAdapter.MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(SItemAdapter.MyViewHolder holder, final int position) {

        SItem sItem = mArryList.get(position);

        // Values are set as they are, with no parsing, rounding or currency sign, unlike the
        // invoice adapter, which computes a line total.
        holder.productLine_1. setText(sItem.getsKey());
        holder.productLine_2. setText(sItem.getsQty());
        holder.productLine_3. setText(sItem.getsPrice());
        holder.productLine_4. setText(sItem.getsAmount());

    }
}
