// Stand-in for Cloud Firestore's settings, under the obfuscated names the code calls: Builder is b,
// f(boolean) setPersistenceEnabled, e() build.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    public final boolean persistenceEnabled;

    FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static final class b {
        private boolean persistenceEnabled = true;

        public b f(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings e() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
