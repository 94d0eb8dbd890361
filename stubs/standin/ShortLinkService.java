// Stand-in for the outside short-link services: the link-domain service (shareLinkDomain) and the keyed URL shortener (shortLinkKey).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /shortlinks {"domain", "link"} answers {"shortLink": domain + "/l/" + id}.
 * POST /shortener/shorten {"key", "long_url"} answers
 * {"link": "http://" + host + "/l/" + id}; without a key it answers 401.
 * GET /l/id redirects (302) to the long link that id was made for; unknown ids answer 404.
 * The id is computed from the long link, and every link made is kept.
 */
public final class ShortLinkService {

    /**
     * Static and only ever added to: BackendServer.reset() and stop() leave kept links in place,
     * so a short link made in one test still redirects in the next.
     */
    private static final Map<String, String> links = new ConcurrentHashMap<>();

    public static void install(BackendServer server) {
        server.route("/shortlinks", exchange -> {
            JSONObject body = readJson(exchange);
            String domain = body == null ? "" : body.optString("domain");
            String link = body == null ? "" : body.optString("link");
            if (!"POST".equals(exchange.getRequestMethod()) || domain.isEmpty() || link.isEmpty()) {
                send(exchange, 400, "{\"error\":\"domain and link are required\"}");
                return;
            }
            String shortLink = domain + "/l/" + keep(link);
            send(exchange, 200, json("shortLink", shortLink));
        });
        server.route("/shortener/shorten", exchange -> {
            JSONObject body = readJson(exchange);
            if (body == null || body.optString("key").trim().isEmpty()) {
                send(exchange, 401, "{\"error\":\"missing key\"}");
                return;
            }
            String longUrl = body.optString("long_url");
            if (!"POST".equals(exchange.getRequestMethod()) || longUrl.isEmpty()) {
                send(exchange, 400, "{\"error\":\"long_url is required\"}");
                return;
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            send(exchange, 200, json("link", "http://" + host + "/l/" + keep(longUrl)));
        });
        server.route("/l/", exchange -> {
            // The "/l/" context matches every path under that prefix; the id is whatever follows
            // it, so "/l/" alone gives an empty id and a 404.
            String id = exchange.getRequestURI().getPath().substring("/l/".length());
            String longLink = links.get(id);
            if (longLink == null) {
                send(exchange, 404, "{\"error\":\"unknown link\"}");
                return;
            }
            exchange.getResponseHeaders().set("Location", longLink);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
    }

    private static String keep(String longLink) {
        String id = hash(longLink);
        links.put(id, longLink);
        return id;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Five digest bytes give a 10-character hex id; one long link always maps to one id,
            // and a different link whose id collides replaces the first in links.
            for (int i = 0; i < 5; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject readJson(HttpExchange exchange) throws IOException {
        try {
            return new JSONObject(BackendServer.readBody(exchange));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String json(String name, String value) {
        try {
            return new JSONObject().put(name, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        BackendServer.send(exchange, status, body);
    }
}
