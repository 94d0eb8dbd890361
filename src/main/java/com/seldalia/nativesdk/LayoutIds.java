/*
 * Four int constants set once in a static initializer. Because they are not constant expressions,
 * callers read them at run time and cannot use them as switch labels.
 */
package com.seldalia.nativesdk;

public final class LayoutIds {

    public static final int splash_layout;
    public static final int ads_layout;
    public static final int mediation_debugger_layout;
    public static final int privacy_activity;

    static {
        splash_layout = 2131558551;
        ads_layout = 2131558552;
        mediation_debugger_layout = 2131558553;
        privacy_activity = 2131558554;
    }
}
