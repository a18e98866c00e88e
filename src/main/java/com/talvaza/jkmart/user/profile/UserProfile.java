/*
 * Shows the signed-in user's profile and lets them manage their password and shipping addresses.
 * onCreate reads the user id, name and email from the "App_Session" preferences, draws a round
 * initials image, wires the bottom navigation bar, and sets the cart badge from the stored cart.
 * The address list popup loads saved addresses with a Volley GET into a RecyclerView. Its
 * new-address popup waits for a pause in typing, looks up city and state by pincode, then posts
 * the address and reloads the list. Submit handlers copy input into the st* fields, and each
 * request's getParams reads those fields only when Volley builds the request body.
 */
package com.talvaza.jkmart.user.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talvaza.jkmart.R;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.address.AddrItem;
import com.talvaza.jkmart.helper.JPArrayVolley;
import com.talvaza.jkmart.other.CircularAnim;
import com.talvaza.jkmart.other.JSONParserVolley;
import com.talvaza.jkmart.product.category.activity.AllCategories;
import com.talvaza.jkmart.product.search.activity.SearchProduct;
import com.talvaza.jkmart.productcart.activity.CartDetails;
import com.talvaza.jkmart.productcart.adapter.CartItem;
import com.talvaza.jkmart.temcart.CartSharedPreference;
import com.talvaza.jkmart.toast.NGToast;
import com.talvaza.jkmart.user.address.ManageAddrItemAdapter;
import com.talvaza.jkmart.user.history.order.activity.OrderHistory;
import com.talvaza.jkmart.window.appLogin;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {
    /**
     * One progress dialog is shared by the address list, new address and change password requests;
     * each shows it before queueing and dismisses it in both the success and error listeners.
     */
    ProgressDialog progressDialog;
    CartSharedPreference cartSharedPreference;
    ImageView userNameImage;
    TextView userName;
    /**
     * Entry rows of the profile page and the bottom bar; all are looked up in onCreate before
     * their click listeners are set.
     */
    LinearLayout linUserOrders, linUserChangePassword, linUserAddresses, lin_bttm_category, lin_bttm_search, ll_edit_profile, lin_bttm_cart, linBttHome;
    RelativeLayout rMainPage;
    /**
     * Views of the new-address popup. They are reassigned each time newAddressPopup runs, so the
     * listeners and _runTime_pincode_details always act on the most recently opened popup.
     */
    EditText addressline1, addressline2, addrLocality, addrCity, addrState, addrPincode, addrCommNumber, addrName;
    ProgressBar pb_pincode;
    ImageButton ib_pincode;
    TextInputLayout ti_city, ti_state;
    JSONParserVolley jsonParserVolley;
    /**
     * Holds the last parsed change-password response, overwritten on every reply.
     */
    JSONObject json;
    private RecyclerView.LayoutManager addrLayoutManger;
    RecyclerView addrRecyclarview;
    /**
     * Backing list for the address adapter; addressList replaces it with a new list rather than
     * clearing it, and setAddressInAddreesList appends to it.
     */
    List<AddrItem> addrArryList;
    private ManageAddrItemAdapter addrAdapter;
    /**
     * The user fields come from session preferences in onCreate, and a signed-out user gets empty
     * strings. The address fields are filled by the new-address submit button, and stuserNewPwd by
     * the password submit button.
     */
    String stUserId, stUserName, stUserEmailId, stAddressline_1, stAddressline_2,
            stLocality, stCity, stState, stPincode, stName, stCommNumber, stuserNewPwd;

    TextView tv_payment_badge;
    /**
     * Static, so it is shared across instances; it is assigned only when the stored cart string is
     * non-empty, otherwise it keeps whatever value it held before.
     */
    public static List<CartItem> mProductCartItemList;
    /**
     * Stays 0 unless a non-empty stored cart is found in onCreate; it drives both the badge and
     * the cart button, and is not refreshed after onCreate.
     */
    int mCartItemCount = 0;
    /**
     * Parsed from the wishlist preferences in onCreate when a value is stored, otherwise 0.
     */
    int mWishlistItemCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_user_profile);
        Toolbar toolbar = findViewById(R.id.tool_layout);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.m_profile));

        progressDialog = new ProgressDialog(this);
        cartSharedPreference = new CartSharedPreference();

        // Missing keys default to "", so an empty stUserId marks a signed-out user for the cart
        // button check below.
        SharedPreferences sharedPref = getSharedPreferences("App_Session", MODE_PRIVATE);
        stUserId = sharedPref.getString("user_Id", "");
        stUserName = sharedPref.getString("user_Name", "");
        stUserEmailId = sharedPref.getString("user_Email", "");

        rMainPage = findViewById(R.id.r_main_page);
        userNameImage = findViewById(R.id.user_name_image);
        userName = findViewById(R.id.user_name);
        linUserOrders = findViewById(R.id.lin_user_orders);
        linUserChangePassword = findViewById(R.id.lin_user_change_password);
        linUserAddresses = findViewById(R.id.lin_user_addresses);

        // Name and email are shown on two lines of the same TextView.
        userName.setText(stUserName + "\n" + stUserEmailId);

        // The name is uppercased before taking initials, for example "ab cd" becomes "AB CD" and
        // gives "AC"; an empty name gives an empty label.
        String firstLetter = getFirstLetters(stUserName.toUpperCase());
        // The initials are drawn on a round drawable with a fixed background color, used in place
        // of a profile photo.
        TextDrawable drawable = TextDrawable.builder().buildRound(firstLetter, Color.parseColor("#4e342e"));
        userNameImage.setImageDrawable(drawable);

        // Opens the order history with a slide transition and passes this screen's name as the
        // "ActivityName" extra.
        linUserOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfile.this, OrderHistory.class);
                intent.putExtra("ActivityName", "UserProfile");
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
            }
        });

        linUserChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordPopup();
            }
        });

        linUserAddresses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressListPopup();
            }
        });

        // The bottom bar and edit-profile views are looked up here, after the upper rows; each
        // must be found before its listener is set below.
        lin_bttm_search = findViewById(R.id.lin_bttm_search);
        lin_bttm_category = findViewById(R.id.lin_bttm_category);
        linBttHome = findViewById(R.id.lin_bttm_home);
        lin_bttm_cart = findViewById(R.id.lin_bttm_cart);
        tv_payment_badge = findViewById(R.id.tv_payment_badge);
        ll_edit_profile = findViewById(R.id.ll_edit_profile);

        ll_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfile.this, EditProfile.class);
                startActivity(intent);
            }
        });

        linBttHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
            }
        });

        lin_bttm_category.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view1) {
                // A circular reveal covers the activity first, and the next screen starts only
                // when the animation ends.
                CircularAnim.fullActivity(UserProfile.this, view1)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent(UserProfile.this, AllCategories.class);
                                startActivity(intent);
                            }
                        });
            }
        });

        lin_bttm_search.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view1) {
                CircularAnim.fullActivity(UserProfile.this, view1)
                        .colorOrImageRes(R.color.colorPrimary)
                        .go(new CircularAnim.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                Intent intent = new Intent(UserProfile.this, SearchProduct.class);
                                startActivity(intent);
                            }
                        });
            }
        });

        // Checks that the ManageCart preferences file exists before reading it, so a device that
        // never stored a cart keeps a count of 0.
        File f = new File(getApplicationInfo().dataDir + "/shared_prefs/ManageCart.xml");
        if (f.exists()) {
            SharedPreferences sharedPrefs = getSharedPreferences("ManageCart", MODE_PRIVATE);
            String list = sharedPrefs.getString("Add_to_Cart", "");
            // An empty stored string means there is no cart, so the list and count are left alone.
            if (!(list.isEmpty())) {
                // The loaded items are copied into a new ArrayList, and the count is that list's
                // size.
                mProductCartItemList = new ArrayList<CartItem>(cartSharedPreference.loadCartProduct(this));
                mCartItemCount = mProductCartItemList.size();
            }
        }

        SharedPreferences sharedPref2 = getSharedPreferences("WishListPreference", MODE_PRIVATE);
        String wishListCounct = sharedPref2.getString("wishListCounct", "");
        // Parses the stored count only when it is non-empty; a non-numeric stored value would
        // throw NumberFormatException out of onCreate.
        if (!(wishListCounct.isEmpty())) {
            mWishlistItemCount = Integer.parseInt(sharedPref2.getString("wishListCounct", ""));
        }

        // The badge is set only after both counts are read, so it reflects the stored cart.
        setupBadge();

        // Any non-empty "callAddressListPopUp" extra opens the address popup. The one-second delay
        // gives the activity window time to attach, since showAtLocation needs a window token.
        if (getIntent().getExtras() != null) {
            String callAddressListPopUp = getIntent().getStringExtra("callAddressListPopUp");
            if (callAddressListPopUp != null && !(callAddressListPopUp.isEmpty())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addressListPopup();
                    }
                }, 1000);
            }
        }

        lin_bttm_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user goes to login. A signed-in user with a zero count gets an
                // empty-cart toast, and anyone else goes to CartDetails. The count checked is the
                // one read in onCreate.
                if (!(stUserId.isEmpty())) {
                    if (mCartItemCount == 0) {
                        NGToast.makeText(UserProfile.this, getString(R.string.empty_cart), NGToast.LENGTH_LONG, 0).show();
                    } else {
                        startActivity(new Intent(UserProfile.this, CartDetails.class));
                        overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                    }
                } else {
                    startActivity(new Intent(UserProfile.this, appLogin.class));
                    overridePendingTransition(R.anim.bottom_up, R.anim.bottom_up);
                }
            }
        });
    }

    /**
     * Builds a transparent-background dialog holding one password field and a submit button; the
     * dialog stays open while the request runs.
     */
    private void changePasswordPopup() {
        LayoutInflater li = LayoutInflater.from(this);
        View dialogView = li.inflate(R.layout.change_password_popup, null);

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(dialogView);
        final AlertDialog alertD = alertDialogBuilder.create();
        alertD.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is shown before its views are looked up, because an AlertDialog installs its
        // content view only when it is first shown, so findViewById would return null earlier.
        alertD.show();
        alertD.setCancelable(true);
        final RelativeLayout rel_change_pwd = alertD.findViewById(R.id.rel_change_pwd);
        final EditText userNewPwd = alertD.findViewById(R.id.new_password);
        Button submit = alertD.findViewById(R.id.submit);

        // Puts the lock icon at the start of the password field.
        userNewPwd.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.ic_lock), null, null, null);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed, so whitespace-only input counts as blank and shows a
                // snackbar inside the dialog instead of sending.
                stuserNewPwd = userNewPwd.getText().toString().trim();
                if (stuserNewPwd.equals("")) {
                    Snackbar snackBar = Snackbar.make(rel_change_pwd, getString(R.string.pwd_f_blank), Snackbar.LENGTH_SHORT);
                    snackBar.show();
                } else {
                    changePassword(stuserNewPwd);
                }
            }
        });
    }

    /**
     * Opens a full-size focusable popup listing saved addresses, with a button that opens the
     * new-address form on top of it.
     */
    private void addressListPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addrPopupView = layoutInflater.inflate(R.layout.address_list_popup, null);
            final PopupWindow addrPWindow = new PopupWindow(addrPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            addrPWindow.setOutsideTouchable(true);
            addrPWindow.setFocusable(true);
            addrPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With bottom gravity, the y offset of 300 lifts the popup 300 pixels up from the
            // bottom edge.
            addrPWindow.showAtLocation(addrPopupView, Gravity.BOTTOM, 0, 300);

            Button newAddress = addrPopupView.findViewById(R.id.new_address);

            // The RecyclerView and its layout manager must be set before addressList runs, because
            // addressList attaches its adapter to addrRecyclarview.
            addrLayoutManger = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            addrRecyclarview = addrPopupView.findViewById(R.id.addr_list_recycler_view);
            addrRecyclarview.setLayoutManager(addrLayoutManger);
            addrArryList = new ArrayList<>();

            addressList();

            newAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newAddressPopup();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches an empty list and adapter first, so old entries disappear while loading. It then
     * GETs the user's addresses by customer id and hands the array to setAddressInAddreesList. It
     * is also called after a new address is saved, to refresh the list.
     */
    private void addressList() {
        addrArryList = new ArrayList<>();
        addrAdapter = new ManageAddrItemAdapter(UserProfile.this, addrArryList);
        addrRecyclarview.setAdapter(addrAdapter);

        final String addressListUrl = "https://shop.example/api/view_shipping.php?customer_id=" + stUserId;
        progressDialog.show();
        JsonArrayRequest addressListRequest = new JsonArrayRequest(addressListUrl,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressDialog.dismiss();
                        setAddressInAddreesList(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the progress dialog is dismissed, and the list stays empty.
                progressDialog.dismiss();
            }
        });

        // A timeout of 500000 ms per attempt; retry rethrows the error, so Volley makes one
        // attempt and then calls the error listener, whatever count getCurrentRetryCount reports.
        addressListRequest.setRetryPolicy(new RetryPolicy() {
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
        // A new request queue is created for every call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(addressListRequest);
    }

    /**
     * Turns each array element into an AddrItem. A missing key throws JSONException at that
     * setter, which is printed; the item is still added with its later fields unset. The adapter
     * is then rebuilt over the filled list.
     */
    public void setAddressInAddreesList(JSONArray response) {
        for (int i = 0; i < response.length(); i++) {
            AddrItem addrItem = new AddrItem();
            try {
                JSONObject itemObject = response.getJSONObject(i);
                addrItem.setAddrId(itemObject.getString("id"));
                addrItem.setAddrLine_1(itemObject.getString("address1"));
                addrItem.setAddrLine_2(itemObject.getString("address2"));
                addrItem.setAddrLandmark(itemObject.getString("landmark"));
                addrItem.setAddrCity(itemObject.getString("city"));
                addrItem.setAddrState(itemObject.getString("state"));
                addrItem.setAddrCountry(itemObject.getString("country"));
                addrItem.setAddrPincode(itemObject.getString("pincode"));
                addrItem.setAddrName(itemObject.getString("contact_person"));
                addrItem.setAddrCommNumber(itemObject.getString("contact_number"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            addrArryList.add(addrItem);
        }
        // A new adapter is created and attached instead of notifying the existing one of changes.
        addrAdapter = new ManageAddrItemAdapter(UserProfile.this, addrArryList);
        addrRecyclarview.setAdapter(addrAdapter);
    }

    /**
     * Opens the add-address form in a full-size popup. City and state stay hidden until a pincode
     * lookup fills them, and a valid submit dismisses the form and posts the address.
     */
    private void newAddressPopup() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addrPopupView = layoutInflater.inflate(R.layout.new_address_popup, null);
            final PopupWindow addAddrPWindow = new PopupWindow(addrPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            addAddrPWindow.setOutsideTouchable(true);
            addAddrPWindow.setFocusable(true);
            addAddrPWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            addAddrPWindow.showAtLocation(addrPopupView, Gravity.BOTTOM, 0, 300);
            Button submit;

            // The form's views are stored in fields so that the pincode lookup callbacks can
            // update them later.
            ti_city = addrPopupView.findViewById(R.id.ti_city);
            ti_state = addrPopupView.findViewById(R.id.ti_state);
            addressline1 = addrPopupView.findViewById(R.id.et_line_1);
            addressline2 = addrPopupView.findViewById(R.id.et_line_2);
            addrLocality = addrPopupView.findViewById(R.id.et_locality);
            addrPincode = addrPopupView.findViewById(R.id.et_pincode);
            pb_pincode = addrPopupView.findViewById(R.id.pb_pincode);
            ib_pincode = addrPopupView.findViewById(R.id.ib_pincode);
            addrCity = addrPopupView.findViewById(R.id.et_city);
            addrState = addrPopupView.findViewById(R.id.et_state);
            addrName = addrPopupView.findViewById(R.id.et_name);
            addrCommNumber = addrPopupView.findViewById(R.id.et_comm_num);

            // Starts with city and state hidden and the address and pincode fields empty; the name
            // and number fields are not cleared here.
            ti_city.setVisibility(View.GONE);
            ti_state.setVisibility(View.GONE);
            addressline1.setText("");
            addressline2.setText("");
            addrLocality.setText("");
            addrCity.setText("");
            addrState.setText("");
            addrPincode.setText("");

            // Each touch listener asks for the soft keyboard, then returns false so normal touch
            // handling, such as focus and cursor placement, still happens.
            addressline1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addressline1);
                    return false;
                }
            });

            addressline2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addressline2);
                    return false;
                }
            });

            addrLocality.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrLocality);
                    return false;
                }
            });

            addrCity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrCity);
                    return false;
                }
            });

            addrState.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrState);
                    return false;
                }
            });

            addrPincode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrPincode);
                    return false;
                }
            });

            addrName.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrName);
                    return false;
                }
            });

            addrCommNumber.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    forceOpen(addrCommNumber);
                    return false;
                }
            });

            // Clears the pincode so another can be entered, and hides this button. The field is
            // enabled before the text is cleared, so the watcher sees the change and its delayed
            // check on the empty text resets city and state.
            ib_pincode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ti_city.setVisibility(View.GONE);
                    ti_state.setVisibility(View.GONE);
                    ib_pincode.setVisibility(View.GONE);
                    addrPincode.setEnabled(true);
                    addrPincode.setText("");
                    addrCity.setText("");
                    addrState.setText("");
                }
            });

            /**
             * Pincode Details
             */
            addrPincode.addTextChangedListener(new TextWatcher() {
                private Timer timer = new Timer();
                private final long DELAY = 1000; // milliseconds

                @Override
                public void afterTextChanged(Editable s) {
                    // Changes made while the field is disabled are ignored. This covers the
                    // server's pincode being written back into the field during a lookup, which
                    // would otherwise schedule another lookup.
                    if (!addrPincode.isEnabled()) return;
                    // A cancelled Timer cannot schedule again, so a fresh one is created for each
                    // change.
                    timer.cancel();
                    pb_pincode.setVisibility(View.VISIBLE);
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the timer's background thread, so the field is read
                                    // here but every view change is posted to the UI thread.
                                    final String str_search = addrPincode.getText().toString().trim();
                                    if (!(str_search.equals(""))) {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                // The field is disabled before the request, which
                                                // blocks edits and further lookups until the
                                                // response or the clear button enables it again.
                                                addrPincode.setEnabled(false);
                                                _runTime_pincode_details(str_search);
                                            }
                                        });

                                    } else {
                                        // An empty field resets the lookup state: spinner hidden,
                                        // city and state cleared and hidden.
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                addrPincode.setEnabled(true);
                                                pb_pincode.setVisibility(View.GONE);
                                                addrCity.setText("");
                                                addrState.setText("");
                                                ti_city.setVisibility(View.GONE);
                                                ti_state.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }
                            },
                            DELAY
                    );
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

            // Copies every field into the st* fields, which newAddress reads later. Fields are
            // checked in form order and only the first empty one gets a toast. Values are not
            // trimmed, so whitespace passes. City and state can normally only be filled by the
            // pincode lookup, since their layouts stay hidden until it succeeds.
            submit = addrPopupView.findViewById(R.id.submit);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stAddressline_1 = addressline1.getText().toString();
                    stAddressline_2 = addressline2.getText().toString();
                    stLocality = addrLocality.getText().toString();
                    stCity = addrCity.getText().toString();
                    stState = addrState.getText().toString();
                    stPincode = addrPincode.getText().toString();
                    stName = addrName.getText().toString();
                    stCommNumber = addrCommNumber.getText().toString();

                    if (stAddressline_1.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_adrs_1), NGToast.LENGTH_LONG, 3).show();
                    } else if (stAddressline_2.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_adrs_2), NGToast.LENGTH_LONG, 3).show();
                    } else if (stLocality.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_locality), NGToast.LENGTH_LONG, 3).show();
                    } else if (stCity.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_city), NGToast.LENGTH_LONG, 3).show();
                    } else if (stState.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_state), NGToast.LENGTH_LONG, 3).show();
                    } else if (stPincode.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_pincode), NGToast.LENGTH_LONG, 3).show();
                    } else if (stName.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_name), NGToast.LENGTH_LONG, 3).show();
                    } else if (stCommNumber.equals("")) {
                        NGToast.makeText(getApplicationContext(), getString(R.string.fill_number), NGToast.LENGTH_LONG, 3).show();
                    } else {
                        // The form is dismissed before the request is sent, so a server-side
                        // rejection shows only as a toast.
                        addAddrPWindow.dismiss();
                        newAddress();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs the pincode and expects a JSON array. A first element carrying "msg" means the area is
     * not served, so the form is reset and a toast shown. Otherwise the pincode, city and state
     * from that element fill the form.
     */
    public void _runTime_pincode_details(final String uPincode) {
        String PIN_CODE_URL = "https://shop.example/api/view_pincode.php";
        JPArrayVolley request = new JPArrayVolley(PIN_CODE_URL,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e("UserProfile", "::" + response.toString());
                        try {
                            // An empty array throws JSONException here, which is only printed, so
                            // the field stays disabled and the spinner stays visible.
                            JSONObject stData = response.getJSONObject(0);
                            if (stData.has("msg")) {
                                pb_pincode.setVisibility(View.GONE);
                                addrPincode.setEnabled(true);
                                addrCity.setText("");
                                addrState.setText("");
                                ti_city.setVisibility(View.GONE);
                                ti_state.setVisibility(View.GONE);
                                NGToast.makeText(UserProfile.this, "Currently we are not available in this area. We will let you know once we are available.", NGToast.LENGTH_LONG, 3).show();
                            } else {
                                String pinCode = stData.getString("pincode");
                                String cityName = stData.getString("city");
                                String stateName = stData.getString("state");

                                // The field is still disabled here, so writing the server's
                                // pincode does not restart the watcher; the cursor is then moved
                                // to the end of the text.
                                addrPincode.setText(pinCode);
                                addrCity.setText(cityName);
                                addrState.setText(stateName);
                                addrPincode.setSelection(addrPincode.getText().length());

                                // After a successful lookup, the clear button is the only control
                                // that enables the pincode field again.
                                ib_pincode.setVisibility(View.VISIBLE);
                                ti_city.setVisibility(View.VISIBLE);
                                ti_state.setVisibility(View.VISIBLE);
                                pb_pincode.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error resets the form the same way as an unserved
                        // area.
                        pb_pincode.setVisibility(View.GONE);
                        NGToast.makeText(UserProfile.this, "Currently we are not available in this area. We will let you know once we are available.", NGToast.LENGTH_LONG, 3).show();
                        addrPincode.setEnabled(true);
                        addrCity.setText("");
                        addrState.setText("");
                        ti_city.setVisibility(View.GONE);
                        ti_state.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("pincode", uPincode);
                return params;
            }
        };
        // Same single-attempt policy as the address list request, with a 500000 ms timeout.
        request.setRetryPolicy(new RetryPolicy() {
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
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * POSTs the new address for the current user. When "error" is the string "false", the list is
     * reloaded through addressList, which shows the progress dialog again and replaces the list.
     * Otherwise the server's "msg" is toasted.
     */
    private void newAddress() {
        progressDialog.show();
        String addNewAddressUrl = "https://shop.example/api/add_shipping.php";
        StringRequest request = new StringRequest(Request.Method.POST, addNewAddressUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        JSONParserVolley jsonParserVolley = new JSONParserVolley(response);
                        JSONObject json = jsonParserVolley.JSONParseVolley();
                        try {
                            // A reply without an "error" key throws JSONException, which is
                            // printed, so nothing is shown to the user.
                            if ((json.getString("error")).equals("false")) {
                                json.getString("msg");
                                addressList();
                            } else {
                                String stMsg = json.getString("msg");
                                NGToast.makeText(UserProfile.this, stMsg, NGToast.LENGTH_LONG, 3).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("customer_id", stUserId);
                params.put("address1", stAddressline_1);
                params.put("address2", stAddressline_2);
                params.put("landmark", stLocality);
                params.put("city", stCity);
                params.put("pincode", stPincode);
                params.put("state", stState);
                // The country is always sent as the same fixed value, since the form has no
                // country field.
                params.put("country", "India");
                params.put("contact_person", stName);
                params.put("contact_number", stCommNumber);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * POSTs the user id and new password. On success it toasts the server message and starts
     * MainActivity. A server rejection shows "msg" in a dialog that can only be closed with Ok,
     * and a network failure shows the conn_data string the same way.
     */
    private void changePassword(String userNewPwd) {
        progressDialog.show();
        final String updatePasswordUrl = "https://shop.example/api/changepass.php";
        StringRequest pwdRequest = new StringRequest(Request.Method.POST, updatePasswordUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        // Stored in the shared fields, so the parsed reply stays reachable after
                        // the callback returns.
                        jsonParserVolley = new JSONParserVolley(response);
                        json = jsonParserVolley.JSONParseVolley();
                        try {
                            if ((json.getString("error")).equals("false")) {
                                String stMsg = json.getString("msg");
                                NGToast.makeText(getApplicationContext(), stMsg, NGToast.LENGTH_LONG, 1).show();
                                startActivity(new Intent(UserProfile.this, MainActivity.class));
                                overridePendingTransition(R.anim.slide_in_right_1, R.anim.slide_out_left_1);
                            } else {
                                String stMsg = json.getString("msg");
                                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfile.this);
                                // Non-cancelable, so only the Ok button, whose handler does
                                // nothing else, closes the dialog.
                                builder.setCancelable(false);
                                builder.setMessage(stMsg);
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(UserProfile.this);
                builder.setCancelable(false);
                builder.setMessage(R.string.conn_data);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", stUserId);
                params.put("password", userNewPwd);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(pwdRequest);

    }

    /**
     * Hides the badge at a count of 0 and otherwise shows the count capped at 99, for example 7
     * shows "7" and 150 shows "99". Visibility is changed only when it differs from the current
     * state.
     */
    private void setupBadge() {
        if (tv_payment_badge != null) {
            if (mCartItemCount == 0) {
                if (tv_payment_badge.getVisibility() != View.GONE) {
                    tv_payment_badge.setVisibility(View.GONE);
                }
            } else {
                tv_payment_badge.setText(String.valueOf(Math.min(mCartItemCount, 99)));
                if (tv_payment_badge.getVisibility() != View.VISIBLE) {
                    tv_payment_badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Up starts a new MainActivity with a slide-back transition instead of finishing this
     * activity, then still passes the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent(this, MainActivity.class);
                startActivity(returnIntent);
                overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * super is not called, so Back does not finish this activity; it starts MainActivity with the
     * same transition as Up.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent(this, MainActivity.class);
        startActivity(returnIntent);
        overridePendingTransition(R.anim.slide_in_left_1, R.anim.slide_out_right_1);
    }

    /**
     * Drops periods and commas, splits on single spaces and keeps the first character of each
     * non-empty part. For example "J. R. SMITH" becomes "J R SMITH" and gives "JRS", and an empty
     * name gives "".
     */
    public String getFirstLetters(String myName) {
        StringBuilder initials = new StringBuilder();
        myName = myName.replaceAll("[.,]", "");
        String[] names = myName.split(" ");

        for (String name : names) {
            // empty names and repeated spaces give empty parts
            if (!name.isEmpty()) {
                initials.append(name.charAt(0));
            }
        }
        return initials.toString();
    }

    /**
     * Only enabled, focusable fields get the keyboard, so a pincode field disabled during a lookup
     * does not open it. The request is posted so it runs after the current touch has been handled
     * and focus has moved to the field.
     */
    private void forceOpen(final EditText editText) {
        if (editText.isEnabled() && editText.isFocusable()) {
            editText.post(new Runnable() {
                public void run() {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }
}
