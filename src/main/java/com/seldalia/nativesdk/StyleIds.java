/*
 * A single int constant assigned once in a static initializer.
 */
package com.seldalia.nativesdk;

public final class StyleIds {
    public static final int splash_style ;
    static {
        splash_style = 2132082692;
    }
}
