package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.seldalia.nativesdk.model.CrossingVideo;
import com.seldalia.nativesdk.utils.Util;

/**
 * The crossing video player. showVideo puts the video in a small window at the video's size and
 * place (dp; on tablets scaled by {@link CrossingVideo#padPercent}), a tap on it opens jump_url,
 * and the close button (or back) closes it, stores crossing_close_time for the show interval and
 * moves videoIndex on to the next video. Only one video is on screen at a time; pause and resume
 * act on it, whichever player showed it.
 */
public abstract class CrossingVideoPlayer {

    private static CrossingVideoPlayer onScreen;

    public final Context context;
    public boolean showing;
    public CrossingVideo[] videos;
    public int videoIndex;

    private Dialog dialog;
    private VideoView videoView;

    public CrossingVideoPlayer(Context context) {
        this.context = context;
    }

    public void showVideo(CrossingVideo video) {
        if (video == null || showing || !Util.isLive(context)) {
            return;
        }
        // A player left by a host that is gone no longer counts.
        if (onScreen != null && onScreen.showing && Util.isLive(onScreen.context)) {
            Util.log("Crossing video is showing");
            return;
        }
        showing = true;
        onScreen = this;

        float density = context.getResources().getDisplayMetrics().density;
        double scale = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? CrossingVideo.padPercent : 1.0;
        // A size of 0 fills the screen in that direction.
        int width = video.width > 0 ? (int) (video.width * density * scale) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = video.height > 0 ? (int) (video.height * density * scale) : ViewGroup.LayoutParams.MATCH_PARENT;

        FrameLayout area = new FrameLayout(context);
        area.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        videoView.setOnPreparedListener(mp -> mp.setLooping(true));
        area.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // A clear layer over the video takes the taps, as VideoView keeps touches for itself.
        View tapLayer = new View(context);
        tapLayer.setContentDescription(video.title);
        tapLayer.setOnClickListener(v -> openJumpUrl(video.jumpUrl));
        area.addView(tapLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView close = new TextView(context);
        close.setText("\u00D7");
        close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        close.setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        close.setContentDescription("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        area.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(area);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(d -> onClosed());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(width, height);
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.gravity = Gravity.TOP | Gravity.START;
            attrs.x = (int) (video.posX * density);
            attrs.y = (int) (video.posY * density);
            window.setAttributes(attrs);
            // The game keeps its touches outside the video.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();

        if (!TextUtils.isEmpty(video.videoUrl)) {
            videoView.setVideoURI(Uri.parse(video.videoUrl));
        }
        videoView.start();
    }

    public void pause() {
        CrossingVideoPlayer player = onScreen;
        if (player != null && player.showing && player.videoView != null) {
            player.videoView.pause();
        }
    }

    public void resume() {
        CrossingVideoPlayer player = onScreen;
        if (player != null && player.showing && player.videoView != null) {
            player.videoView.start();
        }
    }

    private void openJumpUrl(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Util.log("No app for " + jumpUrl);
        }
    }

    private void onClosed() {
        showing = false;
        if (onScreen == this) {
            onScreen = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
        }
        NotificationHelper.getPreferences(context).edit()
                .putLong("crossing_close_time", Util.timestamp()).apply();
        // The next show starts with the next video, back to the first after the last.
        if (videos != null && videos.length > 0) {
            videoIndex = (videoIndex + 1) % videos.length;
        }
    }
}
