package com.talvaza.jkmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/** Plays the host's part for the start and the tests: the shop stand-in, Firebase, and the main looper. */
public final class Host {
    private Host() {}

    /** Brings up the shop stand-in (once per JVM) and Firebase (Robolectric runs no manifest providers). */
    public static void boot() {
        ShopServer.ensureStarted();
        ShopServer.answer(null, 0, null);
        android.content.Context context = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context);
        // Each test is a new app process with its own storage folders: FileProvider must not keep the last one's.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many Volley network dispatcher threads are alive (each request queue starts four). */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Lets the main looper run for about ms milliseconds of app time, while Volley's threads answer. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity of an intent the way the system would (its window gains focus), and lets it load. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        idle(3000);
        return activity;
    }

    /** Opens the screen that the activity started last; null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return null;
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Posts a form (key, value, ...) to the shop stand-in, for a test's setup; returns the reply. */
    public static String post(String url, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        for (int attempt = 1; ; attempt++) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            try {
                c.connect();
            } catch (java.net.SocketTimeoutException e) { // a TLS handshake that stalls: nothing was sent yet
                if (attempt == 3) throw e;
                continue;
            }
            c.getOutputStream().write(form.toString().getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        }
    }

    /** Registers a fresh customer (register.php), sets pincode 110001 (update_user.php), and writes App_Session as
     *  appRegister and Pincode write it; returns the customer id. */
    public static String signUp() throws Exception {
        String mobile = String.valueOf(7000000000L + (System.nanoTime() / 1000) % 1000000000L);
        org.json.JSONObject r = new org.json.JSONObject(post("https://store.example/api/register.php", "name", "Test User", "mobile", mobile,
                "email", mobile + "@example.com", "password", "secret12", "referral", ""));
        String id = r.getString("id");
        post("https://store.example/api/update_user.php", "s_pincode", "110001", "s_city", "New Delhi", "s_state", "Delhi", "id", id);
        RuntimeEnvironment.getApplication().getSharedPreferences("App_Session", 0).edit().putString("user_Id", id)
                .putString("user_Name", r.getString("name")).putString("user_Mobile", mobile).putString("user_Email", r.getString("email"))
                .putString("user_RCode", r.getString("referral_code")).putString("user_Pincode", "110001").commit();
        return id;
    }

    /** The texts of the shown TextViews of the activity's window, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews under a view (e.g. a popup's root), in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
