/*
 * Binds saved delivery addresses into RecyclerView rows, each with a radio button that picks the
 * order address and buttons that delete or edit it. The chosen address lives in the "OrderAddress"
 * shared preferences: a pick writes its position, id and formatted lines there, each bind reads
 * the position back, and the AddrRefresh callback runs after every pick. Delete and edit call the
 * server through Volley requests on the AppQueue queue, and on success both relaunch CartDetails
 * with an extra asking it to reopen the address list. Edit shows a full-screen popup whose values
 * reach the POST through the adapter's st* fields, so updateAddressPopup has to run before
 * updateAddress.
 */
package com.talvaza.jkmart.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.other.AppQueue;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.toast.NGToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One adapter instance holds the selected position, the current edit popup and that popup's field
 * values, all shared between the row listeners, the popup and its request.
 */
public class AddrItemAdapter extends RecyclerView.Adapter<AddrItemAdapter.MyViewHolder> {
    /**
     * Cast to Activity in onBindViewHolder, so this has to be an Activity context; it also serves
     * preferences, popups, toasts and starting CartDetails.
     */
    private Context mContext;
    private List<AddrItem> addrItems;
    private AddrRefresh addrRefresh;
    /**
     * -1 means no row is selected; each bind overwrites it from the stored "Position" when one
     * exists.
     */
    private int lastCheckedPosition = -1;
    /**
     * Holds the most recently opened edit popup; a successful update dismisses whatever popup is
     * stored here.
     */
    PopupWindow updateAddrPWindow;
    /**
     * Shared fields that are reassigned by each delete response.
     */
    JSONObject json;
    JSONParserVolley jsonParserVolley;
    AddrItem hlpRowItem;

    /**
     * Edit form values: filled from the row when the popup opens, replaced by the typed text on
     * submit, and read by getParams when the update request builds its body.
     */
    String stAddressline_1, stAddressline_2, stLocality, stCity, stState, stPincode, stName, stCommNumber;

    /**
     * The list reference is kept as given, so any change to it needs a notify call before the
     * adapter can show it.
     */
    public AddrItemAdapter(Context mContext, List<AddrItem> addrItems,AddrRefresh addrRefresh) {
        this.mContext = mContext;
        this.addrItems = addrItems;
        this.addrRefresh = addrRefresh;
    }

    @Override
    public int getItemCount() {
        return addrItems.size();
    }


    /**
     * Holds the views of one address_menu row; lin_1 is the anchor that positions the edit popup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        RadioButton selectAddress;
        TextView Addressline1;
        Button Edit_Address, Delete_Address;
        LinearLayout lin_1;

        public MyViewHolder(View view) {
            super(view);
            lin_1 = view.findViewById(R.id.lin_1);
            Addressline1 = view.findViewById(R.id.tvAddressline1);
            selectAddress = view.findViewById(R.id.rbaddress);
            Edit_Address = view.findViewById(R.id.btnEditaddress);
            Delete_Address = view.findViewById(R.id.btnDeleteaddress);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.address_menu, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Activity mActivity = (Activity) mContext;
        final AddrItem row = addrItems.get(position);
        // Joins the address parts with commas and puts string-resource labels before the name and
        // the number, e.g. "Line A, Line B, Near Park, Pune, MH, 411001" then label, name, label,
        // number.
        holder.Addressline1.setText(row.getAddrLine_1() + ", " + row.getAddrLine_2() + ", " + row.getAddrLandmark()
                + ", " + row.getAddrCity() + ", " + row.getAddrState() + ", " + row.getAddrPincode()
                + mContext.getResources().getString(R.string.prsn_name)+row.getAddrName()+ mContext.getResources().getString(R.string.prsn_number)+row.getAddrCommNumber());

        // Read on every bind so the checked radio follows the stored choice, even after the list
        // is rebuilt.
        final SharedPreferences addressPreferences = mContext.getSharedPreferences("OrderAddress", Context.MODE_PRIVATE);
        String selectedposition = addressPreferences.getString("Position", "");

        // An empty value means nothing has been stored yet, so the last in-memory position is
        // kept; stored values come from String.valueOf(position), so they parse.
        if (!selectedposition.isEmpty()) {
            lastCheckedPosition = Integer.parseInt(selectedposition);
        }

        // Both branches set the state explicitly because recycled holders keep the checked state
        // of the row they last showed.
        if (position == lastCheckedPosition) {
            holder.selectAddress.setChecked(true);
        } else {
            holder.selectAddress.setChecked(false);
        }
        holder.selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured when this row was bound.
                lastCheckedPosition = position;
                // Rebinding every row clears the previous radio; it happens on a later layout
                // pass, after apply below has already updated the in-memory preferences, so each
                // row reads the new position.
                notifyItemRangeChanged(0, addrItems.size());
                SharedPreferences.Editor editor = addressPreferences.edit();
                // Clearing first drops every key of the earlier choice, so no stale field survives
                // if one of the puts changes.
                editor.clear();
                editor.putString("Position", String.valueOf(position));
                editor.putString("Address_id", row.getAddrId());
                editor.putString("Address_pincode", row.getAddrPincode());
                editor.putString("name_number","" + row.getAddrName() +  " , "+ row.getAddrCommNumber());
                editor.putString("Address_Line_1", ""+ row.getAddrLine_1() + "\n" + row.getAddrLine_2() + "\n"+ row.getAddrLandmark());
                editor.putString("Address_Line_2",""+row.getAddrCity() + ", " + row.getAddrState()+ "\n"+ row.getAddrPincode());
                editor.putString("State", row.getAddrState());
                editor.apply();
                // Runs after the preferences are written, so the listener sees the new selection.
                addrRefresh.onAddressRefresh();
            }
        });

        holder.Delete_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String addressId = row.getAddrId();
                SharedPreferences selectedAddress = mContext.getSharedPreferences("OrderAddress", Context.MODE_PRIVATE);
                String address_id = selectedAddress.getString("Address_id", "");
                // Deleting the chosen address wipes the whole selection before the request is
                // sent, so it stays cleared even if the server call fails.
                if (addressId.equals(address_id)){
                    SharedPreferences.Editor editor1 = selectedAddress.edit();
                    editor1.clear();
                    // commit writes synchronously, unlike apply.
                    editor1.commit();
                }

                // The id travels in the query string of a GET; Volley sends a body from getParams
                // only for POST and PUT, and that map is empty anyway.
                String url = "https://store.example/api/delete_address.php?address_id="+addressId;
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                jsonParserVolley = new JSONParserVolley(response);
                                json = jsonParserVolley.JSONParseVolley();
                                try {
                                    // Success is the string "false" under "error"; any other value
                                    // leaves the screen unchanged, and a missing key throws
                                    // JSONException, which is only printed.
                                    if (json.getString("error").equals("false")) {
                                        String message = json.getString("msg");
                                        // The list is not edited locally; CartDetails is restarted
                                        // and the extra makes it open the address list again,
                                        // which reloads it.
                                        Intent i = new Intent(mContext, CartDetails.class);
                                        i.putExtra("callAddressListPopUp", "callAddressListPopUp");
                                        mContext.startActivity(i);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures appear as a long toast with the VolleyError
                        // text.
                        NGToast.makeText(mContext, error.toString(), NGToast.LENGTH_LONG, 0).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };
                RequestQueue requestQueue = AppQueue.get(mContext);
                requestQueue.add(stringRequest);
            }
        });

        holder.Edit_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's lin_1 is passed so the popup can be placed below it.
                updateAddressPopup(row.getAddrId(),row,position,holder.lin_1);
            }
        });

    }
    /**
     * Copies the row into the st* fields, shows the popup, fills its inputs and wires submit; any
     * exception while building or showing it is printed and no popup remains.
     */
    private void updateAddressPopup(final String addId, AddrItem hlpRowItem, final Integer position, View view) {
        this.hlpRowItem = hlpRowItem;
        stAddressline_1 = hlpRowItem.getAddrLine_1();
        stAddressline_2 = hlpRowItem.getAddrLine_2();
        stLocality = hlpRowItem.getAddrLandmark();
        stCity = hlpRowItem.getAddrCity();
        stState = hlpRowItem.getAddrState();
        stPincode = hlpRowItem.getAddrPincode();
        stName = hlpRowItem.getAddrName();
        stCommNumber = hlpRowItem.getAddrCommNumber();

        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.update_address_popup, null);

            // Full screen and focusable so its EditTexts can take input and the keyboard.
            updateAddrPWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            updateAddrPWindow.setOutsideTouchable(true);
            updateAddrPWindow.setFocusable(true);
            // A background drawable lets the popup take outside touches and back presses to
            // dismiss itself.
            updateAddrPWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            updateAddrPWindow.setAnimationStyle(R.style.Animation);
            // show the popup centered horizontally, just below the given view
            Rect location = locateView(view);
            // y is the anchor's bottom edge on screen, e.g. an anchor with top 300 and height 120
            // puts the popup at y 420, centred horizontally.
            updateAddrPWindow.showAtLocation(popupView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, location.bottom);

            final EditText addressline1 = popupView.findViewById(R.id.et_line_1);
            final EditText addressline2 = popupView.findViewById(R.id.et_line_2);
            final EditText addrLocality = popupView.findViewById(R.id.et_locality);
            final EditText addrCity = popupView.findViewById(R.id.et_city);
            final EditText addrState = popupView.findViewById(R.id.et_state);
            final EditText addrPincode = popupView.findViewById(R.id.et_pincode);
            final EditText addrName = popupView.findViewById(R.id.et_name);
            final EditText addrCommNumber = popupView.findViewById(R.id.et_comm_num);


            // Empty values leave the input blank so its hint stays visible.
            if (!stAddressline_1.isEmpty()) {
                addressline1.setText(stAddressline_1);
            }
            if (!stAddressline_2.isEmpty()) {
                addressline2.setText(stAddressline_2);
            }
            if (!stLocality.isEmpty()) {
                addrLocality.setText(stLocality);
            }
            if (!stCity.isEmpty()) {
                addrCity.setText(stCity);
            }
            if (!stState.isEmpty()) {
                addrState.setText(stState);
            }
            if (!stPincode.isEmpty()) {
                addrPincode.setText(stPincode);
            }
            if (!stName.isEmpty()) {
                addrName.setText(stName);
            }
            if (!stCommNumber.isEmpty()) {
                addrCommNumber.setText(stCommNumber);
            }

            // City, pincode and state cannot be edited; their prefilled text is still sent with
            // the update.
            addrCity.setEnabled(false);
            addrPincode.setEnabled(false);
            addrState.setEnabled(false);

            Button submit = popupView.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overwrites the shared fields with the typed text before validation, so the
                    // request reads what the user entered.
                    stAddressline_1 = addressline1.getText().toString();
                    stAddressline_2 = addressline2.getText().toString();
                    stLocality = addrLocality.getText().toString();
                    stCity = addrCity.getText().toString();
                    stState = addrState.getText().toString();
                    stPincode = addrPincode.getText().toString();
                    stName = addrName.getText().toString();
                    stCommNumber = addrCommNumber.getText().toString();

                    // Checks run in form order and only the first empty field is reported;
                    // trimming is not done, so a single space passes.
                    if(stAddressline_1.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_adrs_1), NGToast.LENGTH_LONG, 3).show();
                    }else if(stAddressline_2.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_adrs_2), NGToast.LENGTH_LONG, 3).show();
                    }else if(stLocality.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_locality), NGToast.LENGTH_LONG, 3).show();
                    }else if(stCity.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_city), NGToast.LENGTH_LONG, 3).show();
                    }else if(stState.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_state), NGToast.LENGTH_LONG, 3).show();
                    }else if(stPincode.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_pincode), NGToast.LENGTH_LONG, 3).show();
                    }else if(stName.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_name), NGToast.LENGTH_LONG, 3).show();
                    }else if(stCommNumber.equals("")){
                        NGToast.makeText(mContext, mContext.getResources().getString(R.string.fill_number), NGToast.LENGTH_LONG, 3).show();
                    }else {
                        // Reached only when all eight values are non-empty.
                        updateAddress(addId);
                    }

                }
            });
            updateAddrPWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    updateAddrPWindow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the edited address for addId with the session user id and shows a progress dialog
     * until a response arrives.
     */
    private void updateAddress(final String addId) {
        SharedPreferences user_Details = mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        // Empty when no "user_Id" is stored in "App_Session"; the value is sent as it is.
        final String userId = user_Details.getString("user_Id", "");

        final ProgressDialog dialog = new ProgressDialog(mContext);
        // Every path below dismisses this dialog: success, a server error flag, a JSON parse
        // failure and a network error.
        dialog.show();

        String url = "https://store.example/api/update_shipping.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject json = new JSONParserVolley(response).JSONParseVolley();
                        try {
                            // On success the dialog and popup close, and the stored selection is
                            // cleared if it was this address, since its preformatted lines would
                            // now be stale.
                            if (json.getString("error").equals("false")) {
                                dialog.dismiss();
                                String message = json.getString("msg");
                                updateAddrPWindow.dismiss();
                                SharedPreferences prefs = mContext.getSharedPreferences("OrderAddress", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = prefs.edit();
                                String selectedId = prefs.getString("Address_id", "");
                                if (selectedId.equals(addId)){
                                    editor1.clear();
                                    editor1.commit();
                                }

                                // Same relaunch as after a delete, so CartDetails reopens and
                                // reloads the address list.
                                Intent i = new Intent(mContext, CartDetails.class);
                                i.putExtra("callAddressListPopUp", "callAddressListPopUp");
                                mContext.startActivity(i);


                            } else {
                                // A server-side failure keeps the popup open and shows the
                                // server's "msg" text.
                                dialog.dismiss();
                                String error = json.getString("msg");
                                NGToast.makeText(mContext, error, NGToast.LENGTH_LONG, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            NGToast.makeText(mContext, e.toString(), NGToast.LENGTH_LONG, 3).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                NGToast.makeText(mContext, error.toString(), NGToast.LENGTH_LONG, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the body, so it reads the st* fields at send
                // time; the country is fixed, not taken from the form.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", addId);
                params.put("customer_id", userId);
                params.put("address1", stAddressline_1);
                params.put("address2", stAddressline_2);
                params.put("landmark", stLocality);
                params.put("city", stCity);
                params.put("state", stState);
                params.put("pincode", stPincode);
                params.put("country", "India");
                params.put("contact_person", stName);
                params.put("contact_number", stCommNumber);
                return params;
            }
        };
        RequestQueue requestQueue = AppQueue.get(mContext);
        requestQueue.add(stringRequest);
    }

    /**
     * Returns the on-screen bounds of v, or null when v is null or getLocationOnScreen throws;
     * e.g. location (0, 300) with size 1080x120 gives left 0, top 300, right 1080, bottom 420.
     */
    private static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Asks for the soft keyboard only for an enabled, focusable field; posting defers the request
     * until the view's message queue runs it.
     */
    private void forceOpen(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) mContext
                            .getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(editText,
                            InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
    /**
     * Closes whichever edit popup is currently stored in updateAddrPWindow.
     */
    private View.OnClickListener close_popup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateAddrPWindow.dismiss();
        }
    };
}
