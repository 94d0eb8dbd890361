// Stand-in for Facebook Login (com.facebook.login.LoginManager): starts the login screen for a
// result, turns that result into a token for the registered callback, and logs out.
// A test plays the user of the login screen with loggedInIntent / errorIntent (or RESULT_CANCELED)
// and hands the intent to the activity's onActivityResult under REQUEST_CODE.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final int REQUEST_CODE = 0xface;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_PERMISSIONS = "facebook.permissions";
    private static final String EXTRA_USER_ID = "facebook.userId";
    private static final String EXTRA_TOKEN = "facebook.token";
    private static final String EXTRA_ERROR = "facebook.error";
    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    /**
     * Opens the login screen; its result comes back to the activity under REQUEST_CODE.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data != null && data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_TOKEN)) {
            ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
                    new LinkedHashSet<>(granted == null ? new ArrayList<>() : granted),
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Unexpected login result"));
        }
        return true;
    }

    /**
     * For tests playing the user: the result of the given login screen where this user logged in
     * and granted every permission the screen asked for.
     */
    public static Intent loggedInIntent(Intent loginScreen, String userId, String token) {
        Intent result = new Intent();
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, loginScreen.getStringArrayListExtra(EXTRA_PERMISSIONS));
        result.putExtra(EXTRA_USER_ID, userId);
        result.putExtra(EXTRA_TOKEN, token);
        return result;
    }

    /**
     * For tests playing the user: the result of a login screen that failed with this message.
     */
    public static Intent errorIntent(String message) {
        return new Intent().putExtra(EXTRA_ERROR, message);
    }
}
