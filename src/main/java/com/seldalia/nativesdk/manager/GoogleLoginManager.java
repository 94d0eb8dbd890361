/*
 * Sends an already signed-in user to the SDK server for a "union" login, binds accounts, and signs
 * out of Google. unionLogin and bindAccount both show a loading indicator, post a form built on
 * UserAcceptApi.baseForm, and pass the asynchronous reply to a handler that first hides the
 * indicator and then maps the reply to result codes. Union login results go to two listeners: the
 * LoginCompleteListener fixed at construction and the optional unionCallback. The status field is
 * passed on as the login code when unionLogin receives a null user.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.seldalia.nativesdk.classes.ActivityTracker;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.ResponseListener;
import com.seldalia.nativesdk.LogHelper;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.service.UserAcceptApi;
import com.seldalia.nativesdk.utils.Util;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Handles union login and account binding against the SDK server. Codes used: 68001 when the
 * request or the Google sign-out fails, 68002 for a bad body or non-zero server code, 68201 when
 * logging out with no Google client.
 */
public final class GoogleLoginManager {
    public final Activity activity;
    public final LoginCompleteListener loginListener;
    /**
     * Optional and set by callers. notifyUnionResult skips it while it is null.
     */
    public UnionResultListener unionCallback;
    /**
     * logout signs out through this client only when it is set.
     */
    public GoogleSignInClient googleClient;
    /**
     * Starts at 0. It is used only by unionLogin, as the code reported for a null user.
     */
    public int status;

    public GoogleLoginManager(Activity activity, LoginCompleteListener loginListener) {
        this.status = 0;
        this.activity = activity;
        this.loginListener = loginListener;
    }

    public final void notifyLoginResult(int errCode, UserData user) {
        LoginCompleteListener listener = loginListener;
        if (listener != null) {
            listener.onComplete(errCode, user);
        }
    }

    /**
     * Reply handler for bindAccount. A transport failure gives 68001. A body whose "code" is 0
     * gives 0 plus the "data" string, or "" if data is absent. Anything else gives 68002. For
     * example, {"code":0,"data":"ok"} gives (0, "ok"), while {"code":5} or a non-JSON body gives
     * 68002. A missing code defaults to -1 and also gives 68002.
     */
    public static void onSimpleResponse(Activity activity, CommonStringCompleteListener callback, Boolean success, String body) {
        // Hidden before any branch, so every outcome clears the indicator, including when callback
        // is null.
        ActivityTracker.getInstance().hideLoading(activity);
        if (!success) {
            if (callback != null) {
                callback.onComplete(68001, "");
            }
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.optInt("code", -1);
            String msg = jsonObject.optString("data", "");
            if (code == 0) {
                if (callback != null) {
                    callback.onComplete(0, msg);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached both for a non-zero code and after a parse exception.
        if (callback != null) {
            callback.onComplete(68002, "");
        }
    }

    /**
     * Null account or accountName values are sent as empty strings rather than omitted. callback
     * may be null, and then the result is only logged by side effects.
     */
    public static void bindAccount(Activity activity, String account, String accountName, CommonStringCompleteListener callback) {
        ActivityTracker.showLoading(activity);
        ResponseListener listener = (success, body) -> {
            onSimpleResponse(activity, callback, success, body);
        };
        String api = activity.getString(Constants.BIND_ACCOUNT_URL);
        // "Android".toLowerCase() always sends "android" as the platform value.
        FormBody body = UserAcceptApi.baseForm()
                .add("platform", "Android".toLowerCase())
                .add("app_id", AppInfo.appId)
                .add("device_id", AppInfo.deviceId)
                .add("open_id", account == null ? "" : account)
                .add("user_id", accountName == null ? "" : accountName)
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body).build();
        UserAcceptApi.enqueue(request, listener);
    }

    /**
     * A missing "data" object throws before the code is checked. That exception path tells both
     * listeners 68002.
     */
    private void onUnionLoginResponse(String userType, Boolean success, String body) {
        ActivityTracker.getInstance().hideLoading(activity);
        if (!success) {
            // On a transport failure both listeners get 68001, and the login listener's user is
            // null.
            notifyLoginResult(68001, null);
            notifyUnionResult("", 68001);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            int code = jsonObject.optInt("code", -1);
            JSONObject data = jsonObject.getJSONObject("data");
            // On success the UserData type is the one sent in the request, not one read from the
            // server. The union listener receives "login_union".
            if (code == 0) {
                // 联合登录成功
                UserData userData = new UserData(data.optString("open_id"), data.optString("name"), data.optString("avatar"), userType);
                notifyLoginResult(0, userData);
                notifyUnionResult("login_union", 0);
            } else {
                // 联合请求结果错误
                notifyLoginResult(68002, null);
                notifyUnionResult("", 68002);
            }
        } catch (Exception e) {
            notifyLoginResult(68002, null);
            notifyUnionResult("", 68002);
            e.printStackTrace();
        }
    }

    /**
     * Reports 0 when sign-out succeeds, 68001 when it fails, and 68201 with no client. The
     * completion listener is registered with the activity, so it is tied to that activity's
     * lifecycle.
     */
    public final void logout(LoginCompleteListener callback) {
        if (googleClient != null) {
            googleClient.signOut().addOnCompleteListener(activity, task -> {
                Util.log("GP logout success: " + task.isSuccessful());
                if (callback != null) {
                    callback.onComplete(task.isSuccessful() ? 0 : 68001, null);
                }
            });
        } else {
            if (callback != null) {
                callback.onComplete(68201, null);
            }
        }
    }

    public final void unionLogin(UserData user) {
        // With no user, no request is made. The login listener gets status and a null user, and
        // the union listener gets "login_null" with 0.
        if (user == null) {
            notifyLoginResult(status, null);
            notifyUnionResult("login_null", 0);
            return;
        }
        String userType = user.getType();
        // When this config flag is on, user type "1" replaces the provider's type. That replaced
        // type is both sent and stored in the resulting UserData.
        if (Util.isEnable(activity, Constants.UNION_LOGIN_BY_USER_ID)) {
            userType = "1";
        }

        LogHelper.logConcat("union user type: ", userType);
        ActivityTracker.showLoading(activity);
        // The lambda needs an effectively final copy because userType may have been reassigned
        // above.
        String finalUserType = userType;
        ResponseListener listener = (success, body) -> {
            onUnionLoginResponse(finalUserType, success, body);
        };
        String api = activity.getString(Constants.UNION_LOGIN_URL);
        FormBody body = UserAcceptApi.baseForm()
                .add("platform", "Android".toLowerCase())
                .add("app_id", AppInfo.appId)
                .add("device_id", AppInfo.deviceId)
                .add("user_type", userType)
                .add("user_id", user.getId())
                .add("user_name", user.getName())
                .add("user_avatar", user.getAvatar())
                .build();
        Request request = new Request.Builder()
                .url(api)
                .post(body).build();
        UserAcceptApi.enqueue(request, listener);
    }

    public final void notifyUnionResult(String type, int result) {
        GoogleLoginManager.UnionResultListener listener = this.unionCallback;
        if (listener != null) {
            listener.onUnionResult(type, result);
        }
    }

    public interface UnionResultListener {
        void onUnionResult(String type, int result);
    }


}
