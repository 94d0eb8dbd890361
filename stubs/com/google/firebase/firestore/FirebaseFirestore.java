// Stand-in for Cloud Firestore (com.google.firebase.firestore.FirebaseFirestore), under the
// obfuscated member names the code calls: e() getInstance, j(settings) setFirestoreSettings,
// a(path) collection. Keeps every collection's documents in memory for the life of the process.
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.b().e();

    public static synchronized FirebaseFirestore e() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public synchronized void j(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference a(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
