/*
 * Asks the backend time endpoint for the server time with a signed package-name request, and
 * passes the value on as a string with status 0 or -1.
 */
package com.seldalia.nativesdk.server;

import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.HttpUtil;
import com.seldalia.nativesdk.utils.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 服务器时间获取工具
 * <p>
 * 通过后端 {@code /time} 端点获取服务器时间
 */
public final class ServerTimeFetcher {

    /** 获取服务器时间戳，结果通过 {@link CommonStringCompleteListener} 返回 */
    public static void fetchServerTime(CommonStringCompleteListener listener) {
        HashMap<String, String> data = new HashMap<String, String>() {{
            this.put("package_name", AppInfo.packageName);
        }};
        RequestSigner.sign(data);
        HttpUtil.request(
                ApiEndpoints.timeUrl,
                data,
                null,
                (success, resp) -> onTimeResponse(listener, success, resp)
        );
    }

    /** 处理时间响应：时间戳大于 0 时状态为 0，否则为 -1 */
    public static void onTimeResponse(CommonStringCompleteListener listener, boolean success, JSONObject resp) {
        long timeOffset = 0;
        int status = -1;
        if (success) {
            // A missing data field reads as 0; a value not above 0, such as -5, keeps status -1
            // but is still sent as "-5", and a failed request sends "0".
            timeOffset = resp.optLong("data");
            if (timeOffset > 0) {
                status = 0;
            }
        }
        String result = timeOffset + "";
        if (listener != null) {
            listener.onComplete(status, result);
        }
    }
}
