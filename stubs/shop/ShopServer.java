// Stands in for the shop's backend (https://store.example, shop.example, api.example, api.shop.example: /api/*.php and
// /private_admin/upload/...): an in-memory shop on the JDK's HttpsServer; the catalogue comes from stubs/shop-data.json.
package shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] TABLES = {"slider", "categories", "subcategories", "brands", "products", "variants",
            "pincodes", "coupons", "customers", "addresses", "wishlist", "reviews", "orders", "lines", "transactions",
            "coupon_use", "devices"};
    private static final String[] PKEYS = {"id", "skuid", "category", "subcategory", "childcategory", "brand_id", "title",
            "product_type", "category_name", "subcategory_name", "childcategory_name", "brand_name", "product_image",
            "product_image2", "product_image3", "product_image4", "product_image5", "stock", "weight", "description",
            "healthbenefits", "howtouse", "specification", "price", "wholesaler_price", "tax", "special", "featured"};
    private static final String[] OKEYS = {"id", "shipping_id", "total", "total_tax", "shipping", "cbwallet_loss",
            "get_upto", "order_date", "status", "coupon_code", "coupon_value", "coupon_discount_amt", "coupon_plan"};
    private static final String[] TKEYS = {"id", "trans_id", "type", "title", "subject", "description", "t_type",
            "amount", "date", "status"};
    private static final String[] AKEYS = {"id", "address1", "address2", "landmark", "city", "state", "country",
            "pincode", "contact_person", "contact_number"};
    private static final String[] CKEYS = {"id", "name", "code", "description", "type", "value", "max_user",
            "start_date", "expiry_date", "force_close", "upto", "applied", "get_upto"};
    private static final Map<String, List<Map<String, String>>> T = new HashMap<>();
    private static Map<String, String> org;
    private static String versionDefault, versionReply;
    private static final Map<String, Object[]> ANSWERS = new HashMap<>();
    private static boolean started;
    private static byte[] png;

    /** Starts the server once per JVM; returns at once when it (or another instance on the port) already serves. */
    public static synchronized void ensureStarted() {
        Method h = home("ensureStarted");
        if (h != null) { call(h); return; }
        if (started) return;
        try {
            if (T.isEmpty()) load();
            png = png();
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("shop.keystore", "target/shop-server.p12"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.getInteger("shop.port", 443)), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newFixedThreadPool(6, r -> {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", ShopServer::handle);
            Thread t = new Thread(s::start);
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (BindException e) {
            // another instance already serves the port
        } catch (Exception e) {
            throw new IllegalStateException("shop server: " + e, e);
        }
        started = true;
    }

    /** The body version.php answers (e.g. a type 1 or 2 object, or "null"); null restores the data file's answer. */
    public static synchronized void setVersionReply(String json) {
        Method h = home("setVersionReply");
        if (h != null) { call(h, json); return; }
        load0();
        versionReply = json == null ? versionDefault : json;
    }

    /** Until cleared, an endpoint (e.g. "view_profile") answers this HTTP status and body (null: "{}"), the way a
     *  failing server would; status 0 clears it, a null endpoint clears all. */
    public static synchronized void answer(String endpoint, int status, String body) {
        Method h = home("answer");
        if (h != null) { call(h, endpoint, status, body); return; }
        if (endpoint == null) ANSWERS.clear();
        else if (status == 0) ANSWERS.remove(endpoint);
        else ANSWERS.put(endpoint, new Object[]{status, body == null ? "{}" : body, 0});
    }

    /** How many times an endpoint set by answer() has been asked since. */
    public static synchronized int asked(String endpoint) {
        Method h = home("asked");
        if (h != null) return (Integer) call(h, endpoint);
        Object[] a = ANSWERS.get(endpoint);
        return a == null ? 0 : (Integer) a[2];
    }

    /** Adds a successful credit to a customer's "wallet" or "cbwallet"; returns its trans_id. */
    public static synchronized String credit(String userId, String wallet, String amount) {
        Method h = home("credit");
        if (h != null) return (String) call(h, userId, wallet, amount);
        load0();
        return trans(userId, wallet, "Received from", "cbwallet".equals(wallet) ? "Cashback" : "Store", "Credit",
                "cr", num(amount), "success", "").get("trans_id");
    }

    /** Sets an order's status (placed, verification, packing, out-of-delivery, delivered, cancel, failure). */
    public static synchronized void setOrderStatus(String orderId, String status) {
        Method h = home("setOrderStatus");
        if (h != null) { call(h, orderId, status); return; }
        load0();
        Map<String, String> o = find("orders", "id", orderId);
        if (o != null) o.put("status", status);
    }

    /** Marks a customer's account trashed (closed), as view_profile.php and login.php then report. */
    public static synchronized void trash(String userId) {
        Method h = home("trash");
        if (h != null) { call(h, userId); return; }
        load0();
        Map<String, String> c = find("customers", "id", userId);
        if (c != null) c.put("trash", "1");
    }

    // The class may be loaded again by a test's class loader (Robolectric); all calls go to the system loader's copy.
    private static Method home(String name) {
        try {
            Class<?> c = Class.forName(ShopServer.class.getName(), true, ClassLoader.getSystemClassLoader());
            if (c == ShopServer.class) return null;
            for (Method m : c.getMethods()) if (m.getName().equals(name)) return m;
        } catch (ClassNotFoundException e) {
            // only this copy exists
        }
        return null;
    }

    private static Object call(Method m, Object... args) {
        try {
            return m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private static void load0() {
        if (!T.isEmpty()) return;
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException("shop data: " + e, e);
        }
    }

    private static void load() throws IOException {
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get(System.getProperty("shop.data", "stubs/shop-data.json"))), UTF_8)).getAsJsonObject();
        T.clear();
        for (String n : TABLES) {
            List<Map<String, String>> l = new ArrayList<>();
            if (d.has(n)) for (JsonElement e : d.getAsJsonArray(n)) l.add(map(e.getAsJsonObject()));
            T.put(n, l);
        }
        org = map(d.getAsJsonObject("organisation"));
        versionDefault = versionReply = d.has("version") ? d.get("version").toString() : "{\"error\":\"false\",\"type\":\"0\"}";
    }

    private static Map<String, String> map(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            m.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return m;
    }

    private static void handle(HttpExchange x) throws IOException {
        byte[] b;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/private_admin/upload/")) {
                b = png;
                type = "image/png";
            } else {
                Map<String, String> q = new HashMap<>();
                form(x.getRequestURI().getRawQuery(), q);
                String body = new String(x.getRequestBody().readAllBytes(), UTF_8).trim();
                if (body.startsWith("{")) q.putAll(map(JsonParser.parseString(body).getAsJsonObject()));
                else form(body, q);
                String n = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.php$", "");
                Object r;
                synchronized (ShopServer.class) {
                    Object[] a = ANSWERS.get(n);
                    if (a != null) { status = (Integer) a[0]; a[2] = (Integer) a[2] + 1; }
                    r = a != null ? a[1] : path.startsWith("/api/") ? api(n, q) : null;
                }
                if (r == null) r = fail("Unknown request");
                b = (r instanceof String ? (String) r : GSON.toJson(r)).getBytes(UTF_8);
            }
        } catch (RuntimeException e) {
            b = GSON.toJson(fail("Server error: " + e)).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(b);
        }
    }

    private static void form(String s, Map<String, String> q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Object api(String n, Map<String, String> q) {
        load0();
        String uid = p(q, "user_id");
        switch (n) {
            case "organisation": {
                Map<String, String> m = ok();
                m.putAll(org);
                return m;
            }
            case "version":
                return versionReply;
            case "view_slider":
                return list(t("slider"), "id", "image", "url");
            case "view_category":
                return q.containsKey("category_id")
                        ? list(where("subcategories", "category_id", p(q, "category_id")), "id", "image", "subcategory")
                        : list(t("categories"), "id", "icon", "category");
            case "view_brand":
                return list(t("brands"), "id", "icon", "name");
            case "product_type": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> m : t("products"))
                    if (q.containsKey("featured") && p(q, "featured").equals(m.get("featured"))
                            || q.containsKey("special") && p(q, "special").equals(m.get("special"))) out.add(prod(m, uid));
                return out;
            }
            case "product":
                return prods(where("products", "id", p(q, "pro_id")), uid);
            case "all_product": {
                String c = p(q, "category_id"), b = p(q, "brand_id");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> m : t("products"))
                    if ((c.isEmpty() || c.equals(m.get("category")) || c.equals(m.get("subcategory"))
                            || c.equals(m.get("childcategory"))) && (b.isEmpty() || b.equals(m.get("brand_id"))))
                        out.add(prod(m, uid));
                return out;
            }
            case "all_product_new":
                return prods(t("products"), uid);
            case "prod_search": {
                String k = p(q, "keyword").toLowerCase(Locale.ROOT);
                List<Object> out = new ArrayList<>();
                for (Map<String, String> m : t("products")) {
                    Map<String, String> pm = prod(m, "");
                    String text = pm.get("title") + "\n" + pm.get("category_name") + "\n" + pm.get("subcategory_name")
                            + "\n" + pm.get("brand_name");
                    if (!k.isEmpty() && text.toLowerCase(Locale.ROOT).contains(k)) out.add(pm);
                }
                return out;
            }
            case "variable_product":
                return list(where("variants", "product_id", p(q, "p_id")), "a_type", "a_id", "attribute_name", "stk",
                        "price", "wholesaler_price");
            case "view_shortlist": {
                String c = p(q, "customer_id");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> w : where("wishlist", "customer_id", c)) {
                    Map<String, String> pr = find("products", "id", w.get("product_id"));
                    if (pr != null) out.add(prod(pr, c));
                }
                return out;
            }
            case "add_shortlist": {
                String c = p(q, "customer_id"), pid = p(q, "product_id");
                if (find("customers", "id", c) == null) return fail("Please login to use your wish list");
                if (find("products", "id", pid) == null) return fail("Product not found");
                if (find("wishlist", "customer_id", c, "product_id", pid) != null) return ok("msg", "Already in your wish list");
                add("wishlist", "customer_id", c, "product_id", pid);
                return ok("msg", "Added to your wish list");
            }
            case "remove_item_wishlist": {
                Map<String, String> w = find("wishlist", "customer_id", p(q, "c_id"), "product_id", p(q, "p_id"));
                if (w == null) return fail("This product is not in your wish list");
                t("wishlist").remove(w);
                return ok("msg", "Removed from your wish list");
            }
            case "view_profile": {
                String mob = p(q, "mobile");
                Map<String, String> c = mob.isEmpty() ? null : find("customers", "mobile", mob);
                if (c == null) return new ArrayList<>();
                Map<String, String> m = pick(c, "id", "name", "mobile", "email", "d_o_b", "s_pincode", "s_city", "s_state");
                m.put("trash", c.get("trash"));
                return Collections.singletonList(m);
            }
            case "update_profile": {
                Map<String, String> d = find("devices", "user_id", p(q, "id"));
                if (d == null) d = add("devices", "user_id", p(q, "id"));
                d.putAll(rec("app_id", p(q, "app_id"), "mac_id", p(q, "mac_id"), "version_no", p(q, "version_no"), "date", now()));
                return ok("msg", "Updated");
            }
            case "view_pincode": {
                Map<String, String> pc = find("pincodes", "pincode", p(q, "pincode"));
                return Collections.singletonList(pc != null ? pick(pc, "pincode", "city", "state")
                        : fail("Currently we are not available in this area"));
            }
            case "update_user": {
                Map<String, String> c = find("customers", "id", p(q, "id"));
                String why = c == null ? "User not found" : null;
                for (String k : new String[]{"mobile", "email"}) {
                    Map<String, String> o = q.containsKey(k) ? who(p(q, k)) : null;
                    if (why == null && o != null && o != c) why = "This " + (k.equals("email") ? "e-mail" : "mobile number") + " is already registered";
                }
                if (why != null) return rec("error", "true", "error_msg", why, "msg", why);
                for (String k : new String[]{"name", "mobile", "email", "d_o_b", "s_pincode", "s_city", "s_state"})
                    if (q.containsKey(k)) c.put(k, p(q, k));
                return ok("msg", "Profile updated", "error_msg", "");
            }
            case "register": {
                String name = p(q, "name"), mob = p(q, "mobile"), em = p(q, "email"), pw = p(q, "password"), ref = p(q, "referral");
                if (name.isEmpty() || mob.isEmpty() || em.isEmpty() || pw.isEmpty()) return fail("Please fill in all the details");
                if (who(mob) != null) return fail("This mobile number is already registered");
                if (who(em) != null) return fail("This e-mail is already registered");
                Map<String, String> r = ref.isEmpty() ? null : owner(ref);
                if (!ref.isEmpty() && r == null) return fail("Invalid referral code");
                Map<String, String> c = add("customers", "name", name, "mobile", mob, "email", em, "password", pw,
                        "referred_by", r == null ? "" : r.get("referral_code"), "d_o_b", "", "s_pincode", "0", "s_city", "", "s_state", "");
                String letters = (name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "") + "XXXX").substring(0, 4);
                c.put("referral_code", letters + (1000 + Integer.parseInt(c.get("id"))));
                c.put("trash", null);
                Map<String, String> m = ok("msg", "Registered successfully");
                m.putAll(pick(c, "id", "name", "mobile", "email", "referral_code"));
                return m;
            }
            case "login": {
                Map<String, String> c = who(p(q, "username"));
                if (c == null || !p(q, "password").equals(c.get("password"))) return fail("Invalid mobile/e-mail or password");
                if (c.get("trash") != null) return fail("This account is closed");
                Map<String, String> m = ok("msg", "Logged in");
                m.putAll(pick(c, "id", "name", "mobile", "email", "referral_code", "s_pincode"));
                return m;
            }
            case "forgotpass": {
                Map<String, String> c = who(p(q, "username"));
                if (c == null) return rec("error", "true", "error_msg", "No account found for this e-mail or mobile", "msg", "");
                return ok("msg", "Password reset instructions have been sent to " + c.get("email"), "error_msg", "");
            }
            case "changepass": {
                Map<String, String> c = find("customers", "id", p(q, "id"));
                if (c == null) return fail("User not found");
                if (p(q, "password").isEmpty()) return fail("Please enter a password");
                c.put("password", p(q, "password"));
                return ok("msg", "Password changed successfully");
            }
            case "check_user_porder": {
                Map<String, String> pr = find("products", "id", p(q, "p_id"));
                if (pr != null && "1".equals(pr.get("once_per_customer")) && bought(p(q, "u_id"), pr.get("id")))
                    return ok("msg", "This offer is limited to one order per customer");
                return fail("");
            }
            case "review": {
                String pid = p(q, "product_id");
                if ("add".equals(p(q, "type"))) {
                    if (find("products", "id", pid) == null) return fail("Product not found");
                    try {
                        Float.parseFloat(p(q, "rating"));
                    } catch (NumberFormatException e) {
                        return fail("Please give a rating");
                    }
                    add("reviews", "product_id", pid, "username", p(q, "username"), "rating", p(q, "rating"),
                            "heading", p(q, "heading"), "content", p(q, "content"));
                    return ok("msg", "Thank you for your review");
                }
                List<Object> l = list(where("reviews", "product_id", pid), "id", "username", "rating", "heading", "content");
                Collections.reverse(l);
                return l;
            }
            case "manage_coupon": {
                List<Object> out = new ArrayList<>();
                for (Map<String, String> cp : t("coupons")) {
                    Map<String, String> m = ok();
                    m.putAll(pick(cp, CKEYS));
                    m.put("applied", String.valueOf(where("coupon_use", "coupon_id", cp.get("id")).size()));
                    m.put("already", find("coupon_use", "coupon_id", cp.get("id"), "customer_id", uid) != null ? "1" : "0");
                    out.add(m);
                }
                return out;
            }
            case "place_order":
                return placeOrder(q);
            case "view_last_order": {
                List<Map<String, String>> l = where("orders", "customer_id", p(q, "customer_id"));
                return l.isEmpty() ? l : Collections.singletonList(pick(l.get(l.size() - 1), "status", "id"));
            }
            case "view_c_all_order": {
                List<Object> l = list(where("orders", "customer_id", p(q, "customer_id")), OKEYS);
                Collections.reverse(l);
                return l;
            }
            case "view_order_orderid":
                return list(where("lines", "order_id", p(q, "order_id")), "product_id", "product_name",
                        "product_quantity", "product_price");
            case "view_shipping_byid":
                return list(where("addresses", "id", p(q, "id")), AKEYS);
            case "order_status": {
                Map<String, String> o = find("orders", "id", p(q, "order_id"));
                String s = p(q, "status");
                if (o == null || s.isEmpty()) return fail("Order not found");
                if ("cancel".equals(s) && !Arrays.asList("placed", "verification", "packing").contains(o.get("status")))
                    return fail("This order can no longer be cancelled");
                o.put("status", s);
                return ok("msg", "Order status updated");
            }
            case "check_avail_amount":
                return rec("avail_amount", fmt(balance(uid, "cbwallet".equals(p(q, "type")) ? "cbwallet" : "wallet")));
            case "manage_wallet":
            case "manage_cbwallet": {
                List<Object> l = list(where("transactions", "user_id", uid, "wallet",
                        n.equals("manage_wallet") ? "wallet" : "cbwallet"), TKEYS);
                Collections.reverse(l);
                int page = Math.max(1, (int) num(p(q, "page"))), from = (page - 1) * 10;
                return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + 10)));
            }
            case "add_wallet": {
                String u = p(q, "f_uid");
                double a = num(p(q, "amount"));
                if (find("customers", "id", u) == null) return fail("Please login");
                if (a <= 0) return fail("Please enter a valid amount");
                Map<String, String> m = trans(u, p(q, "type").toUpperCase(Locale.ROOT).startsWith("CB") ? "cbwallet" : "wallet",
                        p(q, "title"), p(q, "subject"), p(q, "description"), p(q, "t_type").isEmpty() ? "cr" : p(q, "t_type"),
                        a, p(q, "status").isEmpty() ? "pending" : p(q, "status"), "");
                m.put("type", p(q, "type"));
                return ok("trans_id", m.get("trans_id"), "amount", m.get("amount"), "msg", "Transaction recorded");
            }
            case "wallet_status": {
                Map<String, String> m = find("transactions", "trans_id", p(q, "trans_id"));
                if (m == null || p(q, "status").isEmpty()) return fail("Transaction not found");
                m.put("status", p(q, "status"));
                return ok("msg", "Transaction updated");
            }
            case "view_shipping":
                return list(where("addresses", "customer_id", p(q, "customer_id"), "deleted", null), AKEYS);
            case "add_shipping": {
                String c = p(q, "customer_id");
                if (find("customers", "id", c) == null) return fail("Please login");
                address(add("addresses", "customer_id", c), q);
                return ok("msg", "Address added successfully");
            }
            case "update_shipping": {
                Map<String, String> a = find("addresses", "id", p(q, "id"));
                if (a == null || a.get("deleted") != null || !a.get("customer_id").equals(p(q, "customer_id")))
                    return fail("Address not found");
                address(a, q);
                return ok("msg", "Address updated successfully");
            }
            case "delete_address": {
                Map<String, String> a = find("addresses", "id", p(q, "address_id"));
                if (a == null || a.get("deleted") != null) return fail("Address not found");
                a.put("deleted", "1");
                return ok("msg", "Address deleted");
            }
            case "tree": {
                String code = p(q, "referral_code");
                List<Object> out = new ArrayList<>();
                for (Map<String, String> c : refs(code)) {
                    Map<String, Object> r = new LinkedHashMap<>(pick(c, "name", "referral_code"));
                    List<Object> sub = list(refs(c.get("referral_code")), "name", "referral_code");
                    r.put("2nd", sub.isEmpty() ? null : sub);
                    out.add(r);
                }
                return out;
            }
            default:
                return null;
        }
    }

    private static Object placeOrder(Map<String, String> q) {
        String uid = p(q, "customer_id"), cid = p(q, "coupon_id"), st = p(q, "status").isEmpty() ? "placed" : p(q, "status");
        if (find("customers", "id", uid) == null) return fail("Please login to place your order");
        JsonArray items;
        try {
            items = JsonParser.parseString(p(q, "items")).getAsJsonArray();
        } catch (RuntimeException e) {
            items = new JsonArray();
        }
        if (items.size() == 0) return fail("Your cart is empty");
        Map<String, String> a = find("addresses", "id", p(q, "shipping_id"));
        if (a == null || a.get("deleted") != null || !uid.equals(a.get("customer_id"))) return fail("Please select a delivery address");
        double sub = 0;
        List<Map<String, String>> lines = new ArrayList<>();
        for (JsonElement e : items) {
            Map<String, String> l = map(e.getAsJsonObject());
            if (find("products", "id", l.get("product_id")) == null) return fail("Product not found");
            if (num(l.get("product_quantity")) <= 0) return fail("Please check the quantities in your cart");
            sub += num(l.get("product_quantity")) * num(l.get("product_price"));
            lines.add(l);
        }
        Map<String, String> cp = cid.isEmpty() ? null : find("coupons", "id", cid);
        if (!cid.isEmpty()) {
            String why = cp == null ? "Invalid coupon" : "1".equals(cp.get("force_close")) ? "This coupon is closed"
                    : expired(cp.get("expiry_date")) ? "This coupon has expired"
                    : find("coupon_use", "coupon_id", cid, "customer_id", uid) != null ? "You have already used this coupon"
                    : sub < num(cp.get("upto")) ? "The minimum order for this coupon is Rs. " + cp.get("upto") : null;
            if (why != null) return fail(why);
        }
        double cb = num(p(q, "cbwallet_loss")), total = p(q, "total").isEmpty() ? sub : num(p(q, "total"));
        boolean paid = !"failure".equals(st);
        if (paid && cb > 0 && balance(uid, "cbwallet") + 0.001 < cb) return fail("Not enough cashback balance");
        String upto = cp == null ? "" : cp.get("get_upto").trim();
        Map<String, String> o = add("orders", "customer_id", uid, "shipping_id", a.get("id"), "total", fmt(total),
                "total_tax", or(p(q, "total_tax"), "0"), "shipping", or(p(q, "shipping"), "0"), "cbwallet_loss", cb > 0 ? fmt(cb) : "0",
                "get_upto", upto.isEmpty() || upto.equals("null") ? "" : String.valueOf((int) num(upto)), "order_date", now(),
                "status", st, "coupon_code", cp == null ? "" : cp.get("code"), "coupon_value", cp == null ? "0" : cp.get("value"),
                "coupon_discount_amt", cp == null ? "0" : or(p(q, "coupon_discount_amt"), "0"),
                "coupon_plan", cp == null ? "" : cp.get("type"), "payment_mode", p(q, "payment_mode"));
        String id = o.get("id");
        for (Map<String, String> l : lines)
            add("lines", "order_id", id, "product_id", l.get("product_id"), "attr_id", or(l.get("attr_id"), ""),
                    "product_name", l.get("product_name"), "product_quantity", l.get("product_quantity"),
                    "product_price", l.get("product_price"));
        if (paid) {
            if (cp != null) add("coupon_use", "coupon_id", cid, "customer_id", uid, "order_id", id);
            if (cb > 0) trans(uid, "cbwallet", "Sent to", "Order #" + id, "Cashback Wallet", "dr", cb, "success", id);
        }
        return ok("order_id", id, "msg", paid ? "Order placed successfully" : "Payment failed");
    }

    private static Map<String, String> prod(Map<String, String> p, String uid) {
        Map<String, String> m = pick(p, PKEYS);
        m.put("category_name", name("categories", p.get("category"), "category"));
        m.put("subcategory_name", name("subcategories", p.get("subcategory"), "subcategory"));
        m.put("childcategory_name", name("subcategories", p.get("childcategory"), "subcategory"));
        m.put("brand_name", name("brands", p.get("brand_id"), "name"));
        m.put("shorlist", !uid.isEmpty() && find("wishlist", "customer_id", uid, "product_id", p.get("id")) != null ? "1" : "0");
        return m;
    }

    private static List<Object> prods(List<Map<String, String>> l, String uid) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(prod(m, uid));
        return out;
    }

    private static String name(String table, String id, String key) {
        Map<String, String> m = id == null ? null : find(table, "id", id);
        return m == null ? "" : m.get(key);
    }

    private static Map<String, String> who(String mobileOrEmail) {
        if (mobileOrEmail.isEmpty()) return null;
        for (Map<String, String> c : t("customers"))
            if (mobileOrEmail.equals(c.get("mobile")) || mobileOrEmail.equalsIgnoreCase(c.get("email"))) return c;
        return null;
    }

    private static Map<String, String> owner(String code) {
        for (Map<String, String> c : t("customers")) if (code.equalsIgnoreCase(c.get("referral_code"))) return c;
        return null;
    }

    private static List<Map<String, String>> refs(String code) {
        List<Map<String, String>> out = new ArrayList<>();
        if (code != null && !code.isEmpty())
            for (Map<String, String> c : t("customers")) if (code.equalsIgnoreCase(c.get("referred_by"))) out.add(c);
        return out;
    }

    private static boolean bought(String uid, String pid) {
        for (Map<String, String> o : where("orders", "customer_id", uid))
            if (!"cancel".equals(o.get("status")) && !"failure".equals(o.get("status"))
                    && find("lines", "order_id", o.get("id"), "product_id", pid) != null) return true;
        return false;
    }

    private static boolean expired(String date) {
        if (date == null || date.trim().isEmpty()) return false;
        try {
            return LocalDate.parse(date.trim()).isBefore(LocalDate.now());
        } catch (RuntimeException e) {
            return true;
        }
    }

    private static void address(Map<String, String> a, Map<String, String> q) {
        for (String k : AKEYS) if (!k.equals("id") && (q.containsKey(k) || !a.containsKey(k))) a.put(k, p(q, k));
    }

    private static double balance(String uid, String wallet) {
        double b = 0;
        for (Map<String, String> m : where("transactions", "user_id", uid, "wallet", wallet, "status", "success"))
            b += "dr".equals(m.get("t_type")) ? -num(m.get("amount")) : num(m.get("amount"));
        return b;
    }

    private static Map<String, String> trans(String uid, String wallet, String title, String subject, String desc,
                                             String tType, double amount, String status, String orderId) {
        Map<String, String> m = add("transactions", "user_id", uid, "wallet", wallet, "trans_id", "",
                "type", wallet.equals("wallet") ? "WALLET" : "CBWALLET", "title", title, "subject", subject,
                "description", desc, "t_type", tType, "amount", fmt(amount), "tax", "0", "date", now(),
                "status", status, "order_id", orderId);
        m.put("trans_id", "TXN" + System.currentTimeMillis() + m.get("id"));
        return m;
    }

    private static List<Map<String, String>> t(String n) {
        load0();
        return T.get(n);
    }

    private static List<Map<String, String>> where(String n, String... kv) {
        List<Map<String, String>> out = new ArrayList<>();
        next:
        for (Map<String, String> m : t(n)) {
            for (int i = 0; i < kv.length; i += 2) if (!Objects.equals(m.get(kv[i]), kv[i + 1])) continue next;
            out.add(m);
        }
        return out;
    }

    private static Map<String, String> find(String n, String... kv) {
        List<Map<String, String>> l = where(n, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private static Map<String, String> add(String n, String... kv) {
        int id = 0;
        for (Map<String, String> m : t(n)) id = Math.max(id, (int) num(m.get("id")));
        Map<String, String> m = rec("id", String.valueOf(id + 1));
        m.putAll(rec(kv));
        t(n).add(m);
        return m;
    }

    private static Map<String, String> rec(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> pick(Map<String, String> m, String... keys) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.get(k) == null ? "" : m.get(k));
        return out;
    }

    private static List<Object> list(List<Map<String, String>> l, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> m : l) out.add(pick(m, keys));
        return out;
    }

    private static Map<String, String> ok(String... kv) {
        Map<String, String> m = rec("error", "false");
        m.putAll(rec(kv));
        return m;
    }

    private static Map<String, String> fail(String msg) {
        return rec("error", "true", "msg", msg);
    }

    private static String p(Map<String, String> q, String k) {
        String s = q.get(k);
        return s == null ? "" : s.trim();
    }

    private static String or(String s, String dflt) {
        return s == null || s.isEmpty() ? dflt : s;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(double d) {
        return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static byte[] png() throws IOException {
        int w = 64, row = 1 + w * 3;
        byte[] raw = new byte[w * row];
        for (int i = 0; i < raw.length; i++) if (i % row != 0) raw[i] = (byte) (i % row % 3 == 1 ? 0xCF : 0xD8);
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 2).array());
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return o.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        o.writeBytes(type.getBytes(UTF_8));
        o.writeBytes(data);
        o.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
