/*
 * Shows the user's saved addresses as a list, each row with a radio button to pick the order
 * address and buttons to edit or delete it. The picked address is kept in the "OrderAddress"
 * preferences file, and each bind reads its "Position" back to check the matching row. Deleting or
 * editing that same address clears the file. Delete sends the id to a server endpoint; edit opens
 * a full-screen popup whose values are copied into adapter fields, checked, and posted by
 * updateAddress. After a pick, or after a server change succeeds, UserProfile is started again,
 * with an extra asking it to reopen the address list after a change.
 */
package com.talvaza.jkmart.user.address;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.address.AddrItem;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.profile.UserProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageAddrItemAdapter extends RecyclerView.Adapter<ManageAddrItemAdapter.MyViewHolder> {

    private Context mContext;
    private List<AddrItem> addrItemList;

    /**
     * Parser and parsed reply for the delete request, kept as fields and overwritten by each
     * delete reply.
     */
    JSONParserVolley jsonParserVolley;
    JSONObject json;
    /**
     * Popup holding the open edit form; updateAddress dismisses it on success, so
     * updateAddressPopup must have set it first.
     */
    PopupWindow updateAddrPWindow;
    AddrItem hlpRowItem;
    /**
     * Edit-form values shared by the popup and updateAddress: loaded from the row, replaced by the
     * submitted text, then read by getParams when the request body is built.
     */
    String stAddressline_1, stAddressline_2, stLocality, stCity, stState, stPincode, stName, stCommNumber;

    /**
     * Holds one row's views: the formatted address text, the selection radio button and the edit
     * and delete buttons.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView Addressline1;
        Button Edit_Address, Delete_Address;
        RadioButton selectAddress;

        public MyViewHolder(View view) {
            super(view);
            Addressline1 = view.findViewById(R.id.tvAddressline1);
            selectAddress = view.findViewById(R.id.rbaddress);

            Edit_Address = view.findViewById(R.id.btnEditaddress);
            Delete_Address = view.findViewById(R.id.btnDeleteaddress);
        }
    }

    /**
     * mContext must be an Activity, since onBindViewHolder casts it to start screens with a
     * transition.
     */
    public ManageAddrItemAdapter(Context mContext, List<AddrItem> addrItemList) {
        this.mContext = mContext;
        this.addrItemList = addrItemList;
    }

    @Override
    public int getItemCount() {
        return addrItemList.size();
    }

    @Override
    public ManageAddrItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_menu, parent, false);

        return new ManageAddrItemAdapter.MyViewHolder(view);
    }

    /**
     * Index of the checked row, or -1 for none; each bind reloads it from the stored "Position",
     * and a click sets both this field and the stored value.
     */
    private int lastCheckedPosition = -1;

    @Override
    public void onBindViewHolder (final MyViewHolder holder, final int position) {
        final Activity activity = (Activity)mContext;
        final AddrItem row = addrItemList.get(position);

        holder.Addressline1.setText(row.getAddrLine_1()+", "+row.getAddrLine_2()+", "+row.getAddrLandmark()+
                        ", "+row.getAddrCity()+", "+row.getAddrState()+", "+row.getAddrPincode()+",\n"+
                        mContext.getString(R.string.c_person_name)+" "+row.getAddrName()+",\n"+
                        mContext.getString(R.string.c_person_no)+" "+row.getAddrCommNumber());


        SharedPreferences addressPreferences = mContext.getSharedPreferences("OrderAddress",Context.MODE_PRIVATE);


        // An empty string means no address has been picked; otherwise it holds the row index
        // written when a row was selected.
        String setRaddrPosition = addressPreferences.getString("Position","");

        if (!setRaddrPosition.isEmpty())
            lastCheckedPosition = Integer.parseInt(setRaddrPosition);

        // Both branches set the state because a recycled holder keeps the checked state of the row
        // it showed before.
        if (position == lastCheckedPosition) {
            holder.selectAddress.setChecked(true);
        } else {
            holder.selectAddress.setChecked(false);
        }

        holder.selectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is rebound so the previously checked button is cleared, which keeps at
                // most one row checked.
                lastCheckedPosition = position;
                notifyItemRangeChanged(0, addrItemList.size());

                SharedPreferences.Editor editor = addressPreferences.edit();
                // Clearing first drops every key of the earlier choice so only this address's
                // values remain. For city Pune, state Maharashtra and pincode 411001,
                // Address_Line_2 becomes "Pune, Maharashtra - 411001".
                editor.clear();
                editor.putString("Position",String.valueOf(position));
                editor.putString("Address_id",row.getAddrId());
                editor.putString("Address_pincode",row.getAddrPincode());
                editor.putString("Address_Line_1", row.getAddrLine_1()+", "+row.getAddrLine_2()+", "+row.getAddrLandmark());
                editor.putString("Address_Line_2", row.getAddrCity()+", "+row.getAddrState() +" - "+ row.getAddrPincode());
                editor.putString("State",row.getAddrState());
                editor.apply();

                // Returns to UserProfile with a bottom-up animation once the choice is saved.
                Intent intent = new Intent(mContext, UserProfile.class);
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);

            }
        });

        holder.Delete_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String strId = row.getAddrId();

                //Removing the address id
                SharedPreferences addressPreferences = mContext.getSharedPreferences("OrderAddress",Context.MODE_PRIVATE);
                // If the row being deleted is the saved order address, the whole file is cleared
                // so Position and the other keys no longer point at it. This happens before the
                // server replies, so the choice stays cleared even if the delete then fails.
                String addressId = addressPreferences.getString("Address_id","");
                if (strId.equals(addressId)) {
                    final SharedPreferences.Editor editor = addressPreferences.edit();
                    editor.clear();
                    editor.apply();
                }

                // With only a URL the request uses GET, and the address id travels in the query
                // string.
                StringRequest request = new StringRequest("https://store.example/api/delete_address.php?address_id="+strId,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                jsonParserVolley = new JSONParserVolley(response);
                                json = jsonParserVolley.JSONParseVolley();

                                try {
                                    // The server reports success as the string "false" under
                                    // "error"; any other value leaves the screen unchanged and
                                    // shows no message.
                                    if(json.getString("error").equals("false")){

                                        json.getString("msg");

                                        // Restarts UserProfile with the callAddressListPopUp extra
                                        // so the address list is shown again without the deleted
                                        // row.
                                        Intent intent = new Intent(mContext, UserProfile.class);
                                        intent.putExtra("callAddressListPopUp", "callAddressListPopUp");
                                        mContext.startActivity(intent);

                                    }

                                } catch (JSONException e) {
                                    // A reply without an "error" key is only logged.
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures show Volley's error text.
                        NGToast.makeText(mContext, error.toString(), NGToast.LENGTH_LONG, 3).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> params = new HashMap<String, String>();
                        return params;
                    }
                };

                // A new request queue is created for each delete.
                RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                requestQueue.add(request);

            }
        });

        holder.Edit_Address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strId = row.getAddrId();
                updateAddressPopup(strId, row);
            }
        });

    }

    /**
     * Copies the row into the shared edit fields and shows a full-screen popup form prefilled from
     * them. On submit it checks the fields and calls updateAddress with the row's id.
     */
    private void updateAddressPopup(String address_Id, AddrItem hlpRowItem) {

        this.hlpRowItem = hlpRowItem;

        stAddressline_1 = hlpRowItem.getAddrLine_1();
        stAddressline_2 = hlpRowItem.getAddrLine_2();
        stLocality =hlpRowItem.getAddrLandmark();
        stCity = hlpRowItem.getAddrCity();
        stState =hlpRowItem.getAddrState();
        stPincode = hlpRowItem.getAddrPincode();
        stName = hlpRowItem.getAddrName();
        stCommNumber = hlpRowItem.getAddrCommNumber();


        try {

            //Inflate the view from a predefined XML layout

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View addrPopupView = inflater.inflate(R.layout.update_address_popup, null);

            // MATCH_PARENT in both directions, and focusable, so the EditTexts can take keyboard
            // input; outside touches are allowed to dismiss it.
            updateAddrPWindow = new PopupWindow(addrPopupView, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);

            updateAddrPWindow.setOutsideTouchable(true);
            updateAddrPWindow.setFocusable(true);

            updateAddrPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Shown anchored at the bottom of the screen with a y offset of 300 pixels.
            updateAddrPWindow.showAtLocation(addrPopupView, Gravity.BOTTOM, 0, 300);

            final EditText addressline1 = addrPopupView.findViewById(R.id.et_line_1);
            final EditText addressline2 = addrPopupView.findViewById(R.id.et_line_2);
            final EditText addrLocality = addrPopupView.findViewById(R.id.et_locality);
            final EditText addrCity = addrPopupView.findViewById(R.id.et_city);
            final EditText addrState = addrPopupView.findViewById(R.id.et_state);
            final EditText addrPincode = addrPopupView.findViewById(R.id.et_pincode);
            final EditText addrName = addrPopupView.findViewById(R.id.et_name);
            final EditText addrCommNumber = addrPopupView.findViewById(R.id.et_comm_num);

            // An empty stored value leaves the field as the layout defines it instead of setting
            // empty text.
            if (!stAddressline_1.isEmpty())
                addressline1.setText(stAddressline_1);

            if (!stAddressline_2.isEmpty())
                addressline2.setText(stAddressline_2);

            if (!stLocality.isEmpty())
                addrLocality.setText(stLocality);

            if (!stCity.isEmpty())
                addrCity.setText(stCity);

            if (!stState.isEmpty())
                addrState.setText(stState);

            if (!stPincode.isEmpty())
                addrPincode.setText(stPincode);

            if (!stName.isEmpty())
                addrName.setText(stName);

            if (!stCommNumber.isEmpty())
                addrCommNumber.setText(stCommNumber);

            // Pincode, city and state are shown but can't be edited; their original values are
            // still read back on submit and sent.
            addrPincode.setEnabled(false);
            addrCity.setEnabled(false);
            addrState.setEnabled(false);


            final String addId = address_Id;
            Button update = addrPopupView.findViewById(R.id.submit);
            update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads all eight fields back into the shared fields before checking, so
                    // getParams in updateAddress sends what the user typed.
                    stAddressline_1 = addressline1.getText().toString();
                    stAddressline_2 = addressline2.getText().toString();
                    stLocality = addrLocality.getText().toString();
                    stCity = addrCity.getText().toString();
                    stState = addrState.getText().toString();
                    stPincode = addrPincode.getText().toString();
                    stName = addrName.getText().toString();
                    stCommNumber = addrCommNumber.getText().toString();

                    // Checks the fields in form order and shows a toast only for the first empty
                    // one; the request is sent only when all eight are non-empty.
                    if (stAddressline_1.equals("")) {

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_line_1), NGToast.LENGTH_LONG, 3).show();

                    }else if(stAddressline_2.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_line_2), NGToast.LENGTH_LONG, 3).show();

                    }else if(stLocality.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_locality), NGToast.LENGTH_LONG, 3).show();

                    }else if(stCity.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_city), NGToast.LENGTH_LONG, 3).show();

                    }else if(stState.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_state), NGToast.LENGTH_LONG, 3).show();

                    }else if(stPincode.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_pincode), NGToast.LENGTH_LONG, 3).show();

                    }else if(stName.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_name), NGToast.LENGTH_LONG, 3).show();

                    }else if(stCommNumber.equals("")){

                        NGToast.makeText(mContext, mContext.getString(R.string.addr_cno), NGToast.LENGTH_LONG, 3).show();

                    }else{
                        updateAddress(addId);
                    }
                }
            });


        } catch (Exception e) {
            // Any failure while building or wiring the popup is only logged.
            e.printStackTrace();
        }
    }

    private View.OnClickListener close_popup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateAddrPWindow.dismiss();
        }
    };

    /**
     * Posts the edited address for the current user and, on success, reopens the profile screen
     * with the address list.
     */
    private void updateAddress(final String address_Id) {

        // user_Id comes from the App_Session file; when it is absent, an empty string is sent as
        // customer_id.
        SharedPreferences appPreferences =  mContext.getSharedPreferences("App_Session", Context.MODE_PRIVATE);
        final String userId = appPreferences.getString("user_Id","");
        // The progress dialog is dismissed on success, on a server error reply and on a network
        // error.
        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://store.example/api/update_shipping.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                final JSONParserVolley jsonParserVolley;
                JSONObject json;

                jsonParserVolley = new JSONParserVolley(response);
                json = jsonParserVolley.JSONParseVolley();

                try
                {

                    // Same success check as delete: "error" must equal the string "false".
                    if (json.getString("error").equals("false"))
                    {
                        dialog.dismiss();
                        json.getString("msg");

                        // Closes the edit popup; updateAddrPWindow holds the popup from the most
                        // recent updateAddressPopup call.
                        updateAddrPWindow.dismiss();

                        //Removing the address id
                        SharedPreferences addressPreferences = mContext.getSharedPreferences("OrderAddress",Context.MODE_PRIVATE);
                        // If the edited address is the saved order address, all saved keys are
                        // cleared because their composed lines and pincode may no longer match, so
                        // the user must pick it again.
                        String addressId = addressPreferences.getString("Address_id","");
                        if (addressId.equals(address_Id)) {
                            final SharedPreferences.Editor editor = addressPreferences.edit();
                            editor.clear();
                            editor.apply();
                        }

                        Intent intent = new Intent(mContext, UserProfile.class);
                        intent.putExtra("callAddressListPopUp", "callAddressListPopUp");
                        mContext.startActivity(intent);

                    }

                    else
                    {
                        // Any other "error" value shows the server's "msg" text.
                        dialog.dismiss();
                        String error = json.getString("msg");
                        NGToast.makeText(mContext, error, NGToast.LENGTH_LONG, 3).show();

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                NGToast.makeText(mContext, error.toString(), NGToast.LENGTH_LONG, 3).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Built when Volley writes the POST body, so it reads the shared fields as they
                // are at that moment; country is always sent as "India".
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", address_Id);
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

        // 50000 ms (50 second) timeout. retry rethrows the error, so after a timeout the request
        // fails straight to the error listener with no retry, whatever retry count is reported.
        request.setRetryPolicy(new com.android.volley.RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            };
        });

        // A new request queue is created for each update, as with delete.
        Volley.newRequestQueue(mContext).add(request);
    }

    /**
     * Asks for the soft keyboard only on an enabled, focusable field, posted to the view's queue
     * so it runs after the current UI work.
     */
    private void forceOpen(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                @Override
                public void run() {
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

}
