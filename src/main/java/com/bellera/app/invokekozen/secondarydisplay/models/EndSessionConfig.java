package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Configuration applied when a payment session ends: which status screen to show last and
 * when to return to the idle screen.
 */
public class EndSessionConfig {
    private StatusScreen finalStatus;
    /**
     * Boxed so that null can mean unset; this class supplies no default delay and no final status.
     */
    private Long returnToIdleAfterMs;

    public StatusScreen getFinalStatus() { return finalStatus; }
    public void setFinalStatus(StatusScreen finalStatus) { this.finalStatus = finalStatus; }
    public Long getReturnToIdleAfterMs() { return returnToIdleAfterMs; }
    public void setReturnToIdleAfterMs(Long ms) { this.returnToIdleAfterMs = ms; }
}
