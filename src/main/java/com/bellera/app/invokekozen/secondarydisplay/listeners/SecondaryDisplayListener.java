package com.bellera.app.invokekozen.secondarydisplay.listeners;

/**
 * Events emitted by the SDK to the main app.
 */
public interface SecondaryDisplayListener {
    /** The secondary display is ready. */
    void onReady();

    /** An error occurred. */
    void onError(int code, String message);

    /** The customer touched an interactive element. */
    void onTouch(String actionId);

    /** A content screen was shown to the customer. */
    void onContentShown(String screenId);

    /** The idle screen was shown. */
    void onIdleShown();
}
