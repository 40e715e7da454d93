/*
 * Starts a StringBuilder already holding the given text for chaining.
 */
package com.jalvonor.valorvp500sdk;

public final class StringBuild {

    public static StringBuilder newBuilder(String substring) {

        return new StringBuilder().append(substring);

    }

}
