// Stand-in for androidx.core's NotificationManagerCompat (androidx.core.app.n): posts through
// android.app.NotificationManager, creating the notification's channel on API 26+ when it is missing.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class n {
    private final NotificationManager manager;

    private n(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static n b(Context context) {
        return new n(context);
    }

    public void d(int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = notification.getChannelId();
            if (channelId != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId,
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        manager.notify(id, notification);
    }
}
