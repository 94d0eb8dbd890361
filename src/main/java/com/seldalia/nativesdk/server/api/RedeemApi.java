/*
 * Posts a signed gift-code redemption as JSON while a progress indicator covers the activity. When
 * the reply arrives, it removes the indicator before handing the raw success flag and result to
 * the caller.
 */
package com.seldalia.nativesdk.server.api;

import android.app.Activity;

import com.seldalia.nativesdk.classes.ProgressHelper;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.HttpUtil;
import com.seldalia.nativesdk.server.ApiEndpoints;
import com.seldalia.nativesdk.utils.RequestSigner;

import java.util.HashMap;

import org.json.JSONObject;

public final class RedeemApi {

    public static void redeemCode(Activity activity,
                                  String uid,
                                  String giftCode,
                                  HttpUtil.ResponseCallback callback) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("package_name", AppInfo.packageName);
                put("platform", "Android");
                put("uuid", uid);
                put("redeem_code", giftCode);
            }
        };

        RequestSigner.sign(params);

        // Shown only after signing, right before the request; onRedeemResponse dismisses it on
        // both success and failure.
        ProgressHelper.show(activity);

        HttpUtil.postJson(ApiEndpoints.redeemUrl, new JSONObject(params),
                (success, result) -> onRedeemResponse(activity, callback, success, result));
    }

    public static void onRedeemResponse(Activity activity,
                                        HttpUtil.ResponseCallback callback,
                                        boolean success,
                                        JSONObject result) {
        // Dismissal comes before the callback, so the indicator is gone by the time the caller
        // sees the result.
        ProgressHelper.getInstance(activity).dismiss(activity);
        callback.onResponse(success, result);
    }
}
