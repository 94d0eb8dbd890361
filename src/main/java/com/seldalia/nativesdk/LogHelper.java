/*
 * Joins two strings and hands the result to Util.log. A null argument appears as the text null.
 */
package com.seldalia.nativesdk;

import com.seldalia.nativesdk.utils.Util;

public final class LogHelper {
    public static void logConcat(String first, String second) {
        Util.log(first + second);
    }
}
