/*
 * Logs a user in through the Facebook SDK, turns the Graph "me" response into a UserData, and
 * loads the user's friends as a JSON array. The login method reuses a cached, unexpired access
 * token when there is one. Otherwise it registers a login callback and starts a read-permission
 * login. Both paths end in requestProfile, whose asynchronous reply goes through parseProfile to
 * notifyComplete and the stored LoginCallback. fetchFriends uses the accessToken field that login
 * set. Result codes are 0 for success, -1 for cancel, -2 for a login error and -3 when no profile
 * came back.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seldalia.nativesdk.Constants;
import com.seldalia.nativesdk.model.UserData;
import com.seldalia.nativesdk.utils.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLoginManager {
    /**
     * Null until login takes the fresh-login path, which creates a new one on each such call.
     */
    public CallbackManager callbackManager;
    public final Activity activity;
    /**
     * Replaced on every login call. notifyComplete silently drops results while it is null.
     */
    public LoginCallback callback;
    /**
     * Set by login, either from the cache or from the login result. fetchFriends sends it with the
     * friends request, so it is null if no login has produced a token yet.
     */
    public AccessToken accessToken;

    /**
     * Held weakly, so once no caller keeps the manager it can be collected, and getInstance then
     * builds a new one.
     */
    public static WeakReference<FacebookLoginManager> instance;

    public FacebookLoginManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument only matters when a new instance is created. A live instance keeps the
     * activity it was first built with.
     */
    public static synchronized FacebookLoginManager getInstance(Activity activity) {
        FacebookLoginManager loginManager = instance != null ? instance.get() : null;
        if (loginManager == null) {
            loginManager = new FacebookLoginManager(activity);
            instance = new WeakReference<>(loginManager);
        }
        return loginManager;
    }

    /**
     * The avatar comes from picture.data.url. If that is missing or empty, it falls back to a
     * Graph picture URL built from the profile id. The UserData type is always "3", and response
     * is not read.
     */
    private void parseProfile(JSONObject profile, GraphResponse response) {
        if (profile != null) {
            String name = profile.optString("name");
            String id = profile.optString("id");
            String avatar = "";
            JSONObject picture = profile.optJSONObject("picture");
            if (picture != null) {
                JSONObject data = picture.optJSONObject("data");
                if (data != null) {
                    avatar = data.optString("url");
                }
            }
            if (TextUtils.isEmpty(avatar)) {
                avatar = String.format("https://graph.facebook.com/v12.0/%s/picture?type=large", id);
            }
            notifyComplete(0, new UserData(id, name, avatar, "3"));
        } else {
            // A null profile, as the Graph request yields when it fails, reports -3 with no user.
            notifyComplete(-3, null);
        }
    }

    public final void notifyComplete(int code, UserData user) {
        LoginCallback loginCallback = this.callback;
        if (loginCallback != null) {
            loginCallback.onComplete(code, user);
        }
    }

    public final void requestProfile(AccessToken accessToken) {
        // The lambda runs after executeAsync completes, so the LoginCallback is reached
        // asynchronously and never within this call.
        GraphRequest profileRequest = GraphRequest.newMeRequest(accessToken, (profile, response) -> parseProfile(profile, response));
        Bundle params = new Bundle();
        // Of these fields, parseProfile reads only id, name and picture.
        params.putString("fields", "id,name,gender,picture,email");
        profileRequest.setParameters(params);
        profileRequest.executeAsync();
    }

    public final void fetchFriends(FriendsCallback callback) {
        // Each friend becomes an object with id, name, avatar and photo, where avatar and photo
        // hold the same URL.
        GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(accessToken, (data, response) -> {
            JSONArray friends;
            if (data != null) {
                friends = new JSONArray();
                // A JSONException ends the loop but keeps the friends already added, so a partial
                // array is still delivered.
                try {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        String userId = object.optString("id");
                        JSONObject newObject = new JSONObject();
                        newObject.put("id", userId);
                        newObject.put("name", Util.safeString(object.optString("name")));
                        String avatar = String.format("https://graph.facebook.com/v12.0/%s/picture?type=large", userId);
                        JSONObject picture = object.optJSONObject("picture");
                        if (picture != null) {
                            JSONObject data1 = picture.optJSONObject("data");
                            if (data1 != null) {
                                // A silhouette (default) picture or an empty url keeps the Graph
                                // fallback URL built from the id.
                                boolean isSilhouette = data1.optBoolean("is_silhouette");
                                String url = data1.optString("url");
                                if (!isSilhouette && !TextUtils.isEmpty(url)) {
                                    avatar = url;
                                }
                            }
                        }
                        newObject.put("avatar", avatar);
                        newObject.put("photo", avatar);
                        friends.put(newObject);
                    }
                } catch (JSONException e) {
                    Util.log("friends Exception: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            } else {
                // A null data array still yields an empty array, so the callback fires on every
                // reply.
                friends = new JSONArray();
            }
            if (response != null) {
                Util.log("friends response: " + response);
            }
            callback.onFriendsLoaded(friends);
        });
        friendsRequest.executeAsync();
    }

    public final void login(LoginCallback callback) {
        // Stored before branching, so both the cached-token path and the login-UI path report
        // through the same callback.
        this.callback = callback;
        // Get from cache
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A cached, unexpired token skips the login UI entirely and goes straight to the profile
        // request.
        if (accessToken != null && !accessToken.isExpired()) {
            this.accessToken = accessToken;
            requestProfile(accessToken);
        } else {
            callbackManager = CallbackManager.Factory.create();
            // The callback is registered on the CallbackManager created just above. Success chains
            // into the same profile request the cached path uses.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    FacebookLoginManager.this.accessToken = loginResult.getAccessToken();
                    requestProfile(FacebookLoginManager.this.accessToken);
                }

                @Override
                public void onCancel() {
                    Util.log("Facebook Login cancel");
                    notifyComplete(-1, null);
                }

                @Override
                public void onError(FacebookException error) {
                    Util.log("Facebook Login error: " + error.getLocalizedMessage());
                    notifyComplete(-2, null);
                }
            });
            // The list must be mutable because the optional permissions below may be appended.
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
            // Optional extra permissions
            if (Util.isEnable(activity, Constants.ENABLE_USER_FRIENDS)) {
                permissions.add("user_friends");
            }
            if (Util.isEnable(activity, Constants.ENABLE_GAMING_USER_PICTURE)) {
                permissions.add("gaming_user_picture");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    public interface FriendsCallback {
        void onFriendsLoaded(JSONArray users);
    }

    public interface LoginCallback {
        void onComplete(int code, UserData user);
    }
}
