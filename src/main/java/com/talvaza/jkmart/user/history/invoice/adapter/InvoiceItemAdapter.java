/*
 * Shows an invoice's product lines in a RecyclerView, one row per InvOrdDetItem in the list given
 * to the constructor. Each row is inflated from the invoice_menu layout, and its four text views
 * are looked up once in the holder. Binding writes the name, quantity and unit price as received,
 * plus a line total computed from the parsed price and quantity.
 */
package com.talvaza.jkmart.user.history.invoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;
import com.talvaza.jkmart.user.history.order.adapter.InvOrdDetItem;

import java.util.List;

public class InvoiceItemAdapter extends RecyclerView.Adapter<InvoiceItemAdapter.MyViewHolder> {
    private Context mContext  = null;
    private List<InvOrdDetItem> invOrdDetItemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView invItemName, invItemPrice, invItemQuantity, invItemPriceTotal;


        public MyViewHolder(View view) {
            super(view);

            invItemName = view.findViewById(R.id.inv_item_name);
            invItemPrice = view.findViewById(R.id.inv_item_price);
            invItemQuantity = view.findViewById(R.id.inv_item_quantity);
            invItemPriceTotal = view.findViewById(R.id.inv_item_price_total);

        }
    }

    /**
     * The list is kept by reference, so the row count and contents follow whatever the list holds
     * when the RecyclerView asks.
     */
    public InvoiceItemAdapter(Context mContext, List<InvOrdDetItem> invOrdDetItemList) {
        this.mContext = mContext;
        this.invOrdDetItemList = invOrdDetItemList;
    }

    @Override
    public int getItemCount() {
        return invOrdDetItemList.size() ;
    }

    @Override
    public InvoiceItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.invoice_menu, parent, false);
        return new InvoiceItemAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(InvoiceItemAdapter.MyViewHolder holder, int position) {

        InvOrdDetItem item = invOrdDetItemList.get(position);

        // Price and quantity arrive as strings and are parsed only here; a value that is not a
        // number makes parseDouble throw NumberFormatException while the row is bound.
        Double doubleResult=Double.parseDouble(item.getInvOrdDetPrdPrice())*Double.parseDouble(item.getInvOrdDetPrdQty());

        holder.invItemName.setText(item.getInvOrdDetPrdName());
        holder.invItemQuantity.setText(item.getInvOrdDetPrdQty());
        holder.invItemPrice.setText(item.getInvOrdDetPrdPrice());
        // The total is rounded to two places, so 3 × 19.9 appears as "59.7".
        holder.invItemPriceTotal.setText(round(doubleResult, 2)+"");



    }

    /**
     * Rounds half up to the given number of places by scaling with 10^places, rounding to a long
     * and scaling back. For example, round(12.3456, 2) gives 1234.56, then 1235, then 12.35. A
     * negative places value throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }
}
