// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn): makes clients,
// reads the result intent of the sign-in screen and keeps the signed-in account until sign-out.
// A test plays the user of the sign-in screen with signedInIntent / failedIntent and hands the
// intent to the activity's onActivityResult; failNextSignOut plays a failed sign-out.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_CALLER = "signin.caller";
    static final String EXTRA_REQUEST_EMAIL = "signin.requestEmail";
    static final String EXTRA_SERVER_CLIENT_ID = "signin.serverClientId";
    private static final String EXTRA_STATUS = "signin.status";
    private static final String EXTRA_ID = "signin.id";
    private static final String EXTRA_NAME = "signin.displayName";
    private static final String EXTRA_PHOTO = "signin.photoUrl";
    private static final String EXTRA_ID_TOKEN = "signin.idToken";

    private static GoogleSignInAccount signedIn;
    private static int signOutFailure = GoogleSignInStatusCodes.SUCCESS;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * No intent, or one without a status, is an internal error, as when the screen gave nothing
     * back. A successful result becomes the signed-in account.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        int status = data == null ? GoogleSignInStatusCodes.INTERNAL_ERROR
                : data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.INTERNAL_ERROR);
        if (status != GoogleSignInStatusCodes.SUCCESS) {
            return Tasks.forException(new ApiException(status, GoogleSignInStatusCodes.getStatusCodeString(status)));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), photo == null ? null : Uri.parse(photo),
                data.getStringExtra(EXTRA_ID_TOKEN));
        synchronized (GoogleSignIn.class) {
            signedIn = account;
        }
        return Tasks.forResult(account);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    /** Signs the account out; after failNextSignOut, fails once with that status and keeps it. */
    static synchronized ApiException signOut() {
        int status = signOutFailure;
        signOutFailure = GoogleSignInStatusCodes.SUCCESS;
        if (status != GoogleSignInStatusCodes.SUCCESS) {
            return new ApiException(status, GoogleSignInStatusCodes.getStatusCodeString(status));
        }
        signedIn = null;
        return null;
    }

    /** For tests playing the network: the next sign-out fails with this status code. */
    public static synchronized void failNextSignOut(int statusCode) {
        signOutFailure = statusCode;
    }

    /**
     * For tests playing the user: the result of a sign-in screen where this account signed in.
     * An ID token comes back only when the screen's intent asked for one with a server client id.
     */
    public static Intent signedInIntent(Intent signInScreen, String id, String displayName, String photoUrl) {
        Intent result = new Intent();
        result.putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SUCCESS);
        result.putExtra(EXTRA_ID, id);
        result.putExtra(EXTRA_NAME, displayName);
        result.putExtra(EXTRA_PHOTO, photoUrl);
        String clientId = signInScreen.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        if (clientId != null) {
            result.putExtra(EXTRA_ID_TOKEN, clientId + ":" + id);
        }
        return result;
    }

    /**
     * For tests playing the user: the result of a sign-in screen that ended with this status code.
     */
    public static Intent failedIntent(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }
}
