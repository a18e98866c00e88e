/*
 * Binds the order history cards: each OrderItem becomes one card showing its id, rounded total,
 * formatted date, readable status and a nested horizontal timeline. Tapping a card opens
 * OrderDetails unless the status is cancel or failure. The cancel icon is hidden for cancel,
 * failure, out-of-delivery and delivered; otherwise it asks for confirmation, then posts a cancel
 * status to the server. A success reply starts OrderHistory. One ProgressDialog field is shared
 * between binding and the network call, so a bind must have run before any cancel request is sent.
 */
package com.talvaza.jkmart.user.history.order.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.history.order.activity.OrderDetails;
import com.talvaza.jkmart.user.history.order.activity.OrderHistory;
import com.talvaza.jkmart.user.history.track.timeline.TLAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.MyViewHolder> {

    String userId;

    private Context mContext;
    /**
     * Kept by reference and read on every bind; changing the list needs a notify call on the
     * adapter before it shows.
     */
    private List<OrderItem> myorderlist;
    Activity activity;
    TLAdapter tlAdapter;

    ProgressDialog progressDialog;

    public OrderItemAdapter(Context mContext, List<OrderItem> myorderlist) {
        this.mContext = mContext;
        this.myorderlist = myorderlist;
    }

    @Override
    public OrderItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //coverts the xml code into java object
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_menu, parent, false);
        return new OrderItemAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final OrderItemAdapter.MyViewHolder holder, int position) {

        // mContext must be an Activity here; any other Context makes this cast throw
        // ClassCastException.
        activity = (Activity) mContext;

        // A new dialog replaces the field on every bind, so orderCancel shows and dismisses
        // whichever dialog the latest bind created.
        progressDialog = new ProgressDialog(mContext);

        final OrderItem row = myorderlist.get(position);

        SharedPreferences sp= mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        userId=sp.getString("user_Id","");

        // Throws if the total is null or not numeric, which aborts binding of this row.
        Double ordTAmount = Double.parseDouble(row.getOrdTAmount());

        // The id is shown with two leading zeros, e.g. id 57 displays as 0057.
        holder.orderId.setText("00" + row.getOrdId());

        // round keeps two decimals but does not pad them, e.g. 199.996 becomes 200.0 and shows as
        // ₹ 200.0.
        holder.orderTotalPrice.setText("\u20B9 " + (round(ordTAmount, 2)));

        // The status out-of-delivery gets fixed wording; every other status is only capitalised
        // word by word, with hyphens kept.
        if (row.getOrdStatus().equalsIgnoreCase("out-of-delivery")){
            holder.orderstatus.setText("Out For Delivery");
        }else {
            holder.orderstatus.setText(UppercaseFirstLetters(row.getOrdStatus()));
        }

        // An empty date skips formatting and leaves the date view's text untouched; a null date
        // would throw here.
        if (!row.getOrdDate().isEmpty()) {
            String date = changedateformate(row.getOrdDate());
            holder.orderDate.setText(date);
        }

        // Comparisons ignore case. The else branch must set the icon visible again because holders
        // are recycled between rows.
        if (row.getOrdStatus().equalsIgnoreCase("cancel") || row.getOrdStatus().equalsIgnoreCase("failure")
                || row.getOrdStatus().equalsIgnoreCase("out-of-delivery")
                || row.getOrdStatus().equalsIgnoreCase("delivered")
        ) {
            holder.orderCancel.setVisibility(View.GONE);
        }else {
            holder.orderCancel.setVisibility(View.VISIBLE);
        }

        holder.orderViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled or failed orders only show a toast; any other status opens
                // OrderDetails with the whole OrderItem under the extra key OrderDetails.
                if (row.getOrdStatus().equalsIgnoreCase("cancel") || row.getOrdStatus().equalsIgnoreCase("failure")) {
                    NGToast.makeText(mContext, mContext.getString(R.string.o_n_conf), NGToast.LENGTH_LONG, 0).show();
                } else {
                    Intent i = new Intent(mContext, OrderDetails.class);
                    i.putExtra("OrderDetails", row);
                    mContext.startActivity(i);
                }
            }
        });

        holder.orderCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Not cancelable, so neither the back key nor an outside tap closes it; the user
                // must pick yes or no.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
                builder.setCancelable(false);
                builder.setMessage(mContext.getString(R.string.s_cancel));

                builder.setPositiveButton(mContext.getText(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling always sends amount 0.0 and status cancel for this row's
                        // order id.
                        orderCancel(row.getOrdId(), "0.0", "cancel");
                    }
                });

                builder.setNegativeButton(mContext.getText(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });

        // Each bind builds a fresh TLAdapter over this order's timeline list; the field only keeps
        // the latest one.
        tlAdapter = new TLAdapter(row.getmTArrayList());
        holder.rv_status.setAdapter(tlAdapter);

    }

    /**
     * Reformats dates from yyyy-MM-dd HH:mm:ss to a short month, day, year form, with month names
     * in the device's default locale. Unparsable input prints the stack trace and returns null.
     */
    public String changedateformate(String date1) {
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy");
        String d1 = null;
        try {
            d1 = output.format(input.parse(date1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1;
    }

    /**
     * Scales by 10^places, rounds half up with Math.round and scales back. For example, 3.14159
     * with places 2 gives 314.159, then 314, then 3.14. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Shows the progress dialog, then sends the order id, amount and status as POST form fields
     * through getParams. A reply whose error field equals the string false starts OrderHistory;
     * any other value does nothing more. A missing field is caught as JSONException, and a network
     * failure only dismisses the dialog.
     */
    private void orderCancel(final String order_id, final String txn_amt, final String status) {
        progressDialog.show();
        Uri.Builder builder = Uri.parse("https://store.example/api/order_status.php").buildUpon();
        builder.appendQueryParameter("order_id", order_id);
        builder.appendQueryParameter("txn_amt", txn_amt);
        builder.appendQueryParameter("status", status);

        String add_url = builder.build().toString();
        Log.e("add_url", add_url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://store.example/api/order_status.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressDialog.dismiss();
                JSONParserVolley jsonParserVolley = new JSONParserVolley(s);
                JSONObject jb = jsonParserVolley.JSONParseVolley();

                try {
                    if (jb.getString("error").equals("false")) {
                        Intent i = new Intent(mContext, OrderHistory.class);
                        mContext.startActivity(i);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form-encoded body of the POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", order_id);
                params.put("txn_amt", txn_amt);
                params.put("status", status);
                return params;
            }
        };

        // Each attempt may wait 500000 ms, about 8.3 minutes. retry() throws, so Volley delivers
        // the error instead of trying again.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 500000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 500000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });

        // The request runs asynchronously, and Volley delivers both listeners on the main thread,
        // where dismissing the dialog and starting activities is allowed.
        RequestQueue requestQueue = AppQueue.get(mContext);
        requestQueue.add(stringRequest);
    }

    /**
     * Upper-cases each letter that starts the string or follows whitespace, leaving other letters
     * as they are. For example, half-ship becomes Half-ship, because a hyphen is not whitespace
     * and clears the flag.
     */
    public static String UppercaseFirstLetters(String str) {
        boolean prevWasWhiteSp = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (prevWasWhiteSp) {
                    chars[i] = Character.toUpperCase(chars[i]);
                }
                prevWasWhiteSp = false;
            } else {
                // Any non-letter sets the flag: whitespace re-arms it, while digits and
                // punctuation clear it.
                prevWasWhiteSp = Character.isWhitespace(chars[i]);
            }
        }
        return new String(chars);
    }

    @Override
    public int getItemCount() {
        return myorderlist.size();
    }

    /**
     * An inner class, so the constructor can use the adapter's mContext for the layout manager.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView orderDate, orderId, orderTotalPrice, orderstatus;
        public ImageView orderCancel;
        public CardView orderViewDetails;
        public RecyclerView rv_status;

        public MyViewHolder(View view) {
            super(view);
            orderId = view.findViewById(R.id.prdct_order_id);

            orderTotalPrice = view.findViewById(R.id.prdct_order_totalp);

            orderDate = view.findViewById(R.id.prdct_order_date_time);

            orderstatus = view.findViewById(R.id.prdct_order_status);

            orderCancel = view.findViewById(R.id.order_cancel);

            orderViewDetails = view.findViewById(R.id.card_1);

            rv_status = view.findViewById(R.id.rv_status);
            // Set once per holder, so rebinding only swaps the adapter; the timeline runs
            // horizontally with nested scrolling turned off.
            RecyclerView.LayoutManager nLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
            rv_status.setLayoutManager(nLayoutManager);
            rv_status.setNestedScrollingEnabled(false);

        }
    }
}
