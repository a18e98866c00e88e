/*
 * RecyclerView adapter for the wallet history list, with endless scrolling. A null entry in the
 * shared list is drawn as a progress row, and any other entry as a transaction card. The scroll
 * listener installed by the constructor calls the OnLoadMoreListener once the last row is visible.
 * It then stays blocked through isLoading until the owner calls setLoaded. Tapping a card opens a
 * bottom sheet with details, and the date is reformatted with formateDateFromstring.
 */
package com.talvaza.jkmart.wallet.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WItemAdapter extends RecyclerView.Adapter {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Number of rows from the end at which the next page is requested; with 1, loading starts once
     * the last row is visible.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set after onLoadMore is called and cleared only by setLoaded, so each scroll to the end
     * triggers at most one load request.
     */
    private boolean isLoading;
    private OnLoadMoreListener loadMoreListener;
    private List<WItem> wItemList;
    private Context mContext;
    BottomSheetDialog mBottomSheetDialog;
    Activity mActivity;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public WItemAdapter(Context context, RecyclerView recyclerView, List<WItem> wItemList) {
        this.mContext = context;
        this.wItemList = wItemList;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        // The cast needs the RecyclerView to already have a LinearLayoutManager set.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 10 items and the last visible position 9, 10 <= 9 + 1 holds, so a
                // load is requested if none is pending.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so scrolling stays
                    // blocked until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_menu, parent, false);
            return new MyViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_menu, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType produces only the two types handled above, so this return is not reached
        // through it.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            // The row is final so the click listener below can open the detail sheet for it.
            final WItem row = wItemList.get(position);
            MyViewHolder mH = (MyViewHolder) holder;
            double AAmt = Double.parseDouble(row.getWtAmt());
            mH.wtCnt.setText(mContext.getString(R.string.t_id) + " " + row.getWtTransId());
            mH.wtTitle.setText(row.getWtTitle());
            mH.wtSub.setText(row.getWtSubject());
            mH.wtContent.setText(row.getWtDesc());
            // Example: the stored "yyyy-MM-dd HH:mm:ss" value becomes day, abbreviated month and
            // year; a value that cannot be parsed shows as empty text.
            String wDate = formateDateFromstring("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", row.getWtDate());
            mH.wtDate.setText(wDate);
            // Successful credits are shown green with "+" and successful debits red with "-"; any
            // other status shows the signed amount in black.
            if (row.getWtTType().equals("cr") && row.getWtStatus().equals("success")) {
                double wAmt = Double.parseDouble(row.getWtAmt());
                mH.wtTAmt.setText("+ ₹" + round(wAmt, 2));
                mH.wtTAmt.setTextColor(mContext.getResources().getColor(R.color.DarkGreen));
            }
            if (row.getWtTType().equals("cr") && !row.getWtStatus().equals("success")) {
                double wAmt = Double.parseDouble(row.getWtAmt());
                mH.wtTAmt.setText("+ ₹" + round(wAmt, 2));
                mH.wtTAmt.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            if (row.getWtTType().equals("dr") && row.getWtStatus().equals("success")) {
                double wAmt = Double.parseDouble(row.getWtAmt());
                mH.wtTAmt.setText("- ₹" + round(wAmt, 2));
                mH.wtTAmt.setTextColor(mContext.getResources().getColor(R.color.DarkRed));
            }
            if (row.getWtTType().equals("dr") && !row.getWtStatus().equals("success")) {
                double wAmt = Double.parseDouble(row.getWtAmt());
                mH.wtTAmt.setText("- ₹" + round(wAmt, 2));
                mH.wtTAmt.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            // Status shows if the transaction is not successful
            if (!row.getWtStatus().equals("success")) {
                mH.wtStatus.setVisibility(View.VISIBLE);
                // Example: a status "pending" is shown as "Pending".
                mH.wtStatus.setText(capitalize(row.getWtStatus()));
            } else {
                mH.wtStatus.setVisibility(View.GONE);
            }
            mH.cvMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDialogForDetail(row);
                }
            });
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The placeholder row only shows an indeterminate progress bar; no data is bound to
            // it.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    private void openDialogForDetail(WItem row) {
        View detailView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.a_transaction_detail, null);
        TextView title = detailView.findViewById(R.id.tv_title);
        TextView amount = detailView.findViewById(R.id.tv_amount);
        TextView date = detailView.findViewById(R.id.tv_date);
        TextView time = detailView.findViewById(R.id.tv_time);
        TextView closingBalance = detailView.findViewById(R.id.tv_closing_balance);
        TextView toOrfrom = detailView.findViewById(R.id.tv_from_to);
        TextView name = detailView.findViewById(R.id.tv_name);
        TextView from = detailView.findViewById(R.id.tv_from);
        TextView wallet = detailView.findViewById(R.id.tv_wallet);
        TextView tId = detailView.findViewById(R.id.tv_tran_id);
        ImageView iError = detailView.findViewById(R.id.iv_error);

        // The error icon appears only for the exact status "failure", while the list card shows
        // every status other than "success".
        if (row.getWtStatus().equals("failure")) {
            iError.setVisibility(View.VISIBLE);
        } else {
            iError.setVisibility(View.GONE);
        }
        String sDtRow = "";
        // The checks run in this order, so a title containing both "Sent" and "Received" is
        // treated as sent. A title matching none of them leaves the heading empty.
        if (row.getWtTitle().contains("Sent")) {
            sDtRow = mContext.getString(R.string.a_send);
        } else if (row.getWtTitle().contains("Received")) {
            sDtRow = mContext.getString(R.string.a_recieved);
        } else if (row.getWtTitle().contains("Added")) {
            sDtRow = mContext.getString(R.string.a_added);
        }
        title.setText(sDtRow);
        // The raw amount string is shown here, without the rounding and sign used in the list.
        amount.setText(row.getWtAmt());
        String wDate = formateDateFromstring("yyyy-MM-dd HH:mm:ss", "dd MMM yyyy", row.getWtDate());
        // Same source value as the date line, shown as 12-hour time with seconds and an AM/PM
        // marker.
        String wTime = formateDateFromstring("yyyy-MM-dd HH:mm:ss", "hh:mm:ss a", row.getWtDate());
        date.setText(wDate);
        time.setText(wTime);
        // Only titles containing "Sent to" or "Added" get the "to" label; every other title,
        // including one with "Sent" but not "Sent to", is labeled as coming "from".
        if (row.getWtTitle().contains("Sent to")) {
            toOrfrom.setText(mContext.getString(R.string.to));
            from.setText(mContext.getString(R.string.from_your));
        } else if (row.getWtTitle().contains("Added")) {
            toOrfrom.setText(mContext.getString(R.string.to));
            from.setText(mContext.getString(R.string.from));
        } else {
            toOrfrom.setText(mContext.getString(R.string.from));
            from.setText(mContext.getString(R.string.to));
        }

        name.setText(row.getWtSubject());
        wallet.setText(row.getWtDesc());
        tId.setText(row.getWtTransId());
        // A new bottom sheet is built for each tap, and the field keeps only the most recent one.
        mBottomSheetDialog = new BottomSheetDialog(mContext);
        mBottomSheetDialog.setContentView(detailView);
        mBottomSheetDialog.show();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, added by the activity while a page loads, is drawn with the progress
        // layout.
        return wItemList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws nothing instead of failing.
        return wItemList == null ? 0 : wItemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView wtCnt, wtTitle, wtSub, wtTAmt, wtContent, wtStatus, wtDate;
        CardView cvMain;

        MyViewHolder(View view) {
            super(view);
            wtCnt = view.findViewById(R.id.w_t_cnt);
            wtTitle = view.findViewById(R.id.w_title);
            wtSub = view.findViewById(R.id.w_subj);
            wtTAmt = view.findViewById(R.id.w_t_amt);
            wtContent = view.findViewById(R.id.w_t_content);
            wtStatus = view.findViewById(R.id.w_t_status);
            wtDate = view.findViewById(R.id.w_t_date);
            cvMain = view.findViewById(R.id.cv_main);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public void setLoaded() {
        isLoading = false;
    }

    // Capitalizes the first letter of each word
    private String capitalize(String capString) {
        StringBuffer mCapStr = new StringBuffer();
        // Each run of letters gets its first letter upper-cased and the rest lower-cased, and
        // other characters are kept by appendTail. Example: "in PROGRESS" becomes "In Progress".
        Matcher capMatcher = Pattern.compile("([a-z])([a-z]*)", Pattern.CASE_INSENSITIVE).matcher(capString);
        while (capMatcher.find()) {
            capMatcher.appendReplacement(mCapStr, capMatcher.group(1).toUpperCase() + capMatcher.group(2).toLowerCase());
        }
        return capMatcher.appendTail(mCapStr).toString();
    }

    // Formats a number with K, M, B, T, P, E suffixes
    public static String formatNumber(Number number) {
        char[] suffix = {' ', 'K', 'M', 'B', 'T', 'P', 'E'};
        long numValue = number.longValue();
        // Example: 1500 gives floor(log10) = 3 and base 1, so the result is 1500 / 1000 formatted
        // as "1.5K". 999 gives 2, so the result is "999". For 0, log10 is negative infinity and
        // the int cast gives a very negative value, so the plain "#,##0" branch formats "0".
        int value = (int) Math.floor(Math.log10(numValue));
        int base = value / 3;
        if (value >= 3 && base < suffix.length) {
            return new DecimalFormat("#0.0").format(numValue / Math.pow(10, base * 3)) + suffix[base];
        } else {
            return new DecimalFormat("#,##0").format(numValue);
        }
    }

    // Rounds a value to the given number of decimal places
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        // Same half-up rounding as in WHistory: round(7.256, 2) gives 725.6 → 726 → 7.26.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Formats with the device's default locale, so month names and the AM/PM marker follow that
     * locale. A ParseException is swallowed, and the method then returns an empty string.
     */
    private static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {
        Date parsed;
        String outputDate = "";
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());
        try {
            parsed = df_input.parse(inputDate);
            outputDate = df_output.format(parsed);
        } catch (ParseException e) {
        }
        return outputDate;
    }
}
