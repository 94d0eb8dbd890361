/*
 * Three entry points each build an OkHttp request and hand it to enqueue: a form POST, a GET with
 * a query string, and a JSON POST. enqueue sends the request asynchronously on the shared client,
 * or on a copy with its own connect timeout. The OkHttp callback reads the body, checks the status
 * and parses the JSON. Every error path goes through fail, which builds the error object and logs
 * it, and all results end in answer, which posts to the main handler. With a null callback the
 * request still runs, but no one is told the result.
 */
package com.seldalia.nativesdk.lib;

import com.seldalia.nativesdk.utils.Util;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * HTTP calls to the SDK backend on OkHttp. Every answer is a JSON object delivered on the main
 * thread, never null: a transport failure, an HTTP error status or a body that is not a JSON
 * object gives success false and an object with errorCode 68001 and errorMessage describing it.
 */
public final class HttpUtil {

    /** Seconds, used when opt gives no connectTimeout. */
    private static final int DEFAULT_TIMEOUT = 15;

    /**
     * Media type of the body that postJson sends.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One client serves every call, with connect and read timeouts of 15 seconds each; per-call
     * copies made with newBuilder share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build();

    public interface ResponseCallback {
        void onResponse(boolean success, JSONObject result);
    }

    /** POST of params as a form. Null values are left out. */
    public static void request(String url, Map<String, String> params, Map<String, Object> opt, ResponseCallback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with a null key or value are skipped, e.g. {"a":"1","b":null} sends only
                // a=1.
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // A null builder means the URL was invalid and fail has already answered, so nothing is
        // sent.
        Request.Builder builder = newBuilder(url, callback);
        if (builder != null) {
            enqueue(builder.post(form.build()).build(), opt, callback);
        }
    }

    /** GET with params in the query string. Null values are left out. */
    public static void get(String url, Map<String, String> params, Map<String, Object> opt, ResponseCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, "Invalid url: " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(new Request.Builder().url(urlBuilder.build()).get().build(), opt, callback);
    }

    /** POST of a JSON body. */
    public static void postJson(String url, JSONObject json, ResponseCallback callback) {
        // A null json sends "{}". No opt is passed, so the default timeouts apply.
        String text = json == null ? "{}" : json.toString();
        Request.Builder builder = newBuilder(url, callback);
        if (builder != null) {
            enqueue(builder.post(RequestBody.create(JSON, text)).build(), null, callback);
        }
    }

    /** "errorCode: errorMessage" of a server answer, e.g. "40001: invalid sign". */
    public static String parseError(JSONObject result) {
        if (result == null) {
            return "No response.";
        }
        // Missing fields fall back to their defaults, e.g. an empty object gives "-1: Unknown
        // error.".
        return result.optInt("errorCode", -1) + ": " + result.optString("errorMessage", "Unknown error.");
    }

    private static Request.Builder newBuilder(String url, ResponseCallback callback) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, "Invalid url: " + url);
            return null;
        }
        return new Request.Builder().url(httpUrl);
    }

    private static void enqueue(Request request, Map<String, Object> opt, ResponseCallback callback) {
        OkHttpClient httpClient = client;
        // Only a Number is honoured, in seconds; e.g. 30 gives a 30 s connect timeout while the
        // read timeout stays 15 s. A String "30" is ignored.
        Object timeout = opt == null ? null : opt.get("connectTimeout");
        if (timeout instanceof Number) {
            httpClient = client.newBuilder()
                    .connectTimeout(((Number) timeout).longValue(), TimeUnit.SECONDS)
                    .build();
        }
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Some IOExceptions carry no message, so the class name is used instead, e.g.
                // "SocketTimeoutException".
                String message = e.getLocalizedMessage();
                fail(callback, message == null ? e.getClass().getSimpleName() : message);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text = "";
                // The body is read before the status check so that error answers can include it.
                // try-with-resources closes the body on every path.
                try (ResponseBody body = response.body()) {
                    text = body != null ? body.string() : "";
                } catch (IOException e) {
                    fail(callback, e.getLocalizedMessage());
                    return;
                }
                // Any non-2xx status fails; e.g. 500 with body "oops" gives "HTTP 500 oops".
                if (!response.isSuccessful()) {
                    fail(callback, "HTTP " + response.code() + " " + text);
                    return;
                }
                JSONObject result;
                try {
                    // A JSON array, plain text or an empty body throws here and becomes "Bad
                    // response: " followed by the text.
                    result = new JSONObject(text);
                } catch (Exception e) {
                    fail(callback, "Bad response: " + text);
                    return;
                }
                answer(callback, true, result);
            }
        });
    }

    private static void fail(ResponseCallback callback, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("errorCode", 68001);
            // A null message gets the default text, but the log line below still shows the
            // original null.
            result.put("errorMessage", message == null ? "Failed to connect to server." : message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Util.log("http fail: " + message);
        answer(callback, false, result);
    }

    private static void answer(ResponseCallback callback, boolean success, JSONObject result) {
        if (callback == null) {
            return;
        }
        // Posting always delivers on the main thread, whether the result comes from OkHttp's
        // background threads or from an invalid URL. In the invalid-URL case the callback runs
        // later, never inside the caller's own call.
        Util.getMainHandler().post(() -> callback.onResponse(success, result));
    }
}
