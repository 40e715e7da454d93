package com.bellera.app.invokekozen.secondarydisplay.listeners;

import com.bellera.app.invokekozen.secondarydisplay.enums.PaymentStep;

/**
 * No-op {@link SessionListener} adapter; subclass and override only the callbacks you need.
 */
public abstract class SessionListenerAdapter implements SessionListener {
    /**
     * All three callbacks do nothing; any event you do not override is dropped without notice.
     */
    @Override public void onSessionStarted(String sessionId) {}
    @Override public void onStepChanged(PaymentStep step) {}
    @Override public void onSessionEnded(String sessionId) {}
}
