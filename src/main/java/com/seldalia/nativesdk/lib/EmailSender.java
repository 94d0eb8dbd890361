package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a long link through the outside URL shortener at the shortLinkApiUrl setting, keyed by
 * the given key. The callback gets the text to share: the short link, or the long link when the
 * shortener gives none. It runs on the main thread.
 */
public final class EmailSender {

    public interface TextCallback {
        void onText(String text);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Activity activity;
    private final String key;
    private final TextCallback callback;

    public EmailSender(Activity activity, String key, TextCallback callback) {
        this.activity = activity;
        this.key = key;
        this.callback = callback;
    }

    public void send(String url) {
        String api = activity.getString(R.string.shortLinkApiUrl);
        if (TextUtils.isEmpty(api)) {
            callback.onText(url);
            return;
        }
        Request request;
        try {
            request = new Request.Builder()
                    .url(api)
                    .header("Authorization", "Bearer " + key)
                    .post(RequestBody.create(JSON, new JSONObject().put("long_url", url).toString()))
                    .build();
        } catch (JSONException | IllegalArgumentException e) {
            Util.error("shorten: " + e.getMessage());
            callback.onText(url);
            return;
        }
        new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Util.error("shorten failed: " + e.getMessage());
                        Util.getMainHandler().post(() -> callback.onText(url));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String link = null;
                        try (ResponseBody responseBody = response.body()) {
                            if (response.isSuccessful() && responseBody != null) {
                                link = new JSONObject(responseBody.string()).optString("link");
                            }
                        } catch (JSONException e) {
                            Util.error("shorten bad answer: " + e.getMessage());
                        }
                        String text = TextUtils.isEmpty(link) ? url : link;
                        Util.getMainHandler().post(() -> callback.onText(text));
                    }
                });
    }
}
