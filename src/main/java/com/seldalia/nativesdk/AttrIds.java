package com.seldalia.nativesdk;

/**
 * Assigned in a static block, so not a compile-time constant; callers read it at runtime instead
 * of inlining it.
 */
public final class AttrIds {
    public static final int ad_size ;
    static {
        ad_size = 2130772003;
    }
}
