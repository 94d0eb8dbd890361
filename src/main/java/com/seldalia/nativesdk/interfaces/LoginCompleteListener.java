/*
 * Callback given a result code and the UserData of a login.
 */
package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.model.UserData;

public interface LoginCompleteListener {
    void onComplete(int code, UserData user);
}
