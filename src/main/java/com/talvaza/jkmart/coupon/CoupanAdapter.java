/*
 * Shows a list of coupons as RecyclerView rows, each with its heading, code and HTML description,
 * and decides for each row whether the action button reads Apply or Expired. Every bind checks, in
 * order, the item's applied flag, its force-close flag and then its end date against today's date,
 * and dims the row when any of them rules the coupon out. A tap on the button hands the coupon's
 * id, heading, code, type, value, upto and minimum fields to the AdapterCallback given to the
 * constructor, which CouponActivity implements.
 */
package com.talvaza.jkmart.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CoupanAdapter extends RecyclerView.Adapter<CoupanAdapter.MyViewHolder> {

    private List<CoupanItem> coupanItems;
    private Context context;
    private AdapterCallback callback;
    /**
     * Today's date as yyyy-MM-dd, rewritten on every bind just before it is compared with the
     * item's end date.
     */
    String crntdate;

    public CoupanAdapter(Context context, List<CoupanItem> coupanItemsArr, AdapterCallback callback1) {
        this.context = context;
        this.coupanItems = coupanItemsArr;
        this.callback = callback1;

    }

    @Override
    public CoupanAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coupans, parent, false);
        return new CoupanAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CoupanAdapter.MyViewHolder holder, int position) {

        final CoupanItem contentItem = coupanItems.get(position);

        Calendar c = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        crntdate = df.format(c.getTime());

        holder.tv_offerhead.setText(contentItem.getChead());
        holder.tv_apply.setVisibility(View.VISIBLE);
        holder.tv_code.setText(contentItem.getCcode());

        // The two-argument fromHtml with compact mode exists only from API 24, so older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.tv_desc.setText(Html.fromHtml(contentItem.getCdetails().trim(),
                    Html.FROM_HTML_MODE_COMPACT));
        }
        else {
            holder.tv_desc.setText(Html.fromHtml(contentItem.getCdetails().trim()));
        }

        // Order matters: a coupon whose applied flag (filled from the response's already key) or
        // force-close flag is "1" shows Expired without any date check. Any other value of these
        // flags falls through to the date test.
        if (contentItem.getApplied().equalsIgnoreCase("1")) {

            holder.llmain.setAlpha(0.4f);
            holder.tv_apply.setText("Expired");
            holder.tv_apply.setEnabled(false);
        } else if (contentItem.getCforceClose().equalsIgnoreCase("1")) {

            holder.llmain.setAlpha(0.4f);
            holder.tv_apply.setText("Expired");
            holder.tv_apply.setEnabled(false);
        } else if (!contentItem.getCendDate().isEmpty()){

            // Only reached with a non-empty end date; the row stays Apply when today is on or
            // before that date and turns Expired when it is later or cannot be parsed.
            boolean notExpired = checkDates(crntdate, contentItem.getCendDate());
            if (!notExpired) {

                holder.llmain.setAlpha(0.4f);
                holder.tv_apply.setText("Expired");
                holder.tv_apply.setEnabled(false);
            } else {

                // Alpha, text and enabled state are set again in every branch because holders are
                // reused, so a recycled row that was dimmed would otherwise keep 0.4.
                holder.llmain.setAlpha(1);
                holder.tv_apply.setText("Apply");
                holder.tv_apply.setEnabled(true);
            }
        } else {
            holder.llmain.setAlpha(1);
            holder.tv_apply.setText("Apply");
            holder.tv_apply.setEnabled(true);
        }

        // Every row gets a listener, but an Expired row's button is disabled and does not deliver
        // clicks. The captured final contentItem means the callback reports the item bound here.
        holder.tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClicked(contentItem.getId(), contentItem.getChead(), contentItem.getCcode(),
                            contentItem.getCtype(),contentItem.getCvalue(),contentItem.getCupto(), contentItem.getCminimum());
                }
            }
        });

    }

    // True while startDate is on or before endDate (or no end date is set)
    @SuppressLint("SimpleDateFormat")
    private boolean checkDates(String startDate, String endDate) {
        boolean b;

        if (endDate.equalsIgnoreCase("")) {
            return true;
        }

        SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date systemdate,newdate;
            systemdate = dfDate.parse(startDate);
            newdate = dfDate.parse(endDate);

            // Equal dates count as valid, so a coupon can still be applied on its end date itself.
            b = systemdate.before(newdate) || systemdate.equals(newdate);
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date is treated like a past one, so the row shows Expired.
            b = false;
        }
        return b;
    }


    @Override
    public int getItemCount() {
        return coupanItems.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_offerhead, tv_desc, tv_code,tv_apply;
        LinearLayout llmain;

        public MyViewHolder(View view) {
            super(view);
            context = itemView.getContext();

            llmain = view.findViewById(R.id.llmain);
            tv_offerhead = view.findViewById(R.id.tv_offerhead);
            tv_desc = view.findViewById(R.id.tv_desc);
            tv_code = view.findViewById(R.id.tv_code);
            tv_apply = view.findViewById(R.id.tv_apply);
            // Starts hidden; onBindViewHolder makes it visible again for every row it binds.
            tv_apply.setVisibility(View.GONE);

        }
    }

    /**
     * Implemented by CouponActivity, which gets the fields as raw strings and does all parsing and
     * discount arithmetic itself.
     */
    public interface AdapterCallback {
        void onItemClicked(String id, String chead, String ccode, String type,String value,
                           String upto,String minimum);
    }
}
