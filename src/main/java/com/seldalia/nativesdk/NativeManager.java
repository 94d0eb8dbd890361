/*
 * Exposes the SDK to a host layer as static calls. init builds one SdkManager from the activity
 * and stores it in instance; almost every other method logs the call and then forwards it to that
 * manager or to shared singletons such as AdController, PayManager, DialogManager and the login
 * managers. While instance is null, these calls do nothing, and getters return null, 0 or an empty
 * list. The host must pass its activity lifecycle events (resume, pause, destroy, back, activity
 * results, new intents) through here so that ads, the crossing video player, dialogs, billing and
 * sign-in results follow the activity. Results go back through listener interfaces: some are
 * called at once, and others wait in lists until ads or billing are ready.
 */
package com.seldalia.nativesdk;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.thinkingdata.android.TDFirstEvent;
import cn.thinkingdata.android.TDOverWritableEvent;
import cn.thinkingdata.android.TDUpdatableEvent;

import com.android.billingclient.api.BillingClient;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.seldalia.nativesdk.classes.ActivityTracker;
import com.seldalia.nativesdk.classes.PopupDialog;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonJsonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.CrossingVideoPlayer;
import com.seldalia.nativesdk.lib.AppInfo;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.lib.ShareHelper;
import com.seldalia.nativesdk.lib.NotificationHelper;
import com.seldalia.nativesdk.lib.UserStore;
import com.seldalia.nativesdk.manager.AdMobManager;
import com.seldalia.nativesdk.manager.AdController;
import com.seldalia.nativesdk.manager.ThirdPartyAnalytics;
import com.seldalia.nativesdk.manager.FacebookLoginManager;
import com.seldalia.nativesdk.manager.GoogleLoginManager;
import com.seldalia.nativesdk.manager.PayManager;
import com.seldalia.nativesdk.manager.SdkManager;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.server.RedeemHelper;
import com.seldalia.nativesdk.server.CrossingVideoManager;
import com.seldalia.nativesdk.service.AlarmAction;
import com.seldalia.nativesdk.utils.LanguageUtil;
import com.seldalia.nativesdk.utils.ScreenInfo;
import com.seldalia.nativesdk.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * static funcs
 */
public class NativeManager {
    /**
     * Set only by init and read by nearly every other entry point. Nothing here sets it back to
     * null, so after onDestroy it still refers to the old manager until init runs again.
     */
    public static SdkManager instance;

    /**
     * A second call replaces the manager. Nothing here releases the old manager's alarm receiver,
     * billing client or dialogs; only onDestroy does that.
     */
    public static void init(Activity activity) {
        instance = new SdkManager(activity);
        Util.log("SeldaLia Manager init");
    }

    /**
     * The token arrives through the listener. getShareData instead returns SdkManager.cachedToken
     * right away, without a request.
     */
    public static void getShareDataAsync(CommonStringCompleteListener listener) {
        Util.log("getShareDataAsync");
        if (instance != null) instance.requestToken(listener);
    }

    /**
     * Needs no init. The window flag is added only when Util.isLive accepts the activity.
     */
    public static void keepScreenOn(Activity context) {
        if (Util.isLive(context)) {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void guestLogin(LoginCompleteListener listener) {
        Util.log("guestLogin");
        if (instance != null) instance.guestLogin(listener);
    }

    /**
     * Hands off to the manager's Google flow. onActivityResult handles request code 100 through
     * the manager's googleSignInHelper.
     */
    public static void userLogin(LoginCompleteListener listener) {
        Util.log("userLogin");
        if (instance != null) instance.startGoogleLogin(listener);
    }

    /**
     * Passes the token and the stored user's id to GoogleLoginManager.bindAccount. When no user is
     * saved, an empty string is sent as the id.
     */
    public static void userDelete(String token, CommonStringCompleteListener listener) {
        Util.log("userDelete");
        if (instance != null) {
            UserData user = UserStore.currentUser;
            GoogleLoginManager.bindAccount
                    (instance.activity, token, user == null ? "" : user.getId(), listener);
        }
    }

    public static void getFacebookFriends(CommonJsonCompleteListener commonJsonCompleteListener) {
        Util.log("getFacebookFriends");
        if (instance != null) instance.getFacebookFriends(commonJsonCompleteListener);
    }

    public static void facebookLogin(LoginCompleteListener loginCompleteListener) {
        Util.log("facebookLogin");
        if (instance != null) instance.facebookLogin(loginCompleteListener);
    }

    /**
     * Clearing callbackManager stops onActivityResult from forwarding results to the Facebook SDK
     * until a new login sets it again. The listener is called synchronously, right after the
     * logout call.
     */
    public static void facebookLogout(CommonCompleteListener commonCompleteListener) {
        Util.log("facebookLogout");
        if (instance != null) {
            Activity context = instance.activity;
            FacebookLoginManager facebookLoginManager = FacebookLoginManager.getInstance(context);
            LoginManager.getInstance().logOut();
            facebookLoginManager.callbackManager = null;
            if (commonCompleteListener != null) {
                commonCompleteListener.onComplete();
            }
        }
    }

    public static void remoteConfig(CommonJsonCompleteListener listener) {
        Util.log("remoteConfig");
        if (instance != null) instance.getRemoteConfig(listener);
    }

    public static void logout(LoginCompleteListener listener) {
        Util.log("logout");
        if (instance != null) instance.logout(listener);
    }

    /**
     * Only one payment listener is kept; each call replaces the one set before.
     */
    public static void onPaymentFinish(CommonJsonCompleteListener listener) {
        Util.log("onPaymentFinish");
        if (instance != null) instance.purchaseListener = listener;
    }

    /**
     * Applies the language at once through LanguageUtil and then reports code 0 with null data.
     * The listener must not be null, because it is called unconditionally.
     */
    public static void setLangAsync(String lang, CommonJsonCompleteListener listener) {
        LogHelper.logConcat("setLangAsync: ", lang);
        if (instance != null) {
            LanguageUtil.setLanguage(instance.activity, lang);
            listener.onComplete(0, null);
        }
    }

    /**
     * Unlike setLangAsync, this routes through the manager's confirmLanguageChange instead of
     * calling LanguageUtil directly.
     */
    public static void setLang(String lang) {
        LogHelper.logConcat("setLang: ", lang);
        if (instance != null) instance.confirmLanguageChange(lang);
    }

    /**
     * Never returns null. Before init, or when no token has been cached, the result is an empty
     * string.
     */
    public static String getShareData() {
        String shareData = "";
        if (instance != null) {
            String data = SdkManager.cachedToken;
            if (data != null) {
                shareData = data;
            }
        }
        LogHelper.logConcat("getShareData: ", shareData);
        return shareData;
    }

    public static void startLogin(LoginCompleteListener listener) {
        Util.log("startLogin");
        if (instance != null) instance.checkVersionAndLogin(listener);
    }

    public static void share(String type, String title, String shareText) {
        // type must not be null, because its length is read for the log before anything else.
        Util.log("share " + type.length() + " text: " + title + " payload: " + shareText);
        if (instance != null) instance.shareLink(type, title, shareText);
    }

    public static void shareApp(String content, String text, String payload, String target) {
        Util.log("shareApp " + content + " target: " + target);
        if (instance != null) ShareHelper.shareToApp(instance.activity, content, text, payload, target);
    }

    /**
     * Each comma-separated name is checked as an installed app. A name found in
     * ShareHelper.targetPackages is first mapped to its package; any other name is used as a
     * package name as it stands. For example, "a,,b" checks "a" and "b", skips the empty entry,
     * and returns the installed ones in input order. A name given twice can appear twice.
     */
    public static List<String> shareAppCheck(String targets) {
        ArrayList<String> list;
        if (instance != null) {
            Activity activity = instance.activity;
            list = new ArrayList<>();
            if (!TextUtils.isEmpty(targets)) {
                for (String target : targets.split(",")) {
                    if (!TextUtils.isEmpty(target)) {
                        if (ShareHelper.isAppInstalled(activity, ShareHelper.targetPackages.containsKey(target)
                                ? ShareHelper.targetPackages.get(target) : target)) {
                            list.add(target);
                        }
                    }
                }
            }
        } else {
            list = new ArrayList<>();
        }
        Util.log("shareAppCheck " + targets + " return: " + list.toString());
        return list;
    }

    public static void clipboardText(String text) {
        LogHelper.logConcat("clipboardText ", text);
        if (instance != null) SdkManager.copyText(instance.activity, text);
    }

    /**
     * An empty address only shows a toast. An empty subject becomes the package name followed by "
     * Feedback!".
     */
    public static void sendMailTo(String address, String subject) {
        LogHelper.logConcat("sendMailTo ", address);
        if (instance != null) {
            Activity activity = instance.activity;
            if (TextUtils.isEmpty(address)) {
                Util.toast(activity, activity.getString(R.string.mail_address_empty));
            } else {
                String mailSubject = TextUtils.isEmpty(subject) ? AppInfo.packageName + " Feedback!" : subject;
                // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps. The intent is
                // started only if resolveActivity finds an app to handle it; otherwise a toast
                // reports that none is found.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + address));
                intent.putExtra(Intent.EXTRA_EMAIL, address);
                intent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(intent);
                } else {
                    Util.toast(activity, activity.getString(R.string.mail_app_not_found));
                }
            }
        }
    }

    /**
     * Ads and the crossing video resume first. Then any pending notification-return event is
     * logged, ad auto-loads are rescheduled, and hidden dialogs are shown again.
     */
    public static void onResume() {
        if (instance != null) {
            AdMobManager adMobManager = instance.adManager;
            if (adMobManager != null) {
                adMobManager.onResume();
            }
            CrossingVideoPlayer player = CrossingVideoManager.getInstance().player;
            if (player != null) {
                player.resume();
            }
            // The extra is removed before the event is logged. A later resume with the same launch
            // intent therefore does not log a second "return".
            Intent intent = instance.launchIntent;
            if (intent != null && intent.hasExtra("pp_notification_id")) {
                String notificationId = instance.launchIntent.getStringExtra("pp_notification_id");
                instance.launchIntent.removeExtra("pp_notification_id");
                instance.logNotificationEvent(notificationId, "return");
            }
            AdController.getInstance().scheduleAutoLoads();
            DialogManager.getInstance().showDialogs();
            Util.log("onResume");
        }
    }

    /**
     * Mirrors onResume: ads and the crossing video pause first, then each open dialog is hidden.
     */
    public static void onPause() {
        if (instance != null) {
            AdMobManager adMobManager = instance.adManager;
            if (adMobManager != null) {
                adMobManager.onPause();
            }
            CrossingVideoPlayer player = CrossingVideoManager.getInstance().player;
            if (player != null) {
                player.pause();
            }
            AdController.getInstance();
            DialogManager dialogManager = DialogManager.getInstance();
            // Dialogs are only hidden and stay in the list, so onResume can show them again.
            if (dialogManager.dialogs.size() != 0) {
                Iterator<PopupDialog> iterator = dialogManager.dialogs.iterator();
                while (iterator.hasNext()) {
                    Dialog dialog = iterator.next();
                    if (dialog != null) {
                        dialog.hide();
                    }
                }
            }
            Util.log("onPause");
        }
    }

    /**
     * Tears down in order: ads, then pending AdController messages and its cached interstitial and
     * rewarded ads, then the alarm receiver, the billing connection, and finally all dialogs. Each
     * step nulls its field, so a repeated onDestroy skips work that is already done.
     */
    public static void onDestroy() {
        if (instance != null) {
            AdMobManager adMobManager = instance.adManager;
            if (adMobManager != null) {
                adMobManager.onDestroy();
            }
            // Clearing the handler before nulling the controller stops queued ad callbacks from
            // running against a controller that has been discarded.
            AdController.mainHandler.removeCallbacksAndMessages(null);
            // The controller is null after an earlier onDestroy, or when nothing has created it yet.
            if (AdController.instance != null) {
                AdController.instance.currentInterstitial = null;
                AdController.instance.currentRewarded = null;
                AdController.instance = null;
            }
            // The receiver registered at init goes with the activity; a second onDestroy skips it.
            if (instance.alarmReceiver != null) {
                instance.activity.unregisterReceiver(instance.alarmReceiver);
                instance.alarmReceiver = null;
            }
            // After endConnection the client is set to null, so a later billing call here finds no
            // client rather than a closed one.
            PayManager payManager = PayManager.getInstance();
            BillingClient billingClient = payManager.billingClient;
            if (billingClient != null) {
                billingClient.endConnection();
                payManager.billingClient = null;
                Util.log("mBillingClient destroy");
            }
            // Unlike onPause, this dismisses each dialog and then empties the list, so onResume
            // has nothing left to show.
            DialogManager dialogManager = DialogManager.getInstance();
            if (dialogManager.dialogs.size() != 0) {
                Iterator<PopupDialog> iterator = dialogManager.dialogs.iterator();
                while (iterator.hasNext()) {
                    Dialog dialog = iterator.next();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                dialogManager.dialogs.clear();
            }
            Util.log("onDestroy");
        }
        // Runs even when instance is null, so every queued task on Util's main handler is dropped
        // in every case.
        Util.getMainHandler().removeCallbacksAndMessages(null);
    }

    public static void onBackPressed() {
        if (instance != null) {
            AdMobManager adMobManager = instance.adManager;
            if (adMobManager != null) {
                adMobManager.onBackPressed();
            }
            AdController.getInstance();
            Util.log("onBackPressed");
        }
    }

    /**
     * The listener's outcome depends on PayManager.notInitCode. If it equals 68601, the listener
     * joins pendingList; any other value is reported at once through notifyJsonResult, with null
     * data.
     */
    public static void onReady(CommonJsonCompleteListener jsonListener) {
        Util.log("onReady");
        if (instance != null) {
            PayManager payManager = PayManager.getInstance();
            // Any other status is reported to the listener immediately. A queued listener waits in
            // pendingList.
            int status = PayManager.notInitCode;
            // billing not ready yet: queue the listener
            if (status == 68601) {
                payManager.pendingList.add(jsonListener);
            } else {
                payManager.notifyJsonResult(jsonListener, status, null);
            }
        }
    }

    /**
     * Request code 100 with a Google helper present is treated as a Google sign-in result and ends
     * there. Every other result, including code 100 when no helper exists, goes to the Facebook
     * CallbackManager, and only if one is set.
     */
    public static void onActivityResult(int requestCode, int result, Intent data) {
        if (instance != null) {
            if (requestCode == 100) {
                GoogleLoginManager googleLoginManager = instance.googleSignInHelper;
                if (googleLoginManager != null) {
                    UserData user;
                    if (requestCode == 100) {
                        Activity activity = googleLoginManager.activity;
                        ActivityTracker.getInstance().track(activity);
                        // getResult throws ApiException when sign-in failed. This sends control to
                        // the catch block, which turns the status into a message and an error
                        // code.
                        Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                        try {
                            GoogleSignInAccount account = signInTask.getResult(ApiException.class);
                            if (account != null) {
                                String id = account.getId();
                                // An account with an empty id is treated like a missing account:
                                // user stays null and no success event is logged.
                                if (!TextUtils.isEmpty(id)) {
                                    String displayName = account.getDisplayName();
                                    String name = displayName == null ? "" : displayName;
                                    // A missing name or photo becomes an empty string, so UserData
                                    // never gets null for these fields. The last argument, "1", is
                                    // passed as it stands for every Google user.
                                    String photoUrl = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "";
                                    account.getIdToken();
                                    googleLoginManager.notifyUnionResult("login_call_success", 0);
                                    user = new UserData(id, name, photoUrl, "1");
                                } else {
                                    user = null;
                                }
                            } else {
                                user = null;
                            }
                        } catch (ApiException e) {
                            int statusCode = e.getStatusCode();
                            Util.log("Login exception: " + e.getLocalizedMessage() + " code: " + statusCode);
                            String message = "Login fail, error code: " + statusCode;
                            // The error code starts at SIGN_IN_CANCELLED. Only a cancelled sign-in
                            // keeps that value, because the switch leaves it unchanged in that
                            // case.
                            int errorCode = GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
                            // The toast text depends on the status. SIGN_IN_FAILED and
                            // SIGN_IN_CURRENTLY_IN_PROGRESS use the library's status string.
                            // Cancel and developer errors use app strings. Any other code keeps
                            // "Login fail, error code: N".
                            if (statusCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                                message = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                                message = googleLoginManager.activity.getString(R.string.login_cancelled);
                            } else if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                                message = GoogleSignInStatusCodes.getStatusCodeString(statusCode);
                            } else if (statusCode == GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                                message = googleLoginManager.activity.getString(R.string.login_developer_error);
                            }
                            Util.toast(googleLoginManager.activity, message);
                            Util.log("signInResult:failed reason= " + message);
                            // The mapping works as follows. RESOLUTION_REQUIRED and NETWORK_ERROR
                            // pass through as their own status values. INTERNAL_ERROR becomes
                            // 68208, DEVELOPER_ERROR 68210, SIGN_IN_FAILED 68310 and
                            // SIGN_IN_CURRENTLY_IN_PROGRESS 68312. Any other status becomes 68000;
                            // for example, an unlisted code 99 maps to 68000.
                            int defaultCode = 68000;
                            if (statusCode != GoogleSignInStatusCodes.RESOLUTION_REQUIRED) {
                                if (statusCode != GoogleSignInStatusCodes.NETWORK_ERROR) {
                                    if (statusCode != GoogleSignInStatusCodes.INTERNAL_ERROR) {
                                        if (statusCode != GoogleSignInStatusCodes.DEVELOPER_ERROR) {
                                            switch (statusCode) {
                                                case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                                                    errorCode = 68310;
                                                    break;
                                                case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                                                    break;
                                                case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                                                    errorCode = 68312;
                                                    break;
                                                default:
                                                    errorCode = 68000;
                                                    break;
                                            }
                                        } else {
                                            errorCode = 68210;
                                        }
                                    } else {
                                        errorCode = 68208;
                                    }
                                } else {
                                    errorCode = GoogleSignInStatusCodes.NETWORK_ERROR;
                                }
                            } else {
                                errorCode = GoogleSignInStatusCodes.RESOLUTION_REQUIRED;
                            }
                            // The code is stored on the manager before the event is logged, so it
                            // is already set when unionLogin runs.
                            googleLoginManager.status = errorCode;
                            // A code of zero would be replaced by defaultCode, 68000, before it is
                            // reported.
                            googleLoginManager.notifyUnionResult("", errorCode != 0 ? errorCode : defaultCode);
                            user = null;
                        }
                    } else {
                        user = null;
                    }
                    // The user is saved before unionLogin, and only on success. unionLogin
                    // is still called with null on every failure.
                    if (user != null) {
                        UserStore.saveUser(instance.activity, user);
                    }
                    // unionLogin receives the new user on success and null on every failure path.
                    // This single call is where the Google result goes on from here.
                    instance.googleSignInHelper.unionLogin(user);
                    return;
                }
            }
            // The Facebook login flow only gets the result while its callbackManager is set. After
            // facebookLogout clears it, results are dropped.
            CallbackManager callbackManager = FacebookLoginManager.getInstance(instance.activity).callbackManager;
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, result, data);
            }
        }
    }

    /**
     * Reads the platform release string directly, so it works without init.
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns null before init, even though AppInfo may already hold a value.
     */
    public static String getVersion() {
        return instance == null ? null : AppInfo.versionName;
    }

    public static String getVersionCode() {
        return instance == null ? null : AppInfo.versionCode;
    }

    /**
     * Depends on the activity's locale through Util. It is null only when there is no manager.
     */
    public static String getLanguageCode() {
        return instance == null ? null : Util.getLangCode(instance.activity);
    }

    public static String getUnionUid() {
        return instance == null ? null : UserStore.getUnionUid();
    }

    /**
     * The no-argument form passes a null address, and the manager's showContactV2 decides how to
     * handle it.
     */
    public static void feedback() {
        feedback(null);
    }

    public static void feedback(String address) {
        LogHelper.logConcat("feedback ", address);
        if (instance != null) instance.showContactV2(address);
    }

    /**
     * Passes a null address, as feedback() does. The manager's rating dialog gets the address as
     * given.
     */
    public static void giveMarking() {
        giveMarking(null);
    }

    public static void giveMarking(String address) {
        LogHelper.logConcat("giveMarking ", address);
        if (instance != null) instance.showRatingDialog(address);
    }

    public static void exit() {
        Util.log("exit");
        if (instance != null) Util.finishAndQuit(instance.activity);
    }

    /**
     * The one-argument form sends neither a value nor parameters.
     */
    public static void logEvent(String eventName) {
        LogHelper.logConcat("logEvent ", eventName);
        // All three overloads end in logGameEvent, passing null for the parts not given.
        if (instance != null) instance.logGameEvent(eventName, null, null);
    }

    public static void logEvent(String eventName, String parameters) {
        Util.log("logEvent " + eventName + " parameters: " + parameters);
        if (instance != null) instance.logGameEvent(eventName, null, parameters);
    }

    public static void logEvent(String eventName, String value, String parameters) {
        Util.log("logEvent " + eventName + " value: " + value +
                " parameters: " + parameters);
        if (instance != null) instance.logGameEvent(eventName, value, parameters);
    }

    /**
     * Skipped when the analytics manager or its Firebase instance is missing, or when the key is
     * empty.
     */
    public static void setUserProperty(String key, String value) {
        Util.log("setUserProperty " + key + " value: " + value);
        if (instance != null) {
            ThirdPartyAnalytics analytics = instance.analyticsManager;
            if (analytics != null && analytics.firebaseAnalytics != null && !TextUtils.isEmpty(key)) {
                // the string "null" clears the property
                String propertyValue = value != null && value.equals("null") ? null : value;
                analytics.firebaseAnalytics.setUserProperty(key, propertyValue);
            }
        }
    }

    /**
     * thinking data
     *
     * @param type 接口名 必填
     * @param name 事件名 不必填
     * @param obj  属性
     * @param tid  唯一标识 不必填
     */
    public static void teEvent(String type, String name, String obj, String tid) {
        // The properties string is parsed once. Every event type except track_time uses the parsed
        // object, which is null when parsing fails, and the call still goes ahead. The type must
        // not be null, because it is lower-cased.
        LogHelper.logConcat("teSuperProperties ", obj);
        if (instance != null && instance.analyticsManager != null) {
            if (ThirdPartyAnalytics.thinkingAnalytics == null) {
                Util.log("ThinkingAnalyticsSDK not init.");
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }
                if (object == null) {
                    Util.log("properties json parse failed.");
                }
                // The match ignores case, so "TRACK" and "track" both reach the plain track call.
                // Unknown types are only logged.
                switch (type.toLowerCase()) {
                    case "track_update":
                        // Updatable and overwritable events carry the tid so that later events
                        // with the same id can change them. First-time events pass no tid here.
                        ThirdPartyAnalytics.thinkingAnalytics.track(new TDUpdatableEvent(name, object, tid));
                        break;
                    case "track":
                        ThirdPartyAnalytics.thinkingAnalytics.track(name, object);
                        break;
                    case "track_time":
                        ThirdPartyAnalytics.thinkingAnalytics.timeEvent(name);
                        break;
                    case "track_overwrite":
                        ThirdPartyAnalytics.thinkingAnalytics.track(new TDOverWritableEvent(name, object, tid));
                        break;
                    case "track_first":
                        ThirdPartyAnalytics.thinkingAnalytics.track(new TDFirstEvent(name, object));
                        break;
                    default:
                        LogHelper.logConcat("teEvent unsupported method ", type);
                        break;
                }
                Util.log("teEvent: " + type + " name: " + name + " properties: " + obj);
            }
        }
    }

    /**
     * Unlike teEvent, nothing is sent when the properties fail to parse, even for user_delete,
     * which does not use them.
     */
    public static void teUser(String type, String obj) {
        Util.log("teUser " + type + " " + obj);
        if (instance != null && instance.analyticsManager != null) {
            if (ThirdPartyAnalytics.thinkingAnalytics == null) {
                Util.log("ThinkingAnalyticsSDK not init.");
            } else {
                JSONObject object;
                try {
                    object = new JSONObject(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    object = null;
                }
                if (object == null) {
                    Util.log("properties json parse failed.");
                } else {
                    // The type is matched in lower case. Each case maps to one ThinkingData user
                    // call with the parsed object.
                    switch (type.toLowerCase()) {
                        case "user_setonce":
                            ThirdPartyAnalytics.thinkingAnalytics.user_setOnce(object);
                            break;
                        case "user_append":
                            ThirdPartyAnalytics.thinkingAnalytics.user_append(object);
                            break;
                        case "user_delete":
                            ThirdPartyAnalytics.thinkingAnalytics.user_delete();
                            break;
                        case "user_add":
                            ThirdPartyAnalytics.thinkingAnalytics.user_add(object);
                            break;
                        case "user_set":
                            ThirdPartyAnalytics.thinkingAnalytics.user_set(object);
                            break;
                        case "user_uniqappend":
                            ThirdPartyAnalytics.thinkingAnalytics.user_uniqAppend(object);
                            break;
                        case "user_unset": {
                            // Only the first key the iterator yields is unset. For {"a":1,"b":2},
                            // one of the two keys is removed and the other is left. An empty
                            // object unsets nothing.
                            Iterator<String> iterator = object.keys();
                            if (iterator.hasNext()) {
                                String propertyKey = iterator.next();
                                ThirdPartyAnalytics.thinkingAnalytics.user_unset(propertyKey);
                            }
                            break;
                        }
                        default:
                            LogHelper.logConcat("teUser unsupported method ", type);
                            break;
                    }
                    Util.log("teUser: " + type + " properties: " + obj);
                }
            }
        }
    }

    /**
     * Super properties are replaced only when the string parses. The current set is logged either
     * way, so a failed call shows the values that are still in place.
     */
    public static void teGlobal(String properties) {
        LogHelper.logConcat("teGlobal ", properties);
        if (instance != null && instance.analyticsManager != null) {
            if (ThirdPartyAnalytics.thinkingAnalytics == null) {
                Util.log("ThinkingAnalyticsSDK not init.");
            } else {
                try {
                    JSONObject object = new JSONObject(properties);
                    ThirdPartyAnalytics.thinkingAnalytics.setSuperProperties(object);
                } catch (JSONException e) {
                    Util.log("properties json parse failed.");
                    e.printStackTrace();
                }
                Util.log("teGlobal: " + ThirdPartyAnalytics.thinkingAnalytics.getSuperProperties());
            }
        }
    }

    public static void support() {
        support(null);
    }

    public static void support(String address) {
        LogHelper.logConcat("support ", address);
        if (instance != null) instance.showSupportDialog(address);
    }

    /**
     * Takes no arguments. supportPageNew passes a subject and extra info to a different manager
     * method.
     */
    public static void supportPage() {
        Util.log("supportPage");
        if (instance != null) instance.openSupport();
    }

    public static void supportPageNew(String subject, String extraInfo) {
        Util.log("supportPageNew: " + subject + " uid: " + extraInfo);
        if (instance != null) instance.openSupportPage(subject, extraInfo);
    }

    public static void policy() {
        Util.log("policy");
        if (instance != null) instance.showTosDialog();
    }

    /**
     * Opens the store listing for any package. appRating uses this same call with the app's own
     * package name.
     */
    public static void openMarket(String packageName) {
        LogHelper.logConcat("openMarket ", packageName);
        if (instance != null) instance.openStoreListingFor(packageName);
    }

    /**
     * An empty or null URL is ignored. Otherwise an ACTION_VIEW intent is started for the parsed
     * URI.
     */
    public static void openUrl(String url) {
        LogHelper.logConcat("openUrl ", url);
        if (instance != null && !TextUtils.isEmpty(url)) {
            instance.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static void appRating() {
        Util.log("appRating");
        if (instance != null) instance.openStoreListingFor(AppInfo.packageName);
    }

    /**
     * The duration stays a string; the manager interprets it.
     */
    public static void vibrate(String duration) {
        if (instance != null) instance.vibrate(duration);
    }

    /**
     * Three version checks go to three different manager methods: checkUpgradeVersion,
     * checkVersionV2 and checkUpgradeUi. Each reports through its listener.
     */
    public static void checkVersion(CommonJsonCompleteListener listener) {
        Util.log("checkVersion");
        if (instance != null) instance.checkUpgradeVersion(listener);
    }

    public static void checkVersionAsync(CommonJsonCompleteListener listener) {
        Util.log("checkVersionAsync");
        if (instance != null) instance.checkVersionV2(listener);
    }

    public static void checkVersionUIAsync(CommonJsonCompleteListener listener) {
        Util.log("checkVersionUIAsync");
        if (instance != null) instance.checkUpgradeUi(listener);
    }

    /**
     * The code is redeemed directly with RedeemHelper. redeemUI instead shows RedeemHelper's
     * dialog for the same user.
     */
    public static void redeem(String userId, String code, CommonJsonCompleteListener listener) {
        Util.log("redeem " + userId + " code: " + code);
        if (instance != null)
            RedeemHelper.redeemCode(instance.activity, userId, code, listener);
    }

    public static void redeemUI(String userId, CommonJsonCompleteListener completeListener) {
        LogHelper.logConcat("redeemUI: ", userId);
        if (instance != null)
            RedeemHelper.showRedeemDialog(instance.activity, userId, completeListener);
    }

    /**
     * Both purchase queries run on the PayManager singleton and only need a live manager as a
     * gate. Results come back as lists.
     */
    public static void getPurchasesHistoryAsync(CommonListCompleteListener listener) {
        Util.log("getPurchasesHistoryAsync");
        if (instance != null) PayManager.getInstance().queryPurchaseHistory(listener);
    }

    public static void getPurchasesAsync(CommonListCompleteListener listener) {
        Util.log("getPurchasesAsync");
        if (instance != null) PayManager.getInstance().queryPurchases(listener);
    }

    public static void getCatalogAsync(String productIds, CommonListCompleteListener listener) {
        LogHelper.logConcat("getCatalogAsync ", productIds);
        // productIds must not be null. String.split keeps inner empty entries but drops trailing
        // ones, so "a,,b," gives ["a", "", "b"].
        if (instance != null)
            PayManager.getInstance().queryProductDetails
                    (new ArrayList<>(Arrays.asList(productIds.split(","))), listener);
    }

    public static void purchaseAsync(String productId, CommonListCompleteListener listener) {
        // The overload without accountId passes null for it.
        purchaseAsync(productId, null, listener);
    }

    public static void purchaseAsync(String productId, String accountId, CommonListCompleteListener listener) {
        LogHelper.logConcat("purchaseAsync ", productId);
        if (instance != null) instance.purchase(productId, accountId, listener);
    }

    /**
     * The content string goes to PayManager as it stands; its format is decided there.
     */
    public static void consumePurchaseAsync(String content, CommonJsonCompleteListener listener) {
        LogHelper.logConcat("consumePurchaseAsync ", content);
        if (instance != null) PayManager.getInstance().consumePurchase(content, listener);
    }

    /**
     * The banner, interstitial and rewarded init calls register a unit id on the shared
     * AdController against the manager's activity.
     */
    public static void initBnAd(String unitId) {
        LogHelper.logConcat("initBnAd ", unitId);
        if (instance != null) AdController.getInstance().initBanner(instance.activity, unitId);
    }

    public static void showBnAdAsync(OnAdCompleteListener listener) {
        showBnAdAsync(null, listener);
    }

    /**
     * A null positions string is what the one-argument overload sends.
     */
    public static void showBnAdAsync(String positions, OnAdCompleteListener listener) {
        LogHelper.logConcat("showBnAdAsync ", positions);
        if (instance != null) instance.showAd(positions, listener);
    }

    public static void hideBnAdAsync(OnAdCompleteListener listener) {
        Util.log("hideBnAdAsync");
        if (instance != null) instance.hideBnAd(listener);
    }

    public static void closeBnAdAsync(OnAdCompleteListener listener) {
        Util.log("closeBnAdAsync");
        if (instance != null) instance.closeBnAd(listener);
    }

    public static void initItAd(String unitId) {
        LogHelper.logConcat("initItAd ", unitId);
        if (instance != null) AdController.getInstance().initInterstitial(instance.activity, unitId);
    }

    /**
     * The listener is called at once with the banner count when at least one banner is loaded.
     * Otherwise it waits in bannerCountListeners. It must not be null when banners are loaded,
     * because it is called directly.
     */
    public static void getBnAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getBnAdAsync");
        if (instance == null) {
            return;
        }
        AdController controller = AdController.getInstance();
        int size = controller.loadedBanners.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            controller.bannerCountListeners.add(listener);
        }
    }

    /**
     * A synchronous count of loaded banners. It is 0 before init, and it never queues a listener.
     */
    public static int getBnAd() {
        int size = instance == null ? 0 : AdController.getInstance().loadedBanners.size();
        Util.log("getBnAd " + size);
        return size;
    }

    public static void showItAdAsync(OnAdCompleteListener listener) {
        Util.log("showItAdAsync");
        if (instance != null) instance.showInterstitial(listener);
    }

    /**
     * Follows the same rule as getBnAdAsync, but counts loaded interstitials and queues in
     * interstitialCountListeners.
     */
    public static void getItAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getItAdAsync");
        if (instance == null) {
            return;
        }
        AdController controller = AdController.getInstance();
        int size = controller.loadedInterstitials.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            controller.interstitialCountListeners.add(listener);
        }
    }

    public static int getItAd() {
        int size = instance == null ? 0 : AdController.getInstance().loadedInterstitials.size();
        Util.log("getItAd " + size);
        return size;
    }

    public static void initRwAd(String unitId) {
        LogHelper.logConcat("initRwAd ", unitId);
        if (instance != null) AdController.getInstance().initRewarded(instance.activity, unitId);
    }

    public static void showRwAdAsync(OnAdCompleteListener listener) {
        Util.log("showRwAdAsync");
        if (instance != null) instance.showRewardedVideo(listener);
    }

    /**
     * Follows the same rule as getBnAdAsync, for rewarded ads, queuing in rewardedCountListeners.
     */
    public static void getRwAdAsync(OnAdNumCompleteListener listener) {
        Util.log("getRwAdAsync");
        if (instance == null) {
            return;
        }
        AdController controller = AdController.getInstance();
        int size = controller.loadedRewarded.size();
        if (size > 0) {
            listener.onComplete(size);
        } else {
            controller.rewardedCountListeners.add(listener);
        }
    }

    public static int getRwAd() {
        int size = instance == null ? 0 : AdController.getInstance().loadedRewarded.size();
        Util.log("getRwAd " + size);
        return size;
    }

    /**
     * These unit-id methods run through the manager's OnUi methods, separate from the AdController
     * paths used by the Bn, It and Rw calls above.
     */
    public static void getBannerAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("getBannerAsync ", unitId);
        if (instance != null) instance.loadBannerOnUi(listener, unitId);
    }

    public static void hideBannerAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("hideBannerAsync ", unitId);
        if (instance != null) instance.hideBannerOnUi(listener, unitId);
    }

    /**
     * show banner
     */
    public static void showBannerAsync(String unitId, String position, AdCompleteListener listener) {
        Util.log("showBannerAsync " + unitId + " position: " + position);
        if (instance != null) instance.showBannerOnUi(listener, unitId, position);
    }

    public static void closeBannerAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("closeBannerAsync ", unitId);
        if (instance != null) instance.closeBannerOnUi(listener, unitId);
    }

    public static void getInterstitialAdAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("getInterstitialAdAsync ", unitId);
        if (instance != null) instance.loadInterstitialAdOnUi(listener, unitId);
    }

    public static void showInterstitialAdAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("showInterstitialAdAsync ", unitId);
        if (instance != null) instance.showInterstitialAdOnUi(listener, unitId);
    }

    /**
     * rewarded video ads
     */
    public static void getRewardedVideoAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("getRewardedVideoAsync ", unitId);
        if (instance != null) instance.loadRewardedVideoOnUi(listener, unitId);
    }

    public static void showRewardedVideoAsync(String unitId, AdCompleteListener listener) {
        LogHelper.logConcat("showRewardedVideoAsync ", unitId);
        if (instance != null) instance.showRewardedVideoOnUi(listener, unitId);
    }

    /**
     * CrossingVideoManager api
     */
    public static void crossingVideo() {
        Util.log("crossingVideo");
        if (instance != null) instance.showCrossingVideo();
    }

    /**
     * Fetches crossing video data from CrossingVideoManager and returns it as JSON. crossingVideo
     * instead asks the manager to show the video.
     */
    public static void crossingVideoAsync(CommonJsonCompleteListener listener) {
        Util.log("crossingVideoAsync");
        if (instance != null) CrossingVideoManager.getInstance().fetchCrossingVideo(listener);
    }

    /**
     * The duration is passed as a string, and the id names the notification so that
     * removeLocalNotification can cancel it later.
     */
    public static void addLocalNotification(String id, String title, String message, String duration, CommonJsonCompleteListener listener) {
        Util.log("addLocalNotification " + id + " title: " + title + " message: " + message + " second: " + duration);
        if (instance != null) instance.scheduleNotification(id, title, message, duration, listener);
    }

    public static void removeLocalNotification(String id, CommonJsonCompleteListener listener) {
        LogHelper.logConcat("removeLocalNotification ", id);
        if (instance != null) instance.cancelNotification(id, listener);
    }

    /**
     * Each stored notification id is cancelled as an alarm, then the stored ids are cleared. The
     * listener, if given, gets code 0 with an empty JSON object.
     */
    public static void clearLocalNotification(CommonJsonCompleteListener listener) {
        Util.log("clearLocalNotification");
        if (instance != null) {
            Context context = instance.activity;
            LinkedHashMap<String, Integer> notificationIds = NotificationHelper.getNotificationIds(context);
            for (String key : notificationIds.keySet()) {
                Integer notificationId = notificationIds.get(key);
                if (notificationId != null) {
                    Intent intent = new Intent();
                    intent.setAction(AlarmAction.getAction());
                    // AlarmManager.cancel only matches a PendingIntent with the same request code
                    // and an equal intent. So each one is rebuilt with the stored id as its
                    // request code and the AlarmAction action.
                    PendingIntent broadcast = PendingIntent.getBroadcast(context, notificationId, intent,
                            Util.getPendingIntentFlag());
                    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(broadcast);
                    }
                }
            }
            // Clearing the stored ids after the loop means a second call finds nothing left to
            // cancel.
            NotificationHelper.clearNotificationIds(context);
            if (listener != null) {
                listener.onComplete(0, new JSONObject());
            }
        }
    }

    /**
     * An empty message is dropped without showing a toast.
     */
    public static void toast(String message) {
        LogHelper.logConcat("toast ", message);
        if (instance != null && !TextUtils.isEmpty(message)) Util.toast(instance.activity, message);
    }

    /**
     * The input must be a decimal integer; otherwise Integer.parseInt throws
     * NumberFormatException. Zero or negative values are ignored: "0" leaves the limit as it was,
     * while "3" sets adLoadNumLimit to 3.
     */
    public static void setAdNumMax(String input) {
        LogHelper.logConcat("setAdNumMax: ", input);
        if (instance != null && input != null) {
            int number = Integer.parseInt(input);
            if (number > 0) AdMobManager.adLoadNumLimit = number;
        }
    }

    /**
     * Returns 0 before init. Otherwise the value comes from ScreenInfo for the activity, like the
     * width and height below.
     */
    public static float getScreenDensity() {
        return instance == null ? 0 :
                ScreenInfo.get(instance.activity).getDensity();
    }

    public static int getScreenWidth() {
        return instance == null ? 0 :
                ScreenInfo.get(instance.activity).width;
    }

    public static int getScreenHeight() {
        return instance == null ? 0 :
                ScreenInfo.get(instance.activity).height;
    }

    /**
     * The height is read from the platform's "status_bar_height" dimension resource. When the
     * resource is not found, getIdentifier returns 0 and so does this method.
     */
    public static int getStatusBarHeight() {
        if (instance == null) {
            return 0;
        }
        Context context = instance.activity;
        int resourceId = context.getResources().getIdentifier
                ("status_bar_height", "dimen", "android");
        return resourceId > 0 ?
                context.getResources().getDimensionPixelOffset(resourceId) : 0;
    }

    /**
     * Stored in two places: ThirdPartyAnalytics reads its copy, and onResume reads
     * instance.launchIntent for the notification id extra.
     */
    public static void onNewIntent(Intent intent) {
        if (instance != null) {
            ThirdPartyAnalytics.launchIntent = intent;
            instance.launchIntent = intent;
        }
    }

    /**
     * An empty id falls back to the admob_test_device_id string. Test-device configuration is
     * applied only when an id exists, but the mediation test suite launches either way.
     */
    public static void loadAdTestSuite(String adTestId) {
        LogHelper.logConcat("loadAdTestSuite ", adTestId);
        if (instance != null) {
            Context context = instance.activity;
            if (TextUtils.isEmpty(adTestId)) {
                adTestId = context.getString(R.string.admob_test_device_id);
            }
            if (!TextUtils.isEmpty(adTestId)) {
                ArrayList<String> testDeviceIds = new ArrayList<>();
                testDeviceIds.add(adTestId);
                MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build());
            }
            MediationTestSuite.setAdRequest(AdMobManager.getAdRequest());
            MediationTestSuite.launch(context);
        }
    }

    /**
     * Returns null when the activity is no longer live, as well as before init. The country is
     * lower-cased, so "US" becomes "us".
     */
    public static String getCountryCode() {
        return instance == null || !Util.isLive(instance.activity) ? null :
                Util.getLocale(instance.activity).getCountry().toLowerCase();
    }

    /**
     * Uses Locale.toString, which joins language and country with an underscore, as in "en_US".
     */
    public static String getLocale() {
        return instance == null ? null : Util.getLocale(instance.activity).toString();
    }

    public static String getDeviceId() {
        return instance == null ? null : AppInfo.deviceId;
    }

    /**
     * Returns the same AppInfo.deviceId as getDeviceId.
     */
    public static String getUuid() {
        return instance == null ? null : AppInfo.deviceId;
    }

    /**
     * Tells the cases apart: null means there is no manager, and an empty string means no user is
     * stored.
     */
    public static String getUid() {
        if (instance == null) {
            return null;
        }
        UserData user = UserStore.currentUser;
        return user == null ? "" : user.getId();
    }

    public static String getSha1Sign() {
        return instance == null ? null : AppInfo.sha1Sign;
    }

    /**
     * Storage figures come straight from AppInfo, with no instance check, so they can be read
     * before init.
     */
    public static long getTotalSpace() {
        return AppInfo.getTotalSpace();
    }

    public static long getFreeSpace() {
        return AppInfo.getFreeSpace();
    }
}
