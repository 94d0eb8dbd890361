// Stand-in for Firebase Installations (com.google.firebase.installations.h): issues this install an
// auth token, kept until a forced refresh replaces it.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class h {
    private static h instance;

    private String authToken;

    public static synchronized h l() {
        if (instance == null) {
            instance = new h();
        }
        return instance;
    }

    public synchronized Task<String> a(boolean forceRefresh) {
        if (authToken == null || forceRefresh) {
            authToken = UUID.randomUUID().toString();
        }
        return Tasks.forResult(authToken);
    }
}
