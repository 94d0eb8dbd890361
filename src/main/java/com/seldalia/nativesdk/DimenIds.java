/*
 * Four int constants assigned once in a static block, so they are not compile-time constants and
 * callers read them at run time.
 */
package com.seldalia.nativesdk;

public final class DimenIds {
    public static final int fbad_height;
    public static final int fbad_width;
    public static final int banner_height;
    public static final int leader_height;
    static {
        fbad_height = 2131165592;
        fbad_width = 2131165593;
        banner_height = 2131165598;
        leader_height = 2131165600;
    }
}
