/*
 * Holds the backend endpoint addresses as static strings that start as bare paths and are turned,
 * once, into full URLs by putting a host in front of each. The host is a built-in default unless a
 * string resource holds a value starting with http. Callers read the fields directly, so they see
 * bare paths until initEndpoints has run.
 */
package com.seldalia.nativesdk.server;

import android.content.Context;
import android.text.TextUtils;

import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.StringBuilderFactory;

/**
 * API 端点管理器
 * <p>
 * 管理所有后端 API 端点的拼接逻辑，
 * 通过 {@link #initEndpoints(android.content.Context)} 初始化（线程安全、幂等）。
 */
public final class ApiEndpoints {

    // ─── 初始化状态标志 ─────────────────────────────────────────
    public static Boolean initialized = false;

    // ─── V3 API Endpoints（初始化后为完整 URL） ─────────────────
    public static String orderSyncUrl       = "/order/sync";
    public static String orderConsumeUrl    = "/order/consume";
    public static String orderCountUrl      = "/order/count";
    public static String versionUrl         = "/version";
    public static String redeemUrl          = "/player/redeem";
    public static String crossingUrl        = "/crossing";
    public static String timeUrl            = "/time";

    /**
     * 初始化 API 端点
     * 线程安全且幂等：多次调用只执行第一次
     */
    public static synchronized void initEndpoints(Context ctx) {
        // The flag keeps the prefixing from running twice, which would put the host in front of an
        // already full URL.
        if (initialized) {
            return;
        }
        initialized = true;

        // 默认主机，可由以 http 开头的资源配置覆盖
        String v3Host = "https://api.example";
        String hostSetting = ctx.getString(Constants.apiHostOverride);
        if (!TextUtils.isEmpty(hostSetting) && hostSetting.startsWith("http")) {
            LogHelper.logConcat("api v3 host override: ", hostSetting);
            v3Host = hostSetting;
        }
        // Each field is rebuilt from its own current path; for example "/time" becomes the host
        // followed by "/time".
        orderSyncUrl        = StringBuilderFactory.newBuilder(v3Host).append(orderSyncUrl).toString();
        orderConsumeUrl     = StringBuilderFactory.newBuilder(v3Host).append(orderConsumeUrl).toString();
        orderCountUrl       = StringBuilderFactory.newBuilder(v3Host).append(orderCountUrl).toString();
        versionUrl          = StringBuilderFactory.newBuilder(v3Host).append(versionUrl).toString();
        redeemUrl           = StringBuilderFactory.newBuilder(v3Host).append(redeemUrl).toString();
        crossingUrl         = StringBuilderFactory.newBuilder(v3Host).append(crossingUrl).toString();
        timeUrl             = StringBuilderFactory.newBuilder(v3Host).append(timeUrl).toString();
    }
}
