package com.syvivia.mobile.android.mtusdk;

/** Stand-in for the card reader SDK's ConnectionState parser (no registry serves the SDK): the value named by the event text, or null. */
public class ConnectionStateBuilder {
    public static ConnectionState GetValue(String text) {
        return Builders.named(ConnectionState.class, text);
    }
}
