package com.seldalia.nativesdk;

/**
 * Drawable resource ids for local notifications: the small icon and the large icon used when the
 * app icon cannot be drawn.
 */
public final class ResIds {

    public static final int notificationIcon;
    public static final int defaultLargeIcon;

    static {
        notificationIcon = R.drawable.nativesdk_notification_icon;
        defaultLargeIcon = R.drawable.nativesdk_default_large_icon;
    }
}
