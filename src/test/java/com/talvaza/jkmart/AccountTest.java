/*
 * Robolectric tests that drive the account screens from end to end: signing in, registering,
 * password reset and signing out. Each test opens activities through Host, types into fields,
 * clicks and waits for the Volley replies. It then checks toasts, dialogs, the App_Session
 * preferences and the activity started next. ShopServer.answer makes chosen endpoints fail so the
 * error paths can be tested. setUp boots the host and clears the session, so every test starts
 * signed out.
 */
package com.talvaza.jkmart;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.talvaza.jkmart.activity.MainActivity;
import com.talvaza.jkmart.product.category.product.activity.CatProduct;
import com.talvaza.jkmart.window.appForgotPwd;
import com.talvaza.jkmart.window.appLogin;
import com.talvaza.jkmart.window.appRegister;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 6, 8: sign in, register, forgot password, sign out and the account wipe. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Before public void setUp() {
        Host.boot();
        // commit() writes at once, so the cleared session is in place before the test's first
        // screen reads it.
        session().edit().clear().commit();
    }

    /**
     * This is the same preferences file appLogin writes; mode 0 is MODE_PRIVATE.
     */
    static SharedPreferences session() { return RuntimeEnvironment.getApplication().getSharedPreferences("App_Session", 0); }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Lets the app run until done holds (Volley answers on its own threads), for at most about 10 s. */
    static void await(BooleanSupplier done) { for (int i = 0; i < 50 && !done.getAsBoolean(); i++) Host.idle(200); }

    /**
     * Also true when no dialog was ever shown, because null is not an instance. A showing error
     * AlertDialog counts as answered too.
     */
    static boolean answered() { Dialog d = ShadowDialog.getLatestDialog(); return !(d instanceof ProgressDialog && d.isShowing()); }

    /**
     * True while the latest dialog of any kind is showing, such as an error or a confirmation.
     */
    static boolean asked() { return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); }

    static boolean signedIn() { return !session().getString("user_Id", "").isEmpty(); }

    /**
     * Idles 1 s so the click's work can start, then polls answered(). The caller therefore sees
     * the server's reply, or the state after a click that sent no request.
     */
    static void click(Activity a, int id) { a.findViewById(id).performClick(); Host.idle(1000); await(AccountTest::answered); }

    /**
     * NGToast sets a TextView as the toast's view, so the cast holds for the app's toasts.
     */
    static String toast() { return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString(); }

    static String message(Dialog d) {
        // android.R.id.message is the platform id of a dialog's message TextView.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void signIn(Activity login, String user, String password) {
        type(login, R.id.login_username, user);
        type(login, R.id.login_pwd, password);
        click(login, R.id.btnLogin);
    }

    /**
     * Opened without an ActivityName extra, so appLogin keeps MainActivity as its destination and
     * forwards nothing.
     */
    static Activity login() { return Host.open(appLogin.class, new Intent(RuntimeEnvironment.getApplication(), appLogin.class)); }

    static String header(Activity home) {
        return ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.user_name)).getText().toString();
    }

    @Test public void signInFromDrawerHeaderReturnsHome() throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.lin_login_request).performClick();
        Host.idle(1500);
        Activity login = Host.follow(home);
        assertTrue(login instanceof appLogin);
        // A filled username with an empty password stops at the password toast before any request
        // is made, so user_Id stays empty.
        signIn(login, "9876543210", "");
        assertEquals("Please fill in all password fields", toast());
        assertEquals("", session().getString("user_Id", ""));
        // Valid credentials store the profile, including the referral code, and the login screen
        // then opens MainActivity.
        signIn(login, "asha@example.com", "asha1234");
        assertEquals("1", session().getString("user_Id", ""));
        assertEquals("ASHA1001", session().getString("user_RCode", ""));
        Activity back = Host.follow(login);
        assertTrue(back instanceof MainActivity);
        assertEquals("Asha Verma", header(back));
    }

    @Test public void guardedActionSignsInAndReturnsThere_wrongPasswordIsRefused() throws Exception {
        Activity home = Host.open(MainActivity.class, new Intent());
        ProductTest.card(home, R.id.recomemded_recycler_view, "Red Apple").findViewById(R.id.lin_add_wishlist).performClick();
        Host.idle(500);
        Activity login = Host.follow(home);
        // A guarded action taken while signed out opens appLogin with CatProduct as its caller
        // name.
        assertEquals("CatProduct", login.getIntent().getStringExtra("ActivityName"));
        // A wrong password shows the server's msg in a dialog, stores nothing and leaves the login
        // screen open.
        signIn(login, "9876543210", "wrong");
        assertEquals("Invalid mobile/e-mail or password", message(ShadowDialog.getLatestDialog()));
        assertEquals("", session().getString("user_Id", ""));
        assertFalse(login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        signIn(login, "9876543210", "asha1234");
        // CatProduct is the class onCreate maps that caller name to, and the login screen finishes
        // after starting it.
        assertEquals(CatProduct.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Reaches registration the way a user does: it opens appLogin, taps the register link (the
     * reveal plays during click's idle), follows to appRegister and submits the form.
     */
    static Activity register(String name, String mobile, String code) throws Exception {
        Activity login = login();
        click(login, R.id.tv_register);
        Activity reg = Host.follow(login);
        assertTrue(reg instanceof appRegister);
        return fill(reg, name, mobile, code);
    }

    /**
     * The e-mail is the mobile number in the example.com domain, so each generated mobile gives
     * its own e-mail. The password and its confirmation match.
     */
    static Activity fill(Activity reg, String name, String mobile, String code) {
        type(reg, R.id.reg_fname, name);
        type(reg, R.id.reg_mobile, mobile);
        type(reg, R.id.reg_email, mobile + "@example.com");
        type(reg, R.id.reg_pwd, "pass1234");
        type(reg, R.id.reg_cpwd, "pass1234");
        type(reg, R.id.et_referral_code, code);
        click(reg, R.id.btnRegister);
        return reg;
    }

    @Test public void registerWithAndWithoutReferralCode() throws Exception {
        // The mobile number comes from the clock so runs do not reuse accounts: a microsecond
        // count ending in 123456789 gives 8123456789.
        String mobile = String.valueOf(8000000000L + (System.nanoTime() / 1000) % 1000000000L);
        Activity reg = register("Neha Kapoor", mobile, "");
        // With an empty referral code the register screen asks for confirmation first, and nothing
        // is stored until OK is pressed.
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to register without applying referral code?", message(ask));
        assertEquals("", session().getString("user_Id", ""));
        ask.getButton(BUTTON_POSITIVE).performClick();
        await(AccountTest::signedIn);
        String id = session().getString("user_Id", "");
        assertFalse(id.isEmpty());
        assertTrue(Host.follow(reg) instanceof MainActivity);
        session().edit().clear().commit();
        // Signing in again with the new mobile, after clearing the session, must return the same
        // id, which shows the account exists on the server.
        signIn(login(), mobile, "pass1234");
        assertEquals(id, session().getString("user_Id", ""));

        session().edit().clear().commit();
        // The next number up, so the second account cannot clash with the first.
        String mobile2 = String.valueOf(Long.parseLong(mobile) + 1);
        reg = register("Karan Mehta", mobile2, "NOPE9999");
        await(AccountTest::asked);
        assertEquals("Invalid referral code", message(ShadowDialog.getLatestDialog()));
        assertEquals("", session().getString("user_Id", ""));
        ShadowDialog.getLatestDialog().dismiss();
        // After the unknown code is refused, the same form is sent again with a known code and
        // succeeds.
        type(reg, R.id.et_referral_code, "ASHA1001");
        click(reg, R.id.btnRegister);
        await(AccountTest::signedIn);
        String code = session().getString("user_RCode", "");
        assertFalse(code.isEmpty());
        assertTrue(Host.follow(reg) instanceof MainActivity);

        // The tree lookup for the referrer's code must contain the new account's own referral
        // code.
        assertTrue(Host.post("https://store.example/api/tree.php", "referral_code", "ASHA1001").contains("\"referral_code\":\"" + code + "\""));
    }

    @Test public void failedRegistrationIsShown_unknownReturnScreenGoesHome() throws Exception {
        String mobile = String.valueOf(6000000000L + (System.nanoTime() / 1000) % 1000000000L);
        // A 403 answer makes the registration request fail. The dialog then shows the conn_data
        // string, and asked() confirms the request was made once.
        ShopServer.answer("register", 403, null);
        register("Ravi Nair", mobile, "ASHA1001");
        await(AccountTest::asked);
        assertEquals(1, ShopServer.asked("register"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.conn_data), message(ShadowDialog.getLatestDialog()));
        assertEquals("", session().getString("user_Id", ""));

        ShopServer.answer("register", 0, null);
        // OrderHistory is not a caller name the screens map, and registration still ends on
        // MainActivity.
        Activity reg = Host.open(appRegister.class, new Intent(RuntimeEnvironment.getApplication(), appRegister.class)
                .putExtra("ActivityName", "OrderHistory"));
        fill(reg, "Ravi Nair", mobile, "ASHA1001");
        await(AccountTest::signedIn);
        assertFalse(session().getString("user_Id", "").isEmpty());
        assertTrue(Host.follow(reg) instanceof MainActivity);
    }

    @Test public void forgotPasswordForKnownAndUnknownUser() throws Exception {
        Activity login = login();
        click(login, R.id.tv_forgot_pwd);
        Activity forgot = Host.follow(login);
        assertTrue(forgot instanceof appForgotPwd);
        // An empty field gives a toast and sends no request.
        click(forgot, R.id.frgtbutton);
        assertEquals("Please enter your e-mail or mobile number", toast());
        // An unknown user gets a dialog, and no screen is started.
        type(forgot, R.id.frgt_emailid, "nobody@example.com");
        click(forgot, R.id.frgtbutton);
        assertEquals("No account found for this e-mail or mobile", message(ShadowDialog.getLatestDialog()));
        assertNull(shadowOf(forgot).getNextStartedActivity());
        type(forgot, R.id.frgt_emailid, "9876543210");
        // With a 403 answer the progress dialog goes away and no screen is started.
        ShopServer.answer("forgotpass", 403, null);
        click(forgot, R.id.frgtbutton);
        assertEquals(1, ShopServer.asked("forgotpass"));
        assertTrue(answered());
        assertNull(shadowOf(forgot).getNextStartedActivity());
        ShopServer.answer("forgotpass", 0, null);
        click(forgot, R.id.frgtbutton);
        // The success toast names the account's e-mail, and the screen then returns to appLogin.
        assertEquals("Password reset instructions have been sent to asha@example.com", toast());
        assertTrue(Host.follow(forgot) instanceof appLogin);
    }

    @Test public void signOutFromDrawerAndTrashedAccountIsWiped() throws Exception {
        Host.signUp();
        Activity home = Host.open(MainActivity.class, new Intent());
        // After Host.signUp the drawer header shows the signed-up account's name.
        assertEquals("Test User", header(home));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_signout, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to sign out?", message(ask));
        ((androidx.appcompat.app.AlertDialog) ask).getButton(BUTTON_POSITIVE).performClick();
        Host.idle(500);
        assertEquals("", session().getString("user_Id", ""));
        assertTrue(Host.follow(home) instanceof MainActivity);

        String id = Host.signUp();
        // When the account is trashed on the server, opening MainActivity clears the session and
        // restarts MainActivity.
        ShopServer.trash(id);
        home = Host.open(MainActivity.class, new Intent());
        assertEquals("", session().getString("user_Id", ""));
        assertTrue(Host.follow(home) instanceof MainActivity);
    }
}
