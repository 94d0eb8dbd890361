package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shares text as a plain-text send intent: to the app of a named target when it is installed,
 * otherwise through the system chooser. Also asks the short-link service of shareLinkDomain for
 * short links.
 */
public final class ShareHelper {

    public interface ShortLinkCallback {
        /** status 0 with the short link; -1 with the long link when no short link was made. */
        void onResult(int status, String value);
    }

    /** The share targets the game may name, mapped to the packages of their apps. */
    public static final HashMap<String, String> targetPackages = new HashMap<>();

    static {
        targetPackages.put("facebook", "com.facebook.katana");
        targetPackages.put("messenger", "com.facebook.orca");
        targetPackages.put("whatsapp", "com.whatsapp");
        targetPackages.put("instagram", "com.instagram.android");
        targetPackages.put("twitter", "com.twitter.android");
        targetPackages.put("line", "jp.naver.line.android");
        targetPackages.put("telegram", "org.telegram.messenger");
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shares text to the app of the target that type names, or through a chooser. */
    public static void share(Activity activity, String type, String text) {
        String pkg = type == null ? null : targetPackages.get(type);
        send(activity, pkg, textIntent(text));
    }

    /**
     * Shares to the app of target: a target in targetPackages goes to its mapped package, any
     * other is taken as a package name. content is the subject; text and payload form the message.
     */
    public static void shareToApp(Activity activity, String content, String text, String payload, String target) {
        String pkg = target == null ? null : targetPackages.containsKey(target) ? targetPackages.get(target) : target;
        Intent intent = textIntent(TextUtils.isEmpty(payload) ? Util.safeString(text) : buildMessage(text, payload));
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content);
        }
        send(activity, pkg, intent);
    }

    /** The title on its own line above the value; no title line when the title is empty. */
    public static String buildMessage(String title, String value) {
        return (TextUtils.isEmpty(title) ? "" : title + "\n") + Util.safeString(value);
    }

    /**
     * Asks the short-link service at shareLinkDomain for a short link to the store page whose
     * referrer carries code. The callback runs on the main thread.
     */
    public static void fetchShortLink(Activity activity, String code, ShortLinkCallback callback) {
        String domain = activity.getString(Constants.shareLinkDomain).trim();
        if (!domain.contains("://")) {
            domain = "https://" + domain;
        }
        while (domain.endsWith("/")) {
            domain = domain.substring(0, domain.length() - 1);
        }
        String longLink = storeLink(activity, code);
        JSONObject body = new JSONObject();
        try {
            body.put("domain", domain).put("link", longLink);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtil.postJson(domain + "/shortlinks", body, (success, result) -> {
            String shortLink = success ? result.optString("shortLink") : "";
            if (TextUtils.isEmpty(shortLink)) {
                Util.error("fetchShortLink: " + HttpUtil.parseError(result));
                callback.onResult(-1, longLink);
            } else {
                callback.onResult(0, shortLink);
            }
        });
    }

    /** The store page of this app, its referrer carrying the code and the shareCampaign setting. */
    private static String storeLink(Activity activity, String code) {
        Uri.Builder params = new Uri.Builder();
        params.appendQueryParameter("utm_source", "sprout.example");
        params.appendQueryParameter("utm_medium", "share");
        params.appendQueryParameter("utm_term", "share");
        params.appendQueryParameter("utm_content", code);
        params.appendQueryParameter("utm_campaign", activity.getString(Constants.shareCampaign));
        return Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                .appendQueryParameter("id", AppInfo.packageName)
                .appendQueryParameter("referrer", params.build().getEncodedQuery())
                .build()
                .toString();
    }

    private static Intent textIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static void send(Activity activity, String pkg, Intent intent) {
        if (!TextUtils.isEmpty(pkg) && isAppInstalled(activity, pkg)) {
            try {
                activity.startActivity(new Intent(intent).setPackage(pkg));
                return;
            } catch (ActivityNotFoundException e) {
                Util.error("share: " + pkg + " takes no text");
            }
        }
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
