/*
 * Turns timer broadcasts into status-bar notifications. onReceive ignores intents without an
 * action and only logs the repeating action. For the action from AlarmAction it reads the title,
 * body and id extras, records delivery, and posts a high-priority notification that opens the
 * app's launch activity. getAppIcon and getAppIconDrawable supply the large icon: they draw the
 * app icon at the highest density found into a bitmap and fall back to a bundled resource.
 */
package com.seldalia.nativesdk.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.seldalia.nativesdk.ResIds;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.utils.Util;

public final class AlarmReceiver extends BroadcastReceiver {

    /**
     * Shared across calls. Each timer notification adds 0 to 99 to it and uses the result as both
     * the PendingIntent request code and the notification id, so successive alarms usually post
     * separate notifications rather than replacing one.
     */
    public static int notificationId = 10000;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals(AppInfo.packageName + ".TIMER_ACTION_REPEATING")) {
            Util.log("AlarmReceiver action repeating");
        } else if (intent.getAction().equals(AlarmAction.getAction())) {
            Util.log("AlarmReceiver action");

            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            // Both title and body are required; id is optional and only decides whether delivery
            // is recorded.
            if (title == null || body == null) {
                Util.log("AlarmReceiver has null");
                return;
            }

            if (!TextUtils.isEmpty(id)) {
                NotificationHelper.markDelivered(context, id);
            }

            Intent notificationIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            notificationIntent.putExtra("pp_notification_id", id);
            // SINGLE_TOP makes a launch activity that is already on top receive the intent through
            // onNewIntent instead of a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // PendingIntents with equal request codes and matching intents are reused with their
            // old extras, so the changing code keeps each notification's id extra its own.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notificationId += (int) (100 * Math.random()),
                    notificationIntent, Util.getPendingIntentFlag());

            String notificationChannelId = "";
            // Channels exist only from API 26; below that the id stays empty and no channel is
            // created. Re-creating an existing channel leaves its importance as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannelId = AppInfo.packageName + "potato_play_sdk_notice_id";
                String channelName = AppInfo.packageName + "potato_play_sdk_notice_name";
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(
                        notificationChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The builder's priority applies below API 26; from API 26 on, the channel's
            // IMPORTANCE_HIGH is used instead.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelId)
                    .setSmallIcon(ResIds.notificationIcon)
                    .setLargeIcon(getAppIcon(context))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setNumber(1);
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        }
    }

    private static Bitmap getAppIcon(Context context) {

        Drawable iconDrawable = getAppIconDrawable(context);

        // When neither lookup yields a drawable, the bundled default large icon is used.
        if (iconDrawable == null) {
            return BitmapFactory.decodeResource(context.getResources(), ResIds.defaultLargeIcon);
        }

        // The bitmap takes the drawable's intrinsic size, and setBounds stretches the drawable to
        // fill it.
        Bitmap bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(),
                iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        iconDrawable.draw(canvas);

        return bitmap;
    }

    private static synchronized Drawable getAppIconDrawable(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Drawable d = null;

        try {
            PackageInfo pi = packageManager.getPackageInfo(context.getPackageName(), 0);
            Context otherContext = context.createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
            // Tried from the highest density to the lowest; the first non-null drawable wins, and
            // a density without the resource is logged and skipped.
            int[] dpiArray = new int[]{DisplayMetrics.DENSITY_XXXHIGH, DisplayMetrics.DENSITY_XXHIGH,
                    DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_TV};
            for (int dpi : dpiArray) {
                try {
                    d = otherContext.getResources().getDrawableForDensity(pi.applicationInfo.icon, dpi);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
                if (d != null) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to PackageManager.loadIcon when the density lookup found nothing or threw; a
        // missing package leaves d null for getAppIcon to handle.
        if (d == null) {
            try {
                PackageItemInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                d = applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // Ignore
            }
        }
        return d;
    }
}
