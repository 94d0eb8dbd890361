/*
 * Collects a redeem code through an input dialog and submits it to the redeem API, turning the
 * reply into a status and JSON for the caller. showRedeemDialog keeps the dialog open on empty
 * input or a failed redemption so the user can retry, and calls the listener only on success or
 * cancel. redeemCode rejects an empty code with 68004 before any request is made.
 */
package com.seldalia.nativesdk.server;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.classes.InputDialog;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.server.api.RedeemApi;
import com.seldalia.nativesdk.utils.ErrorUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包码兑换业务逻辑帮助类
 * <ul>
 *   <li>显示礼包码输入 Dialog 并处理用户输入（{@link #showRedeemDialog}）</li>
 *   <li>提交兑换请求并通过回调返回结果（{@link #redeemCode}）</li>
 * </ul>
 */
public final class RedeemHelper {

    public static void showRedeemDialog(
            Activity act, String userId,
            CommonJsonCompleteListener listener) {
        InputDialog dialog = new InputDialog(act);
        dialog.title = "Redeem Code";
        dialog.hint = "Enter the code here...";
        dialog.text = "";

        InputDialog.SubmitListener onSubmit = input -> {
            // Input is trimmed first, so a code of only spaces counts as empty and just shows an
            // error.
            String code = input.trim();
            if (TextUtils.isEmpty(code)) {
                dialog.showError("Please enter the code above.");
                return;
            }
            RedeemHelper.redeemCode(act, userId, code, (redeemStatus, redeemData) -> {
                if (redeemStatus == 0) {
                    listener.onComplete(redeemStatus, redeemData);
                    dialog.dismiss();
                    return;
                }
                // Failures do not reach the listener here; the dialog shows the message and stays
                // open.
                final String redeemErrorMessage = redeemData != null ? redeemData.optString("message", "Unknown error occurred.") : "Unknown error occurred.";
                dialog.showError(redeemErrorMessage);
            });
        };
        dialog.positiveText = "Redeem";
        dialog.submitListener = onSubmit;

        InputDialog.CancelListener onCancel = ignored -> {
            dialog.dismiss();
            listener.onComplete(68005, ErrorUtil.createError("User cancel dialog."));
        };
        dialog.negativeText = "Cancel";
        dialog.cancelListener = onCancel;
        dialog.show();
    }

    public static void redeemCode(
            Activity act, String userId, String code,
            CommonJsonCompleteListener listener) {
        if (TextUtils.isEmpty(code)) {
            listener.onComplete(68004, ErrorUtil.createError("Redeem code is required"));
            return;
        }

        RedeemApi.redeemCode(act, userId, code, (success, response) -> {
            // The status comes from the reply's errorCode, falling back to 68001 when it is
            // absent; success needs both a successful request and errorCode 0.
            int statusCode = response.optInt("errorCode", 68001);
            
            if (success && statusCode == 0) {
                JSONObject data = new JSONObject();
                try {
                    JSONObject innerData = response.optJSONObject("data");
                    JSONArray dataList = innerData != null ? innerData.optJSONArray("data") : null;
                    data.put("message", "success");
                    data.put("uid", userId);
                    // JSONObject.put with a null value removes the key, so data is absent from the
                    // result when the reply has no inner array.
                    data.put("data", dataList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onComplete(0, data);
            } else {
                listener.onComplete(statusCode, ErrorUtil.createError(
                        response.optString("errorMessage", "Failed to connect to server.")));
            }
        });
    }
}
