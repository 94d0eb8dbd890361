// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): a plain
// push service that issues this device a token, keeps the topics it subscribes to, and (test hooks)
// delivers a message or a new token to the app's FirebaseMessagingService.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class FirebaseMessaging {
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static FirebaseMessaging instance;

    private String token;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device's registration token; issued on first request and kept until replaced. */
    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return Tasks.forResult(token);
    }

    /** Subscribes to a topic; fails for a name the service does not accept. */
    public synchronized Task<Void> subscribeToTopic(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    // ---- test hooks: the push service's side ----

    public synchronized List<String> subscribedTopics() {
        return new ArrayList<>(topics);
    }

    /**
     * Sends a message to the app: its messaging service gets onMessageReceived(message) on a worker
     * thread.
     */
    public void deliverMessage(Context context, RemoteMessage message) {
        FirebaseMessagingService service = createService(context);
        runOnWorker(() -> service.onMessageReceived(message));
    }

    /**
     * Issues the device a new token and tells the app's messaging service through onNewToken(token).
     */
    public void deliverNewToken(Context context, String newToken) {
        synchronized (this) {
            token = newToken;
        }
        FirebaseMessagingService service = createService(context);
        runOnWorker(() -> service.onNewToken(newToken));
    }

    private static FirebaseMessagingService createService(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo serviceInfo : info.services) {
                    Class<?> type = Class.forName(serviceInfo.name);
                    if (FirebaseMessagingService.class.isAssignableFrom(type)) {
                        FirebaseMessagingService service =
                                (FirebaseMessagingService) type.getDeclaredConstructor().newInstance();
                        service.attach(context.getApplicationContext());
                        return service;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the messaging service", e);
        }
        throw new IllegalStateException("No FirebaseMessagingService declared in the manifest");
    }

    private static void runOnWorker(Runnable work) {
        Thread thread = new Thread(work, "firebase-messaging");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
