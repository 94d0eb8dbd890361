// Stand-in for androidx.core's NotificationCompat (androidx.core.app.k, builder k.e): builds the
// notification through android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

public class k {

    /** Channel used on API 26+ when the caller gives no channel id. */
    static final String DEFAULT_CHANNEL_ID = "default";

    public static class e {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public e(Context context, String channelId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context,
                        TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL_ID : channelId);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Small icon. */
        public e u(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public e o(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Ticker text. */
        public e x(CharSequence text) {
            builder.setTicker(text);
            return this;
        }

        /** Content title. */
        public e k(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public e j(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Content intent, sent when the notification is tapped. */
        public e i(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Priority (Notification.PRIORITY_*). */
        @SuppressWarnings("deprecation")
        public e s(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Auto cancel: the notification is removed when tapped. */
        public e f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Number shown with the notification. */
        public e r(int number) {
            builder.setNumber(number);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
