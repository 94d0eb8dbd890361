/*
 * Returns a fresh StringBuilder that already holds the given value, so callers can keep chaining
 * append calls.
 */
package com.seldalia.nativesdk;

public final class StringBuilderFactory {
    public static StringBuilder newBuilder(String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        return builder;
    }

}
