/*
 * Handles push messaging for the app: obtaining the messaging token, subscribing to a topic per
 * country, and echoing incoming notification messages as toasts on the main thread.
 */
package com.seldalia.nativesdk.service;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.utils.Util;

/**
 * Keeps the latest token in a static field, set both by fetchToken and by onNewToken.
 */
public class FCMService extends FirebaseMessagingService {

    public static String token;

    public static void fetchToken(TokenCallback callback) {
        // A forced installation-token refresh runs alongside the messaging-token request; its
        // result is only logged and never stored.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                Util.log("Installation auth token obtained");
            } else {
                Util.log("Unable to get Installation auth token");
            }
        });
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            // On failure or an empty token the callback is never called, so a caller waiting on it
            // gets no answer.
            if (!task.isSuccessful()) {
                LogHelper.logConcat("FCM getToken failed, Exception: ",
                        task.getException() != null ? task.getException().toString() : "");
                return;
            }

            String deviceToken = task.getResult();
            if (TextUtils.isEmpty(deviceToken)) {
                return;
            }

            // Stored before the callback runs, so the callback can read token as well as its
            // argument.
            token = deviceToken;

            if (callback != null) {
                callback.onToken(deviceToken);
            }

            Util.log(StringBuilderFactory.newBuilder("FCM token: ").append(token).toString());
        });
    }

    public static void subscribeTopic(String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        // The topic name is country_ plus the lower-cased code, e.g. "US" becomes "country_us"; an
        // empty code subscribes to nothing.
        String topic = StringBuilderFactory.newBuilder("country_")
                .append(countryCode.toLowerCase())
                .toString();
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Util.log("FCM subscribeTopic fail");
                return;
            }
            Util.log("FCM subscribeTopic success");
        });
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        if (message.getNotification() != null) {
            // Messages without a notification part are ignored. Otherwise the title and body are
            // joined with a newline.
            String content = message.getNotification().getTitle() + "\n" + message.getNotification().getBody();
            Util.log("message notification: " + content);

            // The toast is shown through the main handler rather than on the thread
            // onMessageReceived runs on.
            Util.getMainHandler().post(() -> showToast(content));
        }
    }

    @Override
    public final void onNewToken(String newToken) {
        // Overwrites any token from fetchToken; no callback is notified here.
        token = newToken;
    }

    private void showToast(String msg) {
        // Toasts from the application context, since a service is not an activity.
        Context context = getApplicationContext();
        Util.toast(context, msg);
    }

    /**
     * Receives the token only after a successful, non-empty fetch.
     */
    public interface TokenCallback {
        void onToken(String token);
    }
}
