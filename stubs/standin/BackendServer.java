// Stand-in for the SDK's own backend (API host, user-accept, union-login and bind-account URLs): a JDK HTTP server on loopback.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers every backend call of the SDK from what it is sent and what it holds.
 * <ul>
 *   <li>API host ("errorCode"/"errorMessage"/"data" answers; each request must carry the "timestamp"
 *   and "sign" that RequestSigner adds, else errorCode 40001): GET /version, POST /order/sync,
 *   /order/consume, GET /order/count, POST /player/redeem, /crossing, /time.</li>
 *   <li>Account URLs ("code"/"data" answers, form posts): /user/accept, /union/login, /union/bind.</li>
 * </ul>
 * Tests seed it (setVersion, addRedeemCode, addCrossingVideo, ...), read it back (requests,
 * syncedOrders, acceptedTerms, ...) and take it down with setDown(true): every route then answers
 * HTTP 500.
 */
public final class BackendServer {

    public static final int ERROR_SIGN = 40001;
    public static final int ERROR_NOT_FOUND = 40401;
    public static final int ERROR_USED = 40901;
    public static final int ERROR_PARAM = 40002;

    private static BackendServer running;

    private final HttpServer server;
    private final String base;
    private volatile boolean down;

    // Stored state; guarded by this.
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private JSONObject version = new JSONObject();
    private long time;
    private final Map<String, String> redeemCodes = new HashMap<>();
    private final Map<String, String> redeemedBy = new HashMap<>();
    private JSONObject crossingLayout = new JSONObject();
    private final List<JSONObject> crossingVideos = new ArrayList<>();
    private final Map<String, List<Map<String, String>>> orders = new HashMap<>();
    private final Map<String, Integer> acceptedTerms = new HashMap<>();
    private final Map<String, String> unionUsers = new HashMap<>();
    private final Map<String, String> boundAccounts = new HashMap<>();

    private interface Api {
        JSONObject answer(Map<String, String> params) throws JSONException;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        api("/version", true, this::version);
        api("/order/sync", true, this::orderSync);
        api("/order/consume", true, this::orderConsume);
        api("/order/count", true, this::orderCount);
        api("/player/redeem", true, this::redeem);
        api("/crossing", true, this::crossing);
        api("/time", true, params -> ok(time > 0 ? time : System.currentTimeMillis() / 1000L));
        api("/user/accept", false, this::userAccept);
        api("/union/login", false, this::unionLogin);
        api("/union/bind", false, this::bindAccount);
        ShortLinkService.install(this);
        server.start();
    }

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return running;
    }

    /** "http://127.0.0.1:port". */
    public String baseUrl() {
        return base;
    }

    /** String-resource name to URL, for the settings the SDK reads. */
    public Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("apiHostOverride", base);
        settings.put("user_accept_url", base + "/user/accept");
        settings.put("UNION_LOGIN_URL", base + "/union/login");
        settings.put("BIND_ACCOUNT_URL", base + "/union/bind");
        return settings;
    }

    /** Adds a route; while the server is down it answers 500 instead. */
    public void route(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            try {
                // setDown only flips this flag: every route stays registered and answers 500 until
                // setDown(false) or reset() clears it.
                if (down) {
                    send(exchange, 500, "server down");
                    return;
                }
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges; clearing running lets a later
        // start() bind a new port, so URLs taken from an earlier settings() no longer reach it.
        server.stop(0);
        synchronized (BackendServer.class) {
            running = null;
        }
    }

    // ── Seeding and reading back ─────────────────────────────────────

    public void setDown(boolean down) {
        this.down = down;
    }

    /** Clears everything stored and seeded, and brings the server up. */
    public synchronized void reset() {
        down = false;
        requests.clear();
        version = new JSONObject();
        time = 0;
        redeemCodes.clear();
        redeemedBy.clear();
        crossingLayout = new JSONObject();
        crossingVideos.clear();
        orders.clear();
        acceptedTerms.clear();
        unionUsers.clear();
        boundAccounts.clear();
    }

    /** The parameters of every request to path, oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The version /version reports; type is "force", "tips", "pass" or a number. */
    public synchronized void setVersion(int code, String name, String type) {
        version = new JSONObject();
        try {
            version.put("code", code).put("name", name).put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The time /time reports, in seconds; 0 goes back to the clock. */
    public synchronized void setTime(long seconds) {
        time = seconds;
    }

    /** A code that can be spent once; rewards is a JSON array, the list the redeem answer carries. */
    public synchronized void addRedeemCode(String code, String rewards) {
        redeemCodes.put(code, rewards);
    }

    /** The uuid that spent the code, or null. */
    public synchronized String redeemedBy(String code) {
        return redeemedBy.get(code);
    }

    /** Size and place (dp) of the crossing video, tablet scale, and seconds between shows. */
    public synchronized void setCrossingLayout(int width, int height, int posX, int posY, double padPercent, int showInterval) {
        crossingLayout = new JSONObject();
        try {
            crossingLayout.put("width", width).put("height", height).put("pos_x", posX).put("pos_y", posY)
                    .put("pad_percent", padPercent).put("show_interval", showInterval);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addCrossingVideo(String packageName, String videoUrl, String videoPic,
                                              String title, String message, String jumpUrl) {
        JSONObject video = new JSONObject();
        try {
            video.put("package_name", packageName).put("video_url", videoUrl).put("video_pic", videoPic)
                    .put("title", title).put("message", message).put("jump_url", jumpUrl);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        crossingVideos.add(video);
    }

    /** An order the device bought earlier, as if synced. */
    public synchronized void addOrder(String deviceId, String paymentId, String purchaseToken) {
        Map<String, String> order = new HashMap<>();
        order.put("device_id", deviceId);
        order.put("payment_id", paymentId);
        order.put("purchase_token", purchaseToken);
        order.put("consumed", "0");
        storeOrder(order);
    }

    /** The device's synced orders (their sync fields, plus "consumed" "0"/"1" and consume_time). */
    public synchronized List<Map<String, String>> syncedOrders(String deviceId) {
        List<Map<String, String>> list = new ArrayList<>();
        List<Map<String, String>> stored = orders.get(deviceId);
        if (stored != null) {
            for (Map<String, String> order : stored) {
                list.add(new HashMap<>(order));
            }
        }
        return list;
    }

    /** How many times the user accepted the terms ("yes"). */
    public synchronized int acceptedTerms(String userId) {
        Integer count = acceptedTerms.get(userId);
        return count == null ? 0 : count;
    }

    /** The union uid given to a login (user_type and user_id), or null. */
    public synchronized String unionUid(String userType, String userId) {
        return unionUsers.get(userType + ":" + userId);
    }

    /** The user_id bound to open_id, or null. */
    public synchronized String boundAccount(String openId) {
        return boundAccounts.get(openId);
    }

    // ── API host ─────────────────────────────────────────────────────

    private JSONObject version(Map<String, String> params) throws JSONException {
        return ok(new JSONObject(version.toString()));
    }

    private JSONObject orderSync(Map<String, String> params) throws JSONException {
        String deviceId = params.get("device_id");
        String paymentId = params.get("payment_id");
        if (isEmpty(deviceId) || isEmpty(paymentId) || isEmpty(params.get("purchase_token"))) {
            return error(ERROR_PARAM, "device_id, payment_id and purchase_token are required");
        }
        // A second sync of one payment keeps the first.
        if (findOrder("payment_id", paymentId) == null) {
            Map<String, String> order = new HashMap<>(params);
            order.remove("sign");
            order.put("consumed", "0");
            storeOrder(order);
        }
        return ok(new JSONObject().put("id", paymentId));
    }

    private JSONObject orderConsume(Map<String, String> params) throws JSONException {
        Map<String, String> order = findOrder("purchase_token", params.get("purchase_token"));
        if (order == null) {
            return error(ERROR_NOT_FOUND, "order not found");
        }
        order.put("consumed", "1");
        order.put("consume_time", String.valueOf(params.get("consume_time")));
        return ok(new JSONObject().put("id", order.get("payment_id")));
    }

    private JSONObject orderCount(Map<String, String> params) throws JSONException {
        List<Map<String, String>> list = orders.get(params.get("device_id"));
        return ok(new JSONObject().put("count", String.valueOf(list == null ? 0 : list.size())));
    }

    private JSONObject redeem(Map<String, String> params) throws JSONException {
        String code = params.get("redeem_code");
        if (isEmpty(code) || !redeemCodes.containsKey(code)) {
            return error(ERROR_NOT_FOUND, "Redeem code not found.");
        }
        if (redeemedBy.containsKey(code)) {
            return error(ERROR_USED, "Redeem code already used.");
        }
        redeemedBy.put(code, String.valueOf(params.get("uuid")));
        return ok(new JSONObject().put("data", new JSONArray(redeemCodes.get(code))));
    }

    private JSONObject crossing(Map<String, String> params) throws JSONException {
        // Every video is listed, the asking app's own too: the SDK leaves those out itself.
        JSONObject data = new JSONObject();
        if (!crossingVideos.isEmpty()) {
            data = new JSONObject(crossingLayout.toString());
            data.put("list", new JSONArray(crossingVideos.toString()));
        }
        return ok(data);
    }

    // ── Account URLs ─────────────────────────────────────────────────

    private JSONObject userAccept(Map<String, String> params) throws JSONException {
        String userId = params.get("user_id");
        if (isEmpty(userId)) {
            return answer(ERROR_PARAM, new JSONObject().put("msg", "user_id is required"));
        }
        if ("yes".equals(params.get("accept"))) {
            acceptedTerms.put(userId, acceptedTerms(userId) + 1);
        }
        return answer(0, new JSONObject().put("is_show", acceptedTerms(userId) > 0 ? 0 : 1));
    }

    private JSONObject unionLogin(Map<String, String> params) throws JSONException {
        String userId = params.get("user_id");
        if (isEmpty(userId)) {
            return answer(ERROR_PARAM, new JSONObject().put("msg", "user_id is required"));
        }
        String key = params.get("user_type") + ":" + userId;
        String uid = unionUsers.get(key);
        if (uid == null) {
            // Uids count up from U10001 in order of first login, so the third distinct
            // user_type:user_id pair gets U10003, and a repeat login keeps its first uid.
            uid = "U" + (10001 + unionUsers.size());
            unionUsers.put(key, uid);
        }
        return answer(0, new JSONObject().put("open_id", uid)
                .put("name", safe(params.get("user_name"))).put("avatar", safe(params.get("user_avatar"))));
    }

    private JSONObject bindAccount(Map<String, String> params) throws JSONException {
        String openId = params.get("open_id");
        if (isEmpty(openId)) {
            return answer(ERROR_PARAM, "open_id is required");
        }
        String userId = safe(params.get("user_id"));
        boundAccounts.put(openId, userId);
        return answer(0, openId);
    }

    // ── Plumbing ─────────────────────────────────────────────────────

    private void api(String path, boolean signed, Api api) {
        route(path, exchange -> {
            Map<String, String> params = readParams(exchange);
            JSONObject answer;
            synchronized (this) {
                List<Map<String, String>> list = requests.get(path);
                if (list == null) {
                    list = new ArrayList<>();
                    requests.put(path, list);
                }
                list.add(params);
                try {
                    // Each request is recorded before the sign is checked, so requests(path) also
                    // lists the ones answered with ERROR_SIGN; the answer is built under the same
                    // lock, so concurrent calls change the stored state one at a time.
                    answer = signed && !validSign(params) ? error(ERROR_SIGN, "invalid sign") : api.answer(params);
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
            send(exchange, 200, answer.toString());
        });
    }

    private void storeOrder(Map<String, String> order) {
        List<Map<String, String>> list = orders.get(order.get("device_id"));
        if (list == null) {
            list = new ArrayList<>();
            orders.put(order.get("device_id"), list);
        }
        list.add(order);
    }

    private Map<String, String> findOrder(String key, String value) {
        for (List<Map<String, String>> list : orders.values()) {
            for (Map<String, String> order : list) {
                if (value != null && value.equals(order.get(key))) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The same rule as RequestSigner: MD5 of the sorted "k=v" pairs but sign, joined by "&". */
    private static boolean validSign(Map<String, String> params) {
        String sign = params.get("sign");
        if (isEmpty(sign) || isEmpty(params.get("timestamp"))) {
            return false;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        // md5 gives lowercase hex; equalsIgnoreCase also accepts the same digest in uppercase.
        return sign.equalsIgnoreCase(md5(text.toString()));
    }

    /** Query string, form or JSON body, as strings; a repeated name keeps its last value. */
    private static Map<String, String> readParams(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        // OkHttp leaves "+" as it is in a query, so there it is no space.
        String query = exchange.getRequestURI().getRawQuery();
        parseForm(query == null ? null : query.replace("+", "%2B"), params);
        String body = readBody(exchange);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) {
            try {
                JSONObject json = new JSONObject(body);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A null is not sent or signed, as RequestSigner leaves null values out.
                    if (!json.isNull(key)) {
                        params.put(key, json.optString(key));
                    }
                }
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } else {
            parseForm(body, params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (isEmpty(text)) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("errorCode", 0).put("errorMessage", "").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errorCode", code).put("errorMessage", message);
    }

    /** Account URL answers: {"code", "data"}. */
    private static JSONObject answer(int code, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("data", data);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
