// Stand-in for Cloud Firestore's QueryDocumentSnapshot, under the obfuscated names the code calls:
// c() getId, a() getData.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class QueryDocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String c() {
        return id;
    }

    public Map<String, Object> a() {
        return new HashMap<>(data);
    }
}
