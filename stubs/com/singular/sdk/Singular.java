// Stand-in for the Singular SDK (com.singular.sdk.Singular): keeps the config it was started with
// and every event, revenue and token it gets, so they can be read back. A Singular link (in the
// launch intent given to the config, or handed over with deliverLink) reaches the link handler.
package com.singular.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class Singular {
    /** One event: its name and a copy of its JSON arguments (null for a bare event). */
    public static final class Event {
        public final String name;
        public final JSONObject args;

        Event(String name, JSONObject args) {
            this.name = name;
            this.args = args;
        }
    }

    /** One purchase revenue report: currency, amount in currency units and the purchase. */
    public static final class Revenue {
        public final String currency;
        public final double amount;
        public final Object purchase;

        Revenue(String currency, double amount, Object purchase) {
            this.currency = currency;
            this.amount = amount;
            this.purchase = purchase;
        }
    }

    /** The config of the last init, or null when Singular was never started. */
    public static volatile SingularConfig config;
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    public static final List<SingularAdData> adRevenues = Collections.synchronizedList(new ArrayList<>());
    public static final List<Revenue> revenues = Collections.synchronizedList(new ArrayList<>());
    /** The last FCM device token set, or null. */
    public static volatile String fcmDeviceToken;

    private Singular() {
    }

    /**
     * Starts with the config; false when its key or secret is missing. A launch intent whose data
     * is a link is resolved and handed to the config's link handler on the main thread: the link
     * itself is the deep link (or its "_dl" parameter) and the "_p" parameter the passthrough.
     */
    public static boolean init(Context context, SingularConfig singularConfig) {
        if (singularConfig == null || isEmpty(singularConfig.apiKey) || isEmpty(singularConfig.secret)) {
            return false;
        }
        config = singularConfig;
        Intent intent = singularConfig.linkIntent;
        Uri link = intent != null ? intent.getData() : null;
        if (link != null && singularConfig.linkHandler != null) {
            String deeplink = link.isHierarchical() && link.getQueryParameter("_dl") != null
                    ? link.getQueryParameter("_dl") : link.toString();
            String passthrough = link.isHierarchical() ? link.getQueryParameter("_p") : null;
            SingularLinkParams params = new SingularLinkParams(deeplink, passthrough);
            SingularLinkHandler handler = singularConfig.linkHandler;
            new Handler(Looper.getMainLooper()).post(() -> handler.onResolved(params));
        }
        return true;
    }

    /**
     * Test hook playing a Singular link that opens the app: hands the deep link and passthrough to
     * the link handler of the last init, on the caller's thread. False when no handler is set.
     */
    public static boolean deliverLink(String deeplink, String passthrough) {
        SingularConfig current = config;
        if (current == null || current.linkHandler == null) {
            return false;
        }
        current.linkHandler.onResolved(new SingularLinkParams(deeplink, passthrough));
        return true;
    }

    public static void event(String name) {
        events.add(new Event(name, null));
    }

    public static void eventJSON(String name, JSONObject args) {
        JSONObject copy = null;
        if (args != null) {
            try {
                copy = new JSONObject(args.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        events.add(new Event(name, copy));
    }

    public static void adRevenue(SingularAdData data) {
        adRevenues.add(data);
    }

    public static void revenue(String currency, double amount, Object purchase) {
        revenues.add(new Revenue(currency, amount, purchase));
    }

    public static void setFCMDeviceToken(String token) {
        fcmDeviceToken = token;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
