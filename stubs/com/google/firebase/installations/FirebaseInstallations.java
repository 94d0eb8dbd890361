// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations):
// issues this install an auth token, kept until a forced refresh replaces it.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    private String authToken;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public synchronized Task<String> getToken(boolean forceRefresh) {
        if (authToken == null || forceRefresh) {
            authToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(authToken);
    }
}
