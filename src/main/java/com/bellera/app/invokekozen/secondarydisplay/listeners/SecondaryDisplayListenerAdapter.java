package com.bellera.app.invokekozen.secondarydisplay.listeners;

/**
 * No-op {@link SecondaryDisplayListener} adapter; subclass and override only the callbacks you need.
 */
public abstract class SecondaryDisplayListenerAdapter implements SecondaryDisplayListener {
    /**
     * Every callback has an empty body, so events you do not override are silently ignored.
     */
    @Override public void onReady() {}
    @Override public void onError(int code, String message) {}
    @Override public void onTouch(String actionId) {}
    @Override public void onContentShown(String screenId) {}
    @Override public void onIdleShown() {}
}
