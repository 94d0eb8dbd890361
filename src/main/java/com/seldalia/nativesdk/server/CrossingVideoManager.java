/*
 * Requests cross-promotion video data from the crossing endpoint and either shows it through a
 * player or hands a cleaned JSON copy to a caller. Both paths go through requestCrossingVideo,
 * which signs the request and maps success to status 0 and failure to 68001. showCrossingVideo
 * stores the player in the singleton and routes the reply to handleCrossingResponse, which builds
 * CrossingVideo objects, updates the static padPercent and showInterval, and shows the current
 * video unless the last close falls within the interval. fetchCrossingVideo routes to
 * parseCrossingResponse, which only builds a JSON result and reports 68003 when nothing usable
 * remains.
 */
package com.seldalia.nativesdk.server;

import android.text.TextUtils;

import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.CrossingVideoPlayer;
import com.seldalia.nativesdk.lib.HttpUtil;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.model.CrossingVideo;
import com.seldalia.nativesdk.utils.RequestSigner;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交叉推广视频管理器（单例模式）
 * <ul>
 *   <li>从服务器请求视频数据，管理显示间隔，回调 {@link CrossingVideoPlayer#showVideo} 显示视频</li>
 *   <li>查询视频数据列表（仅返回整理后的响应数据）</li>
 * </ul>
 */
public final class CrossingVideoManager {

    // Singleton
    public static volatile CrossingVideoManager instance;

    /**
     * Last player passed to showCrossingVideo; handleCrossingResponse reads its context, showing
     * flag, videos and index, so it has to be set before a reply reaches that handler.
     */
    public CrossingVideoPlayer player;

    /**
     * Double-checked locking on the volatile field creates at most one instance even when several
     * threads call this at once.
     */
    public static CrossingVideoManager getInstance() {
        if (instance == null) {
            synchronized (CrossingVideoManager.class) {
                if (instance == null) {
                    instance = new CrossingVideoManager();
                }
            }
        }
        return instance;
    }

    // ===== Public API =====

    /**
     * 请求并显示交叉推广视频
     * @param player    视频播放器
     */
    public final void showCrossingVideo(CrossingVideoPlayer player) {
        // The player is stored before the showing check, so a pending response always uses the
        // latest player.
        this.player = player;
        if (player.showing) {
            Util.log("Crossing video is showing");
            return;
        }
        // The response handler checks showing again, since the player may start a video while this
        // request is in flight.
        requestCrossingVideo(this::handleCrossingResponse);
    }

    /** 查询视频数据，仅通过回调返回整理后的数据 */
    public final void fetchCrossingVideo(CommonJsonCompleteListener listener) {
        // This only reports data; it never touches the player or shows a video.
        requestCrossingVideo((status, resp) -> {
            parseCrossingResponse(listener, status, resp);
        });
    }

    // ===== Core request =====

    /**
     * 向服务器请求交叉推广视频数据
     * @param listener      回调函数，成功为 0，失败为 68001
     */
    public final void requestCrossingVideo(CommonJsonCompleteListener listener) {
        String packageName = AppInfo.packageName;
        CrossingRequestParams data = new CrossingRequestParams(packageName);
        RequestSigner.sign(data);

        HttpUtil.request(
                ApiEndpoints.crossingUrl,
                data,
                null,
                (success, response) -> {
                    // The response is passed on unchanged in both cases; only the status differs.
                    int status = success ? 0 : 68001;
                    listener.onComplete(status, response);
                }
        );
    }

    // ===== Response handler (non-static) =====
    private void handleCrossingResponse(int status, JSONObject response) {
        if (response == null) {
            Util.log("Crossing video is null");
            return;
        }

        String packageName = AppInfo.packageName;
        int width = 0;
        int height = 0;
        int pos_x = 0;
        int pos_y = 0;
        ArrayList<CrossingVideo> list = new ArrayList<>();
        try {
            // A missing errorCode reads as -1 and is treated like any other non-zero code: the
            // body is logged and no videos are built.
            int errCode = response.optInt("errorCode", -1);
            if (errCode == 0) {
                JSONObject data = response.optJSONObject("data");
                if (data != null && data.length() != 0) {
                    width = data.optInt("width");
                    height = data.optInt("height");
                    pos_x = data.optInt("pos_x");
                    pos_y = data.optInt("pos_y");
                    if (data.has("pad_percent")) {
                        // These fields are static, so they outlast this call; a reply without
                        // pad_percent or show_interval keeps the previous value, and a pad_percent
                        // of 0 is stored as 1.0.
                        CrossingVideo.padPercent = data.getDouble("pad_percent");
                        if (CrossingVideo.padPercent == 0) {
                            CrossingVideo.padPercent = 1.0;
                        }
                    }
                    if (data.has("show_interval")) {
                        CrossingVideo.showInterval = data.getInt("show_interval");
                    }
                    JSONArray jsonArray = data.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            // getString throws when package_name is missing, which ends the loop;
                            // videos added before the throw are still shown after the catch.
                            String excludePackage = jo.getString("package_name");
                            // 跳过当前应用自身
                            if (!TextUtils.isEmpty(excludePackage) && excludePackage.equals(packageName)) {
                                continue;
                            }
                            // Every video gets the same width, height and position, taken from the
                            // data object and not from its own item.
                            CrossingVideo video = new CrossingVideo(
                                    jo.getString("video_url"),
                                    jo.getString("video_pic"),
                                    jo.getString("title"),
                                    jo.getString("message"),
                                    jo.getString("jump_url"),
                                    excludePackage,
                                    width,
                                    height,
                                    pos_x,
                                    pos_y
                            );
                            list.add(video);
                        }
                    }
                }
            } else {
                Util.log(response.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // player is set by showCrossingVideo, the only caller that routes here.
        int showInterval = CrossingVideo.showInterval;
        // The close time defaults to 0 when it was never stored, which skips the interval check.
        long closeTime = NotificationHelper.getPreferences(player.context).getLong("crossing_close_time", 0);
        boolean isInInterval = false;
        if (closeTime > 0 && showInterval > 0) {
            long now = Util.timestamp();
            // Example: a close time of 1000, now 1030 and an interval of 60 give a delta of 30, so
            // the video is held back; at now 1060 the delta equals 60 and it shows.
            if (now > closeTime) {
                long delta = now - closeTime;
                isInInterval = delta < showInterval;
            }
        }
        if (isInInterval) {
            Util.log("Crossing video in interval");
            return;
        }
        // The new list replaces player.videos but videoIndex is left as it is, so when the list is
        // shorter than the index nothing is shown.
        if (list.size() > 0 && !player.showing) {
            CrossingVideo[] crossingVideoArray = list.toArray(new CrossingVideo[0]);
            if (crossingVideoArray != null) {
                player.videos = crossingVideoArray;
            }
            if (player.videos != null && player.videoIndex < player.videos.length) {
                player.showVideo(player.videos[player.videoIndex]);
            }
            return;
        }
        Util.log("Crossing video is empty.");
    }

    // ===== Response handler (static) =====
    public static void parseCrossingResponse(
            CommonJsonCompleteListener listener, int status, JSONObject response) {
        // Result becomes null, and status 68003, when the response is null, errorCode is not 0,
        // data is empty, every item is this app's own, or parsing throws (e.g. an item without
        // package_name).
        JSONObject result = null;
        if (response != null) {
            String packageName = AppInfo.packageName;
            result = new JSONObject();
            try {
                int errCode = response.optInt("errorCode", -1);
                if (errCode == 0) {
                    JSONObject data = response.optJSONObject("data");
                    if (data == null || data.length() == 0) {
                        result = null;
                    } else {
                        result.put("width", data.optInt("width"));
                        result.put("height", data.optInt("height"));
                        result.put("pos_x", data.optInt("pos_x"));
                        result.put("pos_y", data.optInt("pos_y"));
                        // Unlike handleCrossingResponse, this path writes no statics and reports a
                        // missing pad_percent as 1.0, while a received 0 is passed on as 0.
                        result.put("pad_percent", data.optDouble("pad_percent", 1.0D));
                        result.put("show_interval", data.optInt("show_interval"));
                        JSONArray inArray = data.optJSONArray("list");
                        JSONArray outArray = new JSONArray();
                        if (inArray != null) {
                            for (int i = 0; i < inArray.length(); i++) {
                                JSONObject item = inArray.getJSONObject(i);
                                // Only package_name is read strictly; the other fields use
                                // optString and become empty strings when absent.
                                String excludePackage = item.getString("package_name");
                                if (!TextUtils.isEmpty(excludePackage) && excludePackage.equals(packageName)) {
                                    continue;
                                }
                                JSONObject crossingItem = new JSONObject();
                                crossingItem.put("video_url", item.optString("video_url"));
                                crossingItem.put("video_pic", item.optString("video_pic"));
                                crossingItem.put("title", item.optString("title"));
                                crossingItem.put("message", item.optString("message"));
                                crossingItem.put("jump_url", item.optString("jump_url"));
                                outArray.put(crossingItem);
                            }
                        }
                        if (outArray.length() == 0) {
                            result = null;
                        } else {
                            result.put("list", outArray);
                        }
                    }
                } else {
                    Util.log(response.toString());
                    result = null;
                }
            } catch (Exception e) {
                // A partly filled result is dropped, so an exception also gives 68003.
                e.printStackTrace();
                result = null;
            }
        }
        if (result == null) {
            status = 68003;
        }
        // The status is replaced only when there is no result, so a failed request, 68001, whose
        // body still parsed is passed on as 68001 together with the result.
        listener.onComplete(status, result);
    }
}
