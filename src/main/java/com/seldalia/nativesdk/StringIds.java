/*
 * Four int constants assigned in a static block rather than at declaration, so they are not
 * inlined into the code that uses them.
 */
package com.seldalia.nativesdk;

public final class StringIds {
    public static final int facebook_app_id;
    public static final int admob_app_id;
    public static final int main_provider_authorities;
    public static final int umengAppKey;
    static {
        facebook_app_id = 2131951871;
        admob_app_id = 2131951872;
        main_provider_authorities = 2131951873;
        umengAppKey = 2131951935;
    }
}
