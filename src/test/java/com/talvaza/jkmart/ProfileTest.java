/*
 * Exercises the signed-in user's profile area under Robolectric: the profile header, the password
 * dialog, the address popups, the edit-profile form, invite sharing and the referral tree. It also
 * checks how each of these screens behaves when the server refuses a request. Each test boots the
 * app and signs up, keeping the returned customer id in uid for direct API calls that seed and
 * read shipping addresses. Popups are read through the application's latest popup window, so
 * popup() returns whichever popup opened last and has to be called again after a new one opens.
 * Server-side effects are confirmed with Host.post, not only on screen.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.user.earn.InviteEarn;
import com.talvaza.jkmart.user.profile.EditProfile;
import com.talvaza.jkmart.user.profile.UserProfile;
import com.talvaza.jkmart.user.referral.MyReferral;
import com.talvaza.jkmart.window.appLogin;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 30-33: profile with password and addresses, edit profile, invite and earn, my referral. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * This base URL is shared by every direct API call, and endpoint file names are appended to
     * it.
     */
    static final String API = "https://store.example/api/";
    /**
     * This is set in setUp from Host.signUp and sent as customer_id for the address calls.
     */
    String uid;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        uid = Host.signUp();
    }

    /**
     * Works under any root: an activity's decor view, a dialog window or a popup's content view.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Delegates to OrdersTest.toast, so both classes read toasts the same way.
     */
    static String toast() {
        return OrdersTest.toast();
    }

    static View popup() {
        // Reads the popup recorded on the application's shadow rather than an activity's.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Seeds one address at pincode 110001 for uid, so the address list opens with one row.
     */
    void addOldLaneAddress() throws Exception {
        Host.post(API + "add_shipping.php", "customer_id", uid, "address1", "1 Old Lane", "address2", "Unit 2", "landmark",
                "Gate", "city", "New Delhi", "state", "Delhi", "country", "India", "pincode", "110001",
                "contact_person", "Test User", "contact_number", "9811111111");
    }

    static JSONArray addresses(String uid) throws Exception {
        // Returns the server's shipping list for a customer; the tests index it in the order the
        // entries were added.
        return new JSONArray(Host.post(API + "view_shipping.php", "customer_id", uid));
    }

    @Test
    public void profileHeaderPasswordAndAddresses() throws Exception {
        addOldLaneAddress();
        Activity profile = Host.open(UserProfile.class, new Intent());
        // The name is followed by a newline in the header, so only the prefix is compared.
        assertTrue(((TextView) profile.findViewById(R.id.user_name)).getText().toString().startsWith("Test User\n"));

        profile.findViewById(R.id.lin_user_change_password).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        // An empty submit keeps the dialog open with an inline message. Filling only the new
        // password is then enough for the change to succeed.
        pwd.findViewById(R.id.submit).performClick();
        Host.idle(500);
        assertTrue(Host.texts(pwd.getWindow().getDecorView()).contains("Please fill in all password fields"));
        type(pwd.getWindow().getDecorView(), R.id.new_password, "fresh999");
        pwd.findViewById(R.id.submit).performClick();
        Host.idle(2000);
        assertEquals("Password changed successfully", toast());
        // The change is proven by logging in with the stored user_Mobile and the new password and
        // expecting an error field of "false".
        assertTrue(Host.post(API + "login.php", "username", RuntimeEnvironment.getApplication()
                .getSharedPreferences("App_Session", 0).getString("user_Mobile", ""), "password", "fresh999").contains("\"error\":\"false\""));

        profile.findViewById(R.id.lin_user_addresses).performClick();
        Host.idle(2000);
        View list = popup();
        RecyclerView rows = list.findViewById(R.id.addr_list_recycler_view);
        // The list holds one row, the seeded Old Lane address.
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.new_address).performClick();
        View add = popup();
        // Pincode 999999 is not served: a toast appears, and the city field stays hidden.
        type(add, R.id.et_pincode, "999999");
        // Each pincode entry gets a real 1.3 s sleep followed by 2 s of idling before its result
        // is checked.
        Thread.sleep(1300);
        Host.idle(2000);
        assertTrue(toast().startsWith("Currently we are not available in this area"));
        assertEquals(View.GONE, add.findViewById(R.id.ti_city).getVisibility());
        // Pincode 110001 is served, so city and state fill in as New Delhi and Delhi.
        type(add, R.id.et_pincode, "110001");
        Thread.sleep(1300);
        Host.idle(2000);
        assertEquals("New Delhi", ((EditText) add.findViewById(R.id.et_city)).getText().toString());
        assertEquals("Delhi", ((EditText) add.findViewById(R.id.et_state)).getText().toString());
        add.findViewById(R.id.submit).performClick();
        assertEquals("Please enter address line 1", toast());
        type(add, R.id.et_line_1, "9 New Road");
        type(add, R.id.et_line_2, "Floor 3");
        type(add, R.id.et_locality, "Market");
        type(add, R.id.et_name, "Test User");
        type(add, R.id.et_comm_num, "9822222222");
        add.findViewById(R.id.submit).performClick();
        Host.idle(2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("9 New Road", addresses(uid).getJSONObject(1).getString("address1"));

        // Editing row 1 changes it in place on the server, and the profile is restarted with the
        // callAddressListPopUp extra.
        OrdersTest.row(rows, 1).findViewById(R.id.btnEditaddress).performClick();
        View edit = popup();
        type(edit, R.id.et_line_1, "10 New Road");
        edit.findViewById(R.id.submit).performClick();
        Host.idle(2000);
        assertEquals("10 New Road", addresses(uid).getJSONObject(1).getString("address1"));
        assertTrue(shadowOf(profile).getNextStartedActivity().hasExtra("callAddressListPopUp"));

        // Ticking row 1's radio stores its id under Address_id in the OrderAddress preferences and
        // restarts UserProfile. Deleting row 0 must remove Old Lane and leave only the chosen
        // address.
        String chosen = addresses(uid).getJSONObject(1).getString("id");
        OrdersTest.row(rows, 1).findViewById(R.id.rbaddress).performClick();
        assertEquals(chosen, profile.getSharedPreferences("OrderAddress", 0).getString("Address_id", ""));
        assertEquals(UserProfile.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        OrdersTest.row(rows, 0).findViewById(R.id.btnDeleteaddress).performClick();
        Host.idle(2000);
        JSONArray left = addresses(uid);
        assertEquals(1, left.length());
        assertEquals(chosen, left.getJSONObject(0).getString("id"));
    }

    @Test
    public void editProfileRefusesEmptyNameThenSaves() throws Exception {
        Activity profile = Host.open(UserProfile.class, new Intent());
        profile.findViewById(R.id.ll_edit_profile).performClick();
        Activity edit = Host.follow(profile);
        assertTrue(edit instanceof EditProfile);
        assertTrue(Host.texts(edit).contains("Test User"));
        // A blank name is refused by toast.
        type(edit.getWindow().getDecorView(), R.id.et_name, "");
        edit.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter your name", toast());
        type(edit.getWindow().getDecorView(), R.id.et_name, "Nisha Rao");
        String mobile = ((TextView) edit.findViewById(R.id.et_ph_number)).getText().toString();
        // 9876543210 is the seeded account the referral test logs in with, so the update is
        // refused as a duplicate; the original number is put back before the next submit.
        type(edit.getWindow().getDecorView(), R.id.et_ph_number, "9876543210");
        edit.findViewById(R.id.btn_submit).performClick();
        Host.idle(2000);
        assertEquals("This mobile number is already registered", toast());
        type(edit.getWindow().getDecorView(), R.id.et_ph_number, mobile);
        edit.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is May and the field reads 20/05/1995.
        dob.updateDate(1995, 4, 20);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(200);
        assertEquals("20/05/1995", ((TextView) edit.findViewById(R.id.tv_dob)).getText().toString());
        edit.findViewById(R.id.btn_submit).performClick();
        Host.idle(2000);
        assertEquals("Updated successfully", toast());
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The new name is read back from the server by mobile number, and the date from the
        // App_Session preferences.
        assertEquals(Arrays.asList("Nisha Rao", "20/05/1995"), Arrays.asList(
                new JSONArray(Host.post(API + "view_profile.php", "mobile", mobile)).getJSONObject(0).getString("name"),
                edit.getSharedPreferences("App_Session", 0).getString("user_Dob", "")));
        // A fresh profile screen must also show the new name.
        Activity again = Host.open(UserProfile.class, new Intent());
        assertTrue(((TextView) again.findViewById(R.id.user_name)).getText().toString().startsWith("Nisha Rao\n"));
    }

    @Test
    public void inviteAndReferralTree() throws Exception {
        Activity invite = Host.open(InviteEarn.class, new Intent());
        // The user's own code is shared through a chooser. Its inner send intent carries the
        // subject JK Mart and the code in its text.
        String code = ((TextView) invite.findViewById(R.id.tv_selfcode)).getText().toString();
        assertTrue(code.startsWith("TEST"));
        invite.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("JK Mart", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Referral Code : " + code));

        // Logging in as the seeded 9876543210 account switches the session before the referral
        // tree opens.
        Activity login = Host.open(appLogin.class, new Intent());
        type(login.getWindow().getDecorView(), R.id.login_username, "9876543210");
        type(login.getWindow().getDecorView(), R.id.login_pwd, "asha1234");
        login.findViewById(R.id.btnLogin).performClick();
        Host.idle(2000);
        Activity tree = Host.open(MyReferral.class, new Intent());
        List<String> shown = Host.texts(tree);
        // indexOf gives -1 for an absent entry, so the chain root >= 0, root < ravi, ravi < meera
        // holds only if all three show in that order; the shown list becomes the failure message.
        int root = shown.indexOf("Asha Verma (ASHA1001)"), ravi = shown.indexOf("Ravi Kumar (RAVI1002)"),
                meera = shown.indexOf("Meera Nair (MEER1003)");
        assertTrue(shown.toString(), root >= 0 && root < ravi && ravi < meera);
        // Sharing from the tree carries ASHA1001, the code of the tree's root.
        tree.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(tree).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ASHA1001"));
    }

    @Test
    public void failedRequestsGiveUp() throws Exception {
        // Each endpoint below is set to answer 403, and asked must count one request, meaning no
        // retry; afterwards no dialog may still be showing.
        addOldLaneAddress();
        Activity profile = Host.open(UserProfile.class, new Intent());
        profile.findViewById(R.id.lin_user_addresses).performClick();
        Host.idle(2000);
        OrdersTest.row((RecyclerView) popup().findViewById(R.id.addr_list_recycler_view), 0).findViewById(R.id.btnEditaddress).performClick();
        ShopServer.answer("update_shipping", 403, null);
        popup().findViewById(R.id.submit).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("update_shipping"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The toast carries Volley's AuthFailureError name, which reports the refusal.
        assertTrue(toast().contains("AuthFailureError"));

        ShopServer.answer("view_shipping", 403, null);
        profile.findViewById(R.id.lin_user_addresses).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_shipping"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        popup().findViewById(R.id.new_address).performClick();
        View add = popup();
        // A refused pincode lookup must leave the field enabled, hide its progress bar and toast
        // the not-available message.
        ShopServer.answer("view_pincode", 403, null);
        type(add, R.id.et_pincode, "110001");
        Thread.sleep(1300);
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("view_pincode"));
        assertTrue(add.findViewById(R.id.et_pincode).isEnabled());
        assertEquals(View.GONE, add.findViewById(R.id.pb_pincode).getVisibility());
        assertTrue(toast().startsWith("Currently we are not available in this area"));

        profile.findViewById(R.id.ll_edit_profile).performClick();
        Activity edit = Host.follow(profile);
        // The edit-profile submit is tried once with unchanged fields, and it is refused too.
        ShopServer.answer("update_user", 403, null);
        edit.findViewById(R.id.btn_submit).performClick();
        Host.idle(2000);
        assertEquals(1, ShopServer.asked("update_user"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
