package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a long link through the outside URL shortener at the shortLinkApiUrl setting, with the
 * given key. The callback gets the text to share: the short link, or the long link when the
 * shortener gives none. It runs on the main thread.
 */
public final class LinkShortener {

    public interface TextCallback {
        void onText(String text);
    }

    private final Activity activity;
    private final String key;
    private final TextCallback callback;

    public LinkShortener(Activity activity, String key, TextCallback callback) {
        this.activity = activity;
        this.key = key;
        this.callback = callback;
    }

    public void shorten(String url) {
        String api = activity.getString(R.string.shortLinkApiUrl);
        if (TextUtils.isEmpty(api)) {
            callback.onText(url);
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("key", key).put("long_url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(api, body, (success, result) -> {
            String link = success ? result.optString("link") : "";
            callback.onText(TextUtils.isEmpty(link) ? url : link);
        });
    }
}
