package com.bellera.app.invokekozen.secondarydisplay.listeners;

import com.bellera.app.invokekozen.secondarydisplay.enums.PaymentStep;

/**
 * Events emitted by the SDK regarding the lifecycle of an active payment session.
 */
public interface SessionListener {
    /** A new payment session has been started on the secondary display. */
    void onSessionStarted(String sessionId);

    /** The session moved to a different payment step. */
    void onStepChanged(PaymentStep step);

    /** The payment session has ended. */
    void onSessionEnded(String sessionId);
}
