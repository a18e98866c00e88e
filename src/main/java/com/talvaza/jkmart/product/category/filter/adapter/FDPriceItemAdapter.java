/*
 * Lists FPDPItem rows as checkboxes and keeps at most one of them shown as checked. Each box's
 * state on bind comes from lastCheckedPosition. A tap updates that field, rebinds every row, and
 * saves the tapped row's two values under PDValue_1 and PDValue_2 in the "FilterDPrice"
 * preferences. RefindByFrag's Done button later reads those values.
 */
package com.talvaza.jkmart.product.category.filter.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;

import java.util.List;

public class FDPriceItemAdapter extends RecyclerView.Adapter<FDPriceItemAdapter.MyViewHolder> {
    private List<FPDPItem> priceItems;
    private Context mContext;
    /**
     * Adapter position of the last tapped row; -1 means no row has been tapped, so a fresh adapter
     * binds every box unchecked.
     */
    private int lastCheckedPosition = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CheckBox selectCategory;

        public MyViewHolder(View view) {
            super(view);
            selectCategory = view.findViewById(R.id.cat_select);
        }

    }

    public FDPriceItemAdapter(Context mContext, List<FPDPItem> priceItems) {
        this.mContext = mContext;
        this.priceItems = priceItems;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_menu, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FPDPItem row = priceItems.get(position);
        holder.selectCategory.setText(row.getFilText());
        // The check state is set on every bind because a recycled holder keeps the state of the
        // row it showed last.
        if (position == lastCheckedPosition) {
            holder.selectCategory.setChecked(true);
        } else {
            holder.selectCategory.setChecked(false);
        }
        holder.selectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastCheckedPosition = position;
                // Rebinding the whole range, not just the tapped row, is what unchecks the box
                // that was checked before, since each rebind compares against the new
                // lastCheckedPosition.
                notifyItemRangeChanged(0, priceItems.size());

                SharedPreferences fPref = mContext.getSharedPreferences("FilterDPrice",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = fPref.edit();
                editor.putString("PDValue_1", row.getFilValue_1());
                editor.putString("PDValue_2", row.getFilValue_2());
                // commit writes synchronously, so both values are stored before the click handler
                // returns and Done can read them.
                editor.commit();
            }
        });

    }
    @Override
    public int getItemCount() {
        return priceItems.size();
    }

}
