package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldalia.nativesdk.model.UserData;

/**
 * The logged-in user and the player's purchase count, kept in the app's preferences.
 */
public final class UserStore {
    public static UserData currentUser;
    public static String totalPurchase;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("user_store", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String user = prefs.getString("user", null);
        currentUser = user == null ? null : UserData.parseJsonString(user);
        totalPurchase = prefs.getString("order_count", null);
    }

    public static void saveUser(Context context, UserData user) {
        currentUser = user;
        prefs(context).edit().putString("user", user.jsonObject().toString()).apply();
    }

    public static String getUserId() {
        return currentUser == null ? "" : currentUser.getId();
    }

    /** The id the union login gave the saved user. */
    public static String getUnionUid() {
        return getUserId();
    }

    /** The player id support asks for: the user's id, else this device's player code. */
    public static String getPlayerInfo() {
        String userId = getUserId();
        return userId.isEmpty() ? AppInfo.playerCode : userId;
    }

    public static void saveOrderCount(Context context, String count) {
        totalPurchase = count;
        prefs(context).edit().putString("order_count", count).apply();
    }
}
