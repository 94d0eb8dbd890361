/*
 * Decides whether the app needs an upgrade by comparing a remote version model with
 * AppInfo.versionCode, and reports the result as a JSON object with upgrade flags and both
 * versions. Version data comes from AppApi.fetchConfig, with fetchVersionSetting as the fallback
 * when that fails. checkUpgrade only reports, while checkUpgradeWithFallback goes through
 * dispatchUpgradeResult, which either shows the upgrade dialog or calls fallback with a no-update
 * status.
 */
package com.seldalia.nativesdk.server;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.server.api.AppApi;
import com.seldalia.nativesdk.server.orm.AppVersionModel;
import com.seldalia.nativesdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用升级检测业务逻辑帮助类
 * <p>
 * 根据版本信息构建标准升级响应 JSON，提供检测升级和处理升级 Dialog 的两种方法。
 */
public final class UpgradeHelper {

    /**
     * 基于版本模型构建标准升级信息响应 JSON
     */
    public static JSONObject buildUpgradeInfo(AppVersionModel appVer) {
        boolean isUpgrade = false;
        boolean isForceUpgrade = false;
        if (appVer != null && appVer.hasCode()) {
            // An unparsable current code becomes 0, which makes isUpgrade false.
            int currentCode = Util.safeInt(AppInfo.versionCode, 0);
            // Example: current code 12 and remote code 15 with type 1 give upgrade 1; the same
            // with type 0, or a remote code of 12, gives 0.
            isUpgrade = appVer.code > 0 && currentCode > 0 && appVer.code > currentCode && appVer.type != 0;
            // The force flag depends only on type 2, so a type 2 model at or below the current
            // code reports upgrade 0 with upgrade_force 1.
            isForceUpgrade = appVer.type == 2;
        }
        JSONObject resp = new JSONObject();
        try {
            resp.put("upgrade", isUpgrade ? 1 : 0);
            resp.put("upgrade_force", isForceUpgrade ? 1 : 0);
            resp.put("current_version_name", AppInfo.versionName);
            resp.put("current_version_code", Integer.parseInt(AppInfo.versionCode));
            // A null model reports an empty name and code 0.
            resp.put("upgrade_version_name", appVer != null ? appVer.name : "");
            resp.put("upgrade_version_code", appVer != null ? appVer.code : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * 检测应用升级（异步，在响应中返回版本比较信息）
     * <p>
     * 策略：优先 fetchConfig()，请求失败时 fallback 到 fetchVersionSetting()
     */
    public static void checkUpgrade(Activity act, CommonJsonCompleteListener listener) {
        AppApi.fetchConfig(act, (resolved, configData) -> {
            if (resolved) {
                JSONObject oResult = configData.optJSONObject("data");
                AppVersionModel appVer = new AppVersionModel(oResult);
                // On the config path a model without a code gives 68011, yet the built info is
                // still sent.
                int errCode = appVer.hasCode() ? 0 : 68011;
                JSONObject obj = buildUpgradeInfo(appVer);
                listener.onComplete(errCode, obj);
            } else {
                AppApi.fetchVersionSetting(act, (status, settingData) -> {
                    AppVersionModel appVer;
                    int errCode;
                    // On this path any successful fetch counts as 0, even if the model has no code.
                    // A failed fetch gives 68010.
                    if (status == 0) {
                        appVer = new AppVersionModel(settingData);
                        errCode = 0;
                    } else {
                        appVer = null;
                        errCode = 68010;
                    }
                    JSONObject obj = buildUpgradeInfo(appVer);
                    listener.onComplete(errCode, obj);
                });
            }
        });
    }

    /**
     * 检测升级，并在有更新版本时主动弹出更新Dialog
     * @param listener      用户接受升级时回调
     * @param fallback      无可用升级、获取失败或用户拒绝更新时回调
     */
    public static void checkUpgradeWithFallback(Activity act, CommonJsonCompleteListener listener,
            CommonJsonCompleteListener fallback) {
        AppApi.fetchConfig(act, (resolved, configData) -> {
            if (resolved) {
                JSONObject oResult = configData.optJSONObject("data");
                AppVersionModel appVer = new AppVersionModel(oResult);
                dispatchUpgradeResult(act, appVer, listener, fallback);
            } else {
                AppApi.fetchVersionSetting(act, (settingStatus, settingData) -> {
                    AppVersionModel appVer = settingStatus == 0 ? new AppVersionModel(settingData) : null;
                    dispatchUpgradeResult(act, appVer, listener, fallback);
                });
            }
        });
    }

    /** 根据版本信息分发升级结果，有更新则弹 Dialog，否则返回无更新 */
    public static void dispatchUpgradeResult(Activity act, AppVersionModel appVer,
            CommonJsonCompleteListener listener, CommonJsonCompleteListener fallback) {
        if (appVer != null) {
            int currentCode = Util.safeInt(AppInfo.versionCode, 0);
            boolean isUpgrade = appVer.code > 0 && currentCode > 0
                    && appVer.code > currentCode && appVer.type != 0;
            if (isUpgrade) {
                showUpgradeDialog(act, appVer, listener, fallback);
                return;
            }
            // With no upgrade, a model that has a code gives 68012 and one without gives 68014; a
            // null model, from a failed fallback fetch, gives 68011.
            int noUpdateCode = appVer.hasCode() ? 68012 : 68014;
            fallback.onComplete(noUpdateCode, buildUpgradeInfo(appVer));
            return;
        }
        fallback.onComplete(68011, buildUpgradeInfo(null));
    }

    /** 弹出应用升级提示Dialog */
    public static void showUpgradeDialog(Activity act, AppVersionModel appVer,
            CommonJsonCompleteListener listener, CommonJsonCompleteListener fallback) {

        // The extra text lists the current and latest version name and code, with "-" when the
        // latest name is empty.
        String extra = String.format("\n\n%s: %s (%s)\n%s: %s (%s)",
                act.getString(Constants.currentVersionLabel),
                AppInfo.versionName,
                AppInfo.versionCode,
                act.getString(Constants.latestVersionLabel),
                TextUtils.isEmpty(appVer.name) ? "-" : appVer.name,
                appVer.code
        );

        boolean isForceUpgrade = appVer.type == 2;
        String title = act.getString(Constants.upgradeTitle);
        String contentTxt = act.getString(isForceUpgrade  ? Constants.upgradeForceMessage : Constants.upgradeMessage);
        // The chosen message resource is used as a format string with the extra lines appended,
        // and the app name, after a colon and a blank line, is the argument it fills in.
        String content = String.format(!TextUtils.isEmpty(extra) ? contentTxt + extra : contentTxt, String.format(":\n\n%s", AppInfo.appName));
        String positive = act.getString(Constants.upgradeButton);
        // 强制升级时隐藏取消按钮
        String negative = isForceUpgrade   ? "gone" : act.getString(Constants.laterButton);

        // Both buttons report the same info object, built once before the dialog shows: accepting
        // calls listener with 0, and Later calls fallback with 68013.
        final JSONObject resp = buildUpgradeInfo(appVer);
        DialogManager.ButtonAction onUpgrade = () -> {
            listener.onComplete(0, resp);
        };
        DialogManager.ButtonAction onLater = () -> {
            fallback.onComplete(68013, resp);
        };
        DialogManager.getInstance().showDialog(act, title, content, positive, negative, onUpgrade, onLater);
    }
}
