// Stand-in for Cloud Firestore's settings: whether the local cache persists.
package com.google.firebase.firestore;

/**
 * Keeps only persistence; real settings also hold host and SSL.
 */
public final class FirebaseFirestoreSettings {
    public final boolean persistenceEnabled;

    FirebaseFirestoreSettings(boolean persistenceEnabled) {
        this.persistenceEnabled = persistenceEnabled;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        public Builder setPersistenceEnabled(boolean enabled) {
            persistenceEnabled = enabled;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(persistenceEnabled);
        }
    }
}
