// Stand-in for Google Sign-In's GoogleSignInAccount: the account the sign-in screen handed back.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike the real account, this keeps no email, only id, name, photo and token.
 */
public final class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, Uri photoUrl, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
