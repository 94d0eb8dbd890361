package com.seldalia.nativesdk.model;

/**
 * One crossing (cross-promotion) video. Size and place are in dp and shared by every video of a
 * response.
 */
public final class CrossingVideo {

    /** Scale of the video area on tablets; set from the server's pad_percent, never 0. */
    public static double padPercent = 1.0;
    /** Seconds after a close during which no video is shown again; 0 means no wait. */
    public static int showInterval = 0;

    public final String videoUrl;
    public final String videoPic;
    public final String title;
    public final String message;
    public final String jumpUrl;
    public final String packageName;
    public final int width;
    public final int height;
    public final int posX;
    public final int posY;

    public CrossingVideo(String videoUrl, String videoPic, String title, String message, String jumpUrl,
                         String packageName, int width, int height, int posX, int posY) {
        this.videoUrl = videoUrl;
        this.videoPic = videoPic;
        this.title = title;
        this.message = message;
        this.jumpUrl = jumpUrl;
        this.packageName = packageName;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
    }
}
