package com.seldalia.nativesdk;

/**
 * Anim resource id of the support screen's enter animation. Assigned in a static block, so not a
 * compile-time constant; callers read it at runtime instead of inlining it.
 */
public final class AnimIds {
    public static final int support_enter;
    static {
        support_enter = 2130772003;
    }
}
