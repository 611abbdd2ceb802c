// Stand-in for the app's shop backend: a small HTTPS server (the JDK's HttpsServer and Gson) on
// 127.0.0.1:443, with the certificate of backend.p12 for both hosts, that answers the app's REST API from data.json, with its state in memory for one run.
// Every reply is {"code":"200","error":...,"data":...}; the paths under the common and security
// prefixes need the userToken header of a logged-in session and answer HTTP 401 without one.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    private static BackendServer running;
    private HttpsServer http;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Random random = new Random();
    final List<Object[]> routes = new ArrayList<>();
    Data data;
    /** userToken to session. */
    final Map<String, Sess> sessions = new HashMap<>();
    /** Phone to the last SMS code made for it (the codes are written to the log, not sent). */
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** Salts handed out by user/checkCode and not used yet. */
    final Set<String> salts = new LinkedHashSet<>();
    /** The last social login that found no phone bound, for social/bindPhone. */
    Data.Social pendingSocial;

    static class Sess { String token; Data.Customer cust; Data.Social social; String shopId; }

    interface Handler { Object run(Req r) throws Exception; }

    /** A business error: HTTP status, envelope code, message and data (if any). */
    static class Fail extends RuntimeException {
        final int http; final String code; Object data;
        Fail(int http, String code, String msg) { super(msg); this.http = http; this.code = code; }
    }

    /** A success that carries a message or a code other than "200" in the envelope. */
    static class Ok {
        final Object data; final String msg, code;
        Ok(Object data, String msg, String code) { this.data = data; this.msg = msg; this.code = code; }
    }

    /** A reply that is not JSON (pages, images, the APK). */
    static class Raw {
        final String type; final byte[] bytes;
        Raw(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    static class Req {
        String method, path, base;
        JsonObject body = new JsonObject();
        Map<String, String> query = new HashMap<>();
        Matcher m;
        Sess sess;
        Data.Customer cust;

        String g(int i) { return m.group(i); }

        String s(String k) {
            JsonElement e = body.get(k);
            if (e == null || e.isJsonNull()) return query.containsKey(k) ? query.get(k) : "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String k, int def) {
            try { return new BigDecimal(s(k)).intValue(); } catch (Exception e) { return def; }
        }
    }

    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer s = new BackendServer();
            try (InputStream in = BackendServer.class.getResourceAsStream("backend.p12")) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, "backend".toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, "backend".toCharArray());
                SSLContext tls = SSLContext.getInstance("TLS");
                tls.init(kmf.getKeyManagers(), null, null);
                s.http = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                s.http.setHttpsConfigurator(new HttpsConfigurator(tls));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            s.http.createContext("/", s::handle);
            s.http.start();
            running = s;
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[backend] shop backend stand-in on https://127.0.0.1:443/v1/");
        Thread.currentThread().join();
    }

    BackendServer() {
        reset();
        UserApi.register(this);
        ShopApi.register(this);
        Pages.register(this);
    }

    /** Reloads data.json and forgets every session, code and order of the run. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        smsCodes.clear();
        salts.clear();
        pendingSocial = null;
        ShopApi.seedOrders(this);
    }

    // ---- for tests: what the backend now holds ----

    public Data data() { return data; }

    public Data.Customer customerByPhone(String phone) {
        for (Data.Customer c : data.customers) if (c.phone.equals(phone)) return c;
        return null;
    }

    public String lastSmsCode(String phone) { return smsCodes.get(phone); }

    public Map<String, Integer> cart(String phone) { return customerByPhone(phone).cart; }

    public List<Data.Address> addresses(String phone) { return customerByPhone(phone).addresses; }

    public List<Data.Coupon> coupons(String phone) { return customerByPhone(phone).coupons; }

    public List<Data.Order> orders(String phone) {
        List<Data.Order> l = new ArrayList<>();
        for (Data.Order o : data.orders)
            if (!o.deleted && o.customerId.equals(customerByPhone(phone).customerId)) l.add(o);
        return l;
    }

    public Data.Order order(String ordersNo) {
        for (Data.Order o : data.orders) if (o.ordersNo.equals(ordersNo) && !o.deleted) return o;
        return null;
    }

    public List<Data.Service> services(String phone) {
        List<Data.Service> l = new ArrayList<>();
        for (Data.Service s : data.services)
            if (s.customerId.equals(customerByPhone(phone).customerId)) l.add(s);
        return l;
    }

    public Data.Card card(String cardNumber) {
        for (Data.Card c : data.cards) if (c.cardNumber.equals(cardNumber)) return c;
        return null;
    }

    public Data.Product product(String productId) {
        for (Data.Product p : data.products) if (p.productId.equals(productId)) return p;
        return null;
    }

    /** Logs the customer in on a new session and returns its userToken. */
    public synchronized String tokenFor(String phone) {
        Sess s = newSess();
        s.cust = customerByPhone(phone);
        return s.token;
    }

    // ---- routing ----

    void on(String methods, String path, Handler h) {
        routes.add(new Object[]{methods, Pattern.compile(path), h});
    }

    /** A route for logged-in customers only. */
    void auth(String methods, String path, Handler h) {
        on(methods, path, r -> {
            if (r.cust == null) throw new Fail(401, "401", "请先登录");
            return h.run(r);
        });
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object res = dispatch(ex);
            if (res instanceof Raw) {
                type = ((Raw) res).type;
                out = ((Raw) res).bytes;
            } else if (res instanceof Ok) {
                Ok ok = (Ok) res;
                out = envelope(ok.code, ok.msg, ok.data);
            } else {
                out = envelope("200", null, res);
            }
        } catch (Fail f) {
            status = f.http;
            out = envelope(f.code, f.getMessage(), f.data);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = envelope("500", "服务器异常", null);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                + (status == 200 ? "" : " " + new String(out, StandardCharsets.UTF_8)));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (!path.startsWith("/v1/")) throw new Fail(404, "404", "not found");
        path = path.substring(4);
        boolean login = path.startsWith("common/") || path.startsWith("security/");
        if (login) path = path.substring(path.indexOf('/') + 1);
        r.path = path;
        String host = ex.getRequestHeaders().getFirst("Host");
        r.base = "https://" + (host == null ? "api.shop.example" : host) + "/v1/";
        String token = ex.getRequestHeaders().getFirst("userToken");
        if (token != null && !token.isEmpty()) r.sess = sessions.containsKey(token) ? sessions.get(token) : newSess(token);
        r.cust = r.sess == null ? null : r.sess.cust;
        if (login && r.cust == null) throw new Fail(401, "401", "请先登录");
        form(ex.getRequestURI().getRawQuery(), r.query);
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.body = JsonParser.parseString(text).getAsJsonObject();
        } else {
            Map<String, String> f = new HashMap<>();
            form(text, f);
            for (Map.Entry<String, String> e : f.entrySet()) r.body.addProperty(e.getKey(), e.getValue());
        }
        for (Object[] route : routes) {
            r.m = ((Pattern) route[1]).matcher(path);
            if (r.m.matches() && r.method.matches((String) route[0])) return ((Handler) route[2]).run(r);
        }
        throw new Fail(404, "404", "not found: " + path);
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private byte[] envelope(String code, String error, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("error", error);
        m.put("data", data);
        return gson.toJson(m).getBytes(StandardCharsets.UTF_8);
    }

    // ---- helpers shared by the handlers ----

    static Fail fail(String msg) { return new Fail(400, "-100", msg); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String money(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String yuan(BigDecimal b) { return "¥" + money(b); }

    static String time(long t, String pattern) { return new SimpleDateFormat(pattern).format(t); }

    static String time(long t) { return t == 0 ? "" : time(t, "yyyy-MM-dd HH:mm:ss"); }

    static long parseTime(String s) {
        try { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s).getTime(); }
        catch (ParseException e) { return 0; }
    }

    /** A session for a token that the app keeps and sends as its userToken header. */
    Sess newSess(String token) {
        Sess s = new Sess();
        s.token = token;
        sessions.put(token, s);
        return s;
    }

    Sess newSess() { return newSess(UUID.randomUUID().toString().replace("-", "")); }

    Sess sess(Req r) {
        if (r.sess == null) r.sess = newSess();
        return r.sess;
    }

    String code() { return String.format("%06d", random.nextInt(1000000)); }

    int nextId() { return ++data.seq; }

    Data.City city(String idOrName) {
        for (Data.City c : data.cities)
            if (c.cityId.equals(idOrName) || c.name.equals(idOrName)
                    || (!idOrName.isEmpty() && c.name.startsWith(idOrName))) return c;
        return null;
    }

    Data.Store store(String shopInfoId) {
        for (Data.Store s : data.stores) if (s.shopInfoId.equals(shopInfoId)) return s;
        return null;
    }

    Data.Shop shop(String parentId) {
        for (Data.Shop s : data.shops) if (s.parentId.equals(parentId)) return s;
        return null;
    }

    /** Distance in km, or -1 when the place has no point. */
    static double km(Data.Store s, String lat, String lng) {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            double dy = (la - s.latitude) * 111.2, dx = (lo - s.longitude) * 111.2 * Math.cos(Math.toRadians(la));
            return Math.sqrt(dx * dx + dy * dy);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The store that delivers to a place: the nearest one of its city within its radius; a place
     *  without a point is served by the city's first store. */
    Data.Store serve(String city, String lat, String lng) {
        Data.City c = city(city == null ? "" : city);
        Data.Store best = null;
        double bestKm = Double.MAX_VALUE;
        if (c == null) return null;
        for (Data.Store s : data.stores) {
            if (!s.cityId.equals(c.cityId)) continue;
            double d = km(s, lat, lng);
            if (d < 0) return s;
            if (d <= s.radius && d < bestKm) { best = s; bestKm = d; }
        }
        return best;
    }

    Data.Address address(Data.Customer c, String id) {
        if (c != null) for (Data.Address a : c.addresses) if (a.customerAcceptAddressId.equals(id)) return a;
        return null;
    }

    Data.CouponTemplate template(String id) {
        for (Data.CouponTemplate t : data.couponTemplates) if (t.couponId.equals(id)) return t;
        return null;
    }

    /** 0 usable, 1 used, 2 not yet valid, 3 expired. */
    String couponState(Data.Coupon c) {
        Data.CouponTemplate t = template(c.couponId);
        long now = System.currentTimeMillis();
        if (c.used) return "1";
        if (parseTime(t.expirationTime) < now) return "3";
        return parseTime(t.beginTime) > now ? "2" : "0";
    }

    /** Whether a coupon can pay for goods of this amount in this shop (store or parent shop id). */
    boolean usable(Data.Coupon c, String shopId, BigDecimal amount) {
        Data.CouponTemplate t = template(c.couponId);
        Data.Store s = store(shopId);
        String parent = s != null ? s.parentId : shopId;
        return couponState(c).equals("0") && amount.compareTo(t.discountCouponLowAmount) >= 0
                && (!"2".equals(t.couponType) || t.parentId.equals(parent));
    }

    /** A product as the app's goods rows read it. */
    Map<String, Object> goods(Data.Product p) {
        List<Data.Tag> tags = new ArrayList<>();
        for (Data.Category c : data.categories)
            for (Data.Tag t : c.tagList) if (t.categoryTagId == p.categoryTagId) tags.add(t);
        return m("productId", p.productId, "productName", p.productName, "logoImg", p.logoImg,
                "packingSpecifications", p.packingSpecifications, "salesPrice", money(p.salesPrice),
                "marketPrice", money(p.marketPrice == null ? p.salesPrice : p.marketPrice),
                "storeNumber", p.storeNumber, "isBigShopProduct", p.isBigShopProduct,
                "productTag", p.productTag, "tagList", tags);
    }

    /** One page of a list: the rows after the one whose key is the cursor ("0" or "" = first). */
    static <T> List<T> page(List<T> all, java.util.function.Function<T, String> key, String cursor, int size) {
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (key.apply(all.get(i)).equals(cursor)) from = i + 1;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }
}
