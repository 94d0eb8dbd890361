/*
 * Callback given a count, for ad results that are numbers.
 */
package com.seldalia.nativesdk.interfaces;

public interface OnAdNumCompleteListener {
    void onComplete(int count);
}
