// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging.t0): a message
// with an optional notification part (b0(): c() title, a() body).
package com.google.firebase.messaging;

public class t0 {
    private final b notification;

    /** A message whose notification part has the given title and body; both null means none. */
    public t0(String title, String body) {
        notification = title == null && body == null ? null : new b(title, body);
    }

    public b b0() {
        return notification;
    }

    public static class b {
        private final String title;
        private final String body;

        b(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String c() {
            return title;
        }

        public String a() {
            return body;
        }
    }
}
