/*
 * Reports Play purchases to the order server and retries failed reports on the main thread.
 * syncOrder and consumeOrder each build a signed parameter map, post it as JSON, and send the
 * reply to onOrderSynced or onOrderConsumed. Those handlers treat anything other than errorCode 0
 * with a data object as a failure. On the first failure they store the payload in Firestore, and
 * on each failure they reschedule the same call with retryCount one higher after the matching
 * RETRY_DELAYS_MS entry. scheduleConsume starts the consume chain after 3 s, and fetchOrderCount
 * separately stores the server's order count.
 */
package com.seldalia.nativesdk.server.api;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.HttpUtil;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.server.ApiEndpoints;
import com.seldalia.nativesdk.server.FirestoreManager;
import com.seldalia.nativesdk.utils.ActivityHolder;
import com.seldalia.nativesdk.utils.ErrorUtil;
import com.seldalia.nativesdk.utils.ProductUtil;
import com.seldalia.nativesdk.utils.RequestSigner;
import com.seldalia.nativesdk.utils.Util;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderApi {

    /** Retry delays in milliseconds: 5s, 20s, 60s, 120s. */
    public static final int[] RETRY_DELAYS_MS = {5000, 20000, 60000, 120000};

    public static void fetchOrderCount() {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("platform", "Android");
                put("package_name", AppInfo.packageName);
                put("device_id", AppInfo.deviceId);
            }
        };

        RequestSigner.sign(params);

        HttpUtil.get(ApiEndpoints.orderCountUrl, params, null, (success, result) -> {
            // A transport failure and a non-zero or missing errorCode (optInt defaults to -1) both
            // end here without touching the stored count.
            if (!success || result.optInt("errorCode", -1) != 0) {
                Util.log("Order Count fail: " + result);
                return;
            }
            JSONObject data = result.optJSONObject("data");
            if (data == null) {
                Util.log("Order Count fail: " + result);
                return;
            }

            String count = data.optString("count");
            Activity activity = ActivityHolder.getCurrentActivity();
            // Storing needs a current activity as the context and a non-empty count; the count is
            // logged either way, possibly as an empty string.
            if (activity != null && !TextUtils.isEmpty(count)) {
                UserStore.saveOrderCount(activity, count);
            }

            LogHelper.logConcat("Order Count: ", count);
        });
    }

    public static void syncOrder(ProductDetails productDetails, Purchase purchase, int retryCount) {
        // Converts micros to major units as a double string, e.g. 4990000 micros gives 4.99 and
        // the string "4.99".
        String price = String.valueOf(ProductUtil.getPriceAmountMicros(productDetails) / 1000000d);
        String currencyCode = ProductUtil.getCurrencyCode(productDetails);
        final String signedRequest = PayManager.buildSignedRequest(purchase.getSignature(), purchase.getOriginalJson());
        // Play purchase time is in milliseconds; integer division keeps whole seconds, e.g.
        // 1700000000123 becomes "1700000000".
        String purchaseTime = (purchase.getPurchaseTime() / 1000) + "";

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("platform", "Android");
                put("package_name", AppInfo.packageName);
                put("device_id", AppInfo.deviceId);
                put("user_id", UserStore.getUserId());
                put("app_version_name", AppInfo.versionName);
                put("app_version_code", AppInfo.versionCode);
                // The refresh runs inside the initializer, after the app and version entries are
                // put but before system_version and country_code are read.
                AppInfo.refresh();
                put("system_version", Build.VERSION.RELEASE);
                put("country_code", AppInfo.countryCode.toLowerCase());

                put("product_id", productDetails.getProductId());
                put("price", price);
                put("currency_code", currencyCode);
                put("payment_id", purchase.getOrderId());
                put("purchase_time", purchaseTime);
                put("purchase_token", purchase.getPurchaseToken());
                put("signed_request", signedRequest);
            }
        };

        // Called after the map is complete so the signature covers every entry; postData is then
        // built from the signed map.
        RequestSigner.sign(params);

        JSONObject postData = new JSONObject(params);

        HttpUtil.postJson(ApiEndpoints.orderSyncUrl, postData, (success, result) ->
                onOrderSynced(retryCount, postData, purchase, productDetails, success, result));
    }

    public static void onOrderSynced(int retryCount,
                                     JSONObject postData,
                                     Purchase purchase,
                                     ProductDetails productDetails,
                                     boolean success,
                                     JSONObject result) {
        JSONObject errorData = null;
        // A reply with errorCode 0 but no data object skips both branches, so it is retried with
        // errorData left null.
        if (success) {
            if (result.optInt("errorCode", -1) == 0) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    LogHelper.logConcat("Sync Order OK: ", data.optString("id"));
                    return;
                }
            } else {
                errorData = ErrorUtil.create(HttpUtil.parseError(result), Util.codeLine(1));
                Util.log(errorData.toString());
            }
        } else {
            // On transport failure the raw result itself becomes the error payload.
            errorData = result;
        }

        if (retryCount < RETRY_DELAYS_MS.length) {
            // Only the first failure writes a Firestore record, keyed by order id, with errorData
            // added to the posted payload when there is one; later retries do not write again.
            if (retryCount == 0) {
                if (errorData != null) {
                    try {
                        postData.put("errorData", errorData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                FirestoreManager.saveOrderSyncRecord(purchase.getOrderId(), postData.toString());
            }

            long delay = RETRY_DELAYS_MS[retryCount];

            // The retry rebuilds the request from productDetails and purchase, so the price, the
            // app fields and the signature are computed afresh.
            Util.getMainHandler().postDelayed(
                    () -> syncOrder(productDetails, purchase, retryCount + 1), delay);
        }
        // Logged on every failure path, including the last one where no retry is scheduled.
        Util.log("orderSync fail: " + result);
    }

    public static void onOrderConsumed(int retryCount,
                                       JSONObject postData,
                                       String purchaseToken,
                                       boolean success,
                                       JSONObject result) {
        JSONObject errorData = null;
        if (success) {
            if (result.optInt("errorCode", -1) == 0) {
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    LogHelper.logConcat("Consume Order OK: ", data.optString("id"));
                    return;
                }
            } else {
                errorData = ErrorUtil.create(HttpUtil.parseError(result), Util.codeLine(1));
                Util.log(errorData.toString());
            }
        } else {
            errorData = result;
        }

        // Same schedule as the sync path: up to four delayed retries, with the first failure saved
        // under the purchase token.
        if (retryCount < RETRY_DELAYS_MS.length) {
            if (retryCount == 0) {
                if (errorData != null) {
                    try {
                        postData.put("errorData", errorData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                FirestoreManager.saveOrderConsumeRecord(purchaseToken, postData.toString());
            }

            long delay = RETRY_DELAYS_MS[retryCount];

            Util.getMainHandler().postDelayed(
                    () -> consumeOrder(purchaseToken, retryCount + 1), delay);
        }
        Util.log("orderConsume fail: " + result);
    }

    /**
     * Delays the first consume report by 3000 ms on the main handler, starting the chain at
     * retryCount 0.
     */
    public static void scheduleConsume(String purchaseToken) {
        Util.getMainHandler().postDelayed(() -> consumeOrder(purchaseToken, 0), 3000);
    }

    public static void consumeOrder(String purchaseToken, int retryCount) {

        HashMap<String, String> params = new HashMap<String, String>() {
            {
                put("platform", "Android");
                put("package_name", AppInfo.packageName);
                put("purchase_token", purchaseToken);
                // Each attempt, including each retry, stamps its own consume time.
                put("consume_time", "" + Util.timestamp());
            }
        };

        RequestSigner.sign(params);

        JSONObject postData = new JSONObject(params);

        HttpUtil.postJson(ApiEndpoints.orderConsumeUrl, postData, (success, result) ->
                onOrderConsumed(retryCount, postData, purchaseToken, success, result));
    }
}
